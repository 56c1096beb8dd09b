/*
 * Checks that a page module built on rtcsdk, given a WXSDKInstance on the Robolectric application
 * and shown with an empty JSONObject and a null callback, receives a String posted to the default
 * EventBus once register() has run. The module is unregistered before the assertion, so the
 * process-wide default bus does not keep it subscribed after the test.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtcsdkModuleTest {
    /** The host's module: the uni-app host makes it for a page and sets its instance. */
    public static class PageModule extends rtcsdk {
        String received;

        /**
         * With the default posting thread mode, post() calls this method on the posting thread
         * before it returns, so received is already set when the assertion runs.
         */
        @Subscribe
        public void onEvent(String event) {
            received = event;
        }
    }

    @Test
    public void showOnAnApplicationPageAndRegisterForEvents() {
        PageModule module = new PageModule();
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.show(new JSONObject(), null);
        module.register();
        EventBus.getDefault().post("room closed");
        EventBus.getDefault().unregister(module);
        assertEquals("room closed", module.received);
    }
}
