/*
 * Shows every tag as a chip on a toolbar screen. The list is loaded asynchronously through
 * TagLoadTask. The action button opens the add-tag dialog, and tapping a chip with a positive id
 * asks for confirmation and then deletes that tag. After each add or delete, reloadTags calls
 * restoreSettings, which starts a fresh load and rebuilds all chips. chipLayout and actionButton
 * are only assigned in bindViews, so setListeners and restoreSettings depend on it having run
 * first.
 */
package com.obdeto.compareapp.tags;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.valrimex.library.widgets.basic.DroidActionButton;
import com.valrimex.library.widgets.complex.DroidChipLayout;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.activity.ToolbarActivity;
import com.obdeto.compareapp.task.WeakContextTask;
import com.obdeto.compareapp.database.dao.CustomTagDao;
import com.obdeto.compareapp.dialogs.DialogHelper;
import com.obdeto.compareapp.tags.dialog.TagDialogs;
import com.obdeto.compareapp.tags.load.TagLoadTask;

import droid.framework.core.model.Tag;
import app.ui.dialog.base.DialogButtonListener;

import java.util.ArrayList;

public class TagsFragment extends ToolbarActivity {

    DroidChipLayout chipLayout;
    DroidActionButton actionButton;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_tags;
    }

    /**
     * Starts a new TagLoadTask each time it is called. The chips are replaced only once that task
     * reports results.
     */
    public void reloadTags() {
        restoreSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void restoreSettings() {
        // Failures and single results are ignored by the empty callbacks below, so an error leaves
        // the current chips on screen unchanged.
        TagLoadTask tagLoadTask = new TagLoadTask(getContext());
        tagLoadTask.setResultListener(new WeakContextTask.ResultListener<Tag>() {
            @Override
            public void onResults(ArrayList<Tag> results) {
                // Clearing first keeps a reload from adding a second copy of every chip.
                chipLayout.clearChips();
                for (Tag tag : results) {
                    chipLayout.addChip(tag);
                    // Runs once per added chip. With an empty result the chips are cleared and
                    // this is never reached.
                    chipLayout.layoutChips();
                }
            }

            @Override
            public void onResult(Tag result) {

            }

            @Override
            public void onError(int resultCode) {

            }
        });
        tagLoadTask.execute();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar(R.id.app_toolbar, R.string.title_tags);
        trackScreen("Tags");
    }

    @Override
    public void bindViews() {
        chipLayout = (DroidChipLayout)findView(R.id.chip_view);
        actionButton = (DroidActionButton)findView(R.id.action_button);
    }

    @Override
    public void setListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showAddTagDialog calls this listener only after the new tag has been inserted,
                // so the reload already includes it.
                TagDialogs.showAddTagDialog(getBaseActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reloadTags();
                        logEvent("Add_Item", "Tags", "");
                    }
                });
            }
        });
        chipLayout.setClickListener(new DroidChipLayout.OnChipClickListener() {
            @Override
            public void onChipClick(final Tag tag, int position) {
                // Only custom tags (positive ids) can be deleted.
                if (tag.getId() > 0) {
                    // Built-in tags with zero or negative ids fall through without any dialog.
                    DialogHelper.showDeleteConfirmation(getBaseActivity(), new DialogButtonListener() {
                        @Override
                        public boolean onCancel(Dialog dialog, View v) {
                            return false;
                        }

                        @Override
                        public boolean onAccept(Dialog dialog, View v) {
                            // The deletion is requested before the reload starts, so the next load
                            // is expected to leave this tag out.
                            CustomTagDao.deleteTag(tag.getId());
                            reloadTags();
                            logEvent("Delete_Item", "Tags", "");
                            return false;
                        }
                    });
                }
            }
        });
    }
}
