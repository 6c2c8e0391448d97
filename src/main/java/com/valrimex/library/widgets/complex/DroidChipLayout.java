/*
 * Lays out a list of Tag chips in wrapping rows, inflating one view per tag and chaining the views
 * with RelativeLayout rules. addChip and clearChips change only the list. layoutChips rebuilds
 * every child view from the list, and removeChip does both. Layout waits for the first global
 * layout pass, by which point onSizeChanged has stored the width used for wrapping. The chip color
 * and the delete icon setting are read once from XML.
 */
package com.valrimex.library.widgets.complex;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.R;
import droid.framework.core.model.Tag;
import app.util.DimenUtils;
import app.util.ThemeColors;

import com.valrimex.library.widgets.basic.DroidTextView;

import java.util.ArrayList;

public class DroidChipLayout extends android.widget.RelativeLayout {

    /**
     * Views are rebuilt from this list, so a chip's index here equals its view id minus one.
     */
    private ArrayList<Tag> chips = new ArrayList<Tag>();
    private LayoutInflater inflater;
    private OnChipClickListener clickListener;
    private OnChipDeleteListener deleteListener;
    /**
     * Until the first global layout sets this, layoutChips does nothing, so chips added earlier
     * appear only at that first pass.
     */
    private boolean ready = false;
    private int width;
    private boolean deletable;
    private int chipBackgroundColor;

    public DroidChipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DroidChipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listener stays registered, but the flag lets it lay out only once. Later layouts
        // must come from layoutChips or removeChip.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!ready) {
                    ready = true;
                    layoutChips();
                }
            }
        });

        // Load droid_backgroundColor attribute
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ValriMex, defStyle, defStyle);
        // Falls back to the theme's secondary background color when the attribute is unset.
        chipBackgroundColor = ta.getColor(R.styleable.ValriMex_droid_backgroundColor,
                ThemeColors.getBackgroundSecondaryColor(getContext()));
        ta.recycle();

        TypedArray ta2 = context.obtainStyledAttributes(attrs, R.styleable.DroidChipLayout, defStyle, defStyle);
        deletable = ta2.getBoolean(R.styleable.DroidChipLayout_droid_isDeletable, true);
        ta2.recycle();
    }

    public void layoutChips() {
        if (!ready)
            return;

        // Each call discards and re-inflates all chip views, so ids and listeners always match the
        // current list.
        this.removeAllViews();

        try {
            // View ids run from 1 in list order, so id chipId - 1 is the previous chip. previousId is
            // the id of the first chip in the current row.
            int chipId = 1;
            int previousId = 1;
            float widthSoFar = getPaddingLeft() + getPaddingRight();
            int chipSpacing = DimenUtils.dpToPx(8f, getResources());
            int textPadding = DimenUtils.dpToPx(4f, this.getResources());
            final Resources resources = getResources();

            int counter = 0;
            for (final Tag chip : chips) {
                final int chipIndex = counter;
                final View convertView = inflater.inflate(R.layout.widget_chip,
                        null);
                convertView.findViewById(R.id.chip_background).setBackgroundColor(chipBackgroundColor);
                // Ids 1..n let the RIGHT_OF and BELOW rules point at other chips. The icon is then
                // looked up by the tag's icon name among the app's drawables.
                convertView.setId(chipId);
                ((ImageView) convertView.findViewById(R.id.chip_icon)).setImageResource(resources
                        .getIdentifier(chip.getIconName(), "drawable", getContext()
                                .getPackageName()));
                DroidTextView chipText = convertView.findViewById(R.id.chip_text);
                chipText.setText(chip.getName());
                chipText.setPadding(textPadding, textPadding,
                        textPadding, textPadding);
                // The listener is captured now, so one set later takes effect only after the next
                // layoutChips.
                if (clickListener != null) {
                    chipText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            clickListener.onChipClick(chip, chipIndex);
                        }
                    });
                }

                ImageView imgDelete = convertView.findViewById(R.id.delete_icon);
                if (deletable) {
                    imgDelete.setVisibility(View.VISIBLE);
                    imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting acts only while a delete listener is set. The chip is
                            // removed and the layout rebuilt before the listener is told, so the
                            // index it receives is the chip's former position.
                            if (deleteListener != null) {
                                removeChip(chipIndex);
                                deleteListener.onChipDelete(chip, chipIndex);
                            }
                        }
                    });
                } else {
                    imgDelete.setVisibility(View.GONE);
                }

                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                convertView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                // A chip wraps when its width plus the row so far plus 5 px of slack reaches the
                // width. Example with width 300, no padding, 8 px spacing and 100 px chips: chip 1
                // stays (105), chip 2 stays (205) and brings the row to 208, and chip 3 wraps
                // (313) to start a row of 100.
                if (width <= ((float) convertView.getMeasuredWidth()) + widthSoFar + 5.0F) {
                    // Start a new row below the first chip of the previous row
                    params.addRule(BELOW, previousId);
                    params.topMargin = chipSpacing;

                    // The first chip of the new row becomes the anchor for the next row's BELOW
                    // and for this row's ALIGN_TOP.
                    previousId = chipId;
                    widthSoFar = getPaddingLeft() + getPaddingRight();

                } else {
                    // Continue the current row to the right of the previous chip
                    params.addRule(ALIGN_TOP, previousId);
                    params.addRule(RIGHT_OF, chipId - 1);
                    // The first chip gets no left margin, and its RIGHT_OF names id 0, which no
                    // chip has.
                    if (chipId > 1) {
                        params.leftMargin = chipSpacing;
                        widthSoFar += chipSpacing;
                    }
                }

                widthSoFar += (float) convertView.getMeasuredWidth();

                this.addView(convertView, params);

                counter++;
                chipId++;
            }
        } catch (Exception e) {
            // Errors while laying out the chips are ignored
        }
    }

    public void removeChip(int index) {
        chips.remove(index);
        layoutChips();
    }

    public void addChip(Tag chip) {
        // Only appends to the list. Call layoutChips to show the new chip.
        chips.add(chip);
    }

    public void setClickListener(OnChipClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDeleteListener(OnChipDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public ArrayList<Tag> getChips() {
        return chips;
    }

    public void clearChips() {
        // Swaps in a new empty list, so a list got earlier from getChips keeps its contents. Views
        // stay until the next layoutChips.
        chips = new ArrayList<Tag>();
    }

    public interface OnChipClickListener {
        public void onChipClick(Tag chip, int index);
    }

    public interface OnChipDeleteListener {
        public void onChipDelete(Tag chip, int index);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only records the width for the next layoutChips. Existing chips are not rewrapped here.
        width = w;
    }

}
