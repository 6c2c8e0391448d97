/*
 * Shows a date and a time, and each opens a picker dialog when tapped. The date lives in calendar,
 * while hour and minute are held apart and written into calendar only when getCalendar or
 * getTimeInMillis is read. Each picker updates that state, notifies the change listener and then
 * refreshes the two labels through updateDisplay. Only this view's own state is saved, as a
 * SavedState holding calendar, hour and minute.
 */
package com.valrimex.library.widgets.complex;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.R;
import droid.base.BaseActivity;
import app.util.InstallTimeProvider;
import app.util.ThemeColors;

import com.valrimex.library.widgets.basic.DroidTextView;
import com.valrimex.library.widgets.pickers.date.DatePickerDialog;
import com.valrimex.library.widgets.pickers.time.TimePickerDialog;

import java.util.Calendar;

public class DroidDateTimeView extends LinearLayout {
    private OnDateTimeChangedListener changedListener;

    public interface OnDateTimeChangedListener {
        public void onDateTimeChanged();
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Set to now in init and replaced by setTime or by a restore. The -1 defaults below are always
     * overwritten in init.
     */
    private Calendar calendar = null;
    private int hour = -1;
    private int minute = -1;

    View dateView, timeView;
    DroidTextView dateText, timeText;
    String timeString, dateString;


    public DroidDateTimeView(Context context) {
        super(context);

        init(context, null);
    }

    public DroidDateTimeView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public DroidDateTimeView(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void bindListeners() {
        dateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getContext());
                // The picker starts from the current calendar, and setting a date writes back only
                // year, month and day, leaving hour and minute alone.
                builder.setCalendar(calendar);

                DatePickerDialog datePicker = builder.build();

                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // The listener fires before updateDisplay, so the labels still show the
                        // old text, while getCalendar already returns the new value.
                        if (changedListener != null) {
                            changedListener.onDateTimeChanged();
                        }

                        updateDisplay();
                    }
                };
                datePicker.setOnDateSetListener(onDateSetListener);
                // The context must be a BaseActivity, or the cast throws ClassCastException. Both
                // pickers use the same fragment tag.
                datePicker.show( ((BaseActivity) (getContext())).getSupportFragmentManager(), "DATE_TIME_PICKER");
            }
        });

        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getContext());
                // Opens at the held hour and minute, not at the calendar's time fields, which may
                // differ until getCalendar syncs them.
                builder.setTime(hour, minute);

                TimePickerDialog timePicker = builder.build();

                TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute) {
                        // The names are qualified because the callback's parameters shadow the
                        // fields.
                        DroidDateTimeView.this.hour = hour;
                        DroidDateTimeView.this.minute = minute;
                        if (changedListener != null) {
                            changedListener.onDateTimeChanged();
                        }

                        updateDisplay();
                    }
                };
                timePicker.setOnTimeSetListener(onTimeSetListener);
                timePicker.show( ((BaseActivity) (getContext())).getSupportFragmentManager(), "DATE_TIME_PICKER");
            }
        });
    }

    private void updateDisplay() {
        if (calendar != null) {
            // The date text is rebuilt only when a calendar exists, while the time text is always
            // rebuilt from hour and minute.
            dateString = InstallTimeProvider.formatDate(calendar);
            dateText.setText(dateString);
        }
        timeString = InstallTimeProvider.formatTime(hour, minute);
        timeText.setText(timeString);
    }

    public Calendar getCalendar() {
        // Writes into the live calendar and returns it. Seconds and milliseconds stay as they were
        // when the calendar was set, for example from when init ran.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar;

    }

    public void setTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        this.calendar = cal;

        // Copying these out keeps the time picker and the display reading the fields rather than
        // cal.
        this.hour = cal.get(Calendar.HOUR_OF_DAY);
        this.minute = cal.get(Calendar.MINUTE);

        updateDisplay();
    }

    void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Because the inflated layout is attached to this view, view is this layout itself and the
        // lookups search its new children.
        View view = inflater.inflate(R.layout.widget_date_time_view, this, true);
        dateView = view.findViewById(R.id.date_view);
        timeView = view.findViewById(R.id.time_view);
        dateText = view.findViewById(R.id.date);
        timeText = view.findViewById(R.id.time);
        view.findViewById(R.id.separator_view).setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        Calendar now = Calendar.getInstance();
        this.calendar = now;
        dateString = InstallTimeProvider.formatDate(now);
        dateText.setText(dateString);
        this.hour = now.get(Calendar.HOUR_OF_DAY);
        this.minute = now.get(Calendar.MINUTE);
        // The first time text formats the Calendar directly, while later refreshes use
        // formatTime(hour, minute).
        timeString = InstallTimeProvider.formatTime(now);
        timeText.setText(timeString);

        bindListeners();
    }

    public long getTimeInMillis() {
        // This goes through getCalendar, so it also writes hour and minute into the calendar.
        return getCalendar().getTimeInMillis();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children's state is neither saved nor restored on its own, and updateDisplay rebuilds
        // their text from SavedState instead. The framework saves state only for views that have
        // an id.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    static class SavedState extends BaseSavedState {
        Calendar calendar;
        int hour;
        int minute;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The write order must match the Parcel constructor: calendar as a Serializable, then
         * hour, then minute.
         */
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(calendar);
            out.writeInt(hour);
            out.writeInt(minute);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            calendar = (Calendar) in.readSerializable();
            hour = in.readInt();
            minute = in.readInt();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state not built by this view's onSaveInstanceState goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        try {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            // The restored values replace the current ones and the labels are redrawn. On an
            // exception the stack trace is printed and any fields already assigned are kept.
            this.calendar = savedState.calendar;
            this.hour = savedState.hour;
            this.minute = savedState.minute;
            updateDisplay();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.calendar = this.calendar;
        savedState.hour = this.hour;
        savedState.minute = this.minute;

        return savedState;
    }

    @Override
    public void setEnabled(boolean value) {
        // Enabled uses theme colors and disabled uses fixed disabled colors, and the icons are
        // looked up on each call.
        ImageView iconDate = findViewById(R.id.icon_date_view);
        ImageView iconTime = findViewById(R.id.icon_time_view);

        if (value) {
            dateText.setTextColor(ThemeColors.getPrimaryTextColor(getContext()));
            timeText.setTextColor(ThemeColors.getPrimaryTextColor(getContext()));
            iconDate.setColorFilter(ThemeColors.getIconColor(getContext()));
            iconTime.setColorFilter(ThemeColors.getIconColor(getContext()));
        } else {
            dateText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.utils_disabled_text, getContext().getTheme()));
            timeText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.utils_disabled_text, getContext().getTheme()));
            iconDate.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.utils_disabled_widget, getContext().getTheme()));
            iconTime.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.utils_disabled_widget, getContext().getTheme()));
        }

        // Disabling the two tap areas stops their click listeners, so no picker opens while the
        // view is disabled.
        dateView.setEnabled(value);
        timeView.setEnabled(value);
        super.setEnabled(value);
    }
}
