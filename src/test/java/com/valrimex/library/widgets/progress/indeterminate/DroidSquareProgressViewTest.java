/*
 * Checks DroidSquareProgressView's indeterminate animation by stepping Robolectric's main looper
 * in 25 ms steps and reading the children's rotations. The view builds 12 children and sets its
 * own layout size from droid_size. The first test expects a rotation past 45 degrees while shown
 * and a freeze after hide. The second compares the view step by step with an untouched twin to
 * show that showing it again starts no second loop.
 */
package com.valrimex.library.widgets.progress.indeterminate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.R;

import com.valrimex.library.widgets.WidgetHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DroidSquareProgressViewTest {

    /**
     * Advances the clock in 25 ms steps until millis is reached and returns the largest child
     * rotation seen after any step. For example, 1200 ms gives 48 steps. The result starts at 0,
     * so rotations that stay negative give 0.
     */
    private static float maxRotation(DroidSquareProgressView view, long millis) {
        float max = 0;
        for (long t = 0; t < millis; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            for (int i = 0; i < view.getChildCount(); i++) {
                max = Math.max(max, view.getChildAt(i).getRotation());
            }
        }
        return max;
    }

    /**
     * Takes each child's current rotation, in child order.
     */
    private static float[] rotations(DroidSquareProgressView view) {
        float[] result = new float[view.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = view.getChildAt(i).getRotation();
        }
        return result;
    }

    @Test
    public void squaresTipOverWhileShownAndStopWhenHidden() {
        WidgetHostActivity activity = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
        // A size in px keeps the expected layout numbers independent of screen density.
        DroidSquareProgressView progress = new DroidSquareProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.droid_size, "20px")
                .addAttribute(R.attr.droid_color, "#FF00AA00").build());
        // The 10x10 params given here are replaced, as the assertions below show, by the view's
        // own computed size.
        activity.root.addView(progress, new FrameLayout.LayoutParams(10, 10));
        assertEquals(12, progress.getChildCount());
        // Five squares wide plus 32 px, three high plus 16 px, and a square's padding on each side.
        assertEquals(20 * 5 + 32 + 40, progress.getLayoutParams().width);
        // The width works out to 172 px and the height to 116 px.
        assertEquals(20 * 3 + 16 + 40, progress.getLayoutParams().height);

        // Within 1.2 s at least one square tips past 45 degrees.
        assertTrue(maxRotation(progress, 1200) > 45f);

        progress.hide();
        assertEquals(View.GONE, progress.getVisibility());
        // The sweep under way ends, and no next one starts.
        maxRotation(progress, 3000);
        // After 3 s any sweep under way has ended; a second 3 s wait must change no rotation.
        float[] settled = rotations(progress);
        maxRotation(progress, 3000);
        // Exact float equality holds only if nothing moved at all.
        assertTrue(java.util.Arrays.equals(settled, rotations(progress)));
    }

    @Test
    public void showingAgainWhileTheLoopRunsStartsNoSecondLoop() {
        WidgetHostActivity activity = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
        // Both views are created and attached in the same step. The test expects them to run in
        // step, so any extra loop on shown would make its rotations differ.
        DroidSquareProgressView plain = new DroidSquareProgressView(activity);
        DroidSquareProgressView shown = new DroidSquareProgressView(activity);
        activity.root.addView(plain);
        activity.root.addView(shown);
        // Shown while visible, or hidden and shown again while its loop runs, it keeps step with the
        // one left alone.
        for (int t = 0; t < 1500; t += 25) {
            if (t == 500) {
                // Sets VISIBLE on a view that is already visible.
                shown.setVisibility(View.VISIBLE);
            } else if (t == 1000) {
                // Hides and shows again within the same step, while the loop is running.
                shown.hide();
                shown.show();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // Compared after every 25 ms step, not only at the end.
            assertTrue(java.util.Arrays.equals(rotations(plain), rotations(shown)));
        }
    }
}
