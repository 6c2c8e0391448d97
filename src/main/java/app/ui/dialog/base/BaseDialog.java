/*
 * Provides shared fields and a fluent builder base for the app's custom AlertDialogs. Subclasses
 * read the title, button texts, cancel-button flag and listener in their own onCreate, and the
 * builder collects the same values for a subclass build to copy across.
 */
package app.ui.dialog.base;

import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import app.R;

import droid.base.BaseActivity;

public class BaseDialog extends AlertDialog {

    protected String title;
    protected String okText;
    protected String cancelText;
    protected boolean showCancelButton;
    protected DialogButtonListener buttonListener;


    protected BaseDialog(Context context) {
        super(context);
        // Requested in the constructor so it happens before any content is set, which the window
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setButtonListener(DialogButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * T is the concrete builder type; each setter casts this to T, which holds when a subclass
     * declares itself as T.
     */
    public static abstract class BaseDialogBuilder<T> {

        protected String title = null;
        protected String okText;
        protected String cancelText;
        /**
         * Both flags default to true; callers such as SimpleAlertDialog override them.
         */
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;

        protected BaseActivity host;

        /**
         * Button texts default to the app's OK and cancel labels, so they stay non-null unless a
         * setter passes null.
         */
        public BaseDialogBuilder(BaseActivity host) {
            this.host = host;
            okText = host.getString(R.string.label_ok);
            cancelText = host.getString(R.string.label_cancel);
        }

        public T setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return (T) this;
        }

        public T setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (T) this;
        }

        public T setOkText(String okText) {
            this.okText = okText;
            return (T) this;
        }

        public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return (T) this;
        }

        public T setTitle(String title) {
            this.title = title;
            return (T) this;
        }
    }
}
