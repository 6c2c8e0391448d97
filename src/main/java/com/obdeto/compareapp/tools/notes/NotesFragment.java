/*
 * Screen of notes backed by NoteDao. bindViews creates the list, adapter and views, and
 * restoreSettings refills the notes list from the DAO and switches between the list and the empty
 * state. One dialog handles adding, editing and deleting. Row clicks are wired as rows attach and
 * map a row to its adapter position in notes. Every save or delete made in the dialog ends with
 * reload, which reads all notes again.
 */
package com.obdeto.compareapp.tools.notes;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.base.DialogButtonListener;
import app.util.TextViewUtils;
import app.util.ValidationUtils;

import com.valrimex.library.widgets.basic.DroidActionButton;
import com.valrimex.library.widgets.complex.DroidEmptyStateLayout;
import com.valrimex.library.widgets.complex.DroidNotepadView;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.activity.ToolbarActivity;
import com.obdeto.compareapp.adapter.NotesAdapter;
import com.obdeto.compareapp.database.dao.NoteDao;
import com.obdeto.compareapp.dialogs.DialogHelper;
import com.obdeto.compareapp.entry.Label;

import java.util.ArrayList;

/**
 * Lists the saved notes, newest first. The action button adds a note; tapping a note opens it for
 * editing or deleting. The text is kept as HTML, which NotesAdapter parses for display.
 */
public class NotesFragment extends ToolbarActivity {

    RecyclerView noteList;
    DroidEmptyStateLayout emptyState;
    DroidActionButton actionButton;
    NotesAdapter adapter;
    /**
     * The same list object is given to NotesAdapter and indexed by row clicks, so restoreSettings
     * refills it in place rather than replacing it.
     */
    ArrayList<Label> notes;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_notes;
    }

    /**
     * Re-runs restoreSettings so the list and the empty state follow the database after each
     * change.
     */
    public void reload() {
        restoreSettings();
    }

    @Override
    public void restoreSettings() {
        // Needs bindViews to have run first, because notes, adapter and the views are null before
        // it. Clearing before addAll means each call shows only what NoteDao returns now, never a
        // doubled list.
        notes.clear();
        notes.addAll(NoteDao.getAllNotes());
        adapter.notifyDataSetChanged();
        if (notes.size() > 0) {
            noteList.setVisibility(View.VISIBLE);
            emptyState.hide();
        } else {
            noteList.setVisibility(View.GONE);
            emptyState.show();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar(R.id.app_toolbar, R.string.title_notes);
        trackScreen("Notes");
    }

    @Override
    public void bindViews() {
        noteList = (RecyclerView) findView(R.id.list_view);
        emptyState = (DroidEmptyStateLayout) findView(R.id.empty_state);
        actionButton = (DroidActionButton) findView(R.id.action_button);
        noteList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        notes = new ArrayList<>();
        adapter = new NotesAdapter(notes);
        noteList.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoteDialog(null);
            }
        });
        // NotesAdapter has no click hook of its own, so each row gets its listener as it is
        // attached.
        noteList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at attach time, so a row
                        // recycled for another note still opens the right one.
                        int position = noteList.getChildAdapterPosition(view);
                        // NO_POSITION, as while a row is being removed, and a stale position past
                        // the end of the list are both ignored instead of throwing.
                        if (position != RecyclerView.NO_POSITION && position < notes.size()) {
                            showNoteDialog(notes.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A detached row loses its listener, and the attach callback sets a fresh one when
                // the row comes back.
                view.setOnClickListener(null);
            }
        });
    }

    /**
     * A null note adds a new one; otherwise the note is edited and can be deleted. An empty text
     * is refused and nothing is saved.
     */
    private void showNoteDialog(final Label note) {
        LayoutInflater activityInflater = getBaseActivity().getLayoutInflater();
        // Inflated with no parent, because setView makes the dialog its container.
        View view = activityInflater.inflate(R.layout.dialog_note, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getBaseActivity());
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        // A window feature must be requested before the dialog's content is set, so this call
        // comes right after create and before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final DroidNotepadView notepadView = (DroidNotepadView) view.findViewById(R.id.notes);
        View deleteButton = view.findViewById(R.id.delete);
        if (note != null) {
            // The stored HTML is parsed back into styled text. The trailing newlines that fromHtml
            // adds after paragraphs are trimmed so they don't show in the editor.
            notepadView.setText(TextViewUtils.trimTrailingWhitespace(Html.fromHtml(note.getName())));
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        view.findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the check fails, the dialog stays open and nothing is written.
                if (!ValidationUtils.validateRequired(getBaseActivity(), notepadView)) {
                    return;
                }
                // The text is saved as HTML so its styling spans survive, and a new note gets the
                // current time as its timestamp.
                String text = Html.toHtml(notepadView.getText());
                if (note == null) {
                    Label label = new Label();
                    label.setName(text);
                    label.setTimestamp(System.currentTimeMillis());
                    NoteDao.insertNote(label);
                    logEvent("Add_Item", "Notes", "");
                } else {
                    note.setName(text);
                    NoteDao.updateNote(note);
                    logEvent("Update_Item", "Notes", "");
                }
                // Dismisses first, then reloads so the list shows the insert or the update.
                dialog.dismiss();
                reload();
            }
        });
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only for an existing note, since the delete button is hidden when note
                // is null, so note.getId() below always has a note.
                DialogHelper.showDeleteConfirmation(getBaseActivity(), new DialogButtonListener() {
                    @Override
                    public boolean onCancel(Dialog confirmDialog, View button) {
                        return false;
                    }

                    @Override
                    public boolean onAccept(Dialog confirmDialog, View button) {
                        NoteDao.deleteNote(note.getId());
                        // Closes the edit dialog as well, then reloads so the deleted note leaves
                        // the list.
                        dialog.dismiss();
                        reload();
                        logEvent("Delete_Item", "Notes", "");
                        return false;
                    }
                });
            }
        });
        dialog.show();
    }
}
