/* Stand-in for the ad service (not the real SDK): a banner's size, 50 dp high. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int heightPixels;

    private AdSize(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored and the height is fixed at 50 dp. The SDK derives an adaptive height
        // from the width.
        return new AdSize((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
