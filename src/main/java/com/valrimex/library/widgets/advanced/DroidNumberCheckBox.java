/*
 * Draws a filled accent circle and, on top of it, either the given text centered in the foreground
 * color or a centered done icon. The text is drawn only while unchecked, and the icon only while
 * checked with the text null. When text is set and the box is checked, only the circle is drawn.
 * Both setters invalidate, so each change redraws.
 */
package com.valrimex.library.widgets.advanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.R;
import app.util.ThemeColors;

public class DroidNumberCheckBox extends View {

    /**
     * Paint for the circle; its flags are set again on every onDraw.
     */
    Paint paint = new Paint(Paint.DITHER_FLAG);
    /**
     * Field initializers run after the View super constructor has returned, so getContext() is
     * already set here.
     */
    private int circleColor = ThemeColors.getAccentColor(getContext());
    private int foregroundColor = ThemeColors.getPrimaryTextInverseColor(getContext());
    private String text = null;
    private boolean checked = false;

    public DroidNumberCheckBox(Context context) {
        super(context);
    }

    public DroidNumberCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DroidNumberCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Inflates and rasterizes the vector on every draw, then centers the bitmap using integer
     * division.
     */
    private void drawCheckIcon(Canvas canvas) {
        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(foregroundColor);
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_done, getContext().getTheme());
        Bitmap doneBitmap = ThemeColors.toBitmap(drawable);
        canvas.drawBitmap(doneBitmap,
                (canvas.getWidth() - doneBitmap.getWidth()) / 2,
                (canvas.getHeight() - doneBitmap.getHeight()) / 2,
                iconPaint);
    }

    private void drawNumberText(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimension(R.dimen.utils_hint_text_size));
        Rect canvasRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        RectF bounds = new RectF(canvasRect);
        // Measures the text width and line height, then centers that box, e.g. canvas width 48 and
        // text width 20 gives left 14.
        bounds.right = paint.measureText(text, 0, text.length());
        bounds.bottom = paint.descent() - paint.ascent();
        bounds.left += (canvasRect.width() - bounds.right) / 2.0f;
        bounds.top += (canvasRect.height() - bounds.bottom) / 2.0f;
        paint.setColor(foregroundColor);
        // The baseline lies below the box top by -ascent, so the glyphs fill the centered box.
        canvas.drawText(text, bounds.left, bounds.top - paint.ascent(), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(circleColor);
        // The radius is half the width, so the circle fits only when the height is at least the
        // width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        if (text != null && !checked) drawNumberText(canvas);
        if (checked && text == null) drawCheckIcon(canvas);

    }

    /**
     * There are no child views, so nothing is laid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // nothing to lay out
    }
}
