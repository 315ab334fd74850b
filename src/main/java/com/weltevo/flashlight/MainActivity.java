/*
 * Hosts a WebView that loads the bundled index.html and exposes a WebBridge to its script as
 * "Android", so page actions reach the native managers. onCreate builds the consent manager and
 * the AppState before initManagers creates the link, flashlight and ad managers, which read
 * activity.appState. The public fields are the shared state: managers and the bridge reach each
 * other through this activity. Lifecycle callbacks feed the rate counter and persist state, and
 * the back button is routed through the open dialogs and panels before the activity exits.
 */
package com.weltevo.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.weltevo.flashlight.core.AdManager;
import com.weltevo.flashlight.core.AppState;
import com.weltevo.flashlight.core.ConsentManager;
import com.weltevo.flashlight.core.RateShareManager;
import com.weltevo.flashlight.core.WebBridge;
import com.weltevo.flashlight.control.PermissionCallback;

public class MainActivity extends Activity {
    public WebView mainWebView;
    public WebView secondaryWebView;
    public RateShareManager linkManager;
    public PermissionCallback flashlight;
    public AdManager adManager;
    public ConsentManager consentManager;
    public AppState appState;

    /**
     * Starts true; while it stays true, back presses are ignored.
     */
    public boolean splashVisible = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainWebView = findViewById(R.id.w);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the page loaded next can see the Android object.
        mainWebView.addJavascriptInterface(new WebBridge(this), "Android");
        mainWebView.loadUrl("file:///android_asset/index.html");

        // The consent callbacks arrive asynchronously and may run before or after initManagers, so
        // ConsentManager null-checks adManager before enabling ads.
        consentManager = new ConsentManager(this);
        appState = new AppState(this);

        initManagers();
    }

    /**
     * Called by AdManager's 10 s fallback timer and by enableAds' 500 ms timer; the flag makes
     * only the first call hide the splash layout.
     */
    public void hideSplash() {
        if (splashVisible) {
            splashVisible = false;
            LinearLayout splash = findViewById(R.id.l);
            splash.setVisibility(View.GONE);
        }
    }

    public void initManagers() {
        linkManager = new RateShareManager(this);
        flashlight = new PermissionCallback(this);
        adManager = new AdManager(this);
    }

    /**
     * rateCount rises by one on each pause and starts at 4 on a fresh install, so the first pause
     * reaches 5 and the next resume prompts. showRateDialog then resets the count to 0, so the
     * next prompt needs five more pauses.
     */
    public void promptRateIfNeeded() {
        if (appState != null && !appState.rated && appState.rateCount >= 5 && linkManager != null) {
            linkManager.showRateDialog();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // Copies the incoming configuration with fontScale pinned at 1.0, so the system font
            // size setting does not scale the app's text.
            Configuration confg = new Configuration(newBase.getResources().getConfiguration());
            confg.fontScale = 1.0f;
            applyOverrideConfiguration(confg);

            super.attachBaseContext(newBase);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeApp() {
        try {
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // savePreferences is called only here, so colors, timer position and rate state changed
        // elsewhere reach storage on the next pause.
        appState.rateCount++;
        appState.savePreferences();
        if (flashlight != null) {
            flashlight.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        promptRateIfNeeded();
    }

    @Override
    protected void onDestroy() {
        if (flashlight != null) {
            flashlight.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the flashlight permission. An empty result array means the request was
        // cancelled.
        if (requestCode == 1) {
            // A missing result or a non-granted first entry both count as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (flashlight != null) {
                    flashlight.onPermissionDenied();
                }
            } else {
                flashlight.onPermissionGranted();
            }
        }
    }

    /**
     * Back is handled in priority order: splash or rate prompt swallow it; then an open screen,
     * back or exit dialog is closed; then the exit panel is toggled while exitPanelReady holds.
     * Only when none apply does the activity go back and finish.
     */
    @Override
    public void onBackPressed() {
        if (splashVisible) {
            return;
        }
        if (linkManager != null && linkManager.rateDialogShown) {
            return;
        }
        if (linkManager != null && linkManager.screenDialogOpen) {
            flashlight.closeScreenDialog();
            return;
        }
        if (linkManager != null && linkManager.backDialogOpen) {
            linkManager.dismissBackDialog();
            return;
        }
        if (linkManager != null && linkManager.exitDialogOpen) {
            linkManager.closeExitDialog();
            return;
        }
        if (adManager != null && adManager.exitPanelReady) {
            adManager.toggleExitPanel();
            return;
        }

        super.onBackPressed();
        finish();
    }
}
