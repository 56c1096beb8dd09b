// Stand-in for the uni-app host's PdrUtil: no host dialog exists here to close.
package io.dcloud.common.util;

public class PdrUtil {
    public static void closeAndroidPDialog() {
    }
}
