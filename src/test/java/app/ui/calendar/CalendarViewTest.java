/*
 * Native-graphics Robolectric test that lays a CalendarView out at 700 by 600 and treats it as a
 * grid of 100-pixel cells, seven per row. It drives the view with synthetic down/up gestures and
 * reads its drawn pixels. It checks three things: a tap selects the day under the press and calls
 * the listener before and after; a swipe or a tap on a previous-month day keeps the selection; and
 * the month index wraps into the next year.
 */
package app.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.calendar.data.CalendarDate;
import app.ui.calendar.render.CalendarRenderer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarViewTest {

    private static void touch(CalendarView view, float downX, float downY, float upX, float upY) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later at the given point, so the
        // view sees one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    /** Counts the drawn (non-transparent) pixels inside one 100 x 100 cell. */
    private static int inkInCell(CalendarView view, int column, int row) {
        // The bitmap matches the laid-out size, so the pixels of any cell can be read.
        Bitmap bitmap = Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int x = column * 100; x < column * 100 + 100; x++)
            for (int y = row * 100; y < row * 100 + 100; y++)
                if (bitmap.getPixel(x, y) != 0) ink++;
        return ink;
    }

    @Test
    public void tapSelectsTheDayUnderThePressAndDrawsIt() {
        CalendarView view = new CalendarView(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        view.setCalendarSelectionListener(new CalendarView.CalendarSelectionListener() {
            @Override
            public void beforeSelect() {
                calls.add("before " + (view.getSelectedDate() == null ? null : view.getSelectedDate().getDay()));
            }

            @Override
            public void afterSelect() {
                calls.add("after " + view.getSelectedDate().getDay());
            }
        });
        view.layout(0, 0, 700, 600);

        // A month whose first day is not the first day of the week, so the grid starts with
        // days of the previous month.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Steps forward a month at a time until the 1st falls on another weekday. This makes
        // leading at least 1, so cell (0, 0) holds a day of the previous month.
        while (month.get(Calendar.DAY_OF_WEEK) == month.getFirstDayOfWeek())
            month.add(Calendar.MONTH, 1);
        view.setMonth(month.get(Calendar.MONTH));
        assertEquals(month.get(Calendar.MONTH), view.getMonth());
        // Counts the days before the 1st in its week. For example, a Wednesday 1st (DAY_OF_WEEK 4)
        // with Sunday (1) as the first day gives (4 - 1 + 7) % 7 = 3.
        int leading = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;

        // The 15th sits at grid index leading + 14.
        int cell = leading + 14;
        // Presses at the cell's centre and lifts 2 px right and 1 px down, so a small drift still
        // counts as a tap. With leading 3, cell 17 is column 3, row 2, and the press lands at
        // (350, 250).
        touch(view, cell % 7 * 100 + 50, cell / 7 * 100 + 50, cell % 7 * 100 + 52, cell / 7 * 100 + 51);
        CalendarDate date = view.getSelectedDate();
        assertEquals(15, date.getDay());
        assertEquals(month.get(Calendar.MONTH), date.getMonth());
        // The listener saw no selection before the first tap and the 15th after it.
        assertEquals("[before null, after 15]", calls.toString());

        // A swipe selects nothing; a cell of the previous month changes nothing either.
        touch(view, 50, 50, 350, 50);
        // A 300 px horizontal move adds no listener calls.
        assertEquals(2, calls.size());
        touch(view, 50, 50, 50, 50);
        assertEquals(date, view.getSelectedDate());

        // The selected cell is drawn; the previous month's days only in ALL_DAYS mode.
        int selectedInk = inkInCell(view, cell % 7, cell / 7);
        assertNotEquals(0, selectedInk);
        // Before the mode is changed, the previous-month day in cell (0, 0) is drawn.
        assertNotEquals(0, inkInCell(view, 0, 0));
        view.setDisplayMode(CalendarRenderer.RenderMode.MONTH_DAYS);
        assertEquals(0, inkInCell(view, 0, 0));

        // Months run on past December into the next year.
        view.setMonth(13);
        assertEquals(Calendar.FEBRUARY, view.getMonth());
        view.setSelectedDate(null);
        assertNull(view.getSelectedDate());
    }
}
