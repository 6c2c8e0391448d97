/*
 * Provides a base activity shell that inflates a fixed layout with a toolbar, a content frame, a
 * hidden progress view and an action menu view. Subclass layouts passed to setContentView are
 * inflated into that frame instead of replacing the shell. Action menu clicks are routed to
 * onOptionsItemSelected, so subclasses handle them like toolbar items. The inherited adView is
 * paused, resumed and destroyed in step with the activity lifecycle.
 */
package com.valrimex.library.plugins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionMenuView;

import app.R;
import droid.base.BaseActivity;

import com.valrimex.library.widgets.progress.indeterminate.DroidSquareProgressView;

public abstract class BasicActivity extends BaseActivity {

    public FrameLayout frameContainer;
    private ActionMenuView actionView;
    private DroidSquareProgressView progressView;

    /**
     * Declared final so subclasses cannot skip building the shell that setContentView depends on.
     */
    @Override
    protected final void setup(Bundle savedInstanceState,
                               BaseActivity activity,
                               boolean enableAppCompat) {
        super.setup(savedInstanceState, activity, enableAppCompat);
        // super.setContentView is used because this class's own override inflates into
        // frameContainer, which does not exist yet.
        super.setContentView(R.layout.layout_basic_activity);
        setupToolbar(R.id.app_toolbar, -1, true);

        frameContainer = findViewById(R.id.frame_container);
        progressView = findViewById(R.id.progress_view);
        actionView = findViewById(R.id.action_view);

        progressView.setVisibility(View.GONE);

        // The menu is cleared so items appear only when added later.
        actionView.getMenu().clear();
        actionView.setPopupTheme(R.style.ValriMexTheme_PopupOverlay);
        actionView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });

    }

    @Override
    protected void onDestroy() {

        // The ad is torn down before super.onDestroy and its listener detached, and the field is
        // nulled so onPause or onResume skip it afterwards.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void setContentView(int layoutId) {

        frameContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, frameContainer);

    }


}
