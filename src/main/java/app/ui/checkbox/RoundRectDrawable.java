/*
 * Draws a filled, anti-aliased rounded rectangle centred in a given area, sized from a base size
 * rather than from the area. setSize must run before draw, because the bounds start empty.
 */
package app.ui.checkbox;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private float radius;
    private float height;

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setSize(int defaultSize, int w, int h) {
        float halfW = w * 0.5f, halfH = h * 0.5f;
        // The rectangle is 3.5 × defaultSize wide and 1.5 × defaultSize tall, centred in w × h;
        // with defaultSize 10, w 100 and h 60 it spans (32.5, 22.5) to (67.5, 37.5), 35 by 15.
        float halfDefaultWidth = defaultSize * 1.75f;
        float halfDefaultHeight = defaultSize * 0.75f;

        bounds.set(halfW - halfDefaultWidth, halfH - halfDefaultHeight,
                halfW + halfDefaultWidth, halfH + halfDefaultHeight);

        radius = bounds.width() * 0.5f;
        height = bounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses half the width as the x radius and the full height as the y radius, 17.5 and 15 in
        // the example above.
        canvas.drawRoundRect(bounds, radius, height, paint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Anti-aliased edges are partly transparent, so the drawable reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
