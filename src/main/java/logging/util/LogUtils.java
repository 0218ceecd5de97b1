/*
 * Writes info messages to logcat under one fixed tag.
 */
package logging.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "DownloadNotifier";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
