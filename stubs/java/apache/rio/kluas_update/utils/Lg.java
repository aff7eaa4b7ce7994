// Replacement for apache.rio.kluas_update (update library): its log.
package apache.rio.kluas_update.utils;

import android.util.Log;

public class Lg {
    private static final String TAG = "kluas_update";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
