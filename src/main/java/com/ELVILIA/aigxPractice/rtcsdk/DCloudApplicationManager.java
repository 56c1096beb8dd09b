/*
 * Application class that sets up the DCloud runtime, cookies, crash catching and an FFmpeg check
 * at process start, and exposes static accessors. attachBaseContext runs first: it installs
 * MultiDex by reflection and then calls a_2.a with the base context. onCreate then records the
 * instance and application context and makes java.net cookie handling go through a
 * WebkitCookieManagerProxy. It also registers lifecycle callbacks that keep the last created
 * activity whose string form contains "Activity" after its first character. getActivity returns
 * that activity, and none of the callbacks clear it when it is destroyed.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import io.dcloud.a_2;
import io.dcloud.application.DCloudApplication;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.UEH;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.RuningAcitvityUtil;
import io.dcloud.common.util.net.http.WebkitCookieManagerProxy;

import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;

import nl.bravobit.ffmpeg.FFmpeg;

public class DCloudApplicationManager   extends DCloudApplication {
    private static final String TAG = "DCloudApplicationManage";
    static private final String LOGGER_TAG = DCloudApplicationManager.class.getSimpleName();
    /**
     * Assigned in onCreate; self returns null before then.
     */
    private static DCloudApplicationManager instance;
    /**
     * First non-null value wins: setInstance ignores later calls, so whatever is stored first is
     * kept, normally the application context from onCreate.
     */
    private static Context appContext;
    public boolean isQihooTrafficFreeValidate = true;
    /**
     * A static reference that stays set after its activity is destroyed.
     */
    private static Activity currentActivity;
    public static Context getInstance() {
        return appContext;
    }
    public static Activity getActivity() {
        return currentActivity;
    }

    public static void setInstance(Context context) {
        if (appContext == null)
            appContext = context;
    }
    public static DCloudApplicationManager self() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PdrUtil.closeAndroidPDialog();
        // isMainProcess compares the package name with the name RuningAcitvityUtil.getAppName
        // reports, so Weex is set up only when they match.
        if (isMainProcess()) {
            BaseInfo.initWeex(this);
        }

        Log.d(TAG, "onCreate: 创建创建你");
        a_2.a(this);

        // Set before the remaining setup, so self already returns this instance while the calls
        // below run.
        instance = this;
        BaseInfo.sAppIsTests.init(getBaseContext());
        setInstance(getApplicationContext());
        UEH.catchUncaughtException(getApplicationContext());
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        // With a null store and ACCEPT_ALL, every java.net connection that consults
        // CookieHandler.getDefault goes through the proxy.
        CookieHandler.setDefault(new WebkitCookieManagerProxy((CookieStore) null, CookiePolicy.ACCEPT_ALL));

        // The FFmpeg check only logs the result; nothing is stored or loaded.
        initFFmpegBinary(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated:activity11 "+activity);
                if (activity instanceof Activity) {
                    Log.d(TAG, "onActivityCreated:activity22 "+activity);
                    // The string form is normally the class name followed by @ and a hash, e.g.
                    // "com.x.MainActivity@1a2b", which contains "Activity" at an index above 0 and
                    // is kept; a match at index 0 or no match is ignored.
                    if (("" + activity).indexOf("Activity") > 0) {
                        currentActivity = activity;
                    }
                }
            }
        });
    }

    /**
     * 初始化FFmpegBinary
     */
    private void initFFmpegBinary(Context context) {
        if (!FFmpeg.getInstance(context).isSupported()) {
            Log.d(TAG, "initFFmpegBinary: 不支持");
        } else {
            Log.d(TAG, "initFFmpegBinary: 支持");
        }
    }
    /**
     * attachBaseContext runs before onCreate, so classes in secondary dex files can load by the
     * time onCreate runs.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initMultiDex();
        a_2.a(base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // maxMemory is the heap limit in bytes, appended straight after the text.
        Logger.e(LOGGER_TAG, "onLowMemory" + Runtime.getRuntime().maxMemory());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.e(LOGGER_TAG, "onTrimMemory");
    }

    /**
     * 初始化多dex支持
     */
    protected void initMultiDex() {
        // If the support MultiDex class is not on the classpath, Class.forName throws; the trace
        // is printed and startup continues without it.
        String className = "android.support.multidex.MultiDex";
        try {
            Class<?> multidexClass = Class.forName(className);
            Method install = multidexClass.getMethod("install", Context.class);
            install.invoke(null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMainProcess() {
        return getApplicationContext().getPackageName().equals(RuningAcitvityUtil.getAppName(getApplicationContext()));
    }
}
