/* Stand-in for the consent service's client (not the real library): the app's consent information.
 * The status starts at 2 (consent required) with a form available; a test may set status,
 * formAvailable or updateError before the app starts. Each answer comes later on the main looper. */
package c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class c_2 {
    final Context application;
    public int status = 2;
    public boolean formAvailable = true;
    public e updateError = null;

    c_2(Context application) {
        this.application = application;
    }

    public void requestConsentInfoUpdate(Activity activity, d_2 params, Runnable onReady, Consumer<e> onError) {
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
