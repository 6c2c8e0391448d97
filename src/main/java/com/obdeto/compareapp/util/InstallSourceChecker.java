package com.obdeto.compareapp.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import droid.base.BaseActivity;
import droid.core.logging.EventLogger;

import com.obdeto.compareapp.splash.InvalidInstallationActivity;

public class InstallSourceChecker {


    /**
     * Checks which installer installed the app. Installs by an installer that is not
     * accepted are logged, redirected to InvalidInstallationActivity and the activity is finished.
     *
     * @param activity the calling activity
     * @return false if the activity is null or the installer is not accepted
     */
    public static boolean verifyInstallSource(BaseActivity activity) {
        if (activity == null) {
            return false;
        }

        PackageManager packageManager = activity.getPackageManager();
        try {
            // If the package lookup throws NameNotFoundException, the catch below lets the method
            // return true.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            String installer = packageManager.getInstallerPackageName(applicationInfo.packageName);


            // A null installer, the package installer and the three listed installers all pass.
            // Any other installer name is logged and sent to InvalidInstallationActivity, this
            // activity is finished, and false is returned.
            if (installer != null && !installer.equalsIgnoreCase("com.google.android.packageinstaller")) {
                if (installer == null ||
                        (!"com.amazon.venezia".equalsIgnoreCase(installer) &&
                                !"com.android.vending".equalsIgnoreCase(installer) &&
                                !"com.google.android.feedback".equalsIgnoreCase(installer))) {
                    EventLogger.log("Installed By: " + installer);
                    activity.logEvent("Invalid_Install", "Signature", installer);
                    activity.openActivity(InvalidInstallationActivity.class);
                    activity.finish();
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignored, the install is treated as valid
        }
        return true;
    }
}
