/*
 * Builds view intents that prefer an installed app over a web page, and opens an app or its store
 * listing. Installation is tested by asking the package manager for package info, which throws
 * when the package is absent. Each method then drops to a less specific URI when an earlier step
 * throws or finds no handler, and the store URIs carry the referrer as an encoded utm_source
 * parameter.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import droid.base.BaseActivity;
import droid.base.BaseApplication;

public class IntentUtils {
    public static Intent createFacebookPageIntent(String pageUrl, String pageId) {
        Uri uri = Uri.parse(pageUrl);
        // Any exception here, including the not-found one from getPackageInfo, leaves uri at the
        // web page, so the result is always a view intent.
        try {
            PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                uri = Uri.parse("fb://page/" + pageId);
            }
            // The app-specific URI is kept only when some activity resolves it; otherwise the web
            // page is used.
            if (packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0).size() == 0) {
                uri = Uri.parse(pageUrl);
            }
            return new Intent(Intent.ACTION_VIEW, uri);
        } catch (Exception e) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void openAppOrStore(BaseActivity activity, String packageName, String referrer) {
        try {
            Intent intent;
            if (!isPackageInstalled(packageName)) {
                Uri marketUri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + referrer);
                intent = new Intent(Intent.ACTION_VIEW, marketUri);
            } else {
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    intent = packageManager.getLaunchIntentForPackage(packageName);
                } catch (Exception e) {
                    Uri marketUri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + referrer);
                    intent = new Intent(Intent.ACTION_VIEW, marketUri);
                }
            }
            // If this start throws, for instance when nothing handles the market scheme, the outer
            // catch falls through to the https store page below.
            activity.startActivity(intent);
            return;
        } catch (Exception e) {
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + referrer)));
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
