/*
 * Draws a rounded button whose background is built in code, and recolors its text, its left and
 * right icons and its background for the enabled and disabled states. initFromAttributes reads a
 * button type first, then the colors, corner radius, padding and icons. Their defaults depend on
 * the type: type 1 gets an accent fill with inverse text, and other types get a transparent fill
 * with accent text. Every state or color change goes through applyStateColors. It rebuilds the
 * round-rect background, pads it by which icons are present, and wraps it in a ripple on Lollipop
 * and later while the button is enabled.
 */
package com.valrimex.library.widgets.basic;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import app.R;
import app.util.DimenUtils;
import app.util.ThemeColors;

import java.util.Arrays;

/**
 * Basic Button Widget.
 *
 */

public class DroidButton extends AppCompatButton {

    private int cornerRadius;
    /**
     * Defaults to 1; the int constructor overwrites it before initFromAttributes, and the
     * attribute read uses the current value as its fallback.
     */
    private int buttonType = 1;
    private int padding;
    private Drawable iconLeft;
    private Drawable iconRight;

    private int iconColor;

    /**
     * The enabled background color; applyStateColors works on a local copy so that disabling never
     * overwrites it.
     */
    private int backgroundColor;
    private int textColor;

    public DroidButton(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public DroidButton(Context context, int buttonType) {
        super(context);
        this.buttonType = buttonType;
        initFromAttributes(null);
    }

    public DroidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public DroidButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    private void applyStateColors(boolean enabled, int buttonType) {
        // A local shadow of the field, so the disabled grey only affects this rebuild.
        int backgroundColor = this.backgroundColor;
        Drawable[] drawables = getCompoundDrawables();

        if (!enabled) {
            // Only type 1 switches to the disabled fill; other types keep their own background
            // color and only their text and icons turn grey.
            if (buttonType == 1) {
                backgroundColor = ThemeColors.getDisabledWidgetColor(getContext());
            }
            setTextColor(ThemeColors.getDisabledTextColor(getContext()));
            // getCompoundDrawables returns four slots (left, top, right, bottom), and the empty
            // ones are null.
            for (Drawable d : drawables) {
                if (d != null) {
                    d.setColorFilter(new PorterDuffColorFilter(
                            ThemeColors.getDisabledTextColor(getContext()), PorterDuff.Mode.SRC_IN));
                }
            }
        } else {
            backgroundColor = this.backgroundColor;
            setTextColor(textColor);
            for (Drawable d : drawables) {
                if (d != null) {
                    d.setColorFilter(new PorterDuffColorFilter(
                            iconColor, PorterDuff.Mode.SRC_IN));
                }
            }
        }

        // RoundRectShape takes one x and y radius per corner, which makes eight values, all equal
        // to cornerRadius.
        float[] outerR = new float[8];
        Arrays.fill(outerR, cornerRadius);
        RoundRectShape roundRect = new RoundRectShape(outerR, null, null);
        ShapeDrawable backgroundShape = new ShapeDrawable(roundRect);

        // Compute padding based on compound drawables logic.
        int paddingLeft, paddingRight;

        // A side next to an icon gets 3x padding, the opposite side 4x, and a button with no icons
        // gets 6x. With padding 8px and only a left icon: left 24px, right 32px. With no icons:
        // 48px on each side. With both icons: 32px on each side.
        if (iconRight != null) {
            paddingLeft = (int) (padding * 4f);
        } else if (iconLeft == null) {
            paddingLeft = padding * 6;
        } else {
            paddingLeft = (int) (padding * 3f);
        }

        if (iconLeft != null) {
            paddingRight = (int) (padding * 4f);
        } else if (iconRight == null) {
            paddingRight = padding * 6;
        } else {
            paddingRight = (int) (padding * 3f);
        }

        // Only type 1 pads the shape used as the ripple content layer; the mask below is padded
        // for every type.
        if (buttonType == 1) {
            backgroundShape.setPadding(
                    paddingLeft,
                    0,
                    paddingRight,
                    0
            );
        }

        // The fill is either the disabled grey or the stored color, chosen above.
        backgroundShape.getPaint().setColor(backgroundColor);

        // A disabled button, and any button before Lollipop, takes the plain shape with no ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && enabled) {
            ShapeDrawable maskShape = new ShapeDrawable(roundRect);

            maskShape.setPadding(
                    paddingLeft,
                    0,
                    paddingRight,
                    0
            );

            maskShape.getPaint().setColor(ThemeColors.getAccentColor(getContext()));
            // With a null mask the ripple is clipped to the content layer. Buttons that are not
            // type 1 have a transparent content layer by default, so maskShape serves as
            // the mask, and only its rounded shape, not its accent color, bounds the ripple.
            setBackground(new RippleDrawable(ColorStateList.valueOf(
                    ThemeColors.getColorRes(getContext(), R.color.utils_ripple)),
                    backgroundShape,
                    (buttonType == 1) ? null : maskShape));
        } else {
            // A ShapeDrawable set directly as the background gives the view its padding, so here
            // every type gets the icon-based horizontal padding.
            backgroundShape.setPadding(
                    paddingLeft,
                    0,
                    paddingRight,
                    0
            );
            setBackground(backgroundShape);
        }
        // Forces a redraw so the new text and icon colors show even if the background object alone
        // would not trigger one.
        invalidate();
    }

