// Stand-in for the uni-app host's crash catcher: the host's crash reporting isn't here, so it only
// logs that it was asked.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.util.Log;

public class UEH {
    public static void catchUncaughtException(Context context) {
        Log.d("UEH", "catchUncaughtException for " + context.getPackageName());
    }
}
