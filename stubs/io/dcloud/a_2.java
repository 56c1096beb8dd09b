// Stand-in for a uni-app host start-up hook called with the application's context: nothing to set
// up without the host, so it only logs.
package io.dcloud;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void a(Context context) {
        Log.d("a_2", "host hook for " + context);
    }
}
