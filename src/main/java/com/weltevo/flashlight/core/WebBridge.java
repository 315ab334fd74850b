/*
 * JavaScript interface the page calls as Android.call, call2, call3 and call4, each with a string
 * key selecting the action. WebView runs these methods off the UI thread, so every call posts its
 * work through runOnUiThread before touching views or managers. Keys map to MainActivity's
 * managers and AppState fields; unknown keys are ignored. AppState changes made here are stored at
 * the next pause.
 */
package com.weltevo.flashlight.core;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.weltevo.flashlight.MainActivity;

public class WebBridge {

    private final MainActivity activity;

    public WebBridge(Context context) {
        // The context must be a MainActivity, or the cast throws.
        this.activity = (MainActivity) context;
    }

    @JavascriptInterface
    public void call(String action, int value) {
        activity.runOnUiThread(() -> dispatchAction(action));
    }

    @JavascriptInterface
    public void call4(String key, String first, String second) {
        activity.runOnUiThread(() -> dispatchCall4(key, first, second));
    }

    /**
     * Keeps the dialog flags in step with the page's dialogs so the back button can close them;
     * "tp" stores the numeric value as the timer position.
     */
    @JavascriptInterface
    public void call2(String key, int value) {
        activity.runOnUiThread(() -> {
            switch (key) {
                case "do":
                    activity.linkManager.backDialogOpen = true;
                    break;
                case "dc":
                    activity.linkManager.backDialogOpen = false;
                    break;
                case "po":
                    activity.linkManager.exitDialogOpen = true;
                    break;
                case "pc":
                    activity.linkManager.exitDialogOpen = false;
                    break;
                case "tp":
                    activity.appState.timerPosition = value;
                    break;
            }
        });
    }

    /**
     * Each key stores a color string in AppState as sent.
     */
    @JavascriptInterface
    public void call3(String key, String value) {
        activity.runOnUiThread(() -> {
            switch (key) {
                case "sc1":
                    activity.appState.colorMain = value;
                    break;
                case "sc2a":
                    activity.appState.colorSecondary = value;
                    break;
                case "sc2b":
                    activity.appState.colorSecondaryAlt = value;
                    break;
                case "sc3a":
                    activity.appState.colorBlue = value;
                    break;
                case "sc3b":
                    activity.appState.colorRed = value;
                    break;
            }
        });
    }

    /**
     * Single-word actions: closing the app, flashlight control and permission, links, rate and
     * share, ad load and show, and the consent form.
     */
    private void dispatchAction(String action) {
        switch (action) {
            case "drc":
                activity.closeApp();
                break;
            case "on":
                activity.flashlight.turnOn();
                break;
            case "off":
                activity.flashlight.turnOff();
                break;
            case "on2":
                activity.flashlight.turnOnAlternate();
                break;
            case "pm_sd":
                if (activity.flashlight != null) {
                    activity.flashlight.requestPermission();
                }
                break;
            case "i":
                if (activity.flashlight != null) {
                    activity.flashlight.initialize();
                }
                break;
            case "ce":
                activity.flashlight.checkCamera();
                break;
            case "bd2sc":
                if (activity.flashlight != null) {
                    activity.flashlight.closeScreenDialog();
                }
                break;
            case "sh":
                if (activity.linkManager != null) {
                    activity.linkManager.shareApp();
                }
                break;
            case "ra":
                if (activity.linkManager != null) {
                    activity.linkManager.rateApp();
                }
                break;
            case "pro":
                if (activity.linkManager != null) {
                    activity.linkManager.openProVersion();
                }
                break;
            case "ma":
                if (activity.linkManager != null) {
                    activity.linkManager.openDeveloperPage();
                }
                break;
            case "rla":
                if (activity.linkManager != null) {
                    // Clears the rate and back dialog flags without notifying the page.
                    activity.linkManager.resetDialogs();
                }
                break;
            case "pp":
                if (activity.linkManager != null) {
                    activity.linkManager.openPrivacyPolicy();
                }
                break;
            case "al":
                if (activity.adManager != null) {
                    activity.adManager.loadInterstitial();
                }
                break;
            case "as":
                if (activity.adManager != null) {
                    activity.adManager.showInterstitial();
                }
                break;
            case "cs":
                if (activity.consentManager != null) {
                    activity.consentManager.showConsentFormIfAvailable();
                }
                break;
        }
    }

    /**
     * Handles only "bd2s", which passes both strings to applyScreenDialog.
     */
    private void dispatchCall4(String key, String first, String second) {
        switch (key) {
            case "bd2s":
                if (activity.flashlight != null) {
                    activity.flashlight.applyScreenDialog(first, second);
                }
                break;
        }
    }
}
