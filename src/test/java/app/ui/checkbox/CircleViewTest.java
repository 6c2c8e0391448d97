package app.ui.checkbox;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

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

        assertEquals(Color.RED, bitmap.getPixel(40, 20));
        assertEquals(Color.RED, bitmap.getPixel(22, 20));
        assertEquals(Color.RED, bitmap.getPixel(40, 2));
        assertEquals(0, bitmap.getPixel(15, 20));
        assertEquals(0, bitmap.getPixel(2, 2));
    }
}
