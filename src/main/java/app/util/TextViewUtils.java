package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valrimex.library.widgets.advanced.DroidValueUnitView;
import com.valrimex.library.widgets.basic.DroidEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

public class TextViewUtils {
    /**
     * null gives "". Whitespace-only input gives an empty sequence, because i ends at -1. Leading
     * whitespace is kept.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence paramCharSequence) {
        int i;
        if (paramCharSequence == null)
            return "";
        i = paramCharSequence.length();
        while ((--i >= 0) && (Character.isWhitespace(paramCharSequence.charAt(i))));
        return paramCharSequence.subSequence(0, i + 1);
    }

    /**
     * Writes at most one decimal with no trailing zero, using the default-locale separator. 2.0f
     * gives "2". 2.25f gives "2.2", since ties round to even.
     */
    public static String formatFloat(float paramFloat) {
        DecimalFormat localDecimalFormat = new DecimalFormat("#.#");
        return localDecimalFormat.format(paramFloat);
    }

    public static String getTextString(TextView paramTextView) {
        return paramTextView.getText().toString();
    }

    /**
     * Throws on a null or empty string.
     */
    public static String capitalize(String paramString) {
        return Character.toUpperCase(paramString.charAt(0)) + paramString.substring(1);
    }

    public static void hideKeyboard(Context paramContext, DroidEditText paramDroidEditText) {
        try {
            assert (paramContext.getSystemService("input_method") != null);
            InputMethodManager localInputMethodManager = (InputMethodManager) paramContext.getSystemService("input_method");
            // The flag 2 is HIDE_NOT_ALWAYS. Any failure, including a missing service, is
            // swallowed.
            localInputMethodManager.hideSoftInputFromWindow(paramDroidEditText.getWindowToken(), 2);
            return;
        } catch (Exception localException) {
        }
    }

    public static void setFloatText(TextView paramTextView, float paramFloat){
        paramTextView.setText(formatFloat(paramFloat));
    }

    public static void setFloatValue(DroidValueUnitView paramTextView, float paramFloat){
        paramTextView.setValue(formatFloat(paramFloat));
    }

    public static float getFloat(TextView paramTextView){
        String str = getTextString(paramTextView);
        return parseFloat(str);
    }

    /**
     * Empty gives 0, and null is not accepted. Default-locale parsing without grouping runs first;
     * only if it fails or stops before the end, e.g. at the other decimal separator, is the
     * comma-to-dot retry made. Anything still unparseable gives 0.
     */
    public static float parseFloat(String paramString){
        if (paramString.equals("")) {
            return 0;
        }
        float result;
        NumberFormat localNumberFormat = DecimalFormat.getInstance(Locale.getDefault());
        localNumberFormat.setGroupingUsed(false);
        try {
            ParsePosition position = new ParsePosition(0);
            Number localNumber = localNumberFormat.parse(paramString, position);
            if (position.getIndex() < paramString.length())
                throw new ParseException(paramString, position.getIndex());
            result = localNumber.floatValue();
        } catch (Exception localException1) {
            try {
                result = Float.valueOf(paramString.replaceAll(",", ".")).floatValue();
            } catch (Exception localException2) {
                result = 0;
            }
        }

        return result;
    }

    public static boolean isEmpty(TextView paramTextView) {
        String str = getTextString(paramTextView);
        return (str.equals("") || str.length() == 0);
    }

    public static boolean isBlank(String paramString) {
        // null, empty and whitespace-only strings all count as blank.
        return (paramString == null || paramString.trim().equals(""));
    }
}
