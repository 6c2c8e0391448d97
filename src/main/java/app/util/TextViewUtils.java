/*
 * Formats, parses and checks text in text views and strings, with float values shown to at most
 * one decimal and read back in the default locale or with a dot separator.
 */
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
    public static CharSequence trimTrailingWhitespace(CharSequence text) {
        int i;
        if (text == null)
            return "";
        i = text.length();
        while ((--i >= 0) && (Character.isWhitespace(text.charAt(i))));
        return text.subSequence(0, i + 1);
    }

    public static String formatFloat(float value) {
        // The pattern keeps at most one fraction digit and drops a zero one, e.g. 3.0f gives "3"
        // and 1.26f gives "1.3"; the separator follows the default locale.
        return new DecimalFormat("#.#").format(value);
    }

    public static String getTextString(TextView textView) {
        return textView.getText().toString();
    }

    public static String capitalize(String text) {
        // An empty string makes charAt(0) throw, and a null one throws as well.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static void hideKeyboard(Context context, DroidEditText editText) {
        try {
            assert (context.getSystemService(Context.INPUT_METHOD_SERVICE) != null);
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure, including a missing service, is swallowed.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        } catch (Exception e) {
        }
    }

    public static void setFloatText(TextView textView, float value){
        textView.setText(formatFloat(value));
    }

    public static void setFloatValue(DroidValueUnitView valueUnitView, float value){
        valueUnitView.setValue(formatFloat(value));
    }

    public static float getFloat(TextView textView){
        return parseFloat(getTextString(textView));
    }

    /**
     * Empty gives 0, and null is not accepted. Default-locale parsing without grouping runs first;
     * only if it fails or stops before the end, e.g. at the other decimal separator, is the
     * comma-to-dot retry made. Anything still unparseable gives 0.
     */
    public static float parseFloat(String text){
        if (text.equals("")) {
            return 0;
        }
        float result;
        NumberFormat numberFormat = DecimalFormat.getInstance(Locale.getDefault());
        numberFormat.setGroupingUsed(false);
        try {
            ParsePosition position = new ParsePosition(0);
            Number number = numberFormat.parse(text, position);
            // Example: in a locale whose decimal separator is a comma, "1.5" parses only "1" and
            // stops at index 1, so this throws and the retry returns 1.5; when nothing parses,
            // parse returns null with index 0, which also lands here.
            if (position.getIndex() < text.length())
                throw new ParseException(text, position.getIndex());
            result = number.floatValue();
        } catch (Exception e) {
            try {
                result = Float.parseFloat(text.replaceAll(",", "."));
            } catch (Exception e2) {
                result = 0;
            }
        }

        return result;
    }

    public static boolean isEmpty(TextView textView) {
        String text = getTextString(textView);
        return (text.equals("") || text.length() == 0);
    }

    public static boolean isBlank(String text) {
        // Unlike isEmpty, this treats null and whitespace-only text as blank.
        return (text == null || text.trim().equals(""));
    }
}
