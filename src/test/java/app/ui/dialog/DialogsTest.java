/*
 * Robolectric tests for SimpleAlertDialog and RatingDialog shown over a DroidFeedbackActivity. A
 * RecordingListener logs which button reached it and returns keepOpen, so a test can check that
 * true keeps a dialog showing and false dismisses it. The rating tests clear RATING_DONE through
 * PreferenceStore first, register a fake market handler where a store is needed, and read the flag
 * back after each button. Every show and click is followed by idle so posted work runs before the
 * next assertion.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valrimex.library.plugins.DroidFeedbackActivity;
import com.valrimex.library.widgets.basic.DroidCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.ui.dialog.base.DialogButtonListener;
import droid.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Runs everything queued on the main looper, so a dismissal posted by a click has taken effect
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class RecordingListener implements DialogButtonListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Both callbacks return this value: false lets the dialog close, and true keeps it
         * showing.
         */
        boolean keepOpen;

        @Override
        public boolean onCancel(Dialog dialog, View cancelView) {
            calls.add("cancel");
            return keepOpen;
        }

        @Override
        public boolean onAccept(Dialog dialog, View acceptView) {
            calls.add("accept");
            return keepOpen;
        }
    }

    @Test
    public void simpleAlertDialogButtonsReachTheListener() {
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();

        // Plain show: message only, no cancel button; accept returning false dismisses.
        RecordingListener listener = new RecordingListener();
        SimpleAlertDialog dialog = SimpleAlertDialog.show(activity, "Something failed", listener);
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("Something failed", ((android.widget.TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        dialog.findViewById(R.id.button_accept).performClick();
        idle();
        assertEquals("[accept]", listener.calls.toString());
        assertFalse(dialog.isShowing());

        // With a title: cancel is offered; a listener returning true keeps the dialog open.
        RecordingListener keeping = new RecordingListener();
        keeping.keepOpen = true;
        SimpleAlertDialog titled = SimpleAlertDialog.showWithTitle(activity, "Title", "Body", keeping);
        idle();
        assertEquals(View.VISIBLE, titled.findViewById(R.id.title).getVisibility());
        titled.findViewById(R.id.button_cancel).performClick();
        idle();
        assertEquals("[cancel]", keeping.calls.toString());
        assertTrue(titled.isShowing());
        // The activity's dialog field holds the dialog most recently shown.
        assertTrue(activity.dialog == titled);

        // Without a listener the buttons only dismiss; a finishing activity gets no dialog.
        SimpleAlertDialog plain = SimpleAlertDialog.show(activity, "Note");
        idle();
        plain.findViewById(R.id.button_accept).performClick();
        idle();
        assertFalse(plain.isShowing());
        activity.finish();
        // Once the activity is finishing, show returns null instead of a dialog.
        assertNull(SimpleAlertDialog.show(activity, "late"));
    }

    @Test
    public void ratingDialogAcceptOpensTheStoreAndRemembersIt() {
        // Clears the flag so a stored true cannot hide the prompt.
        PreferenceStore.putBoolean("RATING_DONE", false);
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        packageManager.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        packageManager.addIntentFilterForActivity(store, filter);

        // With 0 as the second argument the prompt shows. The true third argument finishes the
        // activity once the prompt is handled.
        AlertDialog dialog = RatingDialog.show(activity, 0, true);
        idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_accept).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
        // Accepting stores RATING_DONE, which later calls check before showing anything.
        assertTrue(PreferenceStore.getBoolean("RATING_DONE", false));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // Once rated, the prompt is not shown again and the activity is still finished.
        DroidFeedbackActivity next = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();
        // With RATING_DONE set, no prompt appears, but the true argument still finishes the
        // activity.
        assertNull(RatingDialog.show(next, 0, true));
        assertTrue(next.isFinishing());
    }

    @Test
    public void ratingDialogCancelAndStoreMissing() {
        PreferenceStore.putBoolean("RATING_DONE", false);
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();

        // Too soon after install: nothing shown, the activity is not finished when not asked.
        assertNull(RatingDialog.show(activity, Long.MAX_VALUE, false));
        assertFalse(activity.isFinishing());

        // No store app: accept only reports it, RATING_DONE stays unset.
        AlertDialog dialog = RatingDialog.show(activity, 0, false);
        idle();
        dialog.findViewById(R.id.button_accept).performClick();
        idle();
        // Nothing handles market links in this test, so no activity starts and the flag stays
        // false.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceStore.getBoolean("RATING_DONE", false));

        // A plain cancel leaves it unset; with "never ask again" ticked it is stored.
        dialog = RatingDialog.show(activity, 0, false);
        idle();
        dialog.findViewById(R.id.button_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceStore.getBoolean("RATING_DONE", false));

        dialog = RatingDialog.show(activity, 0, true);
        idle();
        ((DroidCheckBox) dialog.findViewById(R.id.never_ask_again)).setChecked(true);
        dialog.findViewById(R.id.button_cancel).performClick();
        idle();
        assertTrue(PreferenceStore.getBoolean("RATING_DONE", false));
        assertTrue(activity.isFinishing());
    }
}
