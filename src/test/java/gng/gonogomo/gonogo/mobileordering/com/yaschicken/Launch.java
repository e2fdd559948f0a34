/*
 * Starts the app's launcher activity from the launch intent its manifest declares and lets it run
 * for five seconds against TestServer. It then prints every visible, non-empty text in the window
 * and saves a PNG of the drawn window. It runs as a single JUnit test, so the texts appear on the
 * test's standard output.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host that starts the program (README): the launcher activity that the manifest names, run under
 * Robolectric against the stand-in server. It prints the texts the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names only the component, so its class is loaded by name to build the
        // activity with Robolectric.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the views are laid out and have a size to draw at.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        long end = System.currentTimeMillis() + 5000;
        // The condition depends only on the clock, so waitFor serves here as a five-second pause
        // while the screen loads.
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        View window = activity.getWindow().getDecorView();
        print(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree. The rest is
        // printed depth-first in child order, including button labels, since buttons are
        // TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
