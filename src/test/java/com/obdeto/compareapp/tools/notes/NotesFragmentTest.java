/*
 * Runs the notes screen through add, edit and delete against the real database. One older note is
 * inserted through NoteDao before the activity starts. The add dialog refuses empty text, and
 * saved text is listed above the older note. Tapping a row opens it for editing, and the change is
 * saved without creating a second note. Deleting through the dialog's delete button plus a
 * confirmation flags rows with KEY_DEL_FLG instead of removing them. Once every note is flagged,
 * the empty state replaces the list.
 */
package com.obdeto.compareapp.tools.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.database.dao.NoteDao;
import com.obdeto.compareapp.entry.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Label note) {
        // Names are read back through Html.fromHtml, so a line break survives as \n only if it was
        // stored as markup. trim drops whitespace left at the ends by the conversion.
        return Html.fromHtml(note.getName()).toString().trim();
    }

    @Test
    public void addEditAndDeleteNote() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        Label old = new Label();
        old.setName("Older note");
        // A timestamp of 1000 ms places this note well before anything saved during the test, and
        // the new note is expected to be listed above it.
        old.setTimestamp(1000L);
        // The note is inserted before the activity starts, so the fragment finds it on its first
        // load.
        NoteDao.insertNote(old);

        CompareMeActivity activity = Robolectric.buildActivity(CompareMeActivity.class,
                CompareMeActivity.createIntent(app, R.id.navigation_notes)).setup().get();
        idle();
        NotesFragment fragment = (NotesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The empty state stays hidden while at least one note exists.
        assertEquals(View.GONE, root.findViewById(R.id.empty_state).getVisibility());

        // Add: an empty note is refused, then the typed text is saved and listed first.
        root.findViewById(R.id.action_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete button is hidden when adding a note. It is used later on existing notes.
        assertEquals(View.GONE, dialog.findViewById(R.id.delete).getVisibility());
        // Accepting with no text keeps the dialog open, shows an error and stores nothing, so
        // there is still only one note.
        dialog.findViewById(R.id.button_accept).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(((TextView) dialog.findViewById(R.id.notes)).getError());
        assertEquals(1, NoteDao.getAllNotes().size());
        ((TextView) dialog.findViewById(R.id.notes)).setText("Day one\nFeeling good");
        dialog.findViewById(R.id.button_accept).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ArrayList<Label> notes = NoteDao.getAllNotes();
        assertEquals(2, notes.size());
        assertEquals("Day one\nFeeling good", text(notes.get(0)));
        assertEquals("Older note", text(notes.get(1)));
        assertEquals(2, list.getAdapter().getItemCount());
        // The row shows the plain text with its line break.
        assertEquals("Day one\nFeeling good", ((TextView) list.getChildAt(0).findViewById(R.id.notes)).getText().toString());

        // Edit: tapping the row opens its text; the change is saved under the same id.
        list.getChildAt(0).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        TextView notepad = dialog.findViewById(R.id.notes);
        assertEquals("Day one\nFeeling good", notepad.getText().toString());
        notepad.setText("Day one edited");
        dialog.findViewById(R.id.button_accept).performClick();
        idle();
        notes = NoteDao.getAllNotes();
        // There are still two notes, so the edit updated the existing note rather than adding a
        // new one.
        assertEquals(2, notes.size());
        assertEquals("Day one edited", text(notes.get(0)));
        assertEquals("Day one edited", ((TextView) list.getChildAt(0).findViewById(R.id.notes)).getText().toString());

        // Delete both after confirmation: the rows are flagged and the empty state shows.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(0).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
            idle();
        }
        assertEquals(0, NoteDao.getAllNotes().size());
        // getAllNotes leaves out flagged rows, but this raw count shows both rows are still in the
        // table with KEY_DEL_FLG set to 1.
        Cursor cursor = CompareDatabase.getDatabase(app).rawQuery("SELECT COUNT(*) FROM NOTES WHERE KEY_DEL_FLG = 1", null);
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(0));
        cursor.close();
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_state).getVisibility());
        // With no notes left, the list itself is hidden as well.
        assertEquals(View.GONE, list.getVisibility());
    }
}
