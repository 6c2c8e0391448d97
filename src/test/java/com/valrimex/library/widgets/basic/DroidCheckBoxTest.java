/*
 * Tests the library's basic controls as a host activity holds them. The check-box test builds
 * attributes in code for the check drawable's size and tick colour. It then checks that a tap
 * animates the change, that a silent change does not, and that enabling switches the text between
 * the theme's disabled and primary text colours. The second test covers a button, a floating
 * action button and a spinner, all made in code without attributes.
 */
package com.valrimex.library.widgets.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;

import app.R;
import app.ui.checkbox.CheckDrawable;
import app.util.DimenUtils;
import app.util.ThemeColors;

import com.valrimex.library.widgets.WidgetHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DroidCheckBoxTest {

    @Test
    public void checkBoxSizesItsCheckDrawableFromAttributesAndAnimatesOnlyRealToggles() {
        WidgetHostActivity activity = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
        // The sizes are in dp, and the assertions convert the same numbers with DimenUtils, so
        // they hold at any screen density.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.droid_width, "40dp")
                .addAttribute(R.attr.droid_height, "36dp")
                .addAttribute(R.attr.droid_tickColor, "#FF00FF00")
                .build();
        DroidCheckBox box = new DroidCheckBox(activity, attrs);
        box.setText("Remember me");
        activity.root.addView(box);
        // Runs work posted while the box is attached before the drawable is read.
        shadowOf(Looper.getMainLooper()).idle();

        CheckDrawable drawable = (CheckDrawable) box.getCheckDrawable();
        assertEquals(DimenUtils.dpToPx(40, activity.getResources()), drawable.getIntrinsicWidth());
        assertEquals(DimenUtils.dpToPx(36, activity.getResources()), drawable.getIntrinsicHeight());
        // Nothing runs before the first toggle.
        assertFalse(drawable.isRunning());

        // A tap toggles the box and starts the check animation.
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(drawable.isRunning());
        // Two seconds of looper time is enough for the check animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(drawable.isRunning());

        // A silent change draws the new state at once.
        box.setCheckedSilently(false);
        assertFalse(box.isChecked());
        assertFalse(drawable.isRunning());

        box.setEnabled(false);
        // The text colour follows the enabled state both ways.
        assertEquals(ThemeColors.getDisabledTextColor(activity), box.getCurrentTextColor());
        box.setEnabled(true);
        assertEquals(ThemeColors.getPrimaryTextColor(activity), box.getCurrentTextColor());
    }

    @Test
    public void controlsMadeInCodeShowTheirTextIconAndItem() {
        WidgetHostActivity activity = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
        // A button made in code shows its text in the theme's colour on its background.
        DroidButton button = new DroidButton(activity);
        button.setText("Save");
        button.setBackgroundColor(Color.BLUE);
        assertEquals(ThemeColors.getPrimaryTextInverseColor(activity), button.getCurrentTextColor());

        // A floating button made without an image takes one later, tinted.
        DroidActionButton actionButton = new DroidActionButton(activity);
        activity.root.addView(actionButton);
        actionButton.setImageResource(R.drawable.ic_add);
        // A colour filter on the drawable shows that an image set after construction still gets
        // tinted.
        assertNotNull(actionButton.getDrawable().getColorFilter());

        // Fewer items than the chosen position: the first item shows and is reported.
        DroidSpinner spinner = new DroidSpinner(activity);
        spinner.setItems(new String[]{"kg", "lb", "st"});
        // Position 2 is valid for three items but out of range for the two-item list set next.
        spinner.selectByPosition(2);
        spinner.setItems(new String[]{"cm", "in"});
        assertEquals("cm", spinner.getText().toString());
        // The selection resets to 0; it is not clamped to the last item, which would be 1.
        assertEquals(0, spinner.getSelectedPosition());
    }
}
