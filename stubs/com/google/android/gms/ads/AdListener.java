package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (an ad service is not rebuilt here); the stand-in ads never
 * call it.
 */
public abstract class AdListener {
}
