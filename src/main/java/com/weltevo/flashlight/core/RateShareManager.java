/*
 * Tracks which page dialogs are open, runs the rate prompt with a daily limit, and opens store,
 * share and privacy pages. The four public flags are set by WebBridge.call2 and read by
 * MainActivity.onBackPressed; closing a dialog clears its flag and runs js_back() in the page.
 * Store links try the market: URI first and fall back to the https page when no activity handles
 * it.
 */
package com.weltevo.flashlight.core;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;

import com.weltevo.flashlight.MainActivity;
import com.weltevo.flashlight.R;

public class RateShareManager {

    /**
     * Rate, screen, back and exit dialog flags, each true while that dialog is open in the page.
     */
    public boolean rateDialogShown = false;
    public boolean screenDialogOpen = false;
    public boolean backDialogOpen = false;
    public boolean exitDialogOpen = false;

    private final MainActivity activity;
    private final String languageCode;

    /**
     * Base URLs completed with the package name in the constructor, so the app's own listing is
     * opened.
     */
    private String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    private String marketUrl = "market://details?id=";

    public RateShareManager(MainActivity activity) {
        this.activity = activity;
        String pkg = activity.getPackageName();
        playStoreUrl = playStoreUrl + pkg;
        marketUrl = marketUrl + pkg;
        // Language code from the lng string resource, appended to the privacy policy URL.
        languageCode = activity.getString(R.string.lng);
    }

    public void resetDialogs() {
        rateDialogShown = false;
        // Leaves screenDialogOpen and exitDialogOpen unchanged.
        backDialogOpen = false;
    }

    public void dismissBackDialog() {
        backDialogOpen = false;
        activity.mainWebView.loadUrl("javascript:js_back()");
    }

    public void closeExitDialog() {
        exitDialogOpen = false;
        activity.mainWebView.loadUrl("javascript:js_back()");
    }

    // Allows the rate prompt at most once a day
    private boolean canShowRateDialog() {
        try {
            long time = System.currentTimeMillis() / 1000;
            // 86400 s is one day; a pass also records the time. Example: stored 0 always passes
            // first, and a prompt at time T blocks until after T + 86400.
            if (Math.abs(time - activity.appState.lastRateTime) > 86400) {
                activity.appState.lastRateTime = time;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void showRateDialog() {
        // The counter is reset before the daily check, so even a blocked prompt restarts the count
        // and five more pauses are needed.
        activity.appState.rateCount = 0;
        if (!canShowRateDialog()) {
            return;
        }

        rateDialogShown = true;
        activity.mainWebView.loadUrl("javascript:js_rate()");
    }

    public void rateApp() {
        rateDialogShown = false;
        backDialogOpen = false;
        // Marking rated stops promptRateIfNeeded; the flag is stored at the next pause.
        activity.appState.rated = true;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (Exception goToMarket) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void openProVersion() {
        try {
            // The pro listing id is the package name with "pro" appended.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + "pro")));
        } catch (Exception goToMarket) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl + "pro")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void shareApp() {
        try {
            // The shared text is the app name, a newline and the store URL.
            String message = activity.getString(R.string.app_name) + "\n" + playStoreUrl;
            ShareCompat.IntentBuilder share = ShareCompat.IntentBuilder.from(activity);
            share.setType("text/plain");
            share.setText(message);
            share.startChooser();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openPrivacyPolicy() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.exampledeveloper.example/privacy-policy/?l=" + languageCode)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openDeveloperPage() {
        // Runs js_back() and clears the back dialog flag before leaving for the store.
        dismissBackDialog();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://apps/developer?id=ExampleDeveloper")));
        } catch (Exception goToMarket) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
