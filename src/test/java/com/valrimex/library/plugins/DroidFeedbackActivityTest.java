/*
 * Exercises the feedback screen's send path. A made-up mail activity is registered as a handler
 * for sending message/rfc822, so the share sheet has one target to offer. The test then sends
 * three times. The first send has an empty message and must only put an error on the field. The
 * second has text with device details checked, and the third has details unchecked; each time it
 * checks the intent the chosen mail activity receives.
 */
package com.valrimex.library.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import app.R;

@RunWith(RobolectricTestRunner.class)
public class DroidFeedbackActivityTest {

    @Test
    public void emptyMessageMarksTheFieldAndFilledOneOpensTheEmailShare() throws Exception {
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();
        // The shadow package manager lets the test add an activity and its intent filter without
        // installing anything.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        packageManager.addActivityIfNotPresent(mail);
        // This is the same action and mail type that the sent intent is asserted to carry below.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("message/rfc822");
        packageManager.addIntentFilterForActivity(mail, filter);

        // Empty: the error goes on the field and no sheet opens.
        activity.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_enter_the_field), activity.feedbackEditText.getError().toString());
        // No fragment under the "intent_picker" tag means the share sheet was never shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("intent_picker"));

        // Filled with device details: the e-mail sheet lists the mail app and sends the details.
        activity.feedbackEditText.setText("The compare screen is great");
        activity.shareDeviceCheckBox.setChecked(true);
        activity.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("intent_picker");
        assertNotNull(sheet);
        GridView grid = sheet.getDialog().findViewById(R.id.grid);
        // One cell, because the registered mail activity is the only match for the filter.
        assertEquals(1, grid.getAdapter().getCount());
        // The view argument is null; the click is identified by position 0 and that item's id.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertEquals("message/rfc822", started.getType());
        // The recipient and subject are fixed values that the screen sets, not anything typed by
        // the user.
        assertArrayEquals(new String[]{"feedback@example.com"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Compare Me", started.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = started.getStringExtra(Intent.EXTRA_TEXT);
        // The device block comes first as "name : value" lines, and the message follows after one
        // blank line.
        assertTrue(text, text.startsWith("Android Version : "));
        assertTrue(text, text.contains("\nDevice Model : "));
        assertTrue(text, text.contains("\nLanguage : "));
        assertTrue(text, text.endsWith("\n\nThe compare screen is great"));

        // Unchecked: the details are left out and the message starts with the language line.
        activity.shareDeviceCheckBox.setChecked(false);
        activity.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet and grid are looked up again for this third send instead of reusing the
        // earlier references.
        sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("intent_picker");
        grid = sheet.getDialog().findViewById(R.id.grid);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Without device details the text starts with a newline and then the language line, so the
        // language is sent either way.
        assertTrue(text, text.startsWith("\nLanguage : "));
        assertFalse(text, text.contains("Android Version"));
    }
}
