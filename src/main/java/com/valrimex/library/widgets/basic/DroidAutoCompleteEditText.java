/*
 * Each of the three constructors passes its arguments to the AppCompat base and then sets the
 * light typeface, so fields built in code and fields inflated from XML look the same.
 */
package com.valrimex.library.widgets.basic;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.util.ThemeColors;

/**
 * Auto-complete text field in the light theme typeface; DroidSpinner builds its drop-down on it.
 */
public class DroidAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public DroidAutoCompleteEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public DroidAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public DroidAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    /**
     * The typeface is skipped in the layout editor preview, where isInEditMode is true. Elsewhere,
     * OR-ing in SUBPIXEL_TEXT_FLAG adds subpixel text positioning and keeps every paint flag
     * already set.
     */
    private void applyTypeface() {
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(ThemeColors.getLightTypeface(getContext()));
        }
    }
}
