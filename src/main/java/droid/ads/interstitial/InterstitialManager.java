/*
 * Holds process-wide static state for interstitial ads: the application context, an ad unit id
 * read from manifest metadata, and a provider picked by the remote config value interstitial_mode.
 * showInterstitial puts the context into a builder, and the builder's build passes it to
 * initialize. initialize stores the context and the id, picks a provider and asks it to create an
 * ad. If an ad has already finished loading, initialize shows it. Providers read the context and
 * the id back through the static getters rather than taking them as arguments.
 */
package droid.ads.interstitial;

import android.content.Context;

import app.util.MetaDataReader;

import droid.core.error.ContextNotSetException;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import droid.ads.interstitial.callback.Releasable;
import droid.ads.interstitial.impl.AdMobInterstitialProvider;
import droid.ads.interstitial.impl.NoOpInterstitialProvider;

import java.lang.ref.WeakReference;

public class InterstitialManager {
    /**
     * Assigned only when initialize gets past both null checks; getInterstitialAd dereferences it,
     * so it needs a completed initialize first.
     */
    private static InterstitialProvider provider;

    private static Context appContext;
    private static String adUnitId;
    private static Releasable releasable;

    private static void initProvider() {
        provider.createAd();
    }

    public static Releasable getReleasable() {
        return releasable;
    }

    /**
     * Returns early when the context or the metadata value is null, and then leaves the provider
     * as it was before this call.
     */
    private static void initialize(Context context) {
        appContext = context;
        adUnitId = MetaDataReader.getMetaData("com.valrimex.library.INTERSTITIAL_AD_UNIT_ID");
        if (appContext == null) {
            return;
        }
        if (adUnitId == null) {
            return;
        }
        // Remote config mode 0 turns interstitials off
        provider = (FirebaseRemoteConfig.getInstance().getLong("interstitial_mode") == 0) ? new NoOpInterstitialProvider() : new AdMobInterstitialProvider();
        // createAd reads getAppContext and getAdUnitId, so both fields must be set first. An ad
        // loaded by an earlier call is kept and shown; otherwise one is requested for later.
        initProvider();
        InterstitialAd ad = getInterstitialAd();
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void showInterstitial(Context context) {
        // setContext throws ContextNotSetException on a null context, so showInterstitial(null)
        // fails before initialize runs.
        InterstitialBuilder builder = new InterstitialBuilder();
        builder.setContext(new WeakReference<>(context).get());
        builder.build();
    }

    public static String getAdUnitId() {
        return adUnitId;
    }

    public static InterstitialAd getInterstitialAd() {
        return provider.getAd();
    }

    /**
     * Package-private setters mean only code in this package, such as showInterstitial, can build
     * and trigger initialization.
     */
    public static final class InterstitialBuilder {
        private Context context;

        InterstitialBuilder setContext(Context context) {
            if (context == null) {
                throw new ContextNotSetException("Context not set, please set context before building the Ad instance.");
            }
            this.context = context;
            return this;
        }

        void build() {
            InterstitialManager.initialize(this.context);
        }
    }

    /**
     * createAd prepares an ad, and getAd returns it or null when no ad is available; the no-op
     * provider always returns null.
     */
    public interface InterstitialProvider {
        void createAd();

        InterstitialAd getAd();
    }
}
