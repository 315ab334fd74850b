/* Stand-in for the ad service (not the real SDK): listens to an ad loader. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only this callback exists here; the SDK's AdListener also has onAdLoaded, onAdClicked and
     * others.
     */
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
