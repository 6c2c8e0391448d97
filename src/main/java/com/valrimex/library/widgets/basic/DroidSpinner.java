/*
 * A text field that works as a drop-down picker: it shows an adapter's items in the auto-complete
 * popup, keeps the chosen index, and draws a down or up arrow on its right edge. On ACTION_DOWN it
 * records the press time, and on a following ACTION_UP under 200 ms it opens or closes the popup.
 * onDismiss records when the popup closed, so a tap that has just closed it does not reopen it.
 * Gaining focus hides the soft keyboard and removes the key listener. The chosen index survives
 * save and restore through SavedState, and setAdapter shows the item at that index.
 */
package com.valrimex.library.widgets.basic;

import androidx.customview.view.AbsSavedState;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import app.R;
import app.util.ThemeColors;

public class DroidSpinner extends DroidAutoCompleteEditText implements
		AdapterView.OnItemClickListener, AutoCompleteTextView.OnDismissListener {
	/**
	 * Stays INVALID_POSITION until an item is chosen or restored; getSelectedPosition reports 0 in
	 * that case.
	 */
	public int selectedPosition = AdapterView.INVALID_POSITION;
	/**
	 * Both hold System.currentTimeMillis values; dismissTime stays 0 until the first dismissal,
	 * which onTouchEvent treats as no recent dismissal.
	 */
	private long pressTime, dismissTime;
	private SpinnerSelectionListener selectionListener;
	/**
	 * Set to true only when a tap opens the popup; cleared by dismissal, item click, focus loss or
	 * a closing tap.
	 */
	private boolean dropDownShown;

	public DroidSpinner(Context context) {
		super(context);
		initListeners();
	}

	public DroidSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public DroidSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	@SuppressWarnings("deprecation")
	private void updateArrowIcon(int resourceId) {
		Drawable arrowDrawable = VectorDrawableCompat.create(getResources(), resourceId, getContext()
				.getTheme());
		// When the vector cannot be created, the null still reaches the super call and clears the
		// right drawable.
		if (arrowDrawable != null) {
			// Mutating first keeps the color filter from reaching other drawables that share this
			// resource's state.
			arrowDrawable.mutate();
			if (!isEnabled()) {
				arrowDrawable.setColorFilter(ThemeColors.getDisabledWidgetColor(getContext()), PorterDuff.Mode.SRC_ATOP);
			} else {
				arrowDrawable.setColorFilter(ThemeColors.getIconColor(getContext()), PorterDuff.Mode.SRC_IN);
			}
		}
		// Calls super directly because this class's override ignores its arguments and calls back
		// into this method.
		super.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
	}

	private void initListeners() {
		this.setOnItemClickListener(this);
		this.setOnDismissListener(this);
	}

	public void selectByPosition(int position) {
		// Ignores the call with no adapter or with a position at or past the count; with 3 items,
		// position 3 changes nothing.
		if (this.getAdapter()!=null && position<this.getAdapter().getCount()) {
			this.selectedPosition = position;
			String stringValue = getAdapter().getItem(selectedPosition).toString();
			// Passing false sets the text without running the filter, so the popup is not opened.
			setText(stringValue, false);
		}
	}

	public void setSelectionListener(SpinnerSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setItems(String[] items) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.row_simple_spinner_item, items);
		this.setAdapter(dataAdapter);
	}

	public void setItemsFromResource(int arrayResId) {
		String[] stringArray = getContext().getResources().getStringArray(arrayResId);
		setItems(stringArray);
	}

	public int getSelectedPosition() {
		if (selectedPosition == AdapterView.INVALID_POSITION)
			return 0;
		return selectedPosition;
	}

	@Override
	public boolean enoughToFilter() {
		// Always true, so the popup can show whatever text, even none, is in the field.
		return true;
	}

	@Override
	public void onDismiss() {
		dropDownShown = false;
		updateArrowIcon(R.drawable.ic_arrow_down);
		// onTouchEvent compares against this time to avoid reopening right after a close.
		dismissTime = System.currentTimeMillis();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (this.getAdapter() == null)
			return;

		if (focused) {
			// Filters on empty text so the list does not depend on the item text currently shown.
			this.performFiltering("", KeyEvent.KEYCODE_UNKNOWN);
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			assert imm != null;
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			setKeyListener(null);
			// Focus alone leaves the popup closed; the tap handler in onTouchEvent opens it.
			dismissDropDown();
			updateArrowIcon(R.drawable.ic_arrow_down);
			return;
		} else {
			dropDownShown = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		dropDownShown = false;
		// Dropping focus after a pick lets the next focus gain hide the keyboard again.
		clearFocus();
		if (selectionListener != null)
			selectionListener.onItemSelected(this, selectedPosition);
		updateArrowIcon(R.drawable.ic_arrow_down);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// State of another type is passed straight to super with no position restored.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		try {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());

			this.selectedPosition = ss.selectedPosition;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selectedPosition = this.selectedPosition;
		return ss;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isEnabled())
			return false;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pressTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			long millisecondsPressed = System.currentTimeMillis() - pressTime;
			long millisecondsSinceDismissal = System.currentTimeMillis() - dismissTime;
			// A short tap toggles the drop-down, unless it was dismissed just before
			if (millisecondsPressed < 200) {
				int arrowIcon = R.drawable.ic_arrow_down;
				// With dismissTime 1000 and the up event at 1150, 150 < 200, so the else branch
				// runs and the popup stays closed.
				if (!dropDownShown && (dismissTime <= 0 || millisecondsSinceDismissal >= 200)) {
					this.requestFocus();
					this.showDropDown();
					dropDownShown = true;
					arrowIcon = R.drawable.ic_arrow_up;
				} else {
					this.clearFocus();
					this.dismissDropDown();
					dropDownShown = false;
				}
				updateArrowIcon(arrowIcon);
			}
			break;
		}
		// Every event, toggling or not, still reaches the default handling.
		return super.onTouchEvent(event);
	}

	@Override
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		super.setAdapter(adapter);
		try {
			// With no position chosen, or one past the new items, the first item is shown; a
			// position set earlier that the items still hold, such as a restored one, is kept.
			if (selectedPosition == AdapterView.INVALID_POSITION || selectedPosition >= adapter.getCount())
				selectedPosition = 0;
			// With an empty adapter getItem(0) throws, and the catch leaves the text as it was.
			String stringValue = adapter.getItem(selectedPosition).toString();
			setText(stringValue, false);
		} catch (Exception e) {

		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Any call, whatever its arguments, puts the down arrow back in place of the given
		// drawables.
		updateArrowIcon(R.drawable.ic_arrow_down);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Redraws the arrow so its tint follows the new enabled state.
		updateArrowIcon(R.drawable.ic_arrow_down);
	}

	public interface SpinnerSelectionListener {

		public void onItemSelected(View view, int position);
	}

	// ///////////////////////////////////////////////////////////////
	// /////////// SaveInstanceState ////////////////////
	// ///////////////////////////////////////////////////////////////
	static class SavedState extends AbsSavedState {
		/**
		 * A ClassLoaderCreator lets restoration pass the given class loader on to the superclass
		 * state.
		 */
		public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source, null);
			}

			@Override
			public SavedState createFromParcel(Parcel source, ClassLoader loader) {
				return new SavedState(source, loader);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		int selectedPosition;

		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			// Read after the superclass state, in the same order writeToParcel writes it.
			selectedPosition = in.readInt();
		}

		SavedState(Parcelable superState) {
			// selectedPosition starts at 0 here; onSaveInstanceState sets it right after
			// construction.
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(selectedPosition);
		}
	}
}
