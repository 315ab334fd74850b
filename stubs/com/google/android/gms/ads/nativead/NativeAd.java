/* Stand-in for the ad service (not the real SDK): a native ad with no assets. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    public interface Image {
        Drawable getDrawable();
    }

    /**
     * Every getter gives null; a real ad supplies its assets.
     */
    public Image getIcon() {
        return null;
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Object getMediaContent() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
    }
}
