/*
 * Runs Google's User Messaging Platform consent flow and starts ads when it ends. The constructor
 * requests a consent info update; when it arrives, an available form is loaded and shown only if
 * the status is REQUIRED, otherwise ads start at once. Dismissing the form starts ads for an
 * OBTAINED status, and every error callback starts ads too. The page can reopen the form through
 * showConsentFormIfAvailable, and runConsentJs tells it via js_cs() that a form exists.
 */
package com.weltevo.flashlight.core;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import com.weltevo.flashlight.MainActivity;

public class ConsentManager {

    public ConsentInformation consentInfo;
    private ConsentForm consentForm;
    private final MainActivity activity;

    public ConsentManager(MainActivity activity) {
        this.activity = activity;

        try {
            ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
            // Requests are marked as not coming from a user under the age of consent.
            builder.setTagForUnderAgeOfConsent(false);
            ConsentRequestParameters params = builder.build();

            this.consentInfo = UserMessagingPlatform.getConsentInformation(activity);
            // Both callbacks run later, and ads are enabled only through them.
            consentInfo.requestConsentInfoUpdate(activity, params, this::onConsentInfoReady, this::onConsentInfoError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onConsentInfoReady() {
        if (consentInfo.isConsentFormAvailable()) {
            loadConsentForm();

            try {
                // flashlight is set by initManagers, so the page is told only once the managers
                // exist.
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

    private void onConsentInfoError(FormError error) {
        if (activity.adManager != null) {
            activity.adManager.enableAds();
        }
    }

    /**
     * Shows the form last stored by showConsentForm; a show error triggers a fresh load.
     */
    public void showConsentFormIfAvailable() {
        try {
            if (consentInfo != null && consentInfo.isConsentFormAvailable()) {
                consentForm.show(activity, this::onConsentFormShowError);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reloaded form passes through showConsentForm again, which shows it only for a REQUIRED
     * status.
     */
    private void onConsentFormShowError(FormError error) {
        loadConsentForm();
    }

    /**
     * Receives every successfully loaded form and stores it for showConsentFormIfAvailable.
     */
    private void showConsentForm(ConsentForm form) {
        consentForm = form;
        // Only a REQUIRED status shows the form now; any other status starts ads straight away.
        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentForm.show(activity, this::onConsentFormDismissed);
        } else {
            if (activity.adManager != null) {
                activity.adManager.enableAds();
            }
        }
    }

    private void onConsentFormDismissed(FormError error) {
        // Ads start after dismissal only for an OBTAINED status. A new form is always loaded so
        // consentForm is replaced for the next show.
        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            if (activity.adManager != null) {
                activity.adManager.enableAds();
            }
        }
        loadConsentForm();
    }

    private void onConsentError(FormError error) {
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
            UserMessagingPlatform.loadConsentForm(activity, this::showConsentForm, this::onConsentError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
