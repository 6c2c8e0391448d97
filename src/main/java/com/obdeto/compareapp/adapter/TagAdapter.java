/*
 * Multi-select chip list over Tag items. Each row shows an icon, whose drawable is looked up by
 * the tag's icon name, and the tag's name; tapping a row flips its selected state. Selection is
 * kept by list position in a SparseBooleanArray, apart from the tags themselves. selectTags marks
 * the positions whose tag id matches a given tag, and getSelectedTags maps the marked positions
 * back to Tag objects. Selected rows are drawn activated, with inverse icon and text colors.
 */
package com.obdeto.compareapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeColors;

import droid.framework.core.model.Tag;

import com.valrimex.library.widgets.basic.DroidTextView;
import com.obdeto.compareapp.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private final Context context;
    private ArrayList<Tag> tags;
    /**
     * Maps a position to true for each selected row; unselected positions are absent rather than
     * stored as false. Because it is keyed by position, it no longer matches if the tag list is
     * reordered or shrunk.
     */
    private SparseBooleanArray selectedTags;

    public TagAdapter(Context context, ArrayList<Tag> tags) {
        this.context = context;
        this.tags = tags;
        selectedTags = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }


    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        Tag tag = tags.get(position);
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, so an unknown icon name leaves
        // the image empty.
        final int resourceId = resources.getIdentifier(tag.getIconName(), "drawable",
                context.getPackageName());
        holder.iconView.setImageResource(resourceId);
        holder.textView.setText(tag.getName());
        // The activated state set here drives the color branch below. Both branches set colors, so
        // a recycled row never keeps the other state's colors.
        holder.itemView.setActivated(selectedTags.get(position, false));
        if (holder.itemView.isActivated()) {
            holder.iconView.setColorFilter(ThemeColors.getIconInverseColor(context));
            holder.textView.setTextColor(ThemeColors.getPrimaryTextInverseColor(context));
        }else {
            holder.iconView.setColorFilter(ThemeColors.getIconColor(context));
            holder.textView.setTextColor(ThemeColors.getPrimaryTextColor(context));
        }
    }

    /**
     * Only adds selections and never clears existing ones. With 10 tags and 3 selected it makes 30
     * id comparisons and notifies each matched row.
     */
    public void selectTags(ArrayList<Tag> selected) {
        for (int position = 0; position < tags.size(); position++) {
            for (Tag item : selected) {
                if (item.getId() == tags.get(position).getId()) {
                    selectedTags.put(position, true);
                    notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tag_item, parent, false);
        return new TagViewHolder(itemView);
    }

    private void toggleSelection(int position) {
        if (selectedTags.get(position, false)) {
            selectedTags.delete(position);
        }
        else {
            selectedTags.put(position, true);
        }
        notifyItemChanged(position);
    }

    public ArrayList<Tag> getSelectedTags() {
        ArrayList<Tag> selected = new ArrayList<>();
        for (int index=0; index<tags.size(); index++) {
            if(selectedTags.get(index, false))selected.add(tags.get(index));
        }
        return selected;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        DroidTextView textView;

        TagViewHolder(final View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.chip_icon);
            textView = itemView.findViewById(R.id.chip_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(getAdapterPosition());
                }
            });
        }
    }


}
