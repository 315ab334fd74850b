/* Stand-in for the consent service's client (not the real library): a consent form. Showing it stands for a user who consents: later on
 * the main looper the status becomes OBTAINED and the dismissed callback gets no error. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class ConsentForm {
    private final ConsentInformation consentInfo;

    ConsentForm(ConsentInformation consentInfo) {
        this.consentInfo = consentInfo;
    }

    public void show(Activity activity, Consumer<FormError> onDismissed) {
        // Displays no form, unlike the library, and ignores the activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            consentInfo.status = ConsentInformation.ConsentStatus.OBTAINED;
            onDismissed.accept(null);
        });
    }
}
