/*
 * Drives the profile flow end to end. The main screen first shows only the edit-profile prompt,
 * and clicking it launches UpdateProfileActivity for a result. The profile screen refuses a blank
 * name, then stores a valid name and gender in PreferenceStore and finishes with RESULT_OK. Once
 * the main screen receives that result, it shows the name, the gender label and a matching
 * picture. A freshly built main activity must then show the same profile, read back from storage.
 * The steps depend on each other because the preferences written part way through stay in place
 * for the rest of the test.
 */
package com.obdeto.compareapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.splash.SplashScreenActivityTest;

import droid.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void headerOpensProfileWhichRefusesEmptyNameAndSaves() {
        // The store installer is set before the main activity is built. With any other installer,
        // as SplashScreenActivityTest shows, CompareMeActivity finishes in onCreate instead of
        // building this screen.
        SplashScreenActivityTest.setInstaller(app, "com.android.vending");
        CompareMeActivity main = Robolectric.buildActivity(CompareMeActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so the visibility checks see the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.name_container).getVisibility());

        ((View) main.findViewById(R.id.edit_profile).getParent()).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, UpdateProfileActivity.class), request.intent.getComponent());
        // The request code is checked exactly. The result replayed below is delivered for this
        // same intent.
        assertEquals(4784, request.requestCode);

        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class, request.intent).setup().get();
        EditText name = profile.findViewById(R.id.display_name);
        // A whitespace-only name counts as empty. The activity stays open, the field shows an
        // error, and nothing is stored under display_name.
        name.setText("   ");
        profile.findViewById(R.id.save_profile).performClick();
        assertFalse(profile.isFinishing());
        assertNotNull(name.getError());
        assertNull(PreferenceStore.getString("display_name", null));

        name.setText("Alex");
        profile.findViewById(R.id.gender_male).performClick();
        profile.findViewById(R.id.save_profile).performClick();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("Alex", PreferenceStore.getString("display_name", null));
        // The default passed here is 1, so reading 0 can only come from a stored value. Choosing
        // gender_male stored 0.
        assertEquals(0, PreferenceStore.getInt("gender", 1));

        // The two activities were built separately, so the result is handed to the main activity
        // by hand through its shadow. The looper is then idled so the screen can refresh.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.name_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.edit_profile).getVisibility());
        assertEquals("Alex", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(main.getString(R.string.label_male), ((TextView) main.findViewById(R.id.description)).getText().toString());
        // The picture must have been created from R.drawable.boy, matching the male choice.
        assertEquals(R.drawable.boy, shadowOf(((ImageView) main.findViewById(R.id.profilePicture)).getDrawable()).getCreatedFromResId());

        // The next start shows the saved profile too.
        CompareMeActivity restarted = Robolectric.buildActivity(CompareMeActivity.class).setup().get();
        // This second main activity has no result to receive. Its profile views can only come from
        // what was stored earlier.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.name_container).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.edit_profile).getVisibility());
    }
}
