/*
 * RecyclerView adapter that shows Label entries as notes. Each row shows the label's name,
 * rendered as HTML with trailing whitespace trimmed, and its timestamp formatted as date and time.
 * Rows are inflated from row_notes_item, and the holder looks up the two text views once.
 */
package com.obdeto.compareapp.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.InstallTimeProvider;
import app.util.TextViewUtils;

import com.valrimex.library.widgets.basic.DroidTextView;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.entry.Label;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
    private ArrayList<Label> notes;

    /**
     * Keeps the caller's list rather than a copy, so later changes to it appear only after the
     * caller notifies the adapter.
     */
    public NotesAdapter(ArrayList<Label> notes) {
        this.notes = notes;
    }


    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        Label note = notes.get(position);
        // The name is parsed as HTML markup, so tags in it are shown as styling rather than as
        // literal text.
        holder.noteText.setText(TextViewUtils.trimTrailingWhitespace(Html.fromHtml(note.getName())));
        holder.dateTimeText.setText(InstallTimeProvider.formatTimestamp(note.getTimestamp()));
    }


    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notes_item, parent, false);
        return new NoteViewHolder(itemView);
    }


    static class NoteViewHolder extends RecyclerView.ViewHolder {

        DroidTextView noteText;
        DroidTextView dateTimeText;


        NoteViewHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.notes);
            dateTimeText = itemView.findViewById(R.id.date_time);
        }
    }


}
