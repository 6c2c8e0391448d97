/*
 * Resolves theme color attributes to ARGB ints with a process-wide cache, and offers color math,
 * drawable-to-bitmap conversion and asset typefaces. The static color fields are written only by
 * loadThemeColors, which reads all attributes in one styled-attribute lookup. Each getter returns
 * its field when nonzero and otherwise resolves its single attribute from the context's theme on
 * every call, falling back to a color resource for most attributes. A value of 0 therefore means
 * both not loaded and transparent black, and cached values stay until loadThemeColors runs again.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import app.R;

public class ThemeColors {
    /**
     * Cache slots for theme colors; 0 means unset, so a theme color that is really 0 is never
     * served from here and is resolved again on each call.
     */
    private static int primaryColor = 0;
    private static int accentColor = 0;
    private static int accentLightColor = 0;
    private static int primaryTextColor = 0;
    private static int primaryTextInverseColor = 0;
    private static int secondaryTextColor = 0;
    private static int secondaryTextInverseColor = 0;
    private static int backgroundColor = 0;
    private static int backgroundPrimaryColor = 0;
    private static int backgroundSecondaryColor = 0;
    private static int iconColor = 0;
    private static int iconInverseColor = 0;
    private static int disabledTextColor = 0;
    private static int disabledWidgetColor = 0;


    /**
     * Keeps RGB and sets alpha to 127, just under half of 255; e.g. opaque white 0xFFFFFFFF
     * becomes 0x7FFFFFFF.
     */
    public static int withHalfAlpha(int color) {
        return Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int interpolateChannel(int from, int to, float ratio) {
        // Linear step from one channel value to another, rounded; e.g. 0 to 255 at ratio 0.5 gives
        // round(127.5) = 128. Results stay in 0 to 255 only for ratios from 0 to 1.
        return Math.round(from + ratio * (to - from));
    }

    public static int getBackgroundColor(Context context) {
        // The cached value is used only after loadThemeColors has stored a nonzero one; the getter
        // itself never writes the field.
        if (backgroundColor != 0) {
            return backgroundColor;
        }

        TypedValue typedValue = new TypedValue();
        // A new TypedValue's data is 0, so 0 is passed as the style resource id and only the
        // single attribute is read.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorBackground});

        // Index 0 is the only attribute requested; the default 0 marks it unresolved and selects
        // the resource fallback below.
        int color = typedArray.getColor(0, 0);

        // The array must be recycled after reading and not used afterwards.
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_background, context.getTheme());
        }

        return color;
    }

    public static int getColorRes(Context context, int resColor) {
        // Resolves a color resource against the context's theme, so theme-dependent color
        // resources follow the current theme.
        return ResourcesCompat.getColor(context.getResources(), resColor, context.getTheme());
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable hands back its own bitmap, whatever its size.
        if ((drawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn at their intrinsic size; one reporting -1 or 0 for width or
        // height, as a plain color drawable does, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must span the canvas before draw, or the drawable paints into whatever bounds it
        // had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toSizedBitmap(Drawable drawable, int size) {
        // Here too a bitmap drawable is returned at its own size, so the requested size applies
        // only to other drawables.
        if ((drawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A square of size by size pixels; size must be positive.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean contains(int[] values, int target) {
        // A null array holds nothing, so the answer is false.
        if (values == null) {
            return false;
        }

        for (int value : values) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }

    public static int blendColors(int color1, int color2, float ratio) {
        // Shortcuts: equal colors or a ratio of exactly 0 or 1 return an input unchanged, without
        // rounding.
        if (color1 == color2)
            return color2;
        if (ratio == 0.0f)
            return color1;
        if (ratio == 1.0f)
            return color2;
        // Each ARGB channel is interpolated separately; e.g. opaque black and opaque white at 0.25
        // give alpha 255 and each color channel round(63.75) = 64, that is 0xFF404040.
        return Color.argb(interpolateChannel(Color.alpha(color1), Color.alpha(color2), ratio), interpolateChannel(Color.red(color1), Color.red(color2), ratio), interpolateChannel(Color.green(color1), Color.green(color2), ratio), interpolateChannel(Color.blue(color1), Color.blue(color2), ratio));
    }

    public static int getBackgroundPrimaryColor(Context context) {
        // Same lookup as getBackgroundColor, for the primary background attribute and its color
        // resource fallback.
        if (backgroundPrimaryColor != 0) {
            return backgroundPrimaryColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorBackgroundPrimary});

        int color = typedArray.getColor(0, 0);

        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_background_primary, context.getTheme());
        }

        return color;
    }

    // Weighted perceived brightness of the color
    public static boolean isLightColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // The weights sum to 1, so the value runs from 0 to 255; white gives 255 and counts as
        // light, pure red gives about 125 and counts as dark, pure green about 212 and counts as
        // light.
        return Math.sqrt(
                red * red * .241 +
                        green * green * .691 +
                        blue * blue * .068) > 130;
    }

    public static int getBackgroundSecondaryColor(Context context) {
        if (backgroundSecondaryColor != 0) {
            return backgroundSecondaryColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorBackgroundSecondary});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_background_secondary, context.getTheme());
        }

        return color;
    }

    public static Typeface getBoldTypeface(Context context) {
        try {
            // createFromAsset throws when the asset cannot be read, and the catch then falls back
            // to the platform bold typeface.
            return Typeface.createFromAsset(context.getAssets(), "fonts/Bold.otf");
        } catch (Exception e) {
        }
        return Typeface.DEFAULT_BOLD;
    }

    public static int getDisabledTextColor(Context context) {
        if (disabledTextColor != 0) {
            return disabledTextColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.textColorDisabled});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_disabled_text, context.getTheme());
        }

        return color;
    }

    public static int getDisabledWidgetColor(Context context) {
        if (disabledWidgetColor != 0) {
            return disabledWidgetColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.widgetColorDisabled});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_disabled_widget, context.getTheme());
        }

        return color;
    }

    public static int getIconColor(Context context) {
        if (iconColor != 0) {
            return iconColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorIcon});
        // Unlike most getters here, there is no resource fallback, so an unset attribute returns
        // 0.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static int getIconInverseColor(Context context) {
        if (iconInverseColor != 0) {
            return iconInverseColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorIconInverse});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            // Here, unlike getIconColor, a missing inverse icon attribute falls back to a color
            // resource.
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_icon_color_inverse, context.getTheme());
        }

        return color;
    }

    public static int getPrimaryTextColor(Context context) {
        if (primaryTextColor != 0) {
            return primaryTextColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.textColorPrimary});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_primary_text, context.getTheme());
        }

        return color;
    }

    public static int getPrimaryTextInverseColor(Context context) {
        if (primaryTextInverseColor != 0) {
            return primaryTextInverseColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.textColorPrimaryInverse});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_primary_text_inverse, context.getTheme());
        }

        return color;
    }

    public static Typeface getLightTypeface(Context context) {
        try {
            // A missing or unreadable asset falls back to the default typeface.
            return Typeface.createFromAsset(context.getAssets(), "fonts/Light.otf");
        } catch (Exception e) {
        }

        return Typeface.DEFAULT;
    }

    public static int getSecondaryTextColor(Context context) {
        if (secondaryTextColor != 0) {
            return secondaryTextColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.textColorSecondary});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_secondary_text, context.getTheme());
        }

        return color;
    }

    public static int getSecondaryTextInverseColor(Context context) {
        if (secondaryTextInverseColor != 0) {
            return secondaryTextInverseColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.textColorSecondaryInverse});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        if (color == 0) {
            color = ResourcesCompat.getColor(context.getResources(), R.color.utils_secondary_text_inverse, context.getTheme());
        }

        return color;
    }

    public static int getAccentColor(Context context) {
        if (accentColor != 0) {
            return accentColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // No fallback either: an unresolved accent attribute yields 0 to the caller.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static int getAccentLightColor(Context context) {
        if (accentLightColor != 0) {
            return accentLightColor;
        }

        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccentLight});
        // Returns 0 when the light accent attribute is unresolved, as there is no resource
        // fallback.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static int getPrimaryColor(Context context) {
        if (primaryColor != 0) {
            return primaryColor;
        }

        TypedValue typedValue = new TypedValue();

        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
        // Returns 0 if the primary attribute is unresolved; no resource fallback is applied.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        return color;
    }

    public static void loadThemeColors(Context context) {
        // The position of each attribute in this array is the index passed to getColor below, so
        // inserting or reordering entries means renumbering every read.
        int[] attrsSet = new int[]{
                R.attr.colorPrimary, R.attr.colorPrimaryDark, R.attr.colorAccent, R.attr.colorAccentLight,
                R.attr.textColorPrimary, R.attr.textColorPrimaryInverse, R.attr.textColorSecondary, R.attr.textColorSecondaryInverse,
                R.attr.colorBackground, R.attr.colorBackgroundPrimary, R.attr.colorBackgroundSecondary,
                R.attr.colorBackgroundInverse, R.attr.colorBackgroundPrimaryInverse, R.attr.colorBackgroundSecondaryInverse,
                R.attr.colorIcon, R.attr.colorIconInverse, R.attr.textColorDisabled, R.attr.textColorDisabledInverse,
                R.attr.widgetColorDisabled, R.attr.widgetColorDisabledInverse, R.attr.colorRipple, R.attr.colorDivider
        };

        TypedValue typedValue = new TypedValue();
        // All attributes are resolved in one lookup against style resource 0, as in the
        // single-attribute getters.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, attrsSet);

        // Values are stored even when 0, and no resource fallback is applied here; a getter whose
        // field stays 0 resolves its attribute itself.
        primaryColor = typedArray.getColor(0, 0);

        typedArray.getColor(1, 0);

        accentColor = typedArray.getColor(2, 0);
        accentLightColor = typedArray.getColor(3, 0);

        primaryTextColor = typedArray.getColor(4, 0);
        primaryTextInverseColor = typedArray.getColor(5, 0);

        secondaryTextColor = typedArray.getColor(6, 0);
        secondaryTextInverseColor = typedArray.getColor(7, 0);

        backgroundColor = typedArray.getColor(8, 0);
        backgroundPrimaryColor = typedArray.getColor(9, 0);
        backgroundSecondaryColor = typedArray.getColor(10, 0);

        typedArray.getColor(11, 0);
        typedArray.getColor(12, 0);
        typedArray.getColor(13, 0);

        iconColor = typedArray.getColor(14, 0);
        iconInverseColor = typedArray.getColor(15, 0);

        disabledTextColor = typedArray.getColor(16, 0);
        typedArray.getColor(17, 0);
        disabledWidgetColor = typedArray.getColor(18, 0);
        typedArray.getColor(19, 0);

        typedArray.getColor(20, 0);
        typedArray.getColor(21, 0);

        // Recycled once, after the last index is read.
        typedArray.recycle();
    }
}
