/*
 * Turns a search box into a full search panel and back. expand() and collapse() run several
 * animations together on the shared static animationDuration: toolbar slide and shrink, a
 * background transition, padding between 8dp and 0, and a crossfade between the collapsed box and
 * the expanded root, while a registered fragment is placed in or reattached to the panel. Child
 * views are looked up and wired in onFinishInflate, so the inflated layout must contain every
 * referenced id. Text edits, editor actions, button clicks and the Back key are routed to the
 * SearchListener, SearchTextWatcher and ExpansionListener that callers set.
 */
package com.valrimex.library.widgets.complex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.R;

import app.util.ThemeColors;

import com.valrimex.library.widgets.basic.DroidEditText;
import com.valrimex.library.widgets.basic.DroidTextView;

public class DroidSearchLayout extends FrameLayout {

    private Drawable startDrawable;
    private Drawable endDrawable;
    /**
     * Cross-fades between the two colour layers; expand() runs it forward and collapse() reverses
     * it over animationDuration.
     */
    private TransitionDrawable transition;

    private ViewGroup collapsedBox;
    private ViewGroup expandedRoot;
    private DroidEditText searchEditText;

    private SearchListener searchListener;
    private SearchTextWatcher textWatcher;

    private Fragment fragment;
    private FragmentManager fragmentManager;

    /**
     * toolbarHeight is captured when expanding and reused on collapse to restore the toolbar; it
     * stays 0 until the first expand.
     */
    private Toolbar toolbar; private int toolbarHeight = 0;

    /**
     * Measured at the start of expand() and reapplied when a collapse begins, so collapse() relies
     * on an earlier expand() for a non-zero value.
     */
    private int collapsedHeight;
    /**
     * Height given to this layout once the expand animation ends.
     */
    private int expandedHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private View searchBox;
    private View backButton;
    private View searchButton;

    /**
     * True from the start of expand() until collapse(), not only after the animations finish; it
     * guards the tap listener and the Back handling.
     */
    private boolean expanded;

    /**
     * Static, so shared by every instance; each constructor resets it to 250 ms, overriding the
     * initializer.
     */
    public static int animationDuration = 1000;

    private ExpansionListener expansionListener;

    public DroidSearchLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        expanded = false;

