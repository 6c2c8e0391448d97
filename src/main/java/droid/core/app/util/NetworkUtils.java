/*
 * Static helpers that read connectivity from the application-wide ConnectivityManager and show a
 * long toast when the device is offline.
 */
package droid.core.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import app.R;
import droid.base.BaseApplication;

/**
 * Tells whether the device is online, and tells the user when it is not.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, so the method returns
        // false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoConnection(Context context) {
        Toast.makeText(context, R.string.error_no_connection, Toast.LENGTH_LONG).show();
    }
}
