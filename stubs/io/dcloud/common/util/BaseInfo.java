// Stand-in for the uni-app host's BaseInfo: the host's Weex runtime and test switches aren't here,
// so the calls only log.
package io.dcloud.common.util;

import android.content.Context;
import android.util.Log;

public class BaseInfo {

    public static final AppIsTests sAppIsTests = new AppIsTests();

    public static class AppIsTests {
        public void init(Context context) {
            Log.d("BaseInfo", "sAppIsTests.init for " + context.getPackageName());
        }
    }

    public static void initWeex(Context context) {
        Log.d("BaseInfo", "initWeex for " + context.getPackageName());
    }
}
