/*
 * Abstract fragment base (it extends BaseFragment) that lets subclasses find a toolbar in their
 * view and install it on the host activity as the action bar, with a menu icon shown as the home
 * button.
 */
package com.obdeto.compareapp.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.obdeto.compareapp.R;

import droid.base.BaseFragment;

public abstract class ToolbarActivity extends BaseFragment {

    /**
     * toolbarId must name a Toolbar view in this fragment's layout, or the cast fails.
     */
    protected Toolbar setupToolbar(int toolbarId, int titleId) {
        final Toolbar toolbar = (Toolbar) findView(toolbarId);
        getBaseActivity().setToolbar(toolbar);
        getBaseActivity().setToolbarTitleResource(titleId);
        getBaseActivity().setTitle(null);
        getBaseActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
