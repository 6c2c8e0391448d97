/*
 * Abstract application that holds process-wide state: the singleton instance, a Firebase Analytics
 * handle, a chosen locale with the date formats built from it, and values read from remote config.
 * onCreate sets these up in a fixed order: the instance and analytics, then preferences and a
 * crash handler, interstitial setup, locale, formats, a remote-config fetch and an overscroll
 * tint. Subclasses decide whether banner and interstitial ads are enabled. They also receive
 * onConfigReady once fetched config values are activated.
 */
package droid.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;

import app.util.TextViewUtils;
import app.util.ThemeColors;

import droid.core.error.CrashHandler;
import droid.prefs.PreferenceStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import droid.ads.interstitial.InterstitialManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseApplication extends Application {
    /**
     * Read from remote config twice: cached values at fetch start, then activated values after a
     * successful fetch.
     */
    public static int appVersion;
    public static int sessionCounter;
    public static long adIntervalTime;
    public static boolean is24HourFormat;
    /**
     * Written by BaseActivity.trackScreen.
     */
    public static String currentScreen;
    /**
     * Hold the name and category of the most recent logEvent call, set even when sending fails.
     */
    public static String eventName;
    public static String eventCategory;

    /**
     * Built lazily by updateLocale; getLocale and initFormats create it on first use.
     */
    private static Locale locale;
    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static BaseApplication instance;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateTimeFormat;
    private static FirebaseAnalytics analytics;

    public static void logException(Exception exception) {
        exception.printStackTrace();
        Crashlytics.logException(exception);
    }

    /**
     * Any exception is swallowed, including one from analytics still being null before onCreate,
     * so event logging never interrupts the caller.
     */
    public static void logEvent(String eventName, String eventCategory, String value) {
        try {
            BaseApplication.eventName = eventName;
            BaseApplication.eventCategory = eventCategory;
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventCategory);
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
            analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            //ignore
        }
    }

    private void fetchRemoteConfig() {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Cached values are read at once, so appVersion and adIntervalTime are set before the
            // fetch finishes.
            appVersion = (int) remoteConfig.getLong("app_version");
            adIntervalTime = remoteConfig.getLong("ad_interval_time");

            // The value is in seconds: 30 * 60 = 1800, so a fetch within half an hour of the last
            // one can be answered from cache.
            int cacheExpiration = 30 * 60;
            remoteConfig
                    .fetch(cacheExpiration)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Values are re-read and onConfigReady is called only after
                                // activation completes. A failed fetch keeps the cached values and
                                // never reaches onConfigReady.
                                remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(Task<Boolean> activateTask) {
                                        appVersion = (int) remoteConfig.getLong("app_version");
                                        adIntervalTime = remoteConfig.getLong("ad_interval_time");
                                        onConfigReady();
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            // ignore
        }
    }

    public abstract void onConfigReady();

    /**
     * Runs only below Lollipop, tinting the platform's overscroll glow and edge drawables, found
     * by name in the android package, with the theme's primary color. Any lookup failure is
     * ignored.
     */
    private void fixOverscrollColor() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
                android.graphics.drawable.Drawable androidGlow = getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(ThemeColors.getPrimaryColor(this), PorterDuff.Mode.SRC_IN);

                int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
                android.graphics.drawable.Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
                androidEdge.setColorFilter(ThemeColors.getPrimaryColor(this), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public static Locale getLocale() {
        if (locale == null)
            updateLocale();
        return locale;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public abstract boolean isInterstitialEnabled();

    public abstract boolean isBannerEnabled();

    public static Locale getSystemLocale() {
        // On API 24 and later this is the first entry of the system locale list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        else
            return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Language precedence: selected_language, then the saved default_language, then the system
     * language. For en, the system country is kept, so a US device gives en_US. Any other language
     * gets no country; for example fr gives the locale fr. If building the locale throws, English
     * is used.
     */
    public static void updateLocale() {
        String language = PreferenceStore.getString("selected_language", null);
        if (TextViewUtils.isBlank(language))
            language = PreferenceStore.getString("default_language", getSystemLocale().getLanguage());
        try {
            if (language.equalsIgnoreCase("en"))
                locale = new Locale("en", getSystemLocale().getCountry());
            else
                locale = new Locale(language);
        } catch (Exception e) {
            locale = Locale.ENGLISH;
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Saves the new system language as the default before rebuilding, so a language the user
        // picked still wins over it.
        PreferenceStore.putString("default_language", getSystemLocale().getLanguage());
        updateLocale();
        Locale.setDefault(getLocale());
    }

    /**
     * The three format getters build all formats together through initFormats on first use.
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null)
            initFormats();
        return dateFormat;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null)
            initFormats();
        return dateTimeFormat;
    }

    /**
     * Null here, so ad requests name no test device unless a subclass overrides this.
     */
    public String getTestDeviceId() {
        return null;
    }

    public SimpleDateFormat getTimeFormat() {
        if (timeFormat == null)
            initFormats();
        return timeFormat;
    }

    public void onCreate() {
        super.onCreate();
        // instance must be set before showInterstitial: the provider's getAd calls
        // getInstance().isInterstitialEnabled().
        instance = this;

        analytics = FirebaseAnalytics.getInstance(this);

        // Preferences are initialized before getLocale, which reads them through updateLocale.
        PreferenceStore.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Runs before fetchRemoteConfig below, so interstitial_mode comes from values activated in
        // an earlier launch.
        InterstitialManager.showInterstitial(this);


        // default_language is refreshed from the system before getLocale builds the locale for the
        // first time.
        PreferenceStore.putString("default_language", getSystemLocale().getLanguage());
        Locale.setDefault(getLocale());

        initFormats();
        fetchRemoteConfig();
        fixOverscrollColor();

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            analytics.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
    }

    /**
     * timeFormat always uses the 24-hour HH:mm pattern; is24HourFormat is only stored for callers.
     * A date_format of 0, which is also the default, gives day-first patterns, and any other value
     * gives month-first ones. Each call rebuilds all three formats from the current locale.
     */
    public void initFormats() {
        if (locale == null)
            updateLocale();
        is24HourFormat = android.text.format.DateFormat.is24HourFormat(instance);
        timeFormat = new SimpleDateFormat("HH:mm", locale);
        if (PreferenceStore.getInt("date_format", 0) == 0) {
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", locale);
            dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", locale);
        } else {
            dateFormat = new SimpleDateFormat("MM-dd-yyyy", locale);
            dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm", locale);
        }
    }
}
