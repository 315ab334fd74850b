/* Stand-in for the consent service's client (not the real library): the app's consent information.
 * The status starts at REQUIRED with a form available; a test may set status,
 * formAvailable or updateError before the app starts. Each answer comes later on the main looper. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class ConsentInformation {
    public interface ConsentStatus {
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    final Context application;
    public int status = ConsentStatus.REQUIRED;
    public boolean formAvailable = true;
    public FormError updateError = null;

    ConsentInformation(Context application) {
        this.application = application;
    }

    /**
     * Ignores the activity and parameters and leaves the status as set, while the library fetches
     * a fresh status from its server.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, Runnable onReady, Consumer<FormError> onError) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateError != null) {
                onError.accept(updateError);
            } else {
                onReady.run();
            }
        });
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public int getConsentStatus() {
        return status;
    }
}
