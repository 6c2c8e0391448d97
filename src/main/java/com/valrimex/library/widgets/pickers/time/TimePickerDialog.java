package com.valrimex.library.widgets.pickers.time;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Time picker shown as a dialog fragment, in the device's 12 or 24 hour format. It opens on the
 * time given to the builder and reports the chosen hour of day and minute to its listener.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute);
    }

    private OnTimeSetListener onTimeSetListener;

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // A negative hour or minute, as before any time is set, opens on the current time.
        if (getArguments() != null && getArguments().getInt(KEY_HOUR, -1) >= 0
                && getArguments().getInt(KEY_MINUTE, -1) >= 0) {
            hour = getArguments().getInt(KEY_HOUR);
            minute = getArguments().getInt(KEY_MINUTE);
        }
        return new android.app.TimePickerDialog(requireContext(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (onTimeSetListener != null) {
                    onTimeSetListener.onTimeSet(TimePickerDialog.this, hourOfDay, minute);
                }
            }
        }, hour, minute, DateFormat.is24HourFormat(requireContext()));
    }

    public static class Builder {
        private int hour = -1;
        private int minute = -1;

        /**
         * The dialog takes its context from the activity it is shown in.
         */
        public Builder(Context context) {
        }

        public Builder setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            Bundle args = new Bundle();
            args.putInt(KEY_HOUR, hour);
            args.putInt(KEY_MINUTE, minute);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
