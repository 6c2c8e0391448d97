/*
 * Draws a rounded accent bar holding a menu icon or an arrow icon, and shows or hides every child
 * view when a touch is released over the bar. On a size change, updateBounds and layoutIcons fill
 * the shared bounds array and size both icons. onDraw then turns that array into a path through
 * createPath and draws the icon that matches the current state. Touches inside the minX..maxX span
 * are taken from the children and handled in onTouchEvent, which toggles the state and then calls
 * the stored listener. Detaching drops the drawables, the arrays and the listener.
 */
package com.valrimex.library.widgets.advanced;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.R;
import app.util.DimenUtils;
import app.util.ThemeColors;

import com.valrimex.library.misc.behavior.ActionMenuBehavior;

@CoordinatorLayout.DefaultBehavior(ActionMenuBehavior.class)
public class DroidExpandableMenu extends LinearLayout {

    private ValueAnimator[] animators;
    /**
     * Index 0 and 1 hold the bar's left and right x, 2 and 3 its top and bottom y, and 4 the
     * corner radius, all in pixels.
     */
    private float[] bounds;
    private Path path;
    private Paint paint;
    private float width;
    private float height;
    /**
     * minX and maxX copy bounds[0] and bounds[1]; the hit tests compare against them with strict
     * inequalities.
     */
    private float minX;
    private float maxX;
    /**
     * Used as both the width and the height of the bar, in pixels.
     */
    private int barSize;
    private Drawable openedDrawable;
    private Drawable closedDrawable;
    private OnClickListener clickListener;
    private int menuSize;
    /**
     * 1 centers the bar, 0 puts it at x = 0 and any other value puts it at the right edge; the
     * field defaults to 0.
     */
    private int alignment;
    private State state;
    /**
     * Padding is captured once, in the constructor, so later padding changes do not move the bar.
     */
    private int paddingStart;
    private int paddingEnd;

    static {
        new DecelerateInterpolator(2.5f);
    }

    public DroidExpandableMenu(Context context) {
        this(context, null);
    }

