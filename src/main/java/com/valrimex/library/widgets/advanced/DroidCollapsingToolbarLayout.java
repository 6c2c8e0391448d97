/*
 * Makes the Material collapsing toolbar use the theme's bold typeface for both its collapsed and
 * its expanded title. Each of the three constructors calls applyTypeface only after super has run.
 * Any title typeface set by the styled attributes is therefore replaced by the bold one.
 */
package com.valrimex.library.widgets.advanced;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.ThemeColors;

public class DroidCollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {

    public DroidCollapsingToolbarLayout(Context context) {
        super(context);
        applyTypeface();
    }

    public DroidCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public DroidCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    /**
     * The typeface is looked up once and handed to both the collapsed and the expanded title.
     */
    private void applyTypeface() {
        Typeface typeface = ThemeColors.getBoldTypeface(getContext());
        setCollapsedTitleTypeface(typeface);
        setExpandedTitleTypeface(typeface);
    }
}
