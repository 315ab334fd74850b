/* Stand-in for the consent service's client (not the real library): a consent form. Showing it stands for a user who consents: later on
 * the main looper the status becomes 3 and the dismissed callback gets no error. */
package c.a.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class b_2 {
    private final c_2 consentInfo;

    b_2(c_2 consentInfo) {
        this.consentInfo = consentInfo;
    }

    public void show(Activity activity, Consumer<e> onDismissed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            consentInfo.status = 3;
            onDismissed.accept(null);
        });
    }
}
