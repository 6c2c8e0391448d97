/*
 * Tests composite widgets in a host activity with native graphics. The search test adds, by hand,
 * child views with the ids the search layout looks up, and calls onFinishInflate so the layout
 * binds them. Its listeners log to events, so the order of callbacks through expand, search and
 * collapse can be checked. The chip test deletes the first of two tags and checks that the
 * listener, the chip list and the child views agree. The last test covers an empty-state layout's
 * attributes, the lines a notepad draws, and a nested scroll layout's range.
 */
package com.valrimex.library.widgets.complex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.R;

import com.valrimex.library.widgets.WidgetHostActivity;
import com.valrimex.library.widgets.basic.DroidEditText;
import com.valrimex.library.widgets.basic.DroidTextView;

import droid.framework.core.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplexWidgetsTest {

    private static WidgetHostActivity host() {
        return Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
    }

    /**
     * The id is set before the view is added, so the parent can find it. The view comes back as
     * its own type, so callers keep its concrete class.
     */
    private static <T extends View> T child(ViewGroup parent, T view, int id) {
        view.setId(id);
        parent.addView(view);
        return view;
    }

    /**
     * One second of looper time lets expand and collapse animations and posted work finish.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void searchLayoutExpandsSearchesAndCollapses() {
        WidgetHostActivity activity = host();
        // The children a layout using the search bar gives it.
        DroidSearchLayout search = new DroidSearchLayout(activity, null);
        FrameLayout collapsed = child(search, new FrameLayout(activity), R.id.search_box_collapsed);
        child(collapsed, new View(activity), R.id.search);
        child(collapsed, new View(activity), R.id.search_box);
        child(collapsed, new DroidTextView(activity), R.id.search_hint_collapsed);
        final List<String> events = new ArrayList<>();
        child(collapsed, new View(activity), R.id.action_voice);
        FrameLayout expanded = child(search, new FrameLayout(activity), R.id.search_expanded_root);
        expanded.setVisibility(View.GONE);
        DroidEditText editText = child(expanded, new DroidEditText(activity), R.id.search_edit_text);
        View back = child(expanded, new View(activity), R.id.action_back);
        View searchButton = child(expanded, new View(activity), R.id.action_search);
        searchButton.setVisibility(View.GONE);
        // Called by hand because the children were added in code; it comes after every child and
        // id is in place.
        search.onFinishInflate();
        search.setSearchListener(new DroidSearchLayout.SearchListener() {
            @Override
            public void onSearch(String query) {
                events.add("search " + query);
            }

            @Override
            public void onVoiceClick() {
                events.add("voice");
            }
        });
        search.setExpansionListener(new DroidSearchLayout.ExpansionListener() {
            @Override
            public void onExpansionStart(boolean expanding) {
            }

            @Override
            public void onExpansionEnd(boolean expanding) {
                events.add(expanding ? "expanded" : "collapsed");
            }
        });
        // The fixed 150 px height lets the test see the layout grow to MATCH_PARENT when expanded
        // and shrink back on collapse.
        activity.root.addView(search, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 150));
        settle();

        // The voice tap is handled while still collapsed, which is why "voice" is the first event.
        collapsed.findViewById(R.id.action_voice).performClick();
        // A tap on the collapsed bar starts expanding; the "expanded" event arrives only after
        // settle.
        collapsed.performClick();
        settle();
        assertTrue(search.isExpanded());
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.GONE, collapsed.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, search.getLayoutParams().height);
        assertTrue(editText.hasFocus());

        // An empty query sends nothing; typed text brings the search button and is sent by it
        // and by the keyboard's search key.
        searchButton.performClick();
        editText.setText("apples");
        settle();
        assertEquals(View.VISIBLE, searchButton.getVisibility());
        // The button and the keyboard action each send the same query, giving two "search apples"
        // entries.
        searchButton.performClick();
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Back is taken by the expanded search.
        assertTrue(search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        back.performClick();
        settle();
        assertFalse(search.isExpanded());
        // Collapsing empties the field, and the search button hides again because no text is left.
        assertEquals("", editText.getText().toString());
        assertEquals(View.VISIBLE, collapsed.getVisibility());
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(View.GONE, searchButton.getVisibility());
        assertEquals(150, search.getLayoutParams().height);
        assertEquals("[voice, expanded, search apples, search apples, collapsed]", events.toString());
    }

    @Test
    public void chipDeleteIconRemovesTheChipAndTellsTheListener() {
        WidgetHostActivity activity = host();
        DroidChipLayout chips = new DroidChipLayout(activity, null);
        Tag food = new Tag(-2, "ic_food", "After food", 0);
        Tag stress = new Tag(-7, "ic_stress", "Stress", 0);
        chips.addChip(food);
        chips.addChip(stress);
        final List<String> deleted = new ArrayList<>();
        chips.setDeleteListener(new DroidChipLayout.OnChipDeleteListener() {
            @Override
            public void onChipDelete(Tag chip, int index) {
                deleted.add(chip.getName() + " " + index);
            }
        });
        activity.root.addView(chips);
        settle();

        // Each chip view holds its own delete icon; this taps the icon of the first chip.
        chips.getChildAt(0).findViewById(R.id.delete_icon).performClick();
        // The listener gets the removed tag and its former index, 0.
        assertEquals("[After food 0]", deleted.toString());
        assertEquals(1, chips.getChips().size());
        // The chip list and the child views both drop to one.
        assertEquals(1, chips.getChildCount());
        assertEquals("Stress", ((TextView) chips.getChildAt(0).findViewById(R.id.chip_text)).getText().toString());
    }

    @Test
    public void emptyStateNotepadAndNestedScrollDoWhatTheirAttributesAndContentSay() {
        WidgetHostActivity activity = host();
        DroidEmptyStateLayout empty = new DroidEmptyStateLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "No photos yet")
                .addAttribute(R.attr.droid_showButton, "true")
                .addAttribute(R.attr.droid_buttonText, "Add photo").build());
        // Hidden until show() is called, even though text and a button were supplied.
        assertEquals(View.GONE, empty.getVisibility());
        empty.show();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No photos yet", ((TextView) empty.findViewById(R.id.empty_state_text)).getText().toString());
        TextView button = empty.findViewById(R.id.empty_state_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Add photo", button.getText().toString());
        // droid_buttonText alone does not show the button without droid_showButton.
        DroidEmptyStateLayout noButton = new DroidEmptyStateLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.droid_buttonText, "Hidden").build());
        assertEquals(View.GONE, noButton.findViewById(R.id.empty_state_button).getVisibility());

        // The notepad rules a line under every line of text, also below the last one.
        DroidNotepadView notepad = new DroidNotepadView(activity, null);
        // With no background, any pixel not on a ruled line stays fully transparent.
        notepad.setBackground(null);
        notepad.setText("Milk");
        notepad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        notepad.layout(0, 0, 300, 400);
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        notepad.draw(new Canvas(page));
        int fifthBaseline = notepad.getLineBounds(0, null) + 4 * notepad.getLineHeight();
        assertTrue(Color.alpha(page.getPixel(150, fifthBaseline)) > 0);
        // Half a line above that baseline nothing is drawn, so the ink is the rule and not a
        // filled area.
        assertEquals(0, Color.alpha(page.getPixel(150, fifthBaseline - notepad.getLineHeight() / 2)));

        DroidNestedScrollLayout scroll = new DroidNestedScrollLayout(activity);
        View content = new View(activity);
        // 1000 px of content in a 300 px view gives a maximum scroll of 1000 - 300 = 700, so
        // scrollTo(0, 5000) stops at 700.
        content.setMinimumHeight(1000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 300);
        scroll.scrollTo(0, 5000);
        assertEquals(700, scroll.getScrollY());
    }
}