    /**
     * In edit mode no attributes or theme colors are read, so the colors stay 0 until
     * setBackgroundColor is called. Null attrs, from the code constructors, give the same defaults
     * as a layout that sets none.
     */
    public void initFromAttributes(AttributeSet attrs) {

        // Edit mode skips all resource and theme reads, but still runs applyStateColors and the
        // elevation setup below.
        if (!isInEditMode()) {
            this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            // Both defaults are 4dp, and the ValriMex attributes below may override them.
            cornerRadius = DimenUtils.dpToPx(4f, getResources());
            padding = DimenUtils.dpToPx(4f, getResources());

            // Global Button style attrs
            TypedArray typedArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.DroidButton);
            // buttonType is read first from its own styleable, because the defaults of the
            // ValriMex colors below depend on it.
            buttonType = typedArray.getInt(R.styleable.DroidButton_droid_buttonType,
                    buttonType);
            typedArray.recycle();

            // Local styles
            typedArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.ValriMex);
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.ValriMex_droid_cornerRadius,
                    cornerRadius);
            // The fallback color is chosen by the buttonType just read, so a type set in a layout
            // changes all three color defaults.
            backgroundColor = typedArray.getColor(
                    R.styleable.ValriMex_droid_backgroundColor,
                    (buttonType == 1) ?
                            ThemeColors.getAccentColor(getContext()) : ThemeColors.getColorRes(getContext(), R.color.transparent));
            textColor = typedArray.getColor(
                    R.styleable.ValriMex_android_textColor,
                    (buttonType == 1) ?
                            ThemeColors.getPrimaryTextInverseColor(getContext()) :
                            ThemeColors.getAccentColor(getContext())
            );
            padding = typedArray.getDimensionPixelSize(R.styleable.ValriMex_droid_padding,
                    padding);
            iconColor = typedArray.getColor(R.styleable.ValriMex_droid_iconColor, (buttonType == 1) ?
                    ThemeColors.getIconInverseColor(getContext()) : ThemeColors.getAccentColor(getContext()));

            // Before Lollipop, icons are loaded by resource id through AppCompatResources; -1
            // means the attribute is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconLeft = typedArray.getDrawable(R.styleable.ValriMex_droid_iconLeft);
                iconRight = typedArray.getDrawable(R.styleable.ValriMex_droid_iconRight);
            } else {
                int iconLeftId = typedArray.getResourceId(R.styleable.ValriMex_droid_iconLeft, -1);
                int iconRightId = typedArray.getResourceId(R.styleable.ValriMex_droid_iconRight, -1);

                if (iconLeftId != -1) {
                    iconLeft = AppCompatResources.getDrawable(getContext(), iconLeftId);
                }

                if (iconRightId != -1) {
                    iconRight = AppCompatResources.getDrawable(getContext(), iconRightId);
                }
            }
            typedArray.recycle();

            // 24dp, converted to pixels for the current screen density.
            int drawableSize = DimenUtils.dpToPx(24f, getResources());

            // Update Drawables tint
            if (iconLeft != null) {
                // mutate so the tint does not spread to other users of the same drawable resource.
                iconLeft.mutate().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
                iconLeft.setBounds(0, 0, drawableSize, drawableSize);
            }
            if (iconRight != null) {
                iconRight.mutate().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
                iconRight.setBounds(0, 0, drawableSize, drawableSize);
            }

            setCompoundDrawablesWithIntrinsicBounds(iconLeft, null, iconRight, null);
            // The gap between an icon and the text is half the padding; for example, 8px of
            // padding gives a 4px gap.
            setCompoundDrawablePadding(padding / 2);

            setTypeface(ThemeColors.getBoldTypeface(getContext()));
        }

        // Builds the first background; in edit mode the colors are still 0 at this point.
        applyStateColors(isEnabled(), buttonType);
        this.setGravity(Gravity.CENTER);

        // Only type 1 is raised, by 4dp; other types stay flat.
        ViewCompat.setElevation(this, buttonType == 1 ? DimenUtils.dpToPx(4f, getResources()) : 0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state list animator stops the platform button's default elevation
            // change on press, so the elevation set above stays fixed.
            this.setStateListAnimator(null);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the built rounded background is not replaced by a plain color;
        // the color is stored and the background rebuilt.
        this.backgroundColor = color;
        applyStateColors(this.isEnabled(), buttonType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Called after super so that isEnabled matches the state being drawn.
        applyStateColors(enabled, buttonType);
    }

}
