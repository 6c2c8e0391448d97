/*
 * Immutable value for one calendar day, compared on all three fields. The calendar controller
 * builds it from a grid cell and later matches it back field by field to find the selected cell.
 */
package app.ui.calendar.data;

/**
 * A day of the calendar: year, month (0-11, as in java.util.Calendar) and day of month.
 */
public class CalendarDate {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate))
            return false;
        CalendarDate date = (CalendarDate) o;
        return year == date.year && month == date.month && day == date.day;
    }

    @Override
    public int hashCode() {
        // Equal dates always hash alike. For example, year 1, month 0, day 2 gives (12 + 0) * 31 +
        // 2 = 374.
        return (year * 12 + month) * 31 + day;
    }
}
