/*
 * Tests the tag picker opened by TagDialogs.showSelectTagDialog. It lists a category's tags, and
 * tapping a row toggles it. Accept passes the selection to a TagSelectionListener, while cancel
 * passes nothing. Reopening with a selection checks exactly those tags. The add button goes
 * through the add-tag dialog and reopens the picker with the earlier selection kept and the new
 * tag last. Picking a shared tag from another category returns the built-in tag itself. The
 * listener stores each result in the picked field, which later steps read.
 */
package com.obdeto.compareapp.tags.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.adapter.TagAdapter;

import droid.framework.core.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TagDialogsTest {
    /**
     * Holds the list last passed to onTagsSelected. It is set to null before the cancel step so
     * that a callback would be noticed.
     */
    private ArrayList<Tag> picked;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reduces tags to their names for comparisons and for the failure message.
     */
    private static ArrayList<String> names(ArrayList<Tag> tags) {
        ArrayList<String> names = new ArrayList<>();
        for (Tag tag : tags) names.add(tag.getName());
        return names;
    }

    private static RecyclerView list(Dialog dialog) {
        return dialog.findViewById(R.id.list_view);
    }

    /** Taps the row at position, as the user picks a tag. */
    private static void tap(Dialog dialog, int position) {
        // findViewHolderForAdapterPosition returns only rows that are currently laid out. Idling
        // afterwards lets the row's click handling finish.
        list(dialog).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void pickTagsAndGetThemBack() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        CompareMeActivity activity = Robolectric.buildActivity(CompareMeActivity.class,
                CompareMeActivity.createIntent(app, R.id.navigation_tags)).setup().get();
        idle();
        // The listener keeps the list it receives, without copying it.
        TagDialogs.TagSelectionListener listener = new TagDialogs.TagSelectionListener() {
            @Override
            public void onTagsSelected(ArrayList<Tag> selectedTags) {
                picked = selectedTags;
            }
        };
        String food = app.getString(R.string.label_after_food);
        String pregnancy = app.getString(R.string.label_pregnancy);
        String workedOut = app.getString(R.string.label_worked_out);

        // Weight loss: five own tags then five shared ones. Pick the first and sixth.
        Dialog dialog = TagDialogs.showSelectTagDialog(activity, R.id.category_weight_loss, new ArrayList<Tag>(), listener);
        idle();
        assertEquals(10, list(dialog).getAdapter().getItemCount());
        tap(dialog, 0);
        tap(dialog, 5);
        dialog.findViewById(R.id.button_accept).performClick();
        assertFalse(dialog.isShowing());
        // If the size is wrong, the failure message lists the names actually picked.
        assertEquals(names(picked).toString(), 2, picked.size());
        assertEquals(food, picked.get(0).getName());
        assertEquals(workedOut, picked.get(1).getName());

        // Reopened with that selection, exactly those two are checked (not "Pregnancy" too).
        dialog = TagDialogs.showSelectTagDialog(activity, R.id.category_weight_loss, picked, listener);
        idle();
        ArrayList<String> checked = names(((TagAdapter) list(dialog).getAdapter()).getSelectedTags());
        assertEquals(2, checked.size());
        assertFalse(checked.contains(pregnancy));
        // Checked rows are shown by the activated state: row 0 is activated and row 3 is not.
        assertTrue(list(dialog).findViewHolderForAdapterPosition(0).itemView.isActivated());
        assertFalse(list(dialog).findViewHolderForAdapterPosition(3).itemView.isActivated());

        // The add button closes the picker, adds a tag, and reopens it with the selection kept
        // and the new tag listed last.
        ArrayList<Tag> before = picked;
        dialog.findViewById(R.id.add).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Dialog addDialog = ShadowDialog.getLatestDialog();
        ((TextView) addDialog.findViewById(R.id.tag_name)).setText("Bloated");
        addDialog.findViewById(R.id.action_button).performClick();
        idle();
        // The reopened picker is a new dialog, fetched as the latest one shown.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TagAdapter adapter = (TagAdapter) list(dialog).getAdapter();
        // The count is the ten original rows plus the new tag, so the new tag sits at position 10,
        // where it is tapped next.
        assertEquals(11, adapter.getItemCount());
        assertEquals(names(before), names(adapter.getSelectedTags()));
        tap(dialog, 10);
        dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(3, picked.size());
        assertEquals("Bloated", picked.get(2).getName());
        // A positive id shows the new tag was stored and given its id before being handed back.
        assertTrue(picked.get(2).getId() > 0);

        // Dehydration picked here is the built-in dehydration tag.
        dialog = TagDialogs.showSelectTagDialog(activity, R.id.category_make_up, new ArrayList<Tag>(), listener);
        idle();
        tap(dialog, 4);
        dialog.findViewById(R.id.button_accept).performClick();
        // Entry 9 of the default tags is the built-in dehydration tag. The picked tag must match
        // it in name, id and category.
        Tag builtIn = TagDialogs.getDefaultTags(app).get(9);
        assertEquals(builtIn.getName(), picked.get(0).getName());
        assertEquals(builtIn.getId(), picked.get(0).getId());
        assertEquals(builtIn.category, picked.get(0).category);

        // Cancel hands nothing back.
        picked = null;
        dialog = TagDialogs.showSelectTagDialog(activity, R.id.category_make_up, new ArrayList<Tag>(), listener);
        idle();
        // The make_up list has six rows.
        assertEquals(6, list(dialog).getAdapter().getItemCount());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without calling the listener, so picked stays null.
        assertEquals(null, picked);
    }
}
