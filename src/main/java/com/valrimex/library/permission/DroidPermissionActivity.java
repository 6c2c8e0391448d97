package com.valrimex.library.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for handling permission for M devices.
 * This Activity is used to ask for permissions for M devices and broadcasts
 * the result back to the Receiver accordingly.
 */
public class DroidPermissionActivity extends AppCompatActivity {

    /**
     * Filled in onCreate from the saved state or the launching intent, which use the same extra
     * keys.
     */
    String[] permissions;
    String[] rationaleMessages;

    /***************************************************************
     Private Activity Methods
     ***************************************************************/

    //method to filter out the permissions that are needed to be asked for
    private Map<String, List<String>> getNeededPermissions(String[] permissions, String[] rationaleMessages) {


        //list of the permissions that are not granted yet
        List<String> neededPermissions = new ArrayList<>();

        //filter out the allowed permissions from the needed list
        for (String permission : permissions) {
            // Only permissions not yet granted are collected, so an already granted permission is
            // never requested again.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                neededPermissions.add(permission);
        }

        // askForPermissions reads the list back under "needed_permissions"; any other key would
        // give it null.
        Map<String, List<String>> stringListMap = new HashMap<>();
        stringListMap.put("needed_permissions", neededPermissions);

        return stringListMap;
    }

    /**
     * A saved bundle takes precedence over the intent, so a recreated activity keeps the same
     * request.
     */
    private void restorePermissions(Bundle bundle) {
        if (bundle != null) {
            permissions = bundle.getStringArray("__permissions__");
            rationaleMessages = bundle.getStringArray("__rational_messages__");
        } else {
            Intent intent = getIntent();
            permissions = intent.getStringArrayExtra("__permissions__");
            rationaleMessages = intent.getStringArrayExtra("__rational_messages__");
        }
    }

    private void sendResult(String[] permissions, int[] grantResults) {
        // An empty result, which the platform delivers when the request is interrupted, sends no
        // broadcast, so the listener gets no callback.
        if (grantResults.length > 0) {
            // Explicit intent to Receiver; the extra keys must match the ones read in
            // Receiver.onReceive.
            Intent intent = new Intent(this, DroidPermissionManager.Receiver.class);
            intent.setAction("com.valrimex.permission.PERMISSION_RESULT_INTENT");
            intent.putExtra("__permissions__", permissions);
            intent.putExtra("__grant_results__", grantResults);

            sendBroadcast(intent);
        }
    }

    /***************************************************************
     Private Activity Methods
     ***************************************************************/

    private void askForPermissions() {

        List<String> neededPermissions = getNeededPermissions(permissions, rationaleMessages).get("needed_permissions");

        // When everything is already granted, no dialog is shown and a full grant result is sent
        // at once.
        if (neededPermissions.size() > 0) {
            //get the needed permissions array
            String[] neededPermissionArray =
                    neededPermissions.toArray(new String[neededPermissions.size()]);

            //request the permissions
            ActivityCompat.requestPermissions(this, neededPermissionArray, 100);

        } else {
            //add the granted permissions to the result and send it back
            int[] grantResults = new int[permissions.length];
            // Every requested permission is reported granted.
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            sendResult(permissions, grantResults);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window receives no touch events; they pass to the window behind it while the request
        // is pending.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        //restore the permissions and rational messages
        restorePermissions(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 100 must match the request code used in askForPermissions.
            case 100:
                sendResult(permissions, grantResults);
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity restores the same request instead of reading the intent
        // again.
        outState.putStringArray("__permissions__", permissions);
        outState.putStringArray("__rational_messages__", rationaleMessages);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the check repeats each time the activity
        // becomes visible.
        askForPermissions();
    }
}
