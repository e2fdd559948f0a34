package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the static helpers, which read it before any screen opens.
 */
public class AppApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sqip.CardEntry.setCardNonceBackgroundHandler(new CardEntryBackgroundHandler());
    }

    public static Context getContext() {
        return context;
    }
}
