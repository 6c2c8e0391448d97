package com.valrimex.library.widgets.complex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.ThemeColors;

/**
 * Draws a horizontal rule at every text baseline, behind the text.
 */
public class DroidNotepadView extends AppCompatEditText {

    /**
     * Static and shared by every instance, so each new instance resets the colour for all of them.
     */
    private static Paint linePaint = new Paint();
    private Rect bounds = null;

    static {
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public DroidNotepadView(Context context, AttributeSet attrs){
        super(context, attrs);
        bounds = new Rect();
        linePaint.setColor(ThemeColors.getSecondaryTextColor(context));
        setTypeface(ThemeColors.getLightTypeface(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // baseline of the first line; following lines are spaced by the line height
        int startBaseline = getLineBounds(0, bounds);
        int lineHeight = getLineHeight();
        int height = getHeight();

        // draw at least enough lines to fill the whole view
        int lineCount = Math.max(getLineCount(), height / lineHeight);

        for (int i = 0; i < lineCount; i++) {
            int baseline = startBaseline + i * lineHeight;
            canvas.drawLine(bounds.left, baseline, bounds.right, baseline, linePaint);
        }

        // pass the draw call up through the hierarchy
        super.onDraw(canvas);
    }

}
