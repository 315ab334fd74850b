/* Small replacement for the support library's share-sheet builder: builds an ACTION_SEND intent
 * with the given type and text and starts it in a chooser. */
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class m {
    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_SEND);

    private m(Activity activity) {
        this.activity = activity;
    }

    public static m c(Activity activity) {
        return new m(activity);
    }

    public void f(String type) {
        intent.setType(type);
    }

    public void e(CharSequence text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    public void g() {
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
