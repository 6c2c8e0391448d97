package app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import droid.base.BaseActivity;
import droid.base.BaseApplication;

public class IntentUtils {
    public static Intent createFacebookPageIntent(String str1, String str2) {
        Uri localUri = Uri.parse(str1);
        try {
            PackageManager localPackageManager = BaseApplication.getInstance().getPackageManager();
            // This throws when the app is absent, and the catch then returns the web-URL intent.
            localPackageManager.getPackageInfo("com.facebook.katana", 1);
            if (localPackageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                localUri = Uri.parse("fb://page/" + str2);
            }
            // If no activity can open the chosen URI, the web URL is used again.
            if (localPackageManager.queryIntentActivities(new Intent("android.intent.action.VIEW", localUri), 0).size() == 0) {
                localUri = Uri.parse(str1);
            }
            Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
            return localIntent;
        } catch (Exception localException) {
        }
        return new Intent("android.intent.action.VIEW", localUri);
    }

    public static void openAppStore(BaseActivity paramContext, String paramString1, String paramString2) {
        try {
            Intent localObject;
            if (!isPackageInstalled(paramString1)) {
                Uri marketUri = Uri.parse("market://details?id=" + paramString1 + "&referrer=utm_source%3D" + paramString2);
                localObject = new Intent("android.intent.action.VIEW", marketUri);
            } else {
                try {
                    PackageManager localPackageManager = paramContext.getPackageManager();
                    localPackageManager.getPackageInfo(paramString1, 1);
                    localObject = localPackageManager.getLaunchIntentForPackage(paramString1);
                } catch (Exception localException2) {
                    Uri localUri = Uri.parse("market://details?id=" + paramString1 + "&referrer=utm_source%3D" + paramString2);
                    localObject = new Intent("android.intent.action.VIEW", localUri);
                }
            }
            paramContext.startActivity(localObject);
            return;
        } catch (Exception localException1) {
        }
        paramContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + paramString1 + "&referrer=utm_source%3D" + paramString2)));
    }

    /**
     * Only NameNotFoundException is caught. Any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(String paramString) {
        PackageManager localPackageManager = BaseApplication.getInstance().getPackageManager();
        try {
            localPackageManager.getPackageInfo(paramString, 1);
            return true;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            return false;
        }
    }
}
