/* Stand-in for the ad service (not the real SDK): loads a native ad: later on the main looper it hands the listener a NativeAd with no assets,
 * with the load then finished. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.function.Consumer;

public class AdLoader {
    private final Consumer<NativeAd> listener;
    private boolean loading = false;

    private AdLoader(Consumer<NativeAd> listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        // Always succeeds here, with an asset-less NativeAd on the next turn of the main looper.
        // The SDK fetches over the network and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            listener.accept(new NativeAd());
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private Consumer<NativeAd> listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(Consumer<NativeAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            // Drops the listener, so no failure is ever reported, unlike the SDK.
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