        animationDuration = 250;
    }

    public interface SearchListener {
        void onSearch(String query);
        void onVoiceClick();
    }

    public interface SearchTextWatcher {
        void onTextChanged(CharSequence s, int start, int before, int count);
        void beforeTextChanged(CharSequence s, int start, int count, int after);
        void afterTextChanged(Editable s);
    }

    /***
     * Notified when the expand or collapse animation starts and ends
     */
    public interface ExpansionListener {
        void onExpansionStart(boolean expanding);
        void onExpansionEnd(boolean expanding);
    }

    public interface FadeCallback {
        void onEnd();
        void onCancel();
    }

    /**
     * Scales by display density and rounds, e.g. 8dp at density 2.75 gives 22px.
     */
    public static int dpToPx(final Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setPaddingDp(View target, int paddingDp) {
        int px = dpToPx(target.getContext(), paddingDp);
        target.setPadding(px, px, px, px);
    }

    /**
     * Animates the layout height frame by frame while fading alpha in half the time: toward 1 when
     * growing, toward 0 when shrinking, so a 56 to 0 run ends transparent.
     */
    public static void animateHeight(final View target, int startHeight, int endHeight, int duration) {

        boolean expanding = endHeight > startHeight;

        ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int computedHeight = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = computedHeight;
                target.setLayoutParams(lp);
            }
        });
        heightAnimator.setDuration(duration);
        heightAnimator.start();

        ViewPropertyAnimator animator = target.animate();
        float endAlpha = expanding ? 1F : 0F;
        animator.alpha(endAlpha);
        animator.setDuration(duration/2);
        animator.start();
    }

    // a duration of -1 keeps the animator's default duration
    public static void fadeIn(final View target, int duration, int startDelay, final FadeCallback callback) {
        target.setAlpha(0);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(target);
        animator.cancel();
        animator.setStartDelay(startDelay);
        animator.alpha(1.0F);
        animator.withLayer();
        animator.setListener(new ViewPropertyAnimatorListener() {
            public void onAnimationStart(View view) {
                target.setVisibility(VISIBLE);
            }

            public void onAnimationEnd(View view) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            public void onAnimationCancel(View view) {
                target.setAlpha(1F);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        if (duration != -1) {
            animator.setDuration(duration);
        }
        animator.start();
    }

    public static void fadeIn(final View target, int duration) {
        fadeIn(target, duration, 0, null);
    }

    /**
     * Mirrors fadeIn: forces alpha 1, then leaves the view GONE and transparent whether the fade
     * ends or is cancelled, so its layout space is released either way.
     */
    public static void fadeOut(final View target, int duration, final FadeCallback callback) {
        target.setAlpha(1F);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(target);
        animator.cancel();
        animator.alpha(0.0F);
        animator.withLayer();
        animator.setListener(new ViewPropertyAnimatorListener() {
            public void onAnimationStart(View view) {
            }

            public void onAnimationEnd(View view) {
                target.setVisibility(GONE);
                if (callback != null) {
                    callback.onEnd();
                }
            }

            public void onAnimationCancel(View view) {
                target.setVisibility(GONE);
                target.setAlpha(0F);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        if (duration != -1) {
            animator.setDuration(duration);
        }
        animator.start();
    }

    public static void fadeOut(final View target, int duration) {
        fadeOut(target, duration, null);
    }

    /**
     * Both fades run at once with the same duration; in ends visible and out ends GONE.
     */
    public static void crossfade(final View in, final View out, int duration) {
        fadeIn(in, duration);
        fadeOut(out, duration);
    }

    /**
     * Drives padding between 8dp and 0 and applies the end-state layout; the padding is computed
     * from the animated fraction, which runs 0 to 1 in both directions, so startRatio and endRatio
     * do not change it.
     */
    private void animateExpansion(final boolean expanding, float startRatio, float endRatio) {

        ValueAnimator paddingAnimator = ValueAnimator.ofFloat(startRatio, endRatio);

        paddingAnimator.cancel();
        paddingAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once expanded, the fragment is swapped in and the height switches to
                // expandedHeight only after the padding has reached 0.
                if (expanding) {
                    DroidSearchLayout.setPaddingDp(DroidSearchLayout.this, 0);

                    replaceExpandedContent();
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = expandedHeight;
                    setLayoutParams(lp);
                } else {
                    DroidSearchLayout.setPaddingDp(DroidSearchLayout.this, 8);

                }

                if (expansionListener != null) {
                    expansionListener.onExpansionEnd(expanding);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Collapsing restores the measured collapsed height at the start, so the padding
                // grows back inside the final size.
                if (!expanding) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = collapsedHeight;
                    setLayoutParams(lp);
                }

                if (expansionListener != null) {
                    expansionListener.onExpansionStart(expanding);
                }
            }
        });
        paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Truncation gives whole-dp steps: at fraction 0.3, (int) 2.4 is 2, so an
                // expansion sets 8 - 2 = 6dp and a collapse sets 2dp.
                int paddingDp = (int) (animation.getAnimatedFraction() * 8.0F);
                if (expanding) {
                    paddingDp = 8 - paddingDp;
                }
                DroidSearchLayout.setPaddingDp(DroidSearchLayout.this, paddingDp);
            }
        });
        paddingAnimator.setDuration(animationDuration);
        paddingAnimator.start();
    }

    /**
     * Slides the toolbar up out of view when expanding and back down when collapsing,
     * animating its height at the same time.
     *
     * @param expanding
     */
    private void animateToolbar(boolean expanding) {
        if (toolbar == null) {
            return;
        }

        toolbar.clearAnimation();

        // Height is read only when expanding, while the toolbar is still full size; collapsing
        // reuses that value because the toolbar's height is 0 by then.
        if (expanding) {
            toolbarHeight = toolbar.getHeight();
        }

        // For a 56px toolbar, expanding moves y to -56 and shrinks height from 56 to 0; collapsing
        // moves y back to 0 and grows from 0 to 56, which animateHeight also fades in.
        int endY = expanding ? -1 * toolbarHeight : 0;
        int startHeight = expanding ? toolbarHeight : 0;
        int endHeight = !expanding ? toolbarHeight : 0;

        toolbar.animate().y(endY).setDuration(animationDuration).start();

        animateHeight(toolbar, startHeight, endHeight, animationDuration);
    }

    /**
     * Reports the query only when the text is non-empty and a listener is set; the text is left in
     * place.
     */
    private void submitSearch() {
        final Editable searchText = searchEditText.getText();
        if (searchText != null && searchText.length() > 0 && searchListener != null) {
            searchListener.onSearch(searchText.toString());
        }
    }

    /**
     * Reattaches the registered fragment on collapse; does nothing until setFragment supplies a
     * FragmentManager.
     */
    private void attachFragment() {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.attach(fragment);
            transaction.commit();
        }
    }

    private void applyBackground() {
        setBackground(transition);
    }

    /**
     * Places the fragment into search_expanded_content with fade animations; called when the
     * expand animation ends.
     */
    private void replaceExpandedContent() {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in_anim_set, R.anim.fade_out_anim_set);
            transaction.replace(R.id.search_expanded_content, fragment);
            transaction.commit();
        }
    }

    /**
     * Clearing the text fires onTextChanged with empty text, which fades the search button out;
     * expanded turns false before the animations, so a tap during them can expand again.
     */
    public void collapse() {
        animateToolbar(false);

        if (transition != null) {
            transition.reverseTransition(animationDuration);
        }
        searchEditText.setText(null);
        expanded = false;

        animateExpansion(false, 0, 1);

        crossfade(collapsedBox, expandedRoot, animationDuration);

        attachFragment();
    }

    public void expand(boolean shouldFocus) {
        // measure height here for collapsed state
        collapsedHeight = getHeight();

        animateToolbar(true);

        if (transition != null) {
            transition.startTransition(animationDuration);
        }
        // Runs the same animations as collapse() in the opposite direction; the flag is set at
        // once, so taps during the animation do not expand again.
        expanded = true;

        animateExpansion(true, 1, 0);

        crossfade(expandedRoot, collapsedBox, animationDuration);

        if (shouldFocus) {
            // Making the root unfocusable keeps focus on the edit text, whose focus listener then
            // shows the keyboard.
            expandedRoot.setFocusable(false);

            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);

            searchEditText.requestFocus();

        } else {
            // unset focusable so that the search layout can focus
            // itself and hide the keyboard
            searchEditText.setFocusable(false);

            expandedRoot.setFocusable(true);
            expandedRoot.requestFocus();

            // Focusability is restored after the root has taken focus, so later taps can still
            // focus the field.
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSearchTextWatcher(SearchTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    /**
     * The toolbar slides away while the search is expanded.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * The fragment goes into search_expanded_content once expanded, and is attached again on
     * collapse.
     */
    public void setFragment(FragmentManager fragmentManager, Fragment fragment) {
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    /**
     * Pre-IME dispatch lets Back be handled before the soft keyboard consumes it; keys the
     * listener does not handle go on to the normal path.
     */
    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        if (keyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }

    /**
     * Taps on the collapsed box, search icon or search box expand with focus, and are ignored
     * while already expanded.
     */
    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!expanded) {
                expand(true);
            }
        }
    };

    private final OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On Back press-down while expanded, a press that closes a shown keyboard
            // (hideSoftInputFromWindow returns true) only does that, and a press with no keyboard
            // to hide collapses; both are consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isExpanded()) {
                    if (!hideKeyboard(v)) {
                        collapse();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Returns false when no input method service is available, otherwise the result of the hide
     * request.
     */
    public static boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.showSoftInput(view, 0);
    }

    @Override
    protected void onFinishInflate() {

        // Every child is looked up by id here; the edit text and back button are searched only
        // inside the expanded root.
        final View searchIcon = findViewById(R.id.search);
        final View micIcon = findViewById(R.id.action_voice);

        collapsedBox = findViewById(R.id.search_box_collapsed);
        searchBox = findViewById(R.id.search_box);
        DroidTextView searchHint = findViewById(R.id.search_hint_collapsed);
        expandedRoot = findViewById(R.id.search_expanded_root);
        searchEditText = expandedRoot.findViewById(R.id.search_edit_text);
        backButton = expandedRoot.findViewById(R.id.action_back);
        searchButton = findViewById(R.id.action_search);

        // A long press on the box first performs its click, which expands, then forwards a long
        // click to the edit text; returning false leaves the long press unconsumed.
        searchBox.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchBox.performClick();
                searchEditText.performLongClick();
                return false;
            }

        });
        collapsedBox.setOnClickListener(clickListener);
        searchIcon.setOnClickListener(clickListener);
        searchBox.setOnClickListener(clickListener);

        // The keyboard follows focus: gaining focus shows it and losing focus hides it, which the
        // non-focusing branch of expand() relies on.
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    showKeyboard(view);
                } else {
                    hideKeyboard(view);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (DroidSearchLayout.this.textWatcher != null) {
                    DroidSearchLayout.this.textWatcher.afterTextChanged(s);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (DroidSearchLayout.this.textWatcher != null) {
                    DroidSearchLayout.this.textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the first character gives length 1, count 1, before 0, so 1 - 1 + 0 = 0
                // and the button fades in; the second gives 2 - 1 + 0 = 1 and, with the button
                // already visible, no fade starts.
                if (DroidSearchLayout.this.searchEditText.getText().length() > 0) {
                    // Fades in only when not already visible, or when the text was empty before and
                    // the button may still be fading out, so each keystroke does not restart the
                    // fade from alpha 0.
                    if (DroidSearchLayout.this.searchButton.getVisibility() != VISIBLE || s.length() - count + before == 0) {
                        DroidSearchLayout.fadeIn(DroidSearchLayout.this.searchButton, animationDuration);
                    }
                } else {
                    // Any change that leaves the field empty, including setText(null) in
                    // collapse(), fades the button out.
                    DroidSearchLayout.fadeOut(DroidSearchLayout.this.searchButton, animationDuration);
                }
                if (DroidSearchLayout.this.textWatcher != null) {
                    DroidSearchLayout.this.textWatcher.onTextChanged(s, start, before, count);
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
                hideKeyboard(v);
            }
        });

        micIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onVoiceClick();
                }
            }
        });

        // The background is this TransitionDrawable so expand() and collapse() can animate it; the
        // initial 8dp padding matches the collapsed state that animateExpansion returns to.
        startDrawable = new ColorDrawable(ThemeColors.getPrimaryColor(getContext()));
        endDrawable = new ColorDrawable(ThemeColors.getPrimaryColor(getContext()));
        transition = new TransitionDrawable(new Drawable[]{
                startDrawable, endDrawable
        });
        transition.setCrossFadeEnabled(true);
        applyBackground();

        setPaddingDp(this, 8);

        super.onFinishInflate();
    }

}
