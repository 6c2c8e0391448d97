/*
 * Clips the frame and its children to a rounded rectangle. The whole view is first rendered into
 * an offscreen bitmap. The corner pixels are then cleared through an alpha mask, and the result is
 * copied onto the real canvas. The radius comes from droid_cornerRadius, with 40dp as the default,
 * and the mask is cached for the current canvas size.
 */
package com.valrimex.library.widgets.advanced;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.R;
import app.util.DimenUtils;

public class DroidRoundLayout extends FrameLayout {

    private Paint bitmapPaint, maskPaint;
    private Bitmap maskBitmap;
    private float cornerRadius;

    public DroidRoundLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DroidRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DroidRoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);

    }

    /**
     * Builds an ALPHA_8 mask that is opaque only in the four corners outside the rounded
     * rectangle.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE); // Opaque mask pixels (the corners) are cleared from the content
        canvas.drawRect(0, 0, width, height, paint);
        // Clearing the rounded rectangle leaves alpha only in the corner regions.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return mask;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ValriMex);
        cornerRadius = styledAttributes.getDimensionPixelSize(R.styleable.ValriMex_droid_cornerRadius, DimenUtils.dpToPx(40, getResources()));
        styledAttributes.recycle();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Under CLEAR, each opaque mask pixel wipes the content beneath it, while transparent mask
        // pixels leave the content untouched.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // FrameLayout would otherwise skip drawing its own content.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size ARGB bitmap is allocated on every draw, sized to the canvas rather than
        // to the view.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        // Background and children render into the offscreen bitmap, so the mask can cut them all
        // together.
        super.draw(offscreenCanvas);
        // The mask is built at the drawn canvas size and reused until that size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        // Copies the masked result, with its cleared corners, onto the real canvas.
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
    }
}
