/*
 * Reopens the tag selector using the activity, category, selection and listener kept in
 * OpenAddTagListener, then logs an add event. A new selector is built, with its list read again
 * from CustomTagDao, so the tag just added appears in it.
 */
package com.obdeto.compareapp.tags.dialog;

import android.view.View;

class ReopenSelectorListener implements View.OnClickListener {
    final OpenAddTagListener openAddTagListener;

    ReopenSelectorListener(OpenAddTagListener addTagListener) {
        this.openAddTagListener = addTagListener;
    }

    @Override
    public void onClick(View view) {
        TagDialogs.showSelectTagDialog(this.openAddTagListener.activity, this.openAddTagListener.category, this.openAddTagListener.selectedTags, this.openAddTagListener.tagSelectionListener);
        this.openAddTagListener.activity.logEvent("Add_Item", "Tags", "");
    }
}
