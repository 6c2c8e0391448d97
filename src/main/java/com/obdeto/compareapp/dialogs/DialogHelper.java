/*
 * Builds and shows two confirmation alert dialogs for a BaseActivity: one asks the user to confirm
 * a delete, the other asks whether to discard changes. Each dialog takes its texts from string
 * resources, attaches the caller's listener, shows itself and is stored in the activity's dialog
 * field before it is returned.
 */
package com.obdeto.compareapp.dialogs;

import droid.base.BaseActivity;

import app.ui.dialog.SimpleAlertDialog;
import app.ui.dialog.base.DialogButtonListener;

import com.obdeto.compareapp.R;

public class DialogHelper extends SimpleAlertDialog {

    /**
     * This dialog can be dismissed with back or by touching outside it; the caller learns which
     * button was pressed only through the listener.
     */
    public static SimpleAlertDialog showDeleteConfirmation(BaseActivity activity, DialogButtonListener listener) {
        SimpleAlertDialog dialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(activity)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setCancelText(activity.getString(R.string.label_cancel))
                .setOkText(activity.getString(R.string.label_ok))
                .setTitle(activity.getString(R.string.info_are_you_sure))
                .setMessage(activity.getString(R.string.error_delete_confirmation))
                .build();
        dialog.setButtonListener(listener);
        dialog.show();
        // This replaces whatever dialog the activity held in that field before.
        activity.dialog = dialog;
        return dialog;
    }

    public static SimpleAlertDialog showDiscardChanges(BaseActivity activity, DialogButtonListener listener) {
        SimpleAlertDialog dialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setCancelText(activity.getString(R.string.label_cancel))
                .setOkText(activity.getString(R.string.label_ok))
                .setTitle(activity.getString(R.string.info_are_you_sure))
                .setMessage(activity.getString(R.string.error_discard_changes))
                .build();
        dialog.setButtonListener(listener);
        dialog.show();
        activity.dialog = dialog;
        return dialog;
    }

    /**
     * The helpers are static and build plain SimpleAlertDialog instances; this constructor only
     * passes null to SimpleAlertDialog.
     */
    protected DialogHelper() {
        super(null);
    }
}
