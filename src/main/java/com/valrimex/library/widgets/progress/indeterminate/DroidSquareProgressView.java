/*
 * Draws an indeterminate progress indicator as a three-by-four grid of squares that each turn a
 * quarter turn about their bottom-right corner and back. init reads color, size and auto-start
 * from attributes, adds one child view per square, and builds a forward and a reverse AnimatorSet
 * that stagger the columns in opposite directions. The two sets chain through scheduleNext: the
 * forward group that ends last schedules the reverse run, and the reverse group that ends last
 * schedules the next forward run. The forward flag picks which run comes next. The chain stops
 * when a posted run finds the view not visible, and setVisibility(VISIBLE) starts a new one if
 * looping is clear.
 */
package com.valrimex.library.widgets.progress.indeterminate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.R;
import app.util.ThemeColors;

public class DroidSquareProgressView extends FrameLayout {

    /**
     * Base animation length in milliseconds. It is static, so getDelay and every instance share
     * it, and each row's duration is this value or a fraction of it.
     */
    private static int duration = 500;
    /**
     * Gives 250 ms for row 1 forward and row 2 reverse; row 1 reverse adds 0.25 to it, giving 375
     * ms.
     */
    private static float durationRatio = 1 / 2.0f;
    private final Square[][] squares = new Square[3][4];
    /**
     * When true, the next scheduleNext posts the forward run; each call flips it.
     */
    private boolean forward = true;
    /**
     * True from the moment a run is posted until a run finds the view not visible, so showing the
     * view while its loop still runs starts no second one.
     */
    private boolean looping;
    /**
     * Indexed row * 4 + column, filled by the while loops in createForwardAnimators and
     * createReverseAnimators.
     */
    private final ObjectAnimator[] forwardAnimators = new ObjectAnimator[12];
    private final ObjectAnimator[] reverseAnimators = new ObjectAnimator[12];
    private final AnimatorSet reverseSet = new AnimatorSet();
    private final AnimatorSet forwardSet = new AnimatorSet();
    private AnimatorSet firstForwardSet, secondForwardSet, thirdForwardSet, fourthForwardSet;
    private AnimatorSet firstReverseSet, secondReverseSet, thirdReverseSet, fourthReverseSet;
    private Context context;
    private int squareColor, squareSize = 30;
    private Runnable forwardRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain while the view is hidden or gone; clearing looping lets
            // setVisibility(VISIBLE) start a fresh chain.
            if (getVisibility() != VISIBLE) {
                looping = false;
                return;
            }
            forwardSet.start();
        }
    };
    private Runnable reverseRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() != VISIBLE) {
                looping = false;
                return;
            }
            reverseSet.start();
        }
    };

    public DroidSquareProgressView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public DroidSquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public DroidSquareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    /**
     * Start offset in milliseconds for column group position 1 to 4. Forward counts down from the
     * right: position 3 gives 150, 2 gives 300 and 1 gives 450, so columns start right to left.
     * Reverse counts up with a 50 ms lead: 2 gives 250, 3 gives 400 and 4 gives 550, so columns
     * start left to right.
     */
    public static long getDelay(int position, boolean forward) {
        int offset;
        if (forward) {
            offset = 0;
            position = 4 - position;
        } else {
            offset = -50;
        }
        return offset + (long) (duration * 0.3f * position);
    }

    // Alternates between the forward and the reverse animation.
    public void scheduleNext(long delay) {
        looping = true;
        Runnable runnable;
        // The flag is flipped before posting, so afterwards it names the run that follows the one
        // just posted.
        if (forward) {
            forward = false;
            runnable = forwardRunnable;
        } else {
            forward = true;
            runnable = reverseRunnable;
        }
        postDelayed(runnable, delay);
    }

    public void init(Context context, AttributeSet attrs) {
        boolean autoProgress = false;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        {
            if (context != null) {
                {
                    {
                        {
                            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ValriMex);
                            // Falls back to the theme accent color, and keeps the 30 px size, when
                            // the attribute is absent.
                            squareColor = ta.getColor(R.styleable.ValriMex_droid_color, ThemeColors.getAccentColor(getContext()));
                            squareSize = ta.getDimensionPixelSize(R.styleable.ValriMex_droid_size, squareSize);
                            ta.recycle();
                        }
                    }

                    {
                        {
                            {
                                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DroidProgressView);
                                // Defaults to true from attributes; autoProgress stays false only
                                // when context is null.
                                autoProgress = array.getBoolean(R.styleable.DroidProgressView_droid_autoProgress, true);
                                array.recycle();
                            }
                        }
                    }
                }
            }
        }
        {
            {
                {
                    {
                        createSquares();
                        setupAnimators();
                        if (autoProgress) {
                            // Set before the 150 ms delay, so a setVisibility(VISIBLE) in the
                            // meantime does not start a second chain.
                            looping = true;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleNext(0);
                                }
                            }, 150);
                        }
                    }
                }
            }
        }
    }

    private void createForwardAnimators() {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.ROTATION, 0, 90);
        int index = 0;
        int i = 0;
        int j = 0;
        // j runs from 0 to 11 with i as row and index as column, so animator j belongs to square
        // [j / 4][j % 4].
        while (j < 12) {
            {
                forwardAnimators[j] = ObjectAnimator.ofPropertyValuesHolder(squares[i][index], holder);
                // Rows 0 and 2 turn in 500 ms and row 1 in 250 ms.
                if (i == 0) {
                    forwardAnimators[j].setDuration(duration);
                } else if (i == 1) {
                    forwardAnimators[j].setDuration((int) (duration * durationRatio));
                } else if (i == 2) {
                    forwardAnimators[j].setDuration(duration);
                }
                index++;
                if (index > 3) {
                    i++;
                    index = 0;
                }
            }
            j++;
        }
        // Each set groups one column across the three rows; the rightmost column starts with no
        // delay.
        fourthForwardSet = new AnimatorSet();
        fourthForwardSet.playTogether(forwardAnimators[3], forwardAnimators[7], forwardAnimators[11]);
        thirdForwardSet = new AnimatorSet();
        thirdForwardSet.playTogether(forwardAnimators[2], forwardAnimators[6], forwardAnimators[10]);
        thirdForwardSet.setStartDelay(getDelay(3, true));
        secondForwardSet = new AnimatorSet();
        secondForwardSet.playTogether(forwardAnimators[1], forwardAnimators[5], forwardAnimators[9]);
        secondForwardSet.setStartDelay(getDelay(2, true));
        firstForwardSet = new AnimatorSet();
        firstForwardSet.playTogether(forwardAnimators[0], forwardAnimators[4], forwardAnimators[8]);
        firstForwardSet.setStartDelay(getDelay(1, true));
        // This column group starts last, at 450 ms, and its 500 ms rows end at 950 ms, after every
        // other forward animator. It then schedules the reverse run 150 ms later.
        firstForwardSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                scheduleNext(150);
            }
        });
    }

    private void createReverseAnimators() {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.ROTATION, 90, 0);
        int index = 0;
        int i = 0;
        int j = 0;
        while (j < 12) {
            {
                reverseAnimators[j] = ObjectAnimator.ofPropertyValuesHolder(squares[i][index], holder);
                // Reverse durations are 500 ms for row 0, 375 ms for row 1 and 250 ms for row 2.
                if (i == 0) {
                    reverseAnimators[j].setDuration(duration);
                } else if (i == 1) {
                    reverseAnimators[j].setDuration((int) (duration * (durationRatio + 0.25f)));
                } else if (i == 2) {
                    reverseAnimators[j].setDuration((int) (duration * (durationRatio)));
                }
                index++;
                if (index > 3) {
                    i++;
                    index = 0;
                }
            }
            j++;
        }
        fourthReverseSet = new AnimatorSet();
        fourthReverseSet.playTogether(reverseAnimators[3], reverseAnimators[7], reverseAnimators[11]);
        fourthReverseSet.setStartDelay(getDelay(4, false));
        // The rightmost column starts last in the reverse run, at 550 ms, and its row 0 ends at
        // 1050 ms, after every other reverse animator. It then schedules the forward run 75 ms
        // later.
        fourthReverseSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                scheduleNext(75);
            }
        });
        thirdReverseSet = new AnimatorSet();
        thirdReverseSet.playTogether(reverseAnimators[2], reverseAnimators[6], reverseAnimators[10]);
        thirdReverseSet.setStartDelay(getDelay(3, false));
        secondReverseSet = new AnimatorSet();
        secondReverseSet.playTogether(reverseAnimators[1], reverseAnimators[5], reverseAnimators[9]);
        secondReverseSet.setStartDelay(getDelay(2, false));
        // The leftmost column has no start delay, so the reverse run sweeps left to right.
        firstReverseSet = new AnimatorSet();
        firstReverseSet.playTogether(reverseAnimators[0], reverseAnimators[4], reverseAnimators[8]);
    }

    public void createSquares() {
        // Drops existing children so a repeat call does not stack a second grid.
        removeAllViews();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                squares[row][column] = new Square(context, row, column, squareColor, squareSize);
                addView(squares[row][column]);
            }
        }
    }

    public void setupAnimators() {
        createForwardAnimators();
        createReverseAnimators();
        // Order inside playTogether does not matter; the start delays set on each group give the
        // stagger.
        reverseSet.playTogether(firstReverseSet, secondReverseSet, thirdReverseSet, fourthReverseSet);
        forwardSet.playTogether(fourthForwardSet, secondForwardSet, thirdForwardSet, firstForwardSet);
    }

    public void show() {
        try {
            // Returns early when already visible, so setVisibility and its loop start run only on
            // an actual change.
            if (getVisibility() == VISIBLE) return;
            setVisibility(VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hide() {
        try {
            // Running animators finish. The chain stops when the next posted run sees GONE.
            setVisibility(GONE);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Size comes from squareSize. At 30 px the width is 30*5+32+60 = 242 and the height is
        // 30*3+16+60 = 166. This leaves room for the grid's one-cell inset and for the rightmost
        // column's swing to the right.
        int paddingHeight = squareSize * 2;
        int paddingWidth = squareSize * 2;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = (squareSize * 5) + 16 + 16 + paddingWidth;
        layoutParams.height = (squareSize * 3) + 8 + 8 + paddingHeight;
        this.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Starts a chain only when none is marked running; while looping is true the current chain
        // continues and no second one is posted.
        if (visibility == VISIBLE && !looping) {
            scheduleNext(0);
        }
    }

    /**
     * One grid cell: a child view that fills a square at a fixed offset in its own coordinates, so
     * rotating the view moves that square about the pivot.
     */
    public class Square extends View {
        private final int row;
        private final int column;
        private Paint paint;
        private float top;
        private float left;
        private float bottom;
        private float right;
        private int size;
        private int gap;
        private float baseY;
        private float baseX;
        private int squareColor;
        private int cellSize;

        public Square(Context context, int row, int column, int color, int size) {
            super(context);
            // The row runs from 0 to 2 and the column from 0 to 3.
            this.row = row;
            this.column = column;
            // The base offset equals the cell size, so the grid begins one cell in from the
            // top-left.
            baseY = size;
            baseX = size;
            cellSize = size;
            squareColor = color;
            computeBounds();
        }

        private void computeBounds() {
            {
                {
                    size = cellSize;
                    {
                        {
                            // Cells are spaced by size plus an 8 px gap. For size 30, row 1 column
                            // 2 gives top 68, left 106, bottom 98 and right 136.
                            gap = 8;
                            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setColor(squareColor);
                            top = baseY + (row * size) + (row * gap);
                            left = baseX + (column * size) + (column * gap);
                            bottom = top + size;
                            right = left + size;
                            updatePivot();
                        }
                    }
                }
            }
        }

        /**
         * Pivots at the square's bottom-right corner, so a 90 degree turn swings the square one
         * square-width to the right, across the gap.
         */
        private void updatePivot() {
            float pivotX = right;
            float pivotY = bottom;
            setPivotX(pivotX);
            setPivotY(pivotY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            {
                {
                    {
                        {
                            {
                                {
                                    {
                                        super.onSizeChanged(w, h, oldw, oldh);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