    /**
     * Starts CLOSED, with a 56dp accent bar at the start of the view.
     */
    public DroidExpandableMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        animators = new ValueAnimator[5];
        bounds = new float[5];
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeColors.getAccentColor(context));
        barSize = DimenUtils.dpToPx(56, getResources());
        // getMenuSize reports this value, which is the same 56dp as the bar.
        menuSize = barSize;
        paddingStart = getPaddingStart();
        paddingEnd = getPaddingEnd();
        closedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_menu);
        openedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_down);
        state = State.CLOSED;
        // A LinearLayout skips onDraw by default; without this call neither the bar nor the icon
        // would appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Matches the initial CLOSED state by hiding children that were inflated or added before
        // attach.
        hideChildren();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super, so the references are dropped even if the superclass detach work
        // throws.
        releaseResources();
        super.onDetachedFromWindow();
    }

    public int getMenuSize() {
        return menuSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius passed here is barSize, and the path builders clamp it to half the side. With
        // a 56px square bar, the radius becomes 28px and the bar is drawn as a full circle; false
        // rounds the bottom corners too.
        canvas.drawPath(createPath(bounds[0], bounds[2], bounds[1], bounds[3], bounds[4], bounds[4], false), paint);
        Drawable drawable = state == State.CLOSED ? closedDrawable : openedDrawable;
        drawable.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only x is checked, so a touch anywhere in that vertical strip, at any height, is kept
        // from the children.
        return event.getX() > minX && event.getX() < maxX;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds exist only after the first size change, so onDraw relies on this having run at
        // least once.
        updateBounds(w, h);
        getY();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP inside the bar span opens or closes the menu and fires a click. The method
        // returns true for every event, so all touches are consumed.
        if (event.getX() > minX && event.getX() < maxX) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // toggle runs before the listener, so isOpened already returns the new state
                    // inside onClick.
                    toggle();
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Traces a rounded rectangle counterclockwise with arcs cut from corner ovals; Path.arcTo with
     * float edges requires API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Path buildArcPath(Path result, float left, float top, float right, float bottom, float rx, float ry, boolean
            useOpticalBounds) {
        // The outline starts at the right edge, ry below the top.
        float cx = right;
        float cy = top;
        if (rx < 0.0f) {
            rx = 0.0f;
        }
        if (ry < 0.0f) {
            ry = 0.0f;
        }
        float width = right - left;
        float height = bottom - top;
        // Clamping keeps each corner within half the side, e.g. width 56 and rx 56 gives rx 28.
        if (rx > width / 2.0f) {
            rx = width / 2.0f;
        }
        if (ry > height / 2.0f) {
            ry = height / 2.0f;
        }
        // The straight run between two corners; it is 0 when the radius is clamped to half, as in
        // 56 - 2 * 28.
        float widthMinusCorners = width - (2.0f * rx);
        float heightMinusCorners = height - (2.0f * ry);
        result.moveTo(cx, cy + ry);
        // Starts at 0 degrees and sweeps -90, rounding the top-right corner from the right edge up
        // to the top edge.
        result.arcTo(cx - (2.0f * rx), top, cx, cy + (2.0f * ry), 0f, -90.0f, false);
        result.rLineTo(-widthMinusCorners, 0.0f);
        result.arcTo(left, top, left + (2.0f * rx), cy + (2.0f * ry), 270.0f, -90.0f, false);
        result.rLineTo(0.0f, heightMinusCorners);
        // With optical bounds the bottom corners are square: the outline runs down ry, across the
        // full width, then back up ry.
        if (useOpticalBounds) {
            result.rLineTo(0.0f, ry);
            result.rLineTo(width, 0.0f);
            result.rLineTo(0.0f, -ry);
        } else {
            result.arcTo(left, bottom - (2.0f * ry), left + (2.0f * rx), bottom, 180.0f, -90.0f, false);
            result.rLineTo(widthMinusCorners, 0.0f);
            result.arcTo(cx - (2.0f * rx), bottom - (2.0f * ry), cx, bottom, 90.0f, -90.0f, false);
        }
        // Climbs the right side back to the start point; close() seals the outline.
        result.rLineTo(0.0f, -heightMinusCorners);
        result.close();
        return result;
    }

    /**
     * Draws the same outline as buildArcPath, but each corner is a relative quadratic curve whose
     * control point is the corner itself; createPath uses it before API 21.
     */
    private Path buildQuadPath(Path result, float left, float top, float right, float bottom, float rx, float ry, boolean
            useOpticalBounds) {
        float cx = right;
        float cy = top;
        if (rx < 0.0f) {
            rx = 0.0f;
        }
        if (ry < 0.0f) {
            ry = 0.0f;
        }
        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2.0f) {
            rx = width / 2.0f;
        }
        if (ry > height / 2.0f) {
            ry = height / 2.0f;
        }
        float widthMinusCorners = width - (2.0f * rx);
        float heightMinusCorners = height - (2.0f * ry);
        result.moveTo(cx, cy + ry);
        // The control point (0, -ry) is the top-right corner, and the end point (-rx, -ry) lies on
        // the top edge.
        result.rQuadTo(0.0f, -ry, -rx, -ry);
        result.rLineTo(-widthMinusCorners, 0.0f);
        result.rQuadTo(-rx, 0.0f, -rx, ry);
        result.rLineTo(0.0f, heightMinusCorners);
        if (useOpticalBounds) {
            result.rLineTo(0.0f, ry);
            result.rLineTo(width, 0.0f);
            result.rLineTo(0.0f, -ry);
        } else {
            result.rQuadTo(0.0f, ry, rx, ry);
            result.rLineTo(widthMinusCorners, 0.0f);
            result.rQuadTo(rx, 0.0f, rx, -ry);
        }
        result.rLineTo(0.0f, -heightMinusCorners);
        result.close();
        return result;
    }

    /**
     * GONE rather than INVISIBLE, so hidden items take no layout space.
     */
    private void hideChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(GONE);
        }
    }

    /**
     * Opens a closed menu, showing its items, or closes an open one, hiding them.
     */
    private void toggle() {
        if (state == State.CLOSED) {
            state = State.OPENED;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        } else {
            state = State.CLOSED;
            hideChildren();
        }
        // Redraws so that onDraw picks the icon for the new state.
        invalidate();
    }

    private void layoutIcons(float width) {
        // 1: centered, 0: at the start, otherwise at the end
        if (alignment == 1) {
            // For example, with width 400 and barSize 56, bounds[0] = 200 - 28 = 172; barSize / 2
            // is integer division.
            bounds[0] = (width / 2.0f) - (barSize / 2);
        } else if (alignment == 0) {
            bounds[0] = 0;
        } else {
            bounds[0] = width - barSize;
        }

        // Shifts the bar by the padding difference, e.g. paddingStart 16 and paddingEnd 0 moves it
        // 16px toward lower x.
        bounds[0] += (paddingEnd - paddingStart);
        bounds[1] = bounds[0] + barSize;
        // Reads this.height, so updateBounds must assign the height before calling this method.
        bounds[2] = (this.height - barSize) / 2f;
        bounds[3] = (this.height + barSize) / 2f;

        minX = bounds[0];
        maxX = bounds[1];
    }

    private void releaseResources() {
        openedDrawable = null;
        closedDrawable = null;
        for (int i = 0; i < 5; i++) {
            animators[i] = null;
        }
        animators = null;
        bounds = null;
        clickListener = null;
    }

    /**
     * Stores the listener instead of passing it to View, so it fires only from onTouchEvent on
     * ACTION_UP inside the bar.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    private void updateBounds(float width, float height) {
        this.width = width;
        this.height = height;
        // The requested radius is the full bar size; the path builders clamp it to half the side.
        bounds[4] = barSize;

        layoutIcons(this.width);

        // Animatable icons get a wider inset: with barSize 168, each side is inset by 56px (168 /
        // 3) instead of 33px (168 / 5, integer).
        int insetDivisor = closedDrawable instanceof Animatable ? 3 : 5;

        float l, t, r, b;
        l = bounds[0] + barSize / insetDivisor;
        r = bounds[1] - barSize / insetDivisor;

        // Uses the same vertical center as bounds[2] and bounds[3], so the icon sits inside the
        // bar.
        t = (this.height - barSize) / 2f + barSize / insetDivisor;
        b = (this.height + barSize) / 2f - barSize / insetDivisor;

        // Both icons get identical bounds, so switching state does not move the icon.
        openedDrawable.setBounds((int) l, (int) t, (int) r, (int) b);
        closedDrawable.setBounds((int) l, (int) t, (int) r, (int) b);
    }

    private Path createPath(float left, float top, float right, float bottom, float rx, float ry, boolean
            useOpticalBounds) {
        // The single Path field is reused and must be reset, or each frame would add another
        // outline.
        path.reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildArcPath(path, left, top, right, bottom, rx, ry, useOpticalBounds);
        } else {
            buildQuadPath(path, left, top, right, bottom, rx, ry, useOpticalBounds);
        }
        return path;
    }

    public boolean isOpened() {
        return state == State.OPENED;
    }
    private enum State {OPENED, CLOSED}
}
