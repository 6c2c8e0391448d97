/*
 * Shows a floating action button whose background tint, icon color and enabled state come from
 * layout attributes, and recolors it each time the enabled state changes. Construction first takes
 * the tint the base class already holds and the theme's inverse icon color. The ValriMex
 * attributes may then override either one, and construction ends by calling setEnabled, which
 * applies either these stored colors or the theme's disabled colors. setImageResource calls
 * setEnabled again so that a newly set icon is tinted for the current state.
 */
package com.valrimex.library.widgets.basic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;

import app.R;
import app.util.ThemeColors;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Basic FAB Widget.
 *
 */

public class DroidActionButton extends FloatingActionButton {

    /**
     * The enabled-state colors; setEnabled puts them back when the button is enabled again after
     * being disabled.
     */
    ColorStateList backgroundTint;
    int iconColor;


    public DroidActionButton(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public DroidActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public DroidActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    void initFromAttributes(AttributeSet attrs) {
        this.backgroundTint = getBackgroundTintList();
        this.iconColor = ThemeColors.getIconInverseColor(getContext());

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ValriMex);
        this.iconColor = typedArray.getColor(R.styleable.ValriMex_droid_iconColor, iconColor);
        if (typedArray.hasValue(R.styleable.ValriMex_droid_backgroundColor)) {
            this.backgroundTint = ColorStateList.valueOf(typedArray.getColor(R.styleable.ValriMex_droid_backgroundColor,
                    ThemeColors.getAccentColor(getContext())));
        }
        // Both color fields must be set before this call, because setEnabled applies them even
        // when the state does not change.
        setEnabled(typedArray.getBoolean(R.styleable.ValriMex_android_enabled, this.isEnabled()));
        typedArray.recycle();

        // Clickability is tied to the enabled state only here; later setEnabled calls leave it as
        // it is.
        setClickable(isEnabled());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(getResources().getDimension(R.dimen.utils_widget_elevation));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A button without an image yet has no icon to tint; setImageResource tints it later.
        if (enabled) {
            setBackgroundTintList(backgroundTint);
            if (getDrawable() != null) {
                // mutate keeps the filter from reaching other views that share the same drawable.
                getDrawable().mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getDisabledWidgetColor(getContext())));
            if (getDrawable() != null) {
                getDrawable().mutate().setColorFilter(ThemeColors.getDisabledTextColor(getContext()), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setEnabled(this.isEnabled());
    }
}
