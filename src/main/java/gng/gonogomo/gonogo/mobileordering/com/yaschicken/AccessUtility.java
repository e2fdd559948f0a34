/*
 * Tells whether the device currently has a connected network, which callers check before making a
 * server request.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state check used before the screens call the server.
 */
public class AccessUtility {

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first and short-circuit isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
