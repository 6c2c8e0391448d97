package app.ui.calendar.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws one week row of the calendar grid: seven equal cells, each with its day number; the
 * selected cell gets a filled circle behind its number.
 */
public class CalendarRenderer {

    /**
     * ALL_DAYS also draws, greyed, the days of the previous and next month that fill the first and
     * last week; MONTH_DAYS leaves those cells empty.
     */
    public enum RenderMode {
        ALL_DAYS,
        MONTH_DAYS
    }

    private RenderMode renderMode = RenderMode.ALL_DAYS;
    private int rowHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherMonthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarRenderer() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        otherMonthPaint.setColor(Color.LTGRAY);
        otherMonthPaint.setTextAlign(Paint.Align.CENTER);
        selectionPaint.setColor(0xFF2196F3);
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        textPaint.setTextSize(rowHeight * 0.4f);
        otherMonthPaint.setTextSize(rowHeight * 0.4f);
    }

    /**
     * @param row            the row index in the grid
     * @param days           the seven day numbers of the week
     * @param inMonth        for each day, whether it belongs to the displayed month
     * @param selectedColumn the column of the selected day, or -1 when none is in this week
     */
    public void drawWeek(Canvas canvas, int row, int[] days, boolean[] inMonth, int selectedColumn) {
        float columnWidth = canvas.getWidth() / 7f;
        float top = row * rowHeight;
        float textY = top + rowHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;

        for (int column = 0; column < 7; column++) {
            float centerX = column * columnWidth + columnWidth / 2f;
            if (column == selectedColumn)
                canvas.drawCircle(centerX, top + rowHeight / 2f, Math.min(columnWidth, rowHeight) * 0.4f, selectionPaint);
            if (inMonth[column])
                canvas.drawText(String.valueOf(days[column]), centerX, textY, textPaint);
            else if (renderMode == RenderMode.ALL_DAYS)
                canvas.drawText(String.valueOf(days[column]), centerX, textY, otherMonthPaint);
        }
    }
}
