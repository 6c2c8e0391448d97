/*
 * Drives the tags screen inside CompareMeActivity. It starts with ten built-in chips. The add
 * dialog refuses an empty name and a name equal to an existing one ignoring case. A valid name is
 * stored through CustomTagDao and adds a chip. Tapping a built-in chip opens no dialog, while a
 * custom chip is removed after confirmation. AsyncTask bodies run inline on the calling thread
 * through overrideExecutor, and tearDown resets that override so it does not carry into other
 * tests.
 */
package com.obdeto.compareapp.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.database.dao.CustomTagDao;
import com.valrimex.library.widgets.complex.DroidChipLayout;

import droid.framework.core.model.Tag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TagsFragmentTest {

    @After
    public void tearDown() {
        // Undoes the overrideExecutor call from the test.
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms and runs everything due by then. This covers
        // short delayed posts as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The chip view whose text is the given name. */
    private static View chipText(DroidChipLayout chipLayout, String name) {
        // Each chip holds a chip_text view. The name must match it exactly, including case, and
        // null is returned when no chip matches.
        for (int i = 0; i < chipLayout.getChildCount(); i++) {
            TextView text = chipLayout.getChildAt(i).findViewById(R.id.chip_text);
            if (name.contentEquals(text.getText())) return text;
        }
        return null;
    }

    private static Dialog addTag(View root, String name) {
        // The screen's action_button opens the add dialog. The dialog has its own action_button,
        // which is looked up on the dialog and not on the screen.
        root.findViewById(R.id.action_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tag_name)).setText(name);
        dialog.findViewById(R.id.action_button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void addRefuseAndDeleteCustomTag() {
        // AsyncTask work now runs synchronously, so the data access is finished by the time idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Only the install source info is set here. With the store installer, CompareMeActivity
        // stays open.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        CompareMeActivity activity = Robolectric.buildActivity(CompareMeActivity.class,
                CompareMeActivity.createIntent(app, R.id.navigation_tags)).setup().get();
        idle();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        DroidChipLayout chipLayout = root.findViewById(R.id.chip_view);
        // There are ten built-in chips before any custom tag exists.
        assertEquals(10, chipLayout.getChips().size());

        // An empty name and an existing name (in another case) are refused; the dialog stays.
        Dialog dialog = addTag(root, "");
        assertTrue(dialog.isShowing());
        assertNotNull(((TextView) dialog.findViewById(R.id.tag_name)).getError());
        dialog.dismiss();
        // "Bloated" is accepted. The dialog closes, exactly one custom tag is stored, and the chip
        // count goes from 10 to 11.
        dialog = addTag(root, "Bloated");
        assertFalse(dialog.isShowing());
        ArrayList<Tag> custom = CustomTagDao.getAllTags();
        assertEquals(1, custom.size());
        assertEquals("Bloated", custom.get(0).getName());
        assertEquals(11, chipLayout.getChips().size());
        // "bLOATED" differs only in case, so it is refused with error_tag_exists and no second tag
        // is stored.
        dialog = addTag(root, "bLOATED");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_tag_exists), ((TextView) dialog.findViewById(R.id.tag_name)).getError().toString());
        assertEquals(1, CustomTagDao.getAllTags().size());
        dialog.dismiss();

        // A built-in chip offers nothing; a custom chip is deleted after confirmation.
        activity.dialog = null;
        chipText(chipLayout, app.getString(R.string.label_stress)).performClick();
        idle();
        assertNull(activity.dialog);
        chipText(chipLayout, "Bloated").performClick();
        idle();
        Dialog confirm = activity.dialog;
        // The confirmation opened by the custom chip is the same object as the latest dialog
        // shown.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        confirm.findViewById(R.id.button_accept).performClick();
        idle();
        assertEquals(0, CustomTagDao.getAllTags().size());
        // Deleting brings the count back to the ten built-in chips, and no chip reads "Bloated".
        assertEquals(10, chipLayout.getChips().size());
        assertNull(chipText(chipLayout, "Bloated"));
    }
}
