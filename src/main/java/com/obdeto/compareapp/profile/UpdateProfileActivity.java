/*
 * Profile screen that loads the stored display name and gender from PreferenceStore into an edit
 * field and a radio group. On save it trims and checks the name, writes both values back and
 * finishes with RESULT_OK.
 */
package com.obdeto.compareapp.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import app.util.TextViewUtils;
import droid.prefs.PreferenceStore;

import com.valrimex.library.widgets.basic.DroidEditText;
import com.obdeto.compareapp.R;

import droid.base.BaseActivity;

/**
 * Edits the display name and gender shown in the drawer header. A gender of 0 means male, 1
 * female. Returns RESULT_OK once saved so the header refreshes.
 */
public class UpdateProfileActivity extends BaseActivity {

    DroidEditText nameInput;
    RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setup(savedInstanceState, this);
        setContentView(R.layout.layout_update_profile);
        setupToolbar(R.id.app_toolbar, R.string.title_update_profile, true);
    }

    @Override
    public void bindViews() {
        nameInput = (DroidEditText) findViewById(R.id.display_name);
        genderGroup = (RadioGroup) findViewById(R.id.gender);
    }

    @Override
    public void restoreSettings() {
        nameInput.setText(PreferenceStore.getString("display_name", ""));
        // With no stored gender, the default of 1 selects female. Any stored value other than 0
        // also shows female.
        genderGroup.check(PreferenceStore.getInt("gender", 1) == 0 ? R.id.gender_male : R.id.gender_female);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a name of only spaces fail the blank check, and a saved
                // name never carries surrounding spaces.
                String name = nameInput.getText().toString().trim();
                // An empty name is refused; the header keeps showing the edit-profile prompt.
                if (TextViewUtils.isBlank(name)) {
                    nameInput.setError(getString(R.string.error_empty_name));
                    return;
                }
                PreferenceStore.putString("display_name", name);
                // Any checked id other than gender_male, including -1 when nothing is checked, is
                // saved as 1.
                PreferenceStore.putInt("gender", genderGroup.getCheckedRadioButtonId() == R.id.gender_male ? 0 : 1);
                // RESULT_OK is set only on this path. Leaving any other way returns the default
                // RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
