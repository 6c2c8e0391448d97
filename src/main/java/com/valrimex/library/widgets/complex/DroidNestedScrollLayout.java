/*
 * Subclasses NestedScrollView only to pass each of the three standard view constructors straight
 * to its parent, adding no behaviour of its own.
 */
package com.valrimex.library.widgets.complex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class DroidNestedScrollLayout extends NestedScrollView {

    public DroidNestedScrollLayout(Context context) {
        super(context);
    }

    public DroidNestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DroidNestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
