/*
 * Base activity for the app's screens, giving subclasses toolbar, message, navigation and
 * analytics helpers. The constructor applies the saved locale as an override configuration. setup
 * stores the parent activity and applies the saved theme. onPostCreate runs bindViews,
 * setListeners and restoreSettings. onStart shows or hides a banner ad in R.id.banner_ads
 * depending on the application's banner flag. onDestroy tears down the banner and the releasable.
 */
package droid.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import app.util.MetaDataReader;
import app.util.TextViewUtils;
import app.util.ThemeColors;

import app.R;
import droid.core.cleanup.ActivityCleaner;
import droid.core.logging.EventLogger;
import droid.prefs.PreferenceStore;

import com.valrimex.library.widgets.basic.DroidTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import droid.ads.interstitial.InterstitialManager;
import droid.ads.interstitial.callback.Releasable;
import droid.base.helper.ActivityHelper;
import droid.base.view.BaseView;

import java.util.Locale;

/**
 * Subclasses call setup from onCreate instead of super.onCreate, because setup sets the theme and
 * calls super.onCreate itself.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Dismissed by onPause whenever it is showing.
     */
    public Snackbar snackBar;
    public Toolbar toolbar;
    public AdView adView;
    /**
     * When false, onBackPressed ignores the press. The default toolbar listener also goes through
     * parentActivity.onBackPressed, so the same flag applies there when the parent is this
     * activity.
     */
    public boolean backPressEnabled = true;
    /**
     * Dismissed by onPause whenever it is showing.
     */
    public Dialog dialog = null;
    /**
     * Set by setup. openActivity, openActivityForResult and trackScreen use it as their context,
     * so they need setup to have run.
     */
    BaseActivity parentActivity;
    ActivityHelper helper;
    /**
     * Taken from InterstitialManager in setup, then released and cleared in onDestroy so release
     * runs at most once per activity.
     */
    private Releasable releasable;

    /**
     * The locale is applied here because applyOverrideConfiguration only works before the
     * activity's resources are first used.
     */
    public BaseActivity() {
        applyLocale();
        helper = new ActivityHelper(this);
    }

    public Toolbar setupToolbar(int toolbarId, int titleRes, boolean enableBack) {
        return setupToolbar(toolbarId, titleRes, enableBack, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // parentActivity is set by setup, so setup must run before this listener fires.
                parentActivity.onBackPressed();
            }
        });
    }

    /**
     * Back navigation is wired only when enableBack is true and an action bar exists after
     * setSupportActionBar; otherwise the toolbar is returned with just its title set.
     */
    public Toolbar setupToolbar(int toolbarId, int titleRes, boolean enableBack, View.OnClickListener onClickListener) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        // Clears the activity's own title; the visible text comes from the R.id.toolbar_title view
        // that setToolbarTitleResource fills.
        setTitle("");
        setToolbarTitleResource(titleRes);

        if (enableBack) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                try {
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other uses of the same resource. If loading or tinting throws, the untinted
                    // resource is used instead.
                    Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_indicator, getTheme());
                    upArrow.mutate().setColorFilter(ThemeColors.getIconInverseColor(this), PorterDuff.Mode.SRC_IN);
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);
                } catch (Exception e) {
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_indicator);
                    e.printStackTrace();
                }
                toolbar.setNavigationOnClickListener(onClickListener);
            }
        }
        return toolbar;
    }

    protected void setup(Bundle savedInstanceState, BaseActivity context) {
        setup(savedInstanceState, context, true);
    }

    /**
     * setTheme and loadThemeColors both run before super.onCreate, so the chosen theme is in
     * effect before the activity is created. Without a saved selected_theme, the default theme
     * style is used.
     */
    protected void setup(Bundle savedInstanceState, BaseActivity context, boolean isThemeEnabled) {
        this.parentActivity = context;
        if (isThemeEnabled)
            setTheme(PreferenceStore.getInt("selected_theme", R.style.ValriMexTheme));
        releasable = InterstitialManager.getReleasable();
        ThemeColors.loadThemeColors(this);
        super.onCreate(savedInstanceState);
    }

    public final void showMessage(View view, String message) {
        helper.showMessage(view, message);
    }

    public final void showMessage(View view, String message, int duration) {
        helper.showMessage(view, message, duration);
    }

    public final void openActivity(Class<?> activityClass) {
        // The Intent is built on parentActivity, not on this, so setup must have run.
        startActivity(new Intent(getParentActivity(), activityClass));
    }

    public final void openActivityForResult(Class<?> activityClass, int code) {
        startActivityForResult(new Intent(getParentActivity(), activityClass), code);
    }

    public void logException(Exception e) {
        BaseApplication.logException(e);
    }

    public void setToolbarTitle(String title) {
        // Does nothing until setupToolbar or setToolbar assigns toolbar. The toolbar must contain
        // a view with R.id.toolbar_title.
        if (toolbar == null)
            return;
        DroidTextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
    }

    public final void showSnackbar(String message, String btnTxt, View.OnClickListener btnListener) {
        helper.showMessage(getRootContainer(), message, btnTxt, btnListener);
    }

    public void logEvent(String name, String category, String value) {
        BaseApplication.logEvent(name, category, value);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }

    public final void showMessage(String message) {
        helper.showMessage(getRootContainer(), message);
    }

    public void trackScreen(String screenName) {
        // Blank names are ignored. Any other name is stored in BaseApplication.currentScreen and
        // sent to both EventLogger and Firebase Analytics.
        if (TextViewUtils.isBlank(screenName))
            return;
        BaseApplication.currentScreen = screenName;
        EventLogger.setScreen(screenName);
        FirebaseAnalytics.getInstance(getParentActivity()).setCurrentScreen(getParentActivity(), screenName, null);
    }

    public void setToolbarTitleResource(int titleResource) {
        // Any negative id, such as -1, means no title, and the current title is left unchanged.
        if (titleResource > -1)
            setToolbarTitle(getString(titleResource));
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The banner's listener is cleared before the banner is destroyed, and the field is nulled
        // so a later onStart would build a fresh AdView.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        if (releasable != null) {
            releasable.release();
            releasable = null;
        }
        ActivityCleaner.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (snackBar != null && snackBar.isShown())
            snackBar.dismiss();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate and any state restore, so the content view set in the
        // subclass's onCreate exists when bindViews looks up views.
        super.onPostCreate(savedInstanceState);
        bindViews();
        setListeners();
        restoreSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Keeps the soft keyboard hidden on each start; a failure is only printed and does not
            // stop the banner handling below.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LinearLayout bannerAdContainer = findViewById(R.id.banner_ads);
            // Layouts without R.id.banner_ads skip banner handling.
            if (bannerAdContainer == null)
                return;
            BaseApplication application = BaseApplication.getInstance();
            if (application.isBannerEnabled()) {
                bannerAdContainer.setVisibility(View.VISIBLE);
                // The AdView is built once per activity instance and kept across stop and start;
                // later onStart calls only send a new load request.
                if (adView == null) {
                    // Built on the application context instead of the activity.
                    adView = new AdView(BaseApplication.getInstance());
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Taller screens get the fixed banner size. Example: 1920 by 1080 gives 1.78,
                    // which is under 1.83, so SMART_BANNER is used; 2160 by 1080 gives 2.0, so
                    // BANNER is used.
                    if ((float) metrics.heightPixels / metrics.widthPixels < 1.83) {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }
                    adView.setAdUnitId(MetaDataReader.getMetaData("com.valrimex.library.BANNER_AD_UNIT_ID"));
                    adView.setAdListener(new AdListener() {
                    });
                    // Clears the container first so the new AdView is its only child.
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(adView);
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                if (application.getTestDeviceId() != null)
                    builder.addTestDevice(application.getTestDeviceId());
                AdRequest request = builder.build();
                adView.loadAd(request);
            } else {
                // With banners disabled, the container is hidden and takes no layout space.
                bannerAdContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getRootContainer() {
        return findViewById(R.id.droid_root_container);
    }

    public final BaseActivity getParentActivity() {
        return this.parentActivity;
    }

    /**
     * Sets both the JVM default locale and the configuration's locale and layout direction, so
     * right-to-left languages also mirror the layout. setLocale is used from API 24 on, and the
     * locale field below that. Any exception leaves the activity on its normal configuration.
     */
    protected void applyLocale() {
        try {
            Locale locale = BaseApplication.getLocale();
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            configuration.setLayoutDirection(locale);
            applyOverrideConfiguration(configuration);
        } catch (Exception e) {
            // ignore
        }
    }

    static {
        // Runs once when the class loads, enabling AppCompat's support for vector drawables
        // referenced from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
