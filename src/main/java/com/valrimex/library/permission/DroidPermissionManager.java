/*
 * Requests runtime permissions and reports which were granted or denied to one listener. Callers
 * build a request with from, setPermissionListener and setPermissions, then call request. Below
 * API 23 the listener is told every permission was granted at once. Otherwise
 * DroidPermissionActivity is started with the permissions, and its broadcast is handled by
 * Receiver, which splits the result and calls the listener. The listener is a static field shared
 * by the builder and Receiver, so it must be set before request and is cleared once a result is
 * delivered.
 */
package com.valrimex.library.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import droid.core.error.ContextNotSetException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DroidPermissionManager {

    /**
     * Static so Receiver, which the system instantiates, can reach it; a later setPermissionListener
     * replaces the earlier listener for all requests.
     */
    private static PermissionListener listener;
    private String permissions[];
    private Context context;

    private DroidPermissionManager(Context context) {
        this.context = context;
    }

    /**
     * The WeakReference is dereferenced at once, so the manager keeps a strong reference to the
     * context it is given.
     */
    public static DroidPermissionManager from(Context context) {
        WeakReference<Context> reference = new WeakReference<>(context);
        return new DroidPermissionManager(reference.get());
    }

    public DroidPermissionManager setPermissionListener(PermissionListener listener) {
        DroidPermissionManager.listener = listener;
        return this;
    }

    /**
     * An empty varargs call is rejected with ContextNotSetException, so request never runs with an
     * empty permission list.
     */
    public DroidPermissionManager setPermissions(String... permissions) {

        if (permissions.length == 0)
            throw new ContextNotSetException("The permissions to request are missing");

        this.permissions = permissions;
        return this;
    }

    /**
     * Only the permissions extra is put on the intent, and the activity is started from the stored
     * context.
     */
    public void request() {
        //api level < 23, no need to ask for permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted(Arrays.asList(permissions));
            // Clearing the listener here matches Receiver, so a stale listener is not called by a
            // later request.
            listener = null;
        } else {
            Intent intent = new Intent(context, DroidPermissionActivity.class);
            intent.putExtra("__permissions__", permissions);

            context.startActivity(intent);
        }
    }

    /**
     * Listener that receives the result of the permission request
     */
    public interface PermissionListener {
        //callback for the listener approach
        void onGranted(List<String> list);

        void onDenied(List<String> list);
    }

    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Without a listener the broadcast is dropped, for example when an earlier result
            // already cleared it.
            if (context == null || intent == null || listener == null)
                return;

            String[] permissionArray = intent.getStringArrayExtra("__permissions__");
            int[] grantResults = intent.getIntArrayExtra("__grant_results__");

            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();

            for (int index = 0; index < permissionArray.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                    granted.add(permissionArray[index]);
                else
                    denied.add(permissionArray[index]);
            }

            // onDenied runs before onGranted, and each runs only when its list is non-empty.
            if (denied.size() > 0)
                listener.onDenied(denied);

            if (granted.size() > 0)
                listener.onGranted(granted);

            //clear the listener once the result is delivered
            listener = null;
        }
    }
}
