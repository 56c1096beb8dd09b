/*
 * Weex module base whose show logs the options it gets and checks whether its instance context is
 * an Activity; register puts the module on the default EventBus.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;

import org.greenrobot.eventbus.EventBus;

public abstract class rtcsdk extends WXSDKEngine.DestroyableModule {

    private static final String TAG = "rtcsdk";


    public void show(JSONObject options, JSCallback jsCallback) {
        Log.d(TAG, "showshowshow: options" + options);

        if (!(mWXSDKInstance.getContext() instanceof Activity)) {


        }
    }


    public void register() {
        EventBus.getDefault().register(this);
    }


}
