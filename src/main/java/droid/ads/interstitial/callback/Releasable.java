/*
 * Callback that BaseActivity.onDestroy invokes so its holder can free resources.
 */
package droid.ads.interstitial.callback;

public interface Releasable {
    void release();
}
