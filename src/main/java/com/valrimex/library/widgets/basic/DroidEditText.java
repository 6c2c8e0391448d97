/*
 * A plain text field whose constructors each call AppCompatEditText first and then apply the light
 * typeface.
 */
package com.valrimex.library.widgets.basic;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.ThemeColors;

/**
 * Text field in the light theme typeface. Error, selection and text come from the EditText base.
 */
public class DroidEditText extends AppCompatEditText {

    public DroidEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public DroidEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public DroidEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    /**
     * This runs last in each constructor, so it replaces any typeface the XML attributes set. The
     * layout editor preview is skipped.
     */
    private void applyTypeface() {
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(ThemeColors.getLightTypeface(getContext()));
        }
    }
}
