// Stand-in for the uni-app host's cookie manager proxy: a plain java.net.CookieManager.
package io.dcloud.common.util.net.http;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;

public class WebkitCookieManagerProxy extends CookieManager {
    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }
}
