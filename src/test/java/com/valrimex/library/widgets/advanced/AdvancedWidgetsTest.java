/*
 * Renders and drives the library's advanced widgets inside a plain host activity, with native
 * graphics so drawn pixels can be read back. render lays a view out at an exact size and draws it
 * into a bitmap, and the tests probe chosen pixels. They check the centre and corners of a number
 * check box and of a rounded layout, and the bar of an expandable menu before and after it opens.
 * Other checks cover the menu's tap handling, its coordinator behaviour moving it clear of a
 * snackbar, and how a collapsing toolbar and a value-unit view use their typefaces and attributes.
 */
package com.valrimex.library.widgets.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.R;
import app.util.ThemeColors;

import com.google.android.material.snackbar.Snackbar;
import com.valrimex.library.misc.behavior.ActionMenuBehavior;
import com.valrimex.library.widgets.WidgetHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvancedWidgetsTest {

    /**
     * EXACTLY specs give the view precisely width by height. Laying it out at the origin places
     * those pixels in the bitmap, and ARGB_8888 keeps the alpha needed to see cut-away corners.
     */
    private static Bitmap render(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static WidgetHostActivity host() {
        return Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
    }

    @Test
    public void numberCheckBoxAndRoundLayoutDraw() {
        WidgetHostActivity activity = host();
        DroidNumberCheckBox box = new DroidNumberCheckBox(activity);
        Bitmap circle = render(box, 100, 100);
        // The centre shows the accent colour, while the point (2,2) lies outside a circle in a 100
        // px square and stays transparent.
        assertEquals(ThemeColors.getAccentColor(activity), circle.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, circle.getPixel(2, 2));
        // A number is drawn over the circle; checked without a number, the check icon is.
        box.setText("3");
        // Adding a number changes the drawing, so a pixel-for-pixel comparison with the plain
        // circle fails.
        assertFalse(render(box, 100, 100).sameAs(circle));
        box.setChecked(true);
        assertTrue(render(box, 100, 100).sameAs(circle));
        box.setText(null);
        // Checked with no number, the centre takes a different solid colour from the accent
        // circle.
        assertEquals(0xFF388E3C, render(box, 100, 100).getPixel(50, 50));

        // The 30 px radius is passed through an attribute set built in code, the way an inflated
        // layout would pass it.
        DroidRoundLayout round = new DroidRoundLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.droid_cornerRadius, "30px").build());
        round.setBackgroundColor(Color.RED);
        Bitmap rounded = render(round, 100, 100);
        assertEquals(Color.RED, rounded.getPixel(50, 50));
        // (50,1) is midway along the top edge, beyond the corner arcs, so it stays red. (1,1) and
        // (98,98) fall inside the 30 px corner cuts and are transparent.
        assertEquals(Color.RED, rounded.getPixel(50, 1));
        assertEquals(0, Color.alpha(rounded.getPixel(1, 1)));
        assertEquals(0, Color.alpha(rounded.getPixel(98, 98)));
        // Grown, its corners are cut at the new size.
        Bitmap grown = render(round, 200, 200);
        // At 200 px, (98,98) is now inside the shape, and the cut moves to the new corner around
        // (198,198).
        assertEquals(Color.RED, grown.getPixel(98, 98));
        assertEquals(0, Color.alpha(grown.getPixel(198, 198)));
    }

    @Test
    public void expandableMenuOpensAndClosesOnItsBarAndDodgesSnackbar() {
        WidgetHostActivity activity = host();
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        activity.root.addView(coordinator, new ViewGroup.LayoutParams(400, 800));
        DroidExpandableMenu menu = new DroidExpandableMenu(activity);
        TextView item = new TextView(activity);
        menu.addView(item);
        final AtomicInteger clicks = new AtomicInteger();
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.incrementAndGet();
            }
        });
        coordinator.addView(menu, new CoordinatorLayout.LayoutParams(400, 200));
        shadowOf(Looper.getMainLooper()).idle();

        // Once added to a coordinator, the menu carries ActionMenuBehavior in its layout params,
        // though the test never set one.
        assertTrue(((CoordinatorLayout.LayoutParams) menu.getLayoutParams()).getBehavior() instanceof ActionMenuBehavior);
        assertEquals(View.GONE, item.getVisibility());
        assertFalse(menu.isOpened());
        // The bar is the first menuSize pixels from the start; a tap on it opens the menu, the
        // next closes it, and a tap beside it does neither.
        int bar = menu.getMenuSize();
        // The bar centre is sampled while the menu is closed, so the icon change on opening and
        // its return on closing can be compared.
        int closedIcon = render(menu, 400, 200).getPixel(bar / 2, 100);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, so the tap is recognised on the up event alone.
        menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar / 2f, 100, 0));
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, item.getVisibility());
        assertNotEquals(closedIcon, render(menu, 400, 200).getPixel(bar / 2, 100));
        // x = bar + 10 falls just past the bar's end.
        menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar + 10, 100, 0));
        assertTrue(menu.isOpened());
        menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar / 2f, 100, 0));
        assertFalse(menu.isOpened());
        assertEquals(View.GONE, item.getVisibility());
        assertEquals(closedIcon, render(menu, 400, 200).getPixel(bar / 2, 100));
        // The click listener ran for the two bar taps and not for the tap beside the bar.
        assertEquals(2, clicks.get());
        // A down on the bar is taken by the menu itself; a down beside it is left for the
        // children.
        assertTrue(menu.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar / 2f, 100, 0)));
        assertTrue(!menu.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar + 10, 100, 0)));

        // A separate behavior instance is called directly, so the snackbar's position can be set
        // by hand.
        ActionMenuBehavior behavior = new ActionMenuBehavior();
        View snackbarView = Snackbar.make(coordinator, "Saved", Snackbar.LENGTH_LONG).getView();
        assertTrue(behavior.layoutDependsOn(coordinator, menu, snackbarView));
        assertTrue(!behavior.layoutDependsOn(coordinator, menu, item));
        snackbarView.layout(0, 0, 400, 48);
        behavior.onDependentViewChanged(coordinator, menu, snackbarView);
        // The menu moves up by the snackbar's 48 px height and returns to 0 when the snackbar is
        // removed.
        assertEquals(-48f, menu.getTranslationY(), 0f);
        behavior.onDependentViewRemoved(coordinator, menu, snackbarView);
        assertEquals(0f, menu.getTranslationY(), 0f);
        // Taking it off the screen releases what it holds.
        coordinator.removeView(menu);
    }

    @Test
    public void collapsingToolbarTitleUsesBoldFaceAndValueUnitViewReadsItsAttributes() {
        WidgetHostActivity activity = host();
        DroidCollapsingToolbarLayout toolbarLayout = new DroidCollapsingToolbarLayout(activity);
        Typeface collapsed = toolbarLayout.getCollapsedTitleTypeface();
        assertNotNull(collapsed);
        assertNotEquals(Typeface.DEFAULT, collapsed);
        // Bold is accepted as either the bold flag or a weight of 700 or more.
        assertTrue(collapsed.isBold() || collapsed.getWeight() >= 700);
        assertTrue(toolbarLayout.getExpandedTitleTypeface().isBold() || toolbarLayout.getExpandedTitleTypeface().getWeight() >= 700);

        DroidValueUnitView plain = new DroidValueUnitView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "72.5")
                .addAttribute(R.attr.droid_unitText, "kg").build());
        // text fills the value and droid_unitText fills the unit. With no hint or icon given, the
        // label and icon stay gone.
        assertEquals("72.5", ((TextView) plain.findViewById(R.id.value)).getText().toString());
        assertEquals("kg", ((TextView) plain.findViewById(R.id.unit)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.label).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.icon_view).getVisibility());

        // The hint becomes a visible label and the icon shows. Inverse mode colours the value with
        // the theme's inverse primary text colour.
        DroidValueUnitView inverse = new DroidValueUnitView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "Weight")
                .addAttribute(R.attr.droid_icon, "@drawable/ic_done")
                .addAttribute(R.attr.droid_themeMode, "inverse").build());
        TextView label = inverse.findViewById(R.id.label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Weight", label.getText().toString());
        assertEquals(View.VISIBLE, inverse.findViewById(R.id.icon_view).getVisibility());
        assertEquals(ThemeColors.getPrimaryTextInverseColor(activity),
                ((TextView) inverse.findViewById(R.id.value)).getCurrentTextColor());
    }
}
