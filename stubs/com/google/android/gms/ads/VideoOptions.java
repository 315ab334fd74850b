/* Stand-in for the ad service (not the real SDK): video options of a native ad. */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /**
         * Flag ignored here; the SDK keeps it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
