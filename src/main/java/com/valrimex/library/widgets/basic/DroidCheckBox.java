/*
 * Shows a check box whose check mark is a CheckDrawable built from the same attributes and styles
 * as the view, and kept in a field so it can be tinted and driven directly. initView installs that
 * drawable with animation turned off while it is set, then tints it for the current enabled state.
 * setEnabled calls updateTint, which switches between the theme's text colors and a grey color
 * filter on the drawable. setCheckedSilently and setVisibility also act on the stored drawable.
 */
package com.valrimex.library.widgets.basic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import app.ui.checkbox.CheckDrawable;
import app.util.ThemeColors;

/**
 * Basic CheckBox Widget.
 *
 */

public class DroidCheckBox extends CompoundButton {

    /**
     * The setButtonDrawable override sets this field, so a drawable passed in later replaces the
     * CheckDrawable made in initView.
     */
    private Drawable buttonDrawable;

    public DroidCheckBox(Context context) {
        super(context);

        initView(context, null, 0, 0);
    }

    public DroidCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0, 0);
    }

    public DroidCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DroidCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A fully transparent color with SRC_ATOP leaves the check drawable unchanged. This is how the
     * enabled state clears the disabled grey.
     */
    private void updateTint(boolean enabled) {
        if (enabled) {
            if (getCheckDrawable() != null) {
                getCheckDrawable().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            }
            setTextColor(ThemeColors.getPrimaryTextColor(getContext()));
        } else {
            if (getCheckDrawable() != null) {
                // The filter's source is an opaque grey over the drawable's pixels. DST_ATOP keeps
                // the checked mark's own pixels and fills its transparent areas with grey.
                // SRC_ATOP turns every visible pixel of the unchecked box grey and keeps its
                // shape.
                if (isChecked()) {
                    getCheckDrawable().setColorFilter(ThemeColors.getDisabledWidgetColor(getContext()),
                            PorterDuff.Mode.DST_ATOP);
                } else {
                    getCheckDrawable().setColorFilter(ThemeColors.getDisabledWidgetColor(getContext()),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
            setTextColor(ThemeColors.getDisabledTextColor(getContext()));
        }

        // Makes the view re-apply its drawable state so the new filter and text color are drawn.
        refreshDrawableState();
    }

    public Drawable getCheckDrawable() {
        return this.buttonDrawable;
    }

    protected void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Made clickable in every case, so tapping toggles the box whatever the style says.
        this.setClickable(true);

        if (!isInEditMode()) {
            this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            this.setTypeface(ThemeColors.getLightTypeface(context));
        }

        // The drawable is built with the same attrs and style values the view got, so check-mark
        // attributes can be given in the same layout tag.
        CheckDrawable checkBoxDrawable = new CheckDrawable.CheckDrawableBuilder(context, attrs, defStyleAttr, defStyleRes).build();
        checkBoxDrawable.setAnimationSuppressed(isInEditMode());

        // Animation is off only while setButtonDrawable installs the drawable and is switched back
        // on afterwards.
        checkBoxDrawable.setAnimationEnabled(false);
        this.setButtonDrawable(checkBoxDrawable);
        checkBoxDrawable.setAnimationEnabled(true);

        updateTint(isEnabled());
    }

    public void setCheckedSilently(boolean checked) {
        // Requires the current drawable to be a CheckDrawable; a different drawable set through
        // setButtonDrawable makes this cast fail.
        CheckDrawable checkDrawable = ((CheckDrawable) this.buttonDrawable);
        checkDrawable.setAnimationEnabled(false);
        // Only the animation is suppressed; setChecked still notifies the listener when the state
        // changes.
        setChecked(checked);
        checkDrawable.setAnimationEnabled(true);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        this.buttonDrawable = drawable;
        super.setButtonDrawable(drawable);
    }

    /**
     * The base class marks the drawable visible only when it is installed, so a box that starts
     * hidden would never draw; each visibility change is handed on to it here.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (buttonDrawable != null) {
            // The second argument false asks the drawable not to restart any animation on this
            // change.
            buttonDrawable.setVisible(visibility == VISIBLE, false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Called after super so that the grey or clear tint matches the new enabled state.
        updateTint(enabled);
    }
}
