/* Stand-in, written for this project, for the imKey SDK (not served): see README. */
package im.imkey.imkeylibrary.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String msg) {
        Log.d("imkey", msg);
    }
}
