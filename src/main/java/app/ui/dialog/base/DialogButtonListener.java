/*
 * Button callbacks; SimpleAlertDialog keeps itself open when one returns true.
 */
package app.ui.dialog.base;

import android.app.Dialog;
import android.view.View;

public interface DialogButtonListener {
    boolean onCancel(Dialog dialog, View cancelView);
    boolean onAccept(Dialog dialog, View acceptView);
}
