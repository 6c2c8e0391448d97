package droid.base.view;

/**
 * The three setup steps every screen gives, run in this order once its views exist: look up the
 * views, attach the listeners, then fill in the data.
 */
public interface BaseView {
    void bindViews();

    void setListeners();

    void restoreSettings();
}
