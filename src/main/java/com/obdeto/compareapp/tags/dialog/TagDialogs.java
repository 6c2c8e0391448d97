/*
 * Builds two dialogs. One is a selector showing built-in tags plus every stored custom tag in a
 * three-column grid; the other is a form that stores a new custom tag by name. Built-in tags are
 * created in code with negative ids from -1 to -11, while custom tags come from CustomTagDao. On
 * accept, the selector hands the adapter's chosen tags to TagSelectionListener. Its add button
 * runs a cycle through OpenAddTagListener and ReopenSelectorListener: close the selector, open the
 * form, and after a successful insert build the selector again.
 */
package com.obdeto.compareapp.tags.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.base.BaseActivity;
import droid.framework.core.model.Tag;
import app.util.TextViewUtils;
import app.util.ValidationUtils;

import com.valrimex.library.widgets.basic.DroidButton;
import com.valrimex.library.widgets.basic.DroidEditText;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.adapter.TagAdapter;
import com.obdeto.compareapp.database.dao.CustomTagDao;

import java.util.ArrayList;

public class TagDialogs {

    /**
     * Always the same drawable, whatever the tag.
     */
    public static int getTagIcon() {
        return R.drawable.ic_tag;
    }

    /**
     * Builds, shows and returns the selector. The caller's listener only hears about the result
     * when the accept button is pressed.
     */
    public static AlertDialog showSelectTagDialog(
            final BaseActivity activity, final int category, final ArrayList<Tag> selectedTags,
            final TagSelectionListener listener
    ) {
        LayoutInflater activityInflater = activity.getLayoutInflater();
        // Inflated with no parent, because the dialog, not a view group, becomes its container.
        View view = activityInflater.inflate(R.layout.dialog_select_tag, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        // Requested before show, since window features must be set before the dialog installs its
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout must use DroidButton for these ids, or the cast throws ClassCastException.
        final Button positiveButton = (DroidButton) view.findViewById(R.id.button_accept);
        final Button negativeButton = (DroidButton) view.findViewById(R.id.button_cancel);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // Built-in tags come first, then custom tags in DAO order. For the weight-loss category
        // that is ten built-in entries, for any other category five, then the custom ones.
        ArrayList<Tag> list = getTagsForCategory(activity, category);
        list.addAll(CustomTagDao.getAllTags());
        final TagAdapter adapter = new TagAdapter(activity, list);
        // Marks the caller's current selection before the list is shown.
        adapter.selectTags(selectedTags);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.add).setOnClickListener(new OpenAddTagListener(dialog, activity, category, selectedTags, listener));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unknown category is logged with an empty label.
                activity.logEvent("Select_Item", "Tags", getCategoryName(category));
                // The result is delivered before dismiss, while the dialog is still showing.
                listener.onTagsSelected(adapter.getSelectedTags());
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * For the weight-loss category, adds five category tags first; the five common tags at the end
     * are added for every category. Icons are stored as resource entry names from
     * getResourceEntryName, not as numeric drawable ids.
     */
    private static ArrayList<Tag> getTagsForCategory(Context context, int category) {
        ArrayList<Tag> tags = new ArrayList<>();
        Resources res = context.getResources();
        if (category == R.id.category_weight_loss) {
            tags.add(new Tag(-2, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_after_food), R.id.category_weight_loss));
            tags.add(new Tag(-1, res.getResourceEntryName(R.drawable.ic_loose_clothing), context.getString(R.string.label_loose_clothing), R.id.category_weight_loss));
            tags.add(new Tag(-9, res.getResourceEntryName(R.drawable.ic_alcohol), context.getString(R.string.label_alcohol), 0));
            tags.add(new Tag(-3, res.getResourceEntryName(R.drawable.ic_pregnancy), context.getString(R.string.label_pregnancy), R.id.category_weight_loss));
            tags.add(new Tag(-10, res.getResourceEntryName(R.drawable.ic_quick_calories), context.getString(R.string.label_tired), 0));
        }
        tags.add(new Tag(-5, res.getResourceEntryName(R.drawable.ic_worked_out), context.getString(R.string.label_worked_out), 1));
        tags.add(new Tag(-6, res.getResourceEntryName(R.drawable.ic_pills), context.getString(R.string.label_medication), 0));
        tags.add(new Tag(-8, res.getResourceEntryName(R.drawable.ic_illness), context.getString(R.string.label_illness), 1));
        tags.add(new Tag(-7, res.getResourceEntryName(R.drawable.ic_stress), context.getString(R.string.label_stress), 1));
        tags.add(new Tag(-11, res.getResourceEntryName(R.drawable.ic_water), context.getString(R.string.label_dehydration), 0));
        return tags;
    }

