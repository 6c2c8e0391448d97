/*
 * Draws one filled, anti-aliased circle centred in the view, gray until setColor changes it;
 * onSizeChanged recomputes the centre and radius that onDraw uses.
 */
package app.ui.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

public class CircleView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF center;
    private float radius;
    private float ratio;


    public CircleView(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
        center = new PointF();
        ratio = 0.5f;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, radius, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center.set(w * 0.5f, h * 0.5f);
        // ratio 0.5 makes the circle touch the shorter side: a 40 × 30 view gets centre (20, 15)
        // and radius 15.
        radius = Math.min(w, h) * ratio;
    }

}
