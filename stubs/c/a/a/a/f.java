/* Stand-in for the consent service's client (not the real library): its entry point. a gives the application's one consent
 * information; b loads a form later on the main looper, or reports an error when none exists. */
package c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class f {
    private static c_2 consentInfo;

    public static c_2 a(Context context) {
        Context application = context.getApplicationContext();
        if (consentInfo == null || consentInfo.application != application) {
            consentInfo = new c_2(application);
        }
        return consentInfo;
    }

    public static void b(Context context, Consumer<b_2> onLoaded, Consumer<e> onError) {
        c_2 info = a(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.formAvailable) {
                onLoaded.accept(new b_2(info));
            } else {
                onError.accept(new e());
            }
        });
    }
}
