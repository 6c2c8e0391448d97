/*
 * Collects a feedback message and hands it to an email share sheet. When the send button is
 * clicked with text present, a diagnostic header is built and the feedback text is appended after
 * a blank line. The header can hold Android version, device model, screen density, language,
 * signed-in user ID, the first 200 characters of the stored stack trace, and app version. The
 * recipient address and subject come from manifest metadata. The options menu also offers a
 * rate-app entry that opens a market link.
 */
package com.valrimex.library.plugins;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.R;
import droid.base.BaseActivity;
import droid.prefs.PreferenceStore;
import app.share.picker.IntentPickerSheet;
import app.util.MetaDataReader;
import app.util.TextViewUtils;

import com.valrimex.library.widgets.basic.DroidActionButton;
import com.valrimex.library.widgets.basic.DroidCheckBox;
import com.valrimex.library.widgets.basic.DroidEditText;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

public class DroidFeedbackActivity extends BaseActivity {

    DroidActionButton sendButton;
    DroidCheckBox shareDeviceCheckBox;
    DroidEditText feedbackEditText;

    @Override
    public void restoreSettings() {

    }

    @Override
    public void bindViews() {

        sendButton = findViewById(R.id.sendEmail);
        shareDeviceCheckBox = findViewById(R.id.shareDeviceInfo);
        feedbackEditText = findViewById(R.id.feedbackText);

        // Places the cursor at the start of the feedback field.
        feedbackEditText.setSelection(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setup runs before setContentView, the same order BasicActivity keeps in its own setup.
        super.setup(savedInstanceState, this);
        setContentView(R.layout.layout_feedback);

        setupToolbar(R.id.app_toolbar, R.string.title_feedback, true);

        trackScreen("Feedback");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_rate_app) {
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // The market intent is started only if some activity resolves it, which avoids an
            // ActivityNotFoundException on devices without a store app.
            if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                startActivity(goToMarket);
            }
        }

        // The super call runs for every item, including rate-app.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setListeners() {

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty field, an error is shown on the field and no email is built.
                if (TextViewUtils.isEmpty(feedbackEditText)) {
                    feedbackEditText.setError(getString(R.string.error_enter_the_field));
                } else {

                    String message = "";

                    if (shareDeviceCheckBox.isChecked()) {

                        message += "Android Version : " + Build.VERSION.RELEASE;

                        // The manufacturer is prefixed only when the model does not already
                        // contain it, ignoring case. For example, manufacturer "acme" with model
                        // "X1" gives "acme X1", while model "Acme X1" is used as is.
                        if (!Build.MODEL.toLowerCase().contains(Build.MANUFACTURER.toLowerCase()))
                            message += "\nDevice Model : " + Build.MANUFACTURER + " " + Build.MODEL;
                        else
                            message += "\nDevice Model : " + Build.MODEL;

                        message += "\nDensity : " + getResources().getDisplayMetrics().density;
                    }



                    // The language line is added even when device info is off, so the message then
                    // starts with a newline.
                    message += "\nLanguage : " + Locale.getDefault().getDisplayName();

                    // Any exception from the auth lookup is swallowed, so feedback can still be
                    // sent without a user ID.
                    try {
                     if (FirebaseAuth.getInstance().getCurrentUser() != null)
                         message += "\nUser ID : " + FirebaseAuth.getInstance().getCurrentUser().getUid() + "\n";
                    } catch (Exception ignored){

                    }

                    // The stack trace is added only with device sharing on and a non-empty stored
                    // value.
                    if (shareDeviceCheckBox.isChecked() && !PreferenceStore.getString("stack_trace", "").equals("")) {
                        message += "\nLast Stack Trace : " + "\n";
                        String stackTrace = PreferenceStore.getString("stack_trace", "");
                        // The trace is capped at 200 characters: 350 stored characters give the
                        // first 200, and 50 give all 50.
                        message += stackTrace.substring(0, Math.min(200, stackTrace.length()));
                    }

                    // If the package lookup fails, the stack trace is printed and the version line
                    // is simply left out.
                    try {
                        message += "\nApp Version : " +
                                getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n";
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String[] addresses = {MetaDataReader.getMetaData("com.valrimex.library.FEEDBACK_EMAIL_ID")};
                    IntentPickerSheet.showEmailShare(getParentActivity(),
                            addresses,
                            MetaDataReader.getMetaData("com.valrimex.library.APP_NAME_ENGLISH"),
                            message + "\n\n" + feedbackEditText.getText().toString());
                }

            }
        });

    }


}
