/*
 * RecyclerView adapter over ItemRecord entries. Each row shows a photo loaded with Glide from the
 * record's photo path and the record time. Body-measurement records also show weight and waist
 * with their units. When the photo file is missing, a deleted marker replaces the image. A static
 * selectionMode flag, reset by each new adapter, turns on per-row checkboxes that write straight
 * into each record's selected field, and row clicks and long clicks go to an ItemClickListener.
 */
package com.obdeto.compareapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.InstallTimeProvider;
import app.util.TextViewUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.valrimex.library.widgets.advanced.DroidValueUnitView;
import com.valrimex.library.widgets.basic.DroidCheckBox;
import com.valrimex.library.widgets.basic.DroidTextView;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;

import java.io.File;
import java.util.ArrayList;

public class WeightPhotoAdapter extends RecyclerView.Adapter<WeightPhotoAdapter.WeightViewHolder> {
    /**
     * Static, so every instance shares it, along with outside code that flips it; rows pick up a
     * change only when they are rebound.
     */
    public static boolean selectionMode = false;
    private ArrayList<ItemRecord> items;
    private RequestManager imageLoader;
    private ItemClickListener listener;
    /**
     * Unit label arrays indexed by the measurement's weightUnit and waistUnit; an index outside
     * the array throws when a row binds.
     */
    private String[] weightUnits;
    private String[] waistUnits;


    public WeightPhotoAdapter(Context context, RequestManager imageLoader, ArrayList<ItemRecord> items) {
        // Resets the shared flag so a new list always starts outside selection mode.
        selectionMode = false;
        this.items = items;
        this.imageLoader = imageLoader;
        weightUnits = context.getResources().getStringArray(R.array.weight_unit);
        waistUnits = context.getResources().getStringArray(R.array.waist_hip_unit);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Must be called before rows are created. Each holder attaches click listeners only if a
     * listener is already set, so a listener set later reaches only holders created afterward.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WeightViewHolder holder, int position) {
        ItemRecord itemRecord = items.get(position);

        // The record's photoPath field holds the image file path.
        File imgFile = new File(itemRecord.photoPath);
        if (imgFile.exists()) {
            // Using modifiedTime as the cache signature makes Glide reload the file after the
            // photo changes at the same path, instead of showing the cached image.
            RequestOptions options = new RequestOptions()
                    .signature(new ObjectKey(itemRecord.modifiedTime));
            holder.deletedView.setVisibility(View.GONE);
            RequestBuilder<Drawable> requestBuilder = imageLoader
                    .load(imgFile);
            // Loads a copy at 0.6 of full size first, shown while the full image loads.
            requestBuilder.thumbnail(0.6f);
            requestBuilder.apply(options);
            requestBuilder.into(holder.imageView);
        } else {
            // Cancels any pending load into this recycled view so an earlier record's photo does
            // not show under the deleted marker.
            imageLoader.clear(holder.imageView);
            holder.deletedView.setVisibility(View.VISIBLE);
        }
        holder.dateTimeView.setText(InstallTimeProvider.formatTimestamp(itemRecord.getTimestamp()));

        // records of type 1 carry a body measurement
        if (itemRecord.itemType == 1) {
            // The cast relies on itemType 1 meaning the item is a BodyMeasurement. Any other item
            // type here throws ClassCastException.
            BodyMeasurement measurement = (BodyMeasurement) itemRecord.item;
            // If both values are zero, the whole block is hidden; otherwise each value shows only
            // when positive. For example, weight 72.5 with waist 0 shows the container and weight
            // but hides waist.
            if ((measurement.weight == 0f) && (measurement.waist == 0f)) {
                holder.bodyContainer.setVisibility(View.GONE);
            } else {
                holder.bodyContainer.setVisibility(View.VISIBLE);
                if (measurement.weight > 0f) {
                    holder.weightView.setVisibility(View.VISIBLE);
                    TextViewUtils.setFloatValue(holder.weightView, measurement.weight);
                    holder.weightView.setUnit(weightUnits[measurement.weightUnit]);
                } else {
                    holder.weightView.setVisibility(View.GONE);
                }
                if (measurement.waist > 0f) {
                    holder.waistView.setVisibility(View.VISIBLE);
                    TextViewUtils.setFloatValue(holder.waistView, measurement.waist);
                    holder.waistView.setUnit(waistUnits[measurement.waistUnit]);
                } else {
                    holder.waistView.setVisibility(View.GONE);
                }

            }

        } else {
            // A recycled row may still show another record's measurement.
            holder.bodyContainer.setVisibility(View.GONE);
        }
        // The checkbox appears only in selection mode and only for photos whose file still exists.
        // Its state comes from the record's selected flag.
        if (selectionMode && imgFile.exists()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setCheckedSilently(itemRecord.selected);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

    }

    @Override
    public WeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_weight_photo_item, parent, false);
        return new WeightViewHolder(itemView);
    }


    /**
     * Inner, non-static class, so its click handlers can read the adapter's items, listener and
     * selection flag.
     */
    class WeightViewHolder extends RecyclerView.ViewHolder {

        DroidCheckBox checkBox;
        ImageView imageView;
        DroidValueUnitView weightView;
        DroidValueUnitView waistView;
        DroidTextView dateTimeView;
        View deletedView;
        View bodyContainer;


        WeightViewHolder(final View itemView) {
            super(itemView);
            itemView.setLongClickable(true);

            checkBox = itemView.findViewById(R.id.selected);
            imageView = itemView.findViewById(R.id.image);
            weightView = itemView.findViewById(R.id.weight);
            waistView = itemView.findViewById(R.id.waist);
            dateTimeView = itemView.findViewById(R.id.date_time);
            deletedView = itemView.findViewById(R.id.file_deleted);
            bodyContainer = itemView.findViewById(R.id.body_container);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks with no position (-1, while the row is removed or laid out)
                    // or past the list end, for example after items were removed. Clicks outside
                    // selection mode are ignored too.
                    if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) return;
                    if (!selectionMode) return;
                    ItemRecord item = items.get(getAdapterPosition());
                    item.selected = checkBox.isChecked();
                }
            });


            // Checked once, when the holder is created.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(itemView, getAdapterPosition());
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.onItemLongClick(itemView, getAdapterPosition());
                        // Returning true consumes the long press, so a normal click does not also
                        // fire.
                        return true;
                    }
                });

            }
        }

    }


    /**
     * Implemented by the screen using this adapter to react to taps and long presses, given the
     * row view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
