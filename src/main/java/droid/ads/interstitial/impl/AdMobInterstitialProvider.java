/*
 * Backs interstitials with one static Mobile Ads InterstitialAd shared by every instance of this
 * provider. createAd builds the ad from the manager's context and ad unit id. getAd returns null
 * when the application disables interstitials. Otherwise getAd returns the ad, and starts a load
 * first when the ad is neither loading nor loaded.
 */
package droid.ads.interstitial.impl;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import droid.ads.interstitial.InterstitialManager;
import droid.base.BaseApplication;

public class AdMobInterstitialProvider implements InterstitialManager.InterstitialProvider {
    /**
     * Static, so a provider created by a later initialize reuses an ad that is still loading or
     * already loaded.
     */
    private static InterstitialAd interstitialAd;

    @Override
    public com.google.android.gms.ads.InterstitialAd getAd() {
        if (!BaseApplication.getInstance().isInterstitialEnabled())
            return null;
        if (interstitialAd == null)
            createAd();
        if (interstitialAd.isLoading() || interstitialAd.isLoaded())
            return interstitialAd;
        // The request carries the application's test device id when one is set; an exception
        // thrown while loading is printed and turns the result into null.
        try {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            if (BaseApplication.getInstance().getTestDeviceId() != null)
                adBuilder.addTestDevice(BaseApplication.getInstance().getTestDeviceId());
            interstitialAd.loadAd(adBuilder.build());
            return interstitialAd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void createAd() {
        // A loading or loaded ad is kept; otherwise each call replaces the shared ad.
        if (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded()))
            return;
        interstitialAd = new InterstitialAd(InterstitialManager.getAppContext());
        interstitialAd.setAdUnitId(InterstitialManager.getAdUnitId());
        interstitialAd.setAdListener(new AdListener() {
        });
    }
}
