/*
 * Inflates a message-and-optional-button layout into itself from XML attributes and starts hidden,
 * so callers reveal it with show() and remove it again with hide().
 */
package com.valrimex.library.widgets.complex;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.R;

import com.valrimex.library.widgets.basic.DroidButton;
import com.valrimex.library.widgets.basic.DroidTextView;

public class DroidEmptyStateLayout extends RelativeLayout {

    DroidTextView   stateText;
    DroidButton     actionButton;

    public DroidEmptyStateLayout(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public DroidEmptyStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public DroidEmptyStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * Reads the message from one styleable set and the button flag and label from another,
     * recycling each TypedArray before the next is obtained; the label is read only when
     * droid_showButton is true, which defaults to false, and otherwise stays an empty string.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValriMex);
        String stateMessage = a.getString(R.styleable.ValriMex_android_text);
        a.recycle();

        a = getContext().obtainStyledAttributes(attrs, R.styleable.DroidEmptyStateLayout);
        String buttonText = "";
        boolean showButton = a.getBoolean(R.styleable.DroidEmptyStateLayout_droid_showButton, false);
        if (showButton) {
            buttonText = a.getString(R.styleable.DroidEmptyStateLayout_droid_buttonText);
        }
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true makes the inflated children direct content of this
        // layout, so findViewById on the returned view finds the text and button.
        View view = inflater.inflate(R.layout.widget_empty_state, this, true);
        stateText = view.findViewById(R.id.empty_state_text);
        actionButton = view.findViewById(R.id.empty_state_button);
        if (showButton) {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(buttonText);
        } else {
            actionButton.setVisibility(GONE);
        }
        stateText.setText(stateMessage);
        // The whole layout starts GONE whatever the attributes say; only show() makes it visible.
        setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() { setVisibility(VISIBLE); }

}
