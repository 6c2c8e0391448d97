/*
 * Shows a calendar grid drawn by a CalendarController and turns taps into cell selections. The
 * view starts in month mode and shares one CalendarRenderer with the controller, and it tells the
 * renderer the row height whenever its size changes. A press and release that stay within the
 * system touch slop are mapped to a column and row using the cell sizes worked out in
 * onSizeChanged. The selection listener is then called before and after the controller selects
 * that cell, and the view redraws.
 */
package app.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.ui.calendar.controller.CalendarController;
import app.ui.calendar.data.CalendarDate;
import app.ui.calendar.render.CalendarRenderer;

public class CalendarView extends View {

    public interface CalendarSelectionListener {
        void beforeSelect();
        void afterSelect();
    }

    private CalendarController controller;
    private CalendarSelectionListener listener;

    private CalendarController.CalendarMode mode;
    private CalendarRenderer weekRenderer;
    private int rowHeight;
    private int columnWidth;

    public CalendarView(Context context) {
        super(context);
        mode = CalendarController.CalendarMode.MONTH;
        weekRenderer = new CalendarRenderer();
        // The same renderer instance is kept here so that setDisplayMode and onSizeChanged can
        // reconfigure what the controller draws.
        controller = new CalendarController(weekRenderer, mode);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCalendarSelectionListener(CalendarSelectionListener listener) {
        this.listener = listener;
    }

    public int getMonth() {
        return controller.getMonth();
    }

    public CalendarDate getSelectedDate() {
        return controller.getSelectedDate();
    }

    public void setMonth(int toMonth) {
        // invalidate schedules onDraw so the new month is drawn.
        controller.setMonth(toMonth);
        invalidate();
    }

    public void setSelectedDate(CalendarDate date) {
        controller.setSelectedDate(date);
    }

    public void setDisplayMode(CalendarRenderer.RenderMode mode) {
        weekRenderer.setRenderMode(mode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        controller.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Rows split the height across CalendarController.MAX_WEEK weeks and columns split the
        // width across seven days, both with integer division; a 700 px wide view gives 100 px
        // columns.
        rowHeight = height / CalendarController.MAX_WEEK;
        columnWidth = width / 7;
        weekRenderer.setRowHeight(rowHeight);
    }

    private float downX;
    private float downY;
    private float touchSlop;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true below for every action keeps the gesture coming to this view after
        // ACTION_DOWN, so ACTION_UP arrives here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - this.downX;
                float deltaY = event.getY() - downY;

                // A release close to the press point counts as a tap on a cell
                if(Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                    // The cell comes from the press point, not the release point; with 100 px
                    // columns, a tap at x = 250 falls in column 2.
                    int column = (int)(this.downX / columnWidth);
                    int row = (int)(downY / rowHeight);
                    listener.beforeSelect();
                    controller.selectCell(column, row);
                    listener.afterSelect();
                    invalidate();
                }
                break;
        }
        return true;
    }
}
