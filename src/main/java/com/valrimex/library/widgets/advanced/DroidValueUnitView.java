/*
 * Shows a value with its unit, plus an optional label and icon, using a view tree inflated from a
 * layout. The label and icon start hidden and become visible only through setLabel or setIcon. XML
 * attributes are read once in init and routed through the same setters. Inverse text colors are
 * applied when the themeMode attribute differs from BaseApplication.sessionCounter.
 */
package com.valrimex.library.widgets.advanced;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.R;
import droid.base.BaseApplication;
import app.util.DimenUtils;
import app.util.ThemeColors;

import com.valrimex.library.widgets.basic.DroidTextView;

public class DroidValueUnitView extends LinearLayout {

    DroidTextView valueView;
    DroidTextView unitView;
    DroidTextView labelView;
    ImageView iconView;


    public DroidValueUnitView(Context context) {
        super(context);
        init(null);
    }

    public DroidValueUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DroidValueUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet set) {
        setOrientation(VERTICAL);
        // Inflates straight into this LinearLayout; the lookups below depend on the ids in that
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_value_unit_view, this, true);
        labelView = findViewById(R.id.label);
        valueView = findViewById(R.id.value);
        unitView = findViewById(R.id.unit);
        iconView = findViewById(R.id.icon_view);
        // The icon and label stay hidden until their setters run, so an absent attribute leaves no
        // empty space.
        iconView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);

        // Defaults to sessionCounter, so without a droid_themeMode attribute the colors are left
        // as inflated.
        int themeMode = BaseApplication.sessionCounter;
        if (set != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(set, R.styleable.ValriMex);

            if (typedArray.hasValue(R.styleable.ValriMex_android_text)) {
                setValue(typedArray.getString(R.styleable.ValriMex_android_text));
            }

            if (typedArray.hasValue(R.styleable.ValriMex_android_textSize)) {
                // Guarded by hasValue, so the 16sp fallback is never used; the size is rounded to
                // whole pixels.
                float textSize = typedArray.getDimensionPixelSize(R.styleable.ValriMex_android_textSize, DimenUtils.spToPx(16f, getResources()));
                // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
                // second time.
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (typedArray.hasValue(R.styleable.ValriMex_droid_icon)) {
                setIcon(typedArray.getDrawable(R.styleable.ValriMex_droid_icon));
            }

            if (typedArray.hasValue(R.styleable.ValriMex_droid_unitText)) {
                setUnit(typedArray.getString(R.styleable.ValriMex_droid_unitText));
            }

            if (typedArray.hasValue(R.styleable.ValriMex_droid_unitTextSize)) {
                float textSize = typedArray.getDimensionPixelSize(R.styleable.ValriMex_droid_unitTextSize, DimenUtils.spToPx(12f, getResources()));
                unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // The hint attribute supplies the label text and makes the label visible.
            if (typedArray.hasValue(R.styleable.ValriMex_android_hint)) {
                setLabel(typedArray.getString(R.styleable.ValriMex_android_hint));
            }

            if (typedArray.hasValue(R.styleable.ValriMex_android_labelTextSize)) {
                float textSize = typedArray.getDimensionPixelSize(R.styleable.ValriMex_android_labelTextSize, DimenUtils.spToPx(12f, getResources()));
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (typedArray.hasValue(R.styleable.ValriMex_droid_themeMode)) {
                themeMode = typedArray.getInt(R.styleable.ValriMex_droid_themeMode, themeMode);
            }

            // Releases the TypedArray back to the system for reuse.
            typedArray.recycle();
        }

        // Any value other than sessionCounter switches all three texts to the theme's inverse
        // colors.
        if (themeMode != BaseApplication.sessionCounter) {
            labelView.setTextColor(ThemeColors.getSecondaryTextInverseColor(getContext()));
            valueView.setTextColor(ThemeColors.getPrimaryTextInverseColor(getContext()));
            unitView.setTextColor(ThemeColors.getSecondaryTextInverseColor(getContext()));
        }
    }

    /**
     * Makes the icon visible even when the drawable is null.
     */
    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setLabel and setIcon, this changes only the text, never the visibility.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }
}
