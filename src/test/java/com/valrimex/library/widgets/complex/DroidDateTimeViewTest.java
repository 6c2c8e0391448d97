/*
 * Checks under Robolectric that DroidDateTimeView's date and time fields open picker dialogs
 * seeded from the view's time. Confirming each picker must update the view's calendar and its two
 * text fields, and fire the change listener once per pick. Each dialog is found by the fragment
 * tag "DATE_TIME_PICKER" after a click and a main-looper idle.
 */
package com.valrimex.library.widgets.complex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.R;
import app.util.InstallTimeProvider;

import com.valrimex.library.widgets.WidgetHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DroidDateTimeViewTest {

    /**
     * Clicks the field, runs pending main-looper work, then looks the picker fragment up by tag.
     * If no fragment with that tag was added, picker is null and getDialog throws a
     * NullPointerException.
     */
    private static android.app.Dialog openDialog(WidgetHostActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Lets work posted by the click run, such as the dialog fragment's transaction, before the
        // lookup depends on it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_TIME_PICKER");
        return picker.getDialog();
    }

    @Test
    public void dateAndTimeDialogsSetTheCalendarAndTextAndReportEachPick() {
        WidgetHostActivity activity = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
        DroidDateTimeView view = new DroidDateTimeView(activity);
        activity.root.addView(view);
        Calendar start = Calendar.getInstance();
        start.set(2019, Calendar.MAY, 3, 22, 10);
        view.setTime(start.getTimeInMillis());
        // A one-element array lets the anonymous listener increment a counter held in a final
        // local.
        final int[] changes = {0};
        view.setOnDateTimeChangedListener(new DroidDateTimeView.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged() {
                changes[0]++;
            }
        });

        android.app.DatePickerDialog dateDialog = (android.app.DatePickerDialog) openDialog(activity, R.id.date_view);
        // The picker opens on the view's current date, 3 May 2019, set just above; Calendar months
        // count from zero.
        assertEquals(2019, dateDialog.getDatePicker().getYear());
        assertEquals(Calendar.MAY, dateDialog.getDatePicker().getMonth());
        // 29 February exists only in leap years, so a date applied to a non-leap year would show
        // up below as 1 March.
        dateDialog.updateDate(2020, Calendar.FEBRUARY, 29);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm callback and the dismissal finish before the time field is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        android.app.TimePickerDialog timeDialog = (android.app.TimePickerDialog) openDialog(activity, R.id.time_view);
        // Hours are 0 to 23, so 7:45 is a morning time replacing the start's 22:10.
        timeDialog.updateTime(7, 45);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One change per confirmed dialog; the setTime call ran before the listener was attached,
        // so it is not counted.
        assertEquals(2, changes[0]);
        Calendar result = view.getCalendar();
        assertEquals(2020, result.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, result.get(Calendar.MONTH));
        assertEquals(29, result.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, result.get(Calendar.MINUTE));
        // The expected text comes from the app's own formatter, so the check holds whatever date
        // format is set.
        assertEquals(InstallTimeProvider.formatDate(result), ((TextView) view.findViewById(R.id.date)).getText().toString());
        assertEquals(InstallTimeProvider.formatTime(7, 45), ((TextView) view.findViewById(R.id.time)).getText().toString());
    }
}
