/*
 * Builds and shows an alert with one message on a BaseActivity, with an optional title and an
 * optional button listener. The static show methods configure a SimpleAlertDialogBuilder, build
 * the dialog, attach the listener, show it and store it in the activity's dialog field. The
 * builder only copies texts and flags onto the dialog; onCreate later inflates the layout and
 * binds them to the views, so every field must be set before show. If a listener returns true from
 * a button callback, the dialog stays open; otherwise it dismisses itself.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.R;

import app.ui.dialog.base.BaseDialog;
import app.ui.dialog.base.DialogButtonListener;

import com.valrimex.library.widgets.basic.DroidButton;
import com.valrimex.library.widgets.basic.DroidTextView;

import droid.base.BaseActivity;

public class SimpleAlertDialog extends BaseDialog {

    private CharSequence message;

    protected SimpleAlertDialog(Context context) {
        super(context);
    }

    public static SimpleAlertDialog show(BaseActivity activity, CharSequence message) {
        // With no listener, both buttons just dismiss.
        return show(activity, message, null);
    }

    public static SimpleAlertDialog show(BaseActivity activity, CharSequence message, DialogButtonListener listener) {
        // A missing or finishing activity gets null and no dialog.
        if(activity != null && !activity.isFinishing()) {
            SimpleAlertDialog dialog;
            SimpleAlertDialogBuilder builder = new SimpleAlertDialogBuilder(activity);
            // It cannot be cancelled by back or by an outside touch, so only the buttons close it.
            builder.setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setMessage(message);
            dialog = builder.build();
            dialog.setButtonListener(listener);
            dialog.show();
            activity.dialog = dialog;
            return dialog;
        } else return null;
    }


    public static SimpleAlertDialog showWithTitle(BaseActivity activity, String title, CharSequence message, DialogButtonListener listener) {
        final SimpleAlertDialog dialog;
        final SimpleAlertDialogBuilder builder = new SimpleAlertDialogBuilder(activity);
        // Both button texts come from the label strings, and touching outside cancels this dialog.
        builder .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setTitle(title)
                .setMessage(message)
                .setCancelText(activity.getString(R.string.label_cancel))
                .setOkText(activity.getString(R.string.label_ok));
        dialog = builder.build();
        dialog.setButtonListener(listener);
        dialog.show();
        activity.dialog = dialog;
        return dialog;
    }



    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the views are then filled from the fields the builder copied.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_simple_alert, null);
        setContentView(view);

        TextView title = (DroidTextView) view.findViewById(R.id.title);
        TextView message = (DroidTextView) view.findViewById(R.id.content);
        Button accept = (DroidButton) view.findViewById(R.id.button_accept);
        Button cancel = (DroidButton) view.findViewById(R.id.button_cancel);

        // A null title hides the title view entirely, so no empty line is left.
        if(this.title != null) {
            title.setText(this.title);
            title.setVisibility(View.VISIBLE);
        } else title.setVisibility(View.GONE);
        message.setText(this.message);

        // Null texts leave the button text from the layout.
        if(this.okText != null) accept.setText(okText);
        if(this.cancelText != null) cancel.setText(cancelText);

        // showCancelButton is set in build(); GONE also removes the button's space from the
        // layout.
        if(showCancelButton) cancel.setVisibility(View.VISIBLE);
        else cancel.setVisibility(View.GONE);

        if(buttonListener != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that returns true handles the click itself and the dialog stays;
                    // false dismisses it. The view argument is null here.
                    if(buttonListener.onAccept(SimpleAlertDialog.this, null)) {
                        // do nothing
                    } else SimpleAlertDialog.this.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(buttonListener.onCancel(SimpleAlertDialog.this, null)) {
                        // do nothing
                    } else SimpleAlertDialog.this.dismiss();
                }
            });
        } else {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleAlertDialog.this.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleAlertDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Passing its own type to BaseDialogBuilder makes the inherited setters return this builder,
     * so setMessage can follow them in a chain.
     */
    public static class SimpleAlertDialogBuilder extends BaseDialogBuilder<SimpleAlertDialogBuilder> {

        private CharSequence message = null;


        public SimpleAlertDialogBuilder(BaseActivity host) {
            super(host);
        }


        public SimpleAlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public SimpleAlertDialog build() {
            SimpleAlertDialog dialog = new SimpleAlertDialog(this.host);
            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            // The activity's dialog field is set here at build time, before show.
            host.dialog = dialog;
            dialog.title = this.title;
            dialog.message = this.message;
            dialog.okText = this.okText;
            dialog.cancelText = this.cancelText;
            dialog.showCancelButton = this.canceledOnTouchOutside;
            return dialog;
        }
    }
}
