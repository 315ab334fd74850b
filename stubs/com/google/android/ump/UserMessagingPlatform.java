/* Stand-in for the consent service's client (not the real library): its entry point. getConsentInformation gives the
 * application's one consent information; loadConsentForm loads a form later on the main looper, or reports an error when none exists. */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class UserMessagingPlatform {
    private static ConsentInformation consentInfo;

    public static ConsentInformation getConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        if (consentInfo == null || consentInfo.application != application) {
            consentInfo = new ConsentInformation(application);
        }
        return consentInfo;
    }

    public static void loadConsentForm(Context context, Consumer<ConsentForm> onLoaded, Consumer<FormError> onError) {
        ConsentInformation info = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only formAvailable decides, while the library loads the form remotely.
            if (info.formAvailable) {
                onLoaded.accept(new ConsentForm(info));
            } else {
                onError.accept(new FormError());
            }
        });
    }
}
