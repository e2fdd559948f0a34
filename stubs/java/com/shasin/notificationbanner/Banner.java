// Stand-in for the NotificationBanner library (com.shasin.notificationbanner), which no registry serves:
// only the members the app calls. It shows a banner over the given root view, at its top or bottom,
// and removes it on dismissBanner(), or after its duration when one is set.
package com.shasin.notificationbanner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Keeps one shared Banner: each make first removes the previous banner's view, so at most one
 * banner built by make is attached at a time. show() waits delay milliseconds, then adds the view
 * to the root view if that is a FrameLayout, or else to its window's root. When duration is above
 * zero, it also removes the view after that many milliseconds. The starting instance has no views,
 * so its show() and dismissBanner() do nothing.
 */
public class Banner {
    public static final int TOP = Gravity.TOP;
    public static final int BOTTOM = Gravity.BOTTOM;
    public static final int WARNING = 1;

    private static Banner instance = new Banner(null, null, TOP);

    private final View rootView;
    private final View bannerView;
    private int gravity;
    private int duration = 0;
    private int delay = 0;

    private Banner(View rootView, View bannerView, int gravity) {
        this.rootView = rootView;
        this.bannerView = bannerView;
        this.gravity = gravity;
    }

    public static Banner make(View rootView, Context context, int position, int layoutRes) {
        instance.dismissBanner();
        instance = new Banner(rootView, LayoutInflater.from(context).inflate(layoutRes, null), position);
        return instance;
    }

    public static Banner make(View rootView, Context context, int type, String message, int position) {
        instance.dismissBanner();
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(type == WARNING ? Color.rgb(255, 204, 0) : Color.LTGRAY);
        text.setPadding(24, 24, 24, 24);
        instance = new Banner(rootView, text, position);
        return instance;
    }

    public static Banner make(View rootView, Context context, int type, String message, int position, int duration) {
        Banner banner = make(rootView, context, type, message, position);
        banner.duration = duration;
        return banner;
    }

    public static Banner getInstance() {
        return instance;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void show() {
        if (bannerView == null || rootView == null) {
            return;
        }
        final ViewGroup parent = rootView instanceof FrameLayout ? (ViewGroup) rootView : (ViewGroup) rootView.getRootView();
        rootView.postDelayed(new Runnable() {
            public void run() {
                if (bannerView.getParent() == null) {
                    parent.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
                    if (duration > 0) {
                        bannerView.postDelayed(new Runnable() {
                            public void run() {
                                dismissBanner();
                            }
                        }, duration);
                    }
                }
            }
        }, delay);
    }

    public void dismissBanner() {
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }
}
