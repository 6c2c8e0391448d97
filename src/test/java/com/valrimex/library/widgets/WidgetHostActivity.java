package com.valrimex.library.widgets;

import android.os.Bundle;
import android.widget.FrameLayout;

import droid.base.BaseActivity;

/**
 * A plain screen of the library's activity base in ValriMexTheme, for hosting widgets the way
 * another program would; the widget under test goes into {@link #root}.
 */
public class WidgetHostActivity extends BaseActivity {
    public FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setup(savedInstanceState, this);
        root = new FrameLayout(this);
        setContentView(root);
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void restoreSettings() {
    }
}
