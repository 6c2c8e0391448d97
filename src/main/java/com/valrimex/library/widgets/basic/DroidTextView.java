/*
 * Draws text with subpixel positioning and one of two theme typefaces chosen by an integer weight,
 * where 0 gives the light face and any other value the bold face. The weight comes from the
 * droid_fontWeight XML attribute or from the int constructor. Nothing is applied in the layout
 * editor preview.
 */
package com.valrimex.library.widgets.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.R;
import app.util.ThemeColors;

public class DroidTextView extends AppCompatTextView {

    public DroidTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public DroidTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public DroidTextView(Context context, int fontWeight) {
        super(context);
        applyFontWeight(fontWeight);
    }

    public DroidTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    /**
     * The weight is passed in directly, so 1 or 700 both give bold and only 0 gives light.
     */
    public void applyFontWeight(int fontWeight) {
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(fontWeight == 0 ? ThemeColors.getLightTypeface(getContext()) : ThemeColors.getBoldTypeface(getContext()));
        }
    }

    public void applyAttributes(AttributeSet attrs) {
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            // Light is the default when attrs is null, as for a view created in code, or when the
            // attribute is absent.
            int fontWeight = 0;
            if (attrs != null) {
                TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ValriMex);
                fontWeight = ta.getInt(R.styleable.ValriMex_droid_fontWeight, 0);
                // Recycling returns the TypedArray to a shared pool, so the weight must be read
                // before this.
                ta.recycle();
            }
            Context context = getContext();
            setTypeface(fontWeight == 0 ? ThemeColors.getLightTypeface(context) : ThemeColors.getBoldTypeface(context));
        }
    }
}
