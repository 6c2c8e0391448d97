/*
 * Checks the privacy policy screen under Robolectric. Its body text and toolbar title must equal
 * their string resources, and tapping the toolbar's navigation button must finish the activity.
 */
package com.obdeto.compareapp.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obdeto.compareapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsPolicyTextAndToolbarBackCloses() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.privacy_policy_text);
        assertEquals(activity.getString(R.string.privacy_policy_text), text.getText().toString());
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(activity.getString(R.string.title_privacy_policy), title.getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // The back control is found by type rather than by id. Every ImageButton child of the
        // toolbar is clicked. If the toolbar had no such child, nothing would be clicked and the
        // finishing check would fail.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton)
                child.performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
