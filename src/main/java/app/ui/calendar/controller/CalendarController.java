package app.ui.calendar.controller;

import android.graphics.Canvas;

import java.util.Calendar;

import app.ui.calendar.data.CalendarDate;
import app.ui.calendar.render.CalendarRenderer;

/**
 * Lays out the displayed month as a grid of week rows (seven columns, the locale's first day of
 * week on the left), keeps the selected date and hands each row to the renderer.
 */
public class CalendarController {

    /**
     * MONTH lays out every week of the displayed month; WEEK only the week holding the selected
     * date, or the month's first week when no date of the month is selected.
     */
    public enum CalendarMode {
        MONTH,
        WEEK
    }

    /** A month spans at most six weeks. */
    public static final int MAX_WEEK = 6;

    private final CalendarRenderer renderer;
    private final CalendarMode mode;
    private final Calendar displayed;
    private CalendarDate selectedDate;

    public CalendarController(CalendarRenderer renderer, CalendarMode mode) {
        this.renderer = renderer;
        this.mode = mode;
        displayed = Calendar.getInstance();
        displayed.set(Calendar.DAY_OF_MONTH, 1);
    }

    public int getMonth() {
        return displayed.get(Calendar.MONTH);
    }

    /**
     * Months past December or before January move into the next or previous year.
     */
    public void setMonth(int toMonth) {
        displayed.set(Calendar.DAY_OF_MONTH, 1);
        displayed.set(Calendar.MONTH, toMonth);
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(CalendarDate date) {
        selectedDate = date;
    }

    /**
     * Selects the day in the given column and row; a cell outside the grid or holding a day of
     * another month changes nothing.
     */
    public void selectCell(int column, int row) {
        if (column < 0 || column >= 7 || row < 0 || row >= getWeekCount())
            return;
        Calendar cell = getFirstCell();
        cell.add(Calendar.DAY_OF_MONTH, row * 7 + column);
        if (isDisplayedMonth(cell))
            selectedDate = new CalendarDate(cell.get(Calendar.YEAR), cell.get(Calendar.MONTH), cell.get(Calendar.DAY_OF_MONTH));
    }

    public void draw(Canvas canvas) {
        Calendar cell = getFirstCell();
        for (int row = 0; row < getWeekCount(); row++) {
            int[] days = new int[7];
            boolean[] inMonth = new boolean[7];
            int selectedColumn = -1;
            for (int column = 0; column < 7; column++) {
                days[column] = cell.get(Calendar.DAY_OF_MONTH);
                inMonth[column] = isDisplayedMonth(cell);
                if (inMonth[column] && isSelected(cell))
                    selectedColumn = column;
                cell.add(Calendar.DAY_OF_MONTH, 1);
            }
            renderer.drawWeek(canvas, row, days, inMonth, selectedColumn);
        }
    }

    private int getWeekCount() {
        if (mode == CalendarMode.WEEK)
            return 1;
        Calendar first = getMonthStart();
        int leading = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        int cells = leading + first.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (cells + 6) / 7;
    }

    private Calendar getMonthStart() {
        Calendar first = (Calendar) displayed.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first;
    }

    private Calendar getFirstCell() {
        Calendar cell = getMonthStart();
        if (mode == CalendarMode.WEEK && selectedDate != null
                && selectedDate.getYear() == cell.get(Calendar.YEAR) && selectedDate.getMonth() == cell.get(Calendar.MONTH))
            cell.set(Calendar.DAY_OF_MONTH, selectedDate.getDay());
        int leading = (cell.get(Calendar.DAY_OF_WEEK) - cell.getFirstDayOfWeek() + 7) % 7;
        cell.add(Calendar.DAY_OF_MONTH, -leading);
        return cell;
    }

    private boolean isDisplayedMonth(Calendar cell) {
        return cell.get(Calendar.YEAR) == displayed.get(Calendar.YEAR)
                && cell.get(Calendar.MONTH) == displayed.get(Calendar.MONTH);
    }

    private boolean isSelected(Calendar cell) {
        return selectedDate != null && selectedDate.getYear() == cell.get(Calendar.YEAR)
                && selectedDate.getMonth() == cell.get(Calendar.MONTH)
                && selectedDate.getDay() == cell.get(Calendar.DAY_OF_MONTH);
    }
}
