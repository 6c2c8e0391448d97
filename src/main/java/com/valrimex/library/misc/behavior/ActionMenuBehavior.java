package com.valrimex.library.misc.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.valrimex.library.widgets.advanced.DroidExpandableMenu;

/**
 * Keeps a DroidExpandableMenu above a Snackbar shown in the same CoordinatorLayout, moving it up
 * while the Snackbar is on screen and back down when it leaves.
 */
public class ActionMenuBehavior extends CoordinatorLayout.Behavior<DroidExpandableMenu> {

    public ActionMenuBehavior() {
        super();
    }

    public ActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull DroidExpandableMenu child, @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull DroidExpandableMenu child, @NonNull View dependency) {
        // e.g. a 48 px Snackbar halfway in (translationY 24) lifts the menu by 24 px.
        child.setTranslationY(Math.min(0f, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull DroidExpandableMenu child, @NonNull View dependency) {
        child.setTranslationY(0f);
    }
}
