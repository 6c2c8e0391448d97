package com.valrimex.library.widgets.pickers.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker shown as a dialog fragment. It opens on the calendar given to the builder and
 * reports the chosen year, month (0-based, as in Calendar) and day to its listener.
 */
public class DatePickerDialog extends DialogFragment {

    private static final String KEY_CALENDAR = "calendar";

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    private OnDateSetListener onDateSetListener;

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = null;
        if (getArguments() != null) {
            calendar = (Calendar) getArguments().getSerializable(KEY_CALENDAR);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return new android.app.DatePickerDialog(requireContext(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(DatePickerDialog.this, year, month, dayOfMonth);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static class Builder {
        private Calendar calendar;

        /**
         * The dialog takes its context from the activity it is shown in.
         */
        public Builder(Context context) {
        }

        /**
         * A null calendar opens the dialog on today.
         */
        public Builder setCalendar(Calendar calendar) {
            this.calendar = calendar;
            return this;
        }

        public DatePickerDialog build() {
            DatePickerDialog dialog = new DatePickerDialog();
            Bundle args = new Bundle();
            args.putSerializable(KEY_CALENDAR, calendar);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
