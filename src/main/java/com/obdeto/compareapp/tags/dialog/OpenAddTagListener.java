/*
 * Keeps everything needed to rebuild the tag selector: its activity, category, current selection
 * and result listener. The fields are package-private so ReopenSelectorListener can read them
 * directly once a new tag is added.
 */
package com.obdeto.compareapp.tags.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import droid.base.BaseActivity;

import java.util.ArrayList;

// Closes the tag selector and opens the add-tag dialog; the selector is shown again once a tag is added.
final class OpenAddTagListener implements View.OnClickListener {
    final AlertDialog dialog;
    final BaseActivity activity;
    final int category;
    /**
     * The same list object the selector was opened with. It is handed back to showSelectTagDialog
     * as the preselection.
     */
    final ArrayList selectedTags;
    final TagDialogs.TagSelectionListener tagSelectionListener;

    OpenAddTagListener(
            AlertDialog dialog, BaseActivity activity, int category, ArrayList selectedTags,
            TagDialogs.TagSelectionListener tagSelectionListener
    ) {
        this.dialog = dialog;
        this.activity = activity;
        this.category = category;
        this.selectedTags = selectedTags;
        this.tagSelectionListener = tagSelectionListener;
    }

    @Override
    public void onClick(View view) {
        // The selector is dismissed first, so only the add-tag dialog is on screen. The selector
        // is later rebuilt rather than reshown.
        this.dialog.dismiss();
        TagDialogs.showAddTagDialog(this.activity, new ReopenSelectorListener(this));
    }
}
