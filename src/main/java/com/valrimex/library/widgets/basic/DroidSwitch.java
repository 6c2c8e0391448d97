/*
 * A SwitchCompat that sets the light typeface after construction. Callers listen for changes
 * through a listener that receives the DroidSwitch itself rather than a CompoundButton.
 */
package com.valrimex.library.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.util.ThemeColors;

/**
 * Switch in the light theme typeface that reports its changes with itself as the view.
 */
public class DroidSwitch extends SwitchCompat {

    public interface CheckedChangeListener {
        void onCheckedChanged(DroidSwitch view, boolean isChecked);
    }

    public DroidSwitch(Context context) {
        super(context);
        applyTypeface();
    }

    public DroidSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public DroidSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    /**
     * Skipped in the layout editor preview; unlike the text fields, the paint flags are left
     * unchanged here.
     */
    private void applyTypeface() {
        if (!isInEditMode()) {
            setTypeface(ThemeColors.getLightTypeface(getContext()));
        }
    }

    /**
     * A null listener removes the current one.
     */
    public void setCheckedChangeListener(final CheckedChangeListener listener) {
        // The base holds a single OnCheckedChangeListener, so each call replaces the one set
        // before.
        if (listener == null) {
            setOnCheckedChangeListener(null);
            return;
        }
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards only the new checked state, passing DroidSwitch.this as the view in
                // place of the base's CompoundButton.
                listener.onCheckedChanged(DroidSwitch.this, isChecked);
            }
        });
    }
}
