/*
 * Reads one value from the application's manifest meta-data, logs it, and returns it as a string.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import droid.base.BaseApplication;
import droid.core.error.ContextNotSetException;
import droid.core.logging.EventLogger;

public class MetaDataReader {
    public static String getMetaData(String name) {
        try {
            Context context = BaseApplication.getInstance();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing key makes toString throw, so the catch prints a stack trace and the method
            // returns null; a non-string value is logged, but getString returns null for it.
            EventLogger.log(name, bundle.get(name).toString());
            return bundle.getString(name);
        } catch (Exception e) {
            new ContextNotSetException("Metadata missing for " + name).printStackTrace();
        }

        return null;
    }
}
