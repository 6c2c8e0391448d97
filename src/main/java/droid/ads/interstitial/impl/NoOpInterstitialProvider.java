/*
 * Provider chosen when remote config turns interstitials off: it creates nothing and getAd always
 * returns null.
 */
package droid.ads.interstitial.impl;

import com.google.android.gms.ads.InterstitialAd;

import droid.ads.interstitial.InterstitialManager;

public class NoOpInterstitialProvider implements InterstitialManager.InterstitialProvider {
    public void createAd() {
    }

    public InterstitialAd getAd() {
        return null;
    }
}
