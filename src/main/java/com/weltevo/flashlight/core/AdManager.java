/*
 * Loads and shows banner, interstitial and native ads through the Google Mobile Ads SDK, and runs
 * an exit panel shown from the back button. The constructor wires the panel's buttons and
 * schedules a splash hide after 10 s; ConsentManager later calls enableAds, which unblocks the
 * banner, starts the banner and interstitial loads, hides the splash after 500 ms and requests a
 * native ad after 2 s. exitPanelReady, read by MainActivity.onBackPressed, is cleared while a
 * native ad is pending and set once one is placed. Interstitial loads are throttled through
 * AppState.lastInterstitialTime.
 */
package com.weltevo.flashlight.core;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.weltevo.flashlight.MainActivity;
import com.weltevo.flashlight.R;

import java.util.Objects;

public class AdManager {

    /**
     * Set after the first show and never cleared here, so each instance shows at most one
     * interstitial and loads no more after it.
     */
    public boolean interstitialShown = false;
    /**
     * True until enableAds runs, so loadBanner does nothing before consent handling finishes.
     */
    public boolean bannerBlocked = true;
    /**
     * Lets toggleExitPanel tell a first back press, which opens the panel, from a second one,
     * which finishes the activity.
     */
    public boolean panelOpen = false;
    /**
     * Starts true so back opens the exit panel before ads are enabled; enableAds and loadNativeAd
     * clear it until showNativeAd places an ad.
     */
    public boolean exitPanelReady = true;

    private final MainActivity activity;
    private final FrameLayout nativeAdContainer;
    private final LinearLayout exitPanel;

    private InterstitialAd interstitialAd;
    private AdLoader nativeAdLoader;

    private boolean bannerLoaded = false;
    /**
     * Makes loadNativeAd send at most one request per instance.
     */
    private boolean nativeRequested = false;

    public AdManager(MainActivity activity) {
        this.activity = activity;

        nativeAdContainer = activity.findViewById(R.id.native_f);

        exitPanel = activity.findViewById(R.id.e);
        LinearLayout exitBg = activity.findViewById(R.id.e_bg);
        LinearLayout exitConfirm = activity.findViewById(R.id.e_yes);

        exitBg.setOnClickListener(this::closeExitPanel);
        exitConfirm.setOnClickListener(this::exitApp);

        // Hides the splash after 10 s even if enableAds is never called; hideSplash ignores any
        // later call.
        new Handler().postDelayed(this::hideSplashScreen, 10000);
    }

    // Allows a new interstitial at most once every 60 seconds
    private boolean shouldRefreshAd() {
        try {
            // lastInterstitialTime holds the last allowed request time in seconds, and a passing
            // check also records it. Example: stored 1000, now 1061 gives 61 > 60, so it returns
            // true and stores 1061. abs also lets a clock set backwards by more than 60 s pass.
            long time = System.currentTimeMillis() / 1000;
            if (Math.abs(time - activity.appState.lastInterstitialTime) > 60) {
                activity.appState.lastInterstitialTime = time;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void closeExitPanel(View v) {
        panelOpen = false;
        exitPanel.setVisibility(View.GONE);
    }

    private void exitApp(View v) {
        activity.finish();
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. Example: 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize adSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void hideSplashScreen() {
        activity.hideSplash();
    }

    public void loadBanner() {
        if (bannerLoaded || bannerBlocked) return;

        try {
            RelativeLayout adContainer = activity.findViewById(R.id.a);
            BaseAdView adView = new AdView(activity);
            adView.setAdSize(adSize());
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adContainer.addView(adView);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            // Set only after loadAd is issued without an exception, so a failed setup lets a later
            // call try again.
            bannerLoaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * May be reached from several consent paths; bannerLoaded and nativeRequested stop repeat
     * banner and native requests, and loadInterstitial checks its own state.
     */
    public void enableAds() {
        new Handler().postDelayed(this::hideSplashScreen, 500);
        bannerBlocked = false;
        exitPanelReady = false;
        loadBanner();
        loadInterstitial();
        new Handler().postDelayed(this::loadNativeAd, 2000);
    }

    public void loadInterstitial() {
        try {
            // shouldRefreshAd stays last because it records the current time when it passes;
            // short-circuiting means it is evaluated, and the timestamp updated, only when no ad
            // is held and none has been shown.
            if (interstitialAd != null || interstitialShown || !shouldRefreshAd()) {
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    activity,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitial) {
                            // The ad is held until it is dismissed or fails to show; clearing it
                            // lets loadInterstitial's first check pass again.
                            interstitialAd = interstitial;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until an ad has loaded, or after the first show.
     */
    public void showInterstitial() {
        try {
            if (interstitialAd == null || interstitialShown) {
                return;
            }
            interstitialAd.show(activity);
            interstitialShown = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With the panel closed the first call shows it; while panelOpen is true the next call
     * finishes the activity. closeExitPanel resets the flag.
     */
    public void toggleExitPanel() {
        if (!panelOpen) {
            panelOpen = true;
            exitPanel.setVisibility(View.VISIBLE);
        } else {
            activity.finish();
        }
    }

    public void loadNativeAd() {
        if (nativeRequested) return;
        nativeRequested = true;

        try {
            exitPanelReady = false;

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");

            // The SDK hands each loaded ad to showNativeAd.
            builder.forNativeAd(this::showNativeAd);
            nativeAdLoader = builder
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

            AdRequest request = new AdRequest.Builder().build();
            nativeAdLoader.loadAd(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNativeAd(NativeAd ad) {
        // The view is placed only when the loader reports no load still in progress; placing it
        // restores exitPanelReady.
        if (!nativeAdLoader.isLoading()) {
            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.n_l, null);
            populateNativeAd(ad, adView);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView);
            exitPanelReady = true;
        }

        // An ad arriving after the activity is destroyed is released right away.
        if (activity.isDestroyed()) {
            ad.destroy();
        }
    }

    /**
     * Binds each asset view by id, then for each asset either fills and shows the view or hides it
     * when the asset is null; setNativeAd comes last so the ad is registered with a fully
     * populated view. A missing view id makes requireNonNull throw, which is caught and logged
     * before setNativeAd runs.
     */
    public void populateNativeAd(NativeAd ad, NativeAdView adView) {
        try {
            adView.setMediaView(adView.findViewById(R.id.a_media));
            adView.setIconView(adView.findViewById(R.id.a_icon));
            adView.setHeadlineView(adView.findViewById(R.id.a_headline));
            adView.setBodyView(adView.findViewById(R.id.a_body));
            adView.setCallToActionView(adView.findViewById(R.id.a_btn));
            adView.setStarRatingView(adView.findViewById(R.id.a_rating));

            if (ad.getIcon() == null) {
                // INVISIBLE rather than GONE, so the layout keeps the slot's space.
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (ad.getHeadline() == null) {
                Objects.requireNonNull(adView.getHeadlineView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(ad.getHeadline());
                adView.getHeadlineView().setVisibility(View.VISIBLE);
            }
            if (ad.getBody() == null) {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(ad.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }
            if (ad.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(ad.getCallToAction());
                adView.getCallToActionView().setVisibility(View.VISIBLE);
            }
            if (ad.getMediaContent() == null) {
                Objects.requireNonNull(adView.getMediaView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getMediaView()).setMediaContent(ad.getMediaContent());
                adView.getMediaView().setVisibility(View.VISIBLE);
            }
            if (ad.getStarRating() == null) {
                Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(ad);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
