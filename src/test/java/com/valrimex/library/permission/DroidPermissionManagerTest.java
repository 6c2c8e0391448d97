/*
 * Drives the permission manager with Robolectric. A plain activity asks for storage read and
 * write, the manager starts its own permission activity, and that activity reports the outcome to
 * a listener and then finishes. The listener writes each callback into calls as a string, so a
 * test can assert both the order of the callbacks and the exact permissions each one carried. One
 * test grants both permissions up front and expects no prompt. The other grants one, denies one,
 * and feeds a result back in.
 */
package com.valrimex.library.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DroidPermissionManagerTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Both listener methods share this list. JUnit builds a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    private final DroidPermissionManager.PermissionListener listener = new DroidPermissionManager.PermissionListener() {
        @Override
        public void onGranted(List<String> list) {
            calls.add("granted " + list);
        }

        @Override
        public void onDenied(List<String> list) {
            calls.add("denied " + list);
        }
    };

    /** Requests both permissions from a screen and starts the permission activity it asked for. */
    private ActivityController<DroidPermissionActivity> request() {
        // setup() takes the screen through create, start and resume, so it can start another
        // activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DroidPermissionManager.from(screen).setPermissions(READ, WRITE).setPermissionListener(listener).request();
        // Robolectric records started activities instead of running them. This takes the intent
        // the manager sent, so that exact intent can build the permission activity.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DroidPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DroidPermissionActivity.class, intent).setup();
    }

    @Test
    public void grantedPermissionsReachOnGrantedWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ, WRITE);

        DroidPermissionActivity activity = request().get();
        // Runs everything queued on the main looper before the callbacks are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // With nothing missing, onGranted gets both permissions in the order given to
        // setPermissions, and onDenied is never called.
        assertEquals("[granted [" + READ + ", " + WRITE + "]]", calls.toString());
    }

    @Test
    public void requestResultSplitsIntoDeniedAndGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).denyPermissions(READ);

        DroidPermissionActivity activity = request().get();
        // Only the missing permission is asked for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        assertEquals(READ, asked[0]);

        // Plays the system's answer directly with request code 100. The answer covers WRITE as
        // well, even though only READ was asked for.
        activity.onRequestPermissionsResult(100, new String[]{READ, WRITE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The denied callback comes before the granted one, and each carries only its own
        // permissions.
        assertEquals("[denied [" + READ + "], granted [" + WRITE + "]]", calls.toString());

        // The listener is cleared after one result: a late broadcast reaches nobody.
        activity.onRequestPermissionsResult(100, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still two, so the second result added no callback.
        assertEquals(2, calls.size());
    }
}
