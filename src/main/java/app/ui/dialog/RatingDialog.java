/*
 * Shows a prompt asking the user to rate the app, unless the user is already done with it or the
 * app was installed less than installInterval milliseconds ago. The accept button opens the app's
 * store page when some activity can handle that link, and the cancel button can record a
 * never-ask-again choice. When finishActivity is set, the host activity is finished when the
 * prompt is skipped, when it is accepted with a store app present, or when it is cancelled. The
 * method returns null whenever no dialog is shown.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.R;
import droid.prefs.PreferenceStore;

import app.util.InstallTimeProvider;

import com.valrimex.library.widgets.basic.DroidButton;
import com.valrimex.library.widgets.basic.DroidCheckBox;

import droid.base.BaseActivity;

public class RatingDialog {

    @SuppressLint("InflateParams")
    public static AlertDialog show(final BaseActivity activity, long installInterval, final boolean finishActivity) {
        if(PreferenceStore.getBoolean("RATING_DONE", false)) {
            if (finishActivity) activity.finish();
            return null;
        }

        long now = System.currentTimeMillis();
        long sinceInstall = now - InstallTimeProvider.getInstallTime(activity);
        // For example, 3 hours after install with the 12-hour default, sinceInstall is 10,800,000
        // ms, which is below 43,200,000, so nothing is shown.
        if (sinceInstall < installInterval) {
            if (finishActivity) activity.finish();
            return null;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate_application, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Requested before show, while the window is not yet displayed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Button acceptButton = (DroidButton) view.findViewById(R.id.button_accept);
        Button cancelButton = (DroidButton) view.findViewById(R.id.button_cancel);
        final DroidCheckBox neverAskAgain = (DroidCheckBox) view.findViewById(R.id.never_ask_again);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                dialog.dismiss();

                // The done flag is set only when a store app can open the link, so a device
                // without one will prompt again later.
                if (activity.getPackageManager().queryIntentActivities(storeIntent, 0).size() > 0) {
                    PreferenceStore.putBoolean("RATING_DONE", true);
                    activity.startActivity(storeIntent);
                    if (finishActivity) activity.finish();
                } else {
                    activity.showMessage("Unable to open Play Store!");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(neverAskAgain.isChecked()) PreferenceStore.putBoolean("RATING_DONE", true);
                dialog.dismiss();
                if (finishActivity) activity.finish();
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog show(final BaseActivity activity, final boolean finishActivity) {
        // 12 * 60 * 60 * 1000 is 12 hours in milliseconds.
        return show(activity, 12 * 60 * 60 * 1000, finishActivity);
    }

}