    /**
     * Returns all ten built-in tags, whatever the category, in a fixed order that differs from the
     * selector's. Each id, icon, label and last argument matches its counterpart in
     * getTagsForCategory.
     */
    public static ArrayList<Tag> getDefaultTags(Context context) {
        ArrayList<Tag> tags = new ArrayList<>();
        Resources res = context.getResources();
        tags.add(new Tag(-2, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_after_food), R.id.category_weight_loss));
        tags.add(new Tag(-5, res.getResourceEntryName(R.drawable.ic_worked_out), context.getString(R.string.label_worked_out), 1));
        tags.add(new Tag(-1, res.getResourceEntryName(R.drawable.ic_loose_clothing), context.getString(R.string.label_loose_clothing), R.id.category_weight_loss));
        tags.add(new Tag(-3, res.getResourceEntryName(R.drawable.ic_pregnancy), context.getString(R.string.label_pregnancy), R.id.category_weight_loss));
        tags.add(new Tag(-6, res.getResourceEntryName(R.drawable.ic_pills), context.getString(R.string.label_medication), 0));
        tags.add(new Tag(-7, res.getResourceEntryName(R.drawable.ic_stress), context.getString(R.string.label_stress), 1));
        tags.add(new Tag(-8, res.getResourceEntryName(R.drawable.ic_illness), context.getString(R.string.label_illness), 1));
        tags.add(new Tag(-9, res.getResourceEntryName(R.drawable.ic_alcohol), context.getString(R.string.label_alcohol), 0));
        tags.add(new Tag(-10, res.getResourceEntryName(R.drawable.ic_quick_calories), context.getString(R.string.label_tired), 0));
        tags.add(new Tag(-11, res.getResourceEntryName(R.drawable.ic_water), context.getString(R.string.label_dehydration), 0));
        return tags;
    }

    /**
     * Shows the form for a new custom tag. The listener runs only after a tag is actually
     * inserted; a failed check keeps the form open without calling it.
     */
    public static AlertDialog showAddTagDialog(
            final BaseActivity activity, final View.OnClickListener listener
    ) {
        LayoutInflater activityInflater = activity.getLayoutInflater();
        View view = activityInflater.inflate(R.layout.dialog_add_custom_tag, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Button button = (DroidButton) view.findViewById(R.id.action_button);
        final DroidEditText nameEditText = (DroidEditText) view.findViewById(R.id.tag_name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name stops here. Any error shown is left to ValidationUtils, and the
                // dialog stays open.
                if (!ValidationUtils.validateRequired(activity, nameEditText)) {
                    return;
                }
                Tag tag = new Tag();
                tag.setName(TextViewUtils.getTextString(nameEditText));
                // Names are checked against stored tags before inserting. A duplicate puts an
                // error on the field and keeps the dialog open, so no second tag with that name is
                // stored.
                if (CustomTagDao.tagExists(tag.getName())) {
                    nameEditText.setError(activity.getString(R.string.error_tag_exists));
                } else {
                    CustomTagDao.insertTag(tag);
                    // The listener receives the dialog's root view, not the pressed button. It
                    // runs before the keyboard is hidden and the dialog is dismissed.
                    listener.onClick(view);
                    TextViewUtils.hideKeyboard(activity, nameEditText);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Turns the category id into the label used by the selection event. Any other id, including 0,
     * gives an empty string.
     */
    private static String getCategoryName(int category) {
        switch (category) {
            case R.id.category_make_up:
                return "Make-up";
            case R.id.category_weight_loss:
                return "Weight Loss";
            default:
                return "";
        }
    }

    /**
     * Callback for the accept button of the selector, given the adapter's selected tags.
     */
    public interface TagSelectionListener {
        void onTagsSelected(ArrayList<Tag> selectedTags);
    }
}
