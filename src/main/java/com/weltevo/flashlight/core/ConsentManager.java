package com.weltevo.flashlight.core;

import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.d_2;
import c.a.a.a.e;
import c.a.a.a.f;

import com.weltevo.flashlight.MainActivity;

/**
 * Runs the consent flow. Each path that ends without showing a form calls enableAds, which also
 * hides the splash.
 */
public class ConsentManager {

    public c_2 consentInfo;
    private b_2 consentForm;
    private final MainActivity activity;

    public ConsentManager(MainActivity activity) {
        this.activity = activity;

        try {
            d_2.a_2 builder = new d_2.a_2();
            builder.b(false);
            d_2 params = builder.a();

            this.consentInfo = f.a(activity);
            // Runs asynchronously; one of the two callbacks follows later.
            consentInfo.requestConsentInfoUpdate(activity, params, this::onConsentInfoReady, this::onConsentInfoError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onConsentInfoReady() {
        // With a form available, enabling ads is left to the form path; otherwise ads start at
        // once.
        if (consentInfo.isConsentFormAvailable()) {
            loadConsentForm();

            try {
                if (activity.flashlight != null) {
                    runConsentJs();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (activity.adManager != null) {
                activity.adManager.enableAds();
            }
        }
    }

    /**
     * On error, ads still start so the app does not stay behind the splash.
     */
    private void onConsentInfoError(e e) {
        if (activity.adManager != null) {
            activity.adManager.enableAds();
        }
    }

    public void showConsentFormIfAvailable() {
        try {
            if (consentInfo != null && consentInfo.isConsentFormAvailable()) {
                consentForm.show(activity, this::onConsentFormShowError);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onConsentFormShowError(e e) {
        loadConsentForm();
    }

    private void showConsentForm(b_2 form) {
        consentForm = form;
        // Only status 2 shows the form now; any other status starts ads straight away.
        if (consentInfo.getConsentStatus() == 2) {
            consentForm.show(activity, this::onConsentFormDismissed);
        } else {
            if (activity.adManager != null) {
                activity.adManager.enableAds();
            }
        }
    }

    private void onConsentFormDismissed(e e) {
        // Ads start after dismissal only for status 3. A new form is always loaded so consentForm
        // is replaced for the next show.
        if (consentInfo.getConsentStatus() == 3) {
            if (activity.adManager != null) {
                activity.adManager.enableAds();
            }
        }
        loadConsentForm();
    }

    private void onConsentError(e e) {
        if (activity.adManager != null) {
            activity.adManager.enableAds();
        }
    }

    public void runConsentJs() {
        try {
            activity.mainWebView.loadUrl("javascript:js_cs()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadConsentForm() {
        try {
            f.b(activity, this::showConsentForm, this::onConsentError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
