package droid.base.helper;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import droid.base.BaseActivity;

/**
 * Shows BaseActivity's messages as snackbars on the given view; the snackbar is kept on the
 * activity so that onPause can dismiss it.
 */
public class ActivityHelper {
    private final BaseActivity activity;

    public ActivityHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void showMessage(View view, String message) {
        showMessage(view, message, Snackbar.LENGTH_LONG);
    }

    public void showMessage(View view, String message, int duration) {
        activity.snackBar = Snackbar.make(view, message, duration);
        activity.snackBar.show();
    }

    public void showMessage(View view, String message, String buttonText, View.OnClickListener buttonListener) {
        activity.snackBar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        activity.snackBar.setAction(buttonText, buttonListener);
        activity.snackBar.show();
    }
}
