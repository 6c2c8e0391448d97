/*
 * Native-graphics Robolectric checks on drawing. They cover where CircleView puts its circle in an
 * 80 by 40 view, whether a checked DroidCheckBox draws the same after a height change as one drawn
 * only at the new height, and whether a RoundRectDrawable background leaves a view opaque.
 */
package app.ui.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.valrimex.library.widgets.basic.DroidCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleViewTest {

    @Test
    public void drawsACenteredCircleTouchingTheShorterSide() {
        CircleView view = new CircleView(RuntimeEnvironment.getApplication());
        view.setColor(Color.RED);
        view.layout(0, 0, 80, 40);

        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // At 80 by 40 the circle has radius 20 around (40, 20). The point (22, 20) is 18 px from
        // the centre and inside, (15, 20) is 25 px away and outside, and the corner (2, 2) is
        // about 42 px away.
        assertEquals(Color.RED, bitmap.getPixel(40, 20));
        assertEquals(Color.RED, bitmap.getPixel(22, 20));
        assertEquals(Color.RED, bitmap.getPixel(40, 2));
        assertEquals(0, bitmap.getPixel(15, 20));
        assertEquals(0, bitmap.getPixel(2, 2));
    }

    private static Bitmap drawn(View view, int height) {
        view.layout(0, 0, 100, height);
        Bitmap bitmap = Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void checkedBoxDrawsItsTickWhereItsBoxMoves() {
        DroidCheckBox moved = new DroidCheckBox(RuntimeEnvironment.getApplication());
        DroidCheckBox fresh = new DroidCheckBox(RuntimeEnvironment.getApplication());
        for (DroidCheckBox box : new DroidCheckBox[]{moved, fresh}) {
            box.setGravity(Gravity.CENTER_VERTICAL);
            box.setCheckedSilently(true);
        }
        // The first draw at 60 px tall places the box for that height. The draw at 120 must then
        // equal a box drawn only at 120, so nothing from the first layout may remain.
        drawn(moved, 60);
        assertTrue(drawn(moved, 120).sameAs(drawn(fresh, 120)));
    }

    @Test
    public void roundRectBackgroundLeavesTheViewTranslucent() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackground(new RoundRectDrawable());
        // isOpaque is false when the background is not opaque, so whatever lies behind the view
        // still has to be drawn.
        assertFalse(view.isOpaque());
    }
}
