/*
 * Builds time-suffixed file names and deletes single files or whole directory trees depth first,
 * stopping at the first failed delete; clearing the cache deletes the cache directory itself and
 * ignores any error.
 */
package app.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static String createUniqueFileName(String name, String extension) {
        name = name.trim();
        String millis = "" + System.currentTimeMillis();
        // Keeps the middle digits of the millisecond clock minus the last one, e.g.
        // "1234567890123" gives "789012", so "a" and "png" make "a_789012.png".
        return name + "_" + millis.substring(millis.length() / 2,
                millis.length() - 1) + "." + extension;
    }

    public synchronized static void clearCache(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {}
    }

    public synchronized static boolean deleteRecursively(File file){
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }
}
