/*
 * Stand-in for an outside SDK's start-up: it logs the components it starts.
 * See README.md.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class SdkInitializer {

    public static void with(Context context, SdkComponent... components) {
        Log.i("SdkInitializer", "started " + components.length + " component(s) for " + context.getPackageName());
    }
}
