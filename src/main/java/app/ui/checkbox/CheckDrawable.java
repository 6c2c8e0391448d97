/*
 * Draws an animated checkbox: a square of fixed size centered in the bounds that fills with the
 * tint color and gains a tick when checked, and reverses both when unchecked. Drawable state
 * changes drive it: onStateChange reads the checked flag and the tint color for the state, starts
 * the animation when the flag flips, and keeps the old color so the fill can blend from it. A
 * Runnable rescheduled every 16 ms turns elapsed time into progress 0..1, and draw picks the
 * checked or unchecked routine, each splitting progress into a fill phase and a tick phase. A
 * nested builder reads sizes, colors and duration from theme attributes.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import app.R;

import app.util.DimenUtils;
import app.util.ThemeColors;

public class CheckDrawable extends Drawable implements Animatable {

    /**
     * While checking, progress 0..0.4 grows the colored outline and 0.4..1 draws the tick; the 0.6
     * below rescales the second part to 0..1, so progress 0.7 gives (0.7 - 0.4) / 0.6 = 0.5 of the
     * tick.
     */
    private static final float PROGRESS_FILL_INDIRECTION_POINT = 0.4f;
    private static final float DRAW_TIME_PERCENT_WHILE_CHECKING = 1
            - PROGRESS_FILL_INDIRECTION_POINT;

    /**
     * While unchecking, progress 0..0.6 erases the tick and the last 0.4 shrinks the outline; in
     * drawUnchecked, progress 0.8 gives (0.8 + 0.4 - 1) / 0.4 = 0.5.
     */
    private static final float PROGRESS_TICK_INDIRECTION_POINT = 0.6f;
    private static final float DRAW_TIME_PERCENT_WHILE_UNCHECKING = 0.4f;

    /**
     * x, y pairs for the tick's three points as fractions of the inner square: (0, 0.473) is the
     * start, (0.367, 0.839) the bottom corner and (1, 0.207) the end.
     */
    private static final float[] tickPathWeights = {0, 0.473f, 0.367f, 0.839f, 1, 0.207f};

    /**
     * Uptime at the last start; advanceAnimation measures progress from it.
     */
    private long startTime;
    /**
     * Set by scheduleSelf and cleared when progress reaches 1 or by stop; the draw routines
     * animate only while it is true.
     */
    private boolean running = false;
    private float progress;

    private ColorStateList tint;
    private int currentColor;
    /**
     * Color the animation blends from; onStateChange keeps it equal to currentColor whenever
     * nothing is running.
     */
    private int previousColor;
    private int tickColor;

    /**
     * Progress the tick path was last built for; -1 forces a rebuild, as after a bounds change.
     */
    private float lastPathProgress = -1;

    private int duration;
    private int size;
    private int cornerRadius;
    private int strokeWidth;
    private Paint paint;
    private RectF bounds;
    private Path tickPath;
    private int intrinsicWidth;
    private int intrinsicHeight;


    private boolean checked = false;
    private int alpha = 255;

    private boolean animationSuppressed = false;
    private boolean animationEnabled = true;

    /**
     * Posted through scheduleSelf, so each frame goes through the drawable's callback.
     */
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            advanceAnimation();
        }
    };

    CheckDrawable(int width, int height, int size, int cornerRadius, int strokeWidth, ColorStateList tint, int tickColor, int duration) {
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.tint = tint;
        this.tickColor = tickColor;
        this.duration = duration;

        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        tickPath = new Path();
    }

    /**
     * Writes the partly drawn tick into tickPath for progress 0..1. The cache key is progress
     * alone, so a bounds change clears it, and direction must not change while progress stays the
     * same.
     */
    private Path buildTickPath(Path tickPath, float left, float top, float size, float progress,
                               boolean checking) {
        if (lastPathProgress == progress) {
            return tickPath;
        }
        lastPathProgress = progress;

        // Points are scaled by the inner square size; with size 100 they are (0, 47.3), (36.7,
        // 83.9) and (100, 20.7).
        float p1x = left + size * tickPathWeights[0];
        float p1y = top + size * tickPathWeights[1];
        float p2x = left + size * tickPathWeights[2];
        float p2y = top + size * tickPathWeights[3];
        float p3x = left + size * tickPathWeights[4];
        float p3y = top + size * tickPathWeights[5];

        float length1 = (float) Math.sqrt(Math.pow(p1x - p2x, 2) + Math.pow(p1y - p2y, 2));
        float length2 = (float) Math.sqrt(Math.pow(p2x - p3x, 2) + Math.pow(p2y - p3y, 2));
        // Share of the total tick length taken by the first stroke, so the pen moves at one speed
        // across both strokes; the 100 px points above give about 51.8 / (51.8 + 89.4) ≈ 0.37.
        float length1Percent = length1 / (length2 + length1);

        tickPath.reset();
        if (checking) {
            tickPath.moveTo(p1x, p1y);
            // For example, progress 0.2 is below 0.37, so the line reaches 0.2 / 0.37 ≈ 54 % of
            // the way from the first point to the corner.
            if (progress < length1Percent) {
                progress = progress / length1Percent;
                tickPath.lineTo(p1x * (1f - progress) + p2x * progress,
                        p1y * (1f - progress) + p2y * progress);
            } else {
                progress = (progress - length1Percent) / (1f - length1Percent);
                tickPath.lineTo(p2x, p2y);
                tickPath.lineTo(p2x * (1f - progress) + p3x * progress,
                        p2y * (1f - progress) + p3y * progress);
            }
        } else {
            // Unchecking starts at the far end: progress 0 yields the whole tick, and as progress
            // grows the short stroke retracts to the corner, then the long stroke retracts to the
            // end point, leaving nothing at 1.
            tickPath.moveTo(p3x, p3y);
            if (progress < length1Percent) {
                progress = progress / length1Percent;
                tickPath.lineTo(p2x, p2y);
                tickPath.lineTo(p1x * (1f - progress) + p2x * progress,
                        p1y * (1f - progress) + p2y * progress);
            } else {
                progress = (progress - length1Percent) / (1f - length1Percent);
                tickPath.lineTo(p2x * (1f - progress) + p3x * progress,
                        p2y * (1f - progress) + p3y * progress);
            }
        }
        return tickPath;
    }

    /**
     * Restarts timing from now; start calls it before scheduling the first frame.
     */
    private void resetAnimation() {
        startTime = SystemClock.uptimeMillis();
        progress = 0;
    }

    private void drawChecked(Canvas canvas) {
        // The inner square for the tick is inset by one stroke width on every side.
        float checkSize = size - strokeWidth * 2;
        float checkLeft = bounds.left + strokeWidth;
        float checkTop = bounds.top + strokeWidth;

        final float eased;

        if (isRunning()) {
            // Before the fill point only the outline grows, and the early return keeps the tick
            // hidden.
            boolean fillingUnchecked = progress < PROGRESS_FILL_INDIRECTION_POINT;
            if (fillingUnchecked) {
                eased = progress / PROGRESS_FILL_INDIRECTION_POINT;

                // Draw colored outline
                float outerRingSize = (size - strokeWidth) / 2f * eased;
                int edgeColor = ThemeColors.blendColors(previousColor, currentColor, eased);
                paint.setColor(edgeColor);
                paint.setStrokeWidth(outerRingSize);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(bounds.left, bounds.top, bounds.right,
                        bounds.bottom, paint);

                // Draw rounded rectangle border
                paint.setStrokeWidth(strokeWidth);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

                return;
            }

            eased = (progress - PROGRESS_FILL_INDIRECTION_POINT)
                    / DRAW_TIME_PERCENT_WHILE_CHECKING;

            // Tick phase: a filled box in the final color goes under the tick.
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

            // Draw tick
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(tickColor);


            canvas.drawPath(buildTickPath(tickPath, checkLeft, checkTop, checkSize, eased, true), paint);
        } else {
            // Not animating: eased 1 draws the whole tick.
            eased = 1;

            // Draw without animation
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

            // Draw tick
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(tickColor);

            canvas.drawPath(buildTickPath(tickPath, checkLeft, checkTop, checkSize, eased, true), paint);
        }
    }

    private void advanceAnimation() {
        // progress is elapsed time over duration, capped at 1; with duration 400 ms, 100 ms after
        // start gives 0.25.
        long advance = SystemClock.uptimeMillis() - startTime;
        progress = advance / (float) duration;
        progress = Math.min(progress, 1);

        // Clearing running first stops the reschedule below and lets the final invalidate draw the
        // resting state.
        if (progress == 1) {
            running = false;
        }

        if (isRunning()) {
            // About one frame later; scheduleSelf sets running again, so the loop continues until
            // progress hits 1.
            scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        }

        invalidateSelf();
    }

    private void drawUnchecked(Canvas canvas) {
        float checkSize = size - strokeWidth * 2;
        float checkLeft = bounds.left + strokeWidth;
        float checkTop = bounds.top + strokeWidth;

        final float eased;
        if (isRunning()) {
            // The tick is erased first over a filled box in the old color, then the outline
            // shrinks.
            boolean pathTickUnchecking = progress < PROGRESS_TICK_INDIRECTION_POINT;

            if (pathTickUnchecking) {
                eased = progress / PROGRESS_TICK_INDIRECTION_POINT;

                // Draw filled box in the previous color
                paint.setColor(previousColor);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

                // Draw tick
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(tickColor);

                canvas.drawPath(buildTickPath(tickPath, checkLeft, checkTop, checkSize, eased, false), paint);

                return;
            }

            // Rescales progress 0.6..1 to eased 0..1; the outline stroke then shrinks with 1 -
            // eased, from (size - strokeWidth) / 2 down to 0.
            eased = (progress + DRAW_TIME_PERCENT_WHILE_UNCHECKING - 1f) / DRAW_TIME_PERCENT_WHILE_UNCHECKING;
            float fractionInversed = 1f - eased;

            // Draw colored outline
            float outerRingSize = (size - strokeWidth) / 2f * fractionInversed;
            int edgeColor = ThemeColors.blendColors(previousColor, currentColor, eased);
            paint.setColor(edgeColor);
            paint.setStrokeWidth(outerRingSize);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            // Restores the border width for the shared drawRoundRect below.
            paint.setStrokeWidth(strokeWidth);
        } else {
            // At rest the unchecked box is only an outline in the current tint color.
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        // Both branches end here: either the border over the shrinking outline, or the resting
        // outline.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * Together with animationEnabled, this decides whether onStateChange starts an animation when
     * the checked flag flips; when either one blocks it, no animation is started.
     */
    public void setAnimationSuppressed(boolean animationSuppressed) {
        this.animationSuppressed = animationSuppressed;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isVisible()) {
            // Each color set while drawing resets the paint's alpha, so alpha applies to a layer.
            int saveCount = alpha < 255 ? canvas.saveLayerAlpha(null, alpha) : canvas.save();
            if (checked) {
                drawChecked(canvas);
            } else {
                drawUnchecked(canvas);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getMinimumHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getMinimumWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isStateful() {
        // Tells the hosting view that this drawable depends on state, so it is given state
        // changes.
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Centers a size-by-size square in the given bounds. size / 2 is integer division, so 64
        // px bounds with size 32 give 16..48, and an odd size such as 19 gives an 18 px square.
        this.bounds.set(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
                bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
        // The tick path depends on these bounds, so its progress cache is invalidated.
        lastPathProgress = -1;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean checked = ThemeColors.contains(state, android.R.attr.state_checked);
        // The current color is the fallback when the tint has no match for the state.
        int color = this.tint.getColorForState(state, currentColor);
        boolean modified = false;

        if (this.checked != checked) {
            this.checked = checked;
            if (!animationSuppressed && animationEnabled) {
                // Started before the color check below, so isRunning is already true there and the
                // old color is kept in previousColor to blend from.
                start();
            }
            modified = true;
        }

        if (currentColor != color) {
            // During an animation the outgoing color is kept to blend from; at rest both fields
            // take the new color, so nothing blends.
            previousColor = isRunning() ? currentColor : color;
            currentColor = color;
            modified = true;
        } else {
            if (!isRunning()) {
                previousColor = color;
            }
        }

        // Reports whether the drawing changed.
        return modified;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Marking running here lets start and advanceAnimation share one path for keeping the loop
        // on.
        running = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored for draw, which applies it through a layer instead of the paint.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void start() {
        // Each call restarts from progress 0.
        resetAnimation();
        scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    @Override
    public void stop() {
        // progress is left where it was; the next draw shows the resting state because isRunning
        // is false.
        running = false;
        unscheduleSelf(animationRunnable);
        invalidateSelf();
    }

    /**
     * The field values are pixel and millisecond defaults, and the attribute constructor
     * overwrites every one of them from attributes and the theme.
     */
    public static class CheckDrawableBuilder {

        private int width = 64;
        private int height = 64;
        private int size = 32;
        private int cornerRadius = 8;
        private int strokeSize = 4;
        private ColorStateList tint;
        private int tickColor = -1;
        private int animDuration = 400;

        /**
         * Sizes come from ValriMex attributes, and tick color and stroke come from
         * DroidCheckBox. Their dp defaults replace the field initializers, e.g. size 18 dp instead
         * of 32.
         */
        public CheckDrawableBuilder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValriMex, defStyleAttr, defStyleRes);
            // themeMode 0 selects the secondary text color for the unchecked tint below, and any
            // other value selects the inverse icon color.
            final int themeMode = a.getInt(R.styleable.ValriMex_droid_themeMode,  0);
            setWidth(a.getDimensionPixelSize(R.styleable.ValriMex_droid_width, DimenUtils.dpToPx(32, context.getResources())));
            setHeight(a.getDimensionPixelSize(R.styleable.ValriMex_droid_height, DimenUtils.dpToPx(32, context.getResources())));
            setSize(a.getDimensionPixelSize(R.styleable.ValriMex_droid_size, DimenUtils.dpToPx(18, context.getResources())));
            setCornerRadius(a.getDimensionPixelSize(R.styleable.ValriMex_droid_cornerRadius, DimenUtils.dpToPx(2, context.getResources())));

            // The duration defaults to the platform's medium animation time.
            setAnimDuration(a.getInt(R.styleable.ValriMex_droid_animDuration, context.getResources().getInteger(android.R.integer.config_mediumAnimTime)));
            a.recycle();

            a = context.obtainStyledAttributes(attrs, R.styleable.DroidCheckBox, defStyleAttr, defStyleRes);
            setTickColor(a.getColor(R.styleable.DroidCheckBox_droid_tickColor, ThemeColors.getIconInverseColor(context)));
            setStrokeSize(a.getDimensionPixelSize(R.styleable.DroidCheckBox_droid_strokeSize, DimenUtils.dpToPx(2, context.getResources())));
            a.recycle();

            // If no tint is set we will calculate one.
            if (tint == null) {
                ColorStateList buttonTint;
                // ColorStateList uses the first matching row, so a checked but disabled box
                // matches the second row and gets the disabled color, while an unchecked box takes
                // the first row.
                int[][] tintStates = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                };
                if(themeMode == 0) {
                    int tintColors[] = new int[]{
                            ThemeColors.getSecondaryTextColor(context),
                            ThemeColors.getDisabledWidgetColor(context),
                            ThemeColors.getAccentColor(context),
                    };
                    buttonTint = new ColorStateList(tintStates, tintColors);

                } else {
                    int tintColors[] = new int[]{
                            ThemeColors.getIconInverseColor(context),
                            ThemeColors.getDisabledWidgetColor(context),
                            ThemeColors.getAccentColor(context),
                    };
                    buttonTint = new ColorStateList(tintStates, tintColors);

                }
                setTint(buttonTint);
            }
        }


        public CheckDrawableBuilder setAnimDuration(int animDuration) {
            this.animDuration = animDuration;
            return this;
        }

        public CheckDrawableBuilder setTint(ColorStateList tint) {
            this.tint = tint;
            return this;
        }

        /**
         * Each call creates a new drawable from the current values.
         */
        public CheckDrawable build() {
            return new CheckDrawable(width, height, size, cornerRadius, strokeSize, tint, tickColor, animDuration);
        }

        public CheckDrawableBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public CheckDrawableBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }


        public CheckDrawableBuilder setHeight(int height) {
            this.height = height;
            return this;
        }


        public CheckDrawableBuilder setStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;
            return this;
        }


        public CheckDrawableBuilder setTickColor(int tickColor) {
            this.tickColor = tickColor;
            return this;
        }

        public CheckDrawableBuilder setWidth(int width) {
            this.width = width;
            return this;
        }
    }
}
