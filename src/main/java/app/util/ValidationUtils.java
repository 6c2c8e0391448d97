/*
 * Checks text views in order, marking only the first empty one with an error and returning false;
 * no views, or none empty, returns true.
 */
package app.util;

import android.content.Context;
import android.widget.TextView;

import app.R;

public class ValidationUtils {
    public static boolean validateRequired(Context context, TextView... textviews) {
        boolean valid = true;
        for (TextView text : textviews) {
            if (TextViewUtils.isEmpty(text)) {
                text.setError(context.getString(R.string.error_enter_the_field));
                valid = false;
                break;
            }
        }
        return valid;
    }
}
