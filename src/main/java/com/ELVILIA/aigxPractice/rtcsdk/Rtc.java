/*
 * Opens one of several video activities from the application context that DCloudApplicationManager
 * holds, each show method copying its own subset of the arguments into Intent extras. When that
 * context is null nothing is started. Separately, it relays events from the default EventBus:
 * after setEventObserver and register, any event posted on the bus reaches hiddenView, which calls
 * the observer on the main thread until unregister is called.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Rtc {
    private static final String TAG = "rtc";


    /**
     * Set by setEventObserver and called by hiddenView on every delivered event.
     */
    QlcbRtcCallback observer;


    /*
       语音聊天室单跳页面1v1
     */
    public void show(String uid, String appId, String channel, String token, String boardRoomUUID, String roomObjectId, String buildVersion, String bmobUserId) {
        Log.d(TAG, "showshowshow: options" + uid + appId + channel);
        // This line logs the manager instance itself rather than its context.
        Log.d(TAG, "show:DCloudApplicationManager.getInstance().getApplicationContext()  " + DCloudApplicationManager.getInstance());
        // With no application context the screen is not opened and only a log line is written.
        if (!(DCloudApplicationManager.getInstance().getApplicationContext() == null)) {
            Context mContext = DCloudApplicationManager.getInstance().getApplicationContext();
            Intent intent = new Intent(mContext, VideoChatViewActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", uid);
            intent.putExtra("appId", appId);
            intent.putExtra("channel", channel);

            intent.putExtra("token", token);
            intent.putExtra("boardRoomUUID", boardRoomUUID);
            intent.putExtra("roomObjectId", roomObjectId);
            intent.putExtra("bmobUserId", bmobUserId);
            mContext.startActivity(intent);
            Log.d(TAG, "showshowshow: 单跳页面完成");
        } else {
            Log.d(TAG, "show: 空那个内控空");
        }
    }

    /*
     * 多录像
     * */
    public void showRecordVideo(String uid, String appId, String channel, String token, String boardRoomUUID, String roomObjectId, String buildVersion, String bmobUserId, String isVisitor, String nickName) {
        Log.d(TAG, "showshowshow: optionsnn" + uid + appId + channel);
        Log.d(TAG, "show:DCloudApplicationManager.getInstance().getApplicationContext()  " + DCloudApplicationManager.getInstance().getApplicationContext());
        if (!(DCloudApplicationManager.getInstance().getApplicationContext() == null)) {
            Context mContext = DCloudApplicationManager.getInstance().getApplicationContext();
            Intent intent = new Intent(mContext, RecordVideoChatViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("channel", channel);

            intent.putExtra("boardRoomUUID", boardRoomUUID);
            intent.putExtra("roomObjectId", roomObjectId);
            intent.putExtra("bmobUserId", bmobUserId);
            intent.putExtra("buildVersion", buildVersion);
            mContext.startActivity(intent);
            Log.d(TAG, "showshowshow: 多录像跳页面完成");
        }
    }

    /*
     *
     * 直播广播
     * */
    public void showOnetoN(String uid, String appId, String channel, String token, String boardRoomUUID, String roomObjectId, String buildVersion, String bmobUserId, String isVisitor, String nickName) {
        Log.d(TAG, "showshowshow: optionsnn" + isVisitor);
        Log.d(TAG, "show:DCloudApplicationManager.getInstance().getApplicationContext()  " + DCloudApplicationManager.getInstance().getApplicationContext());
        Log.d(TAG, "buildVersion: " + buildVersion);
        if (!(DCloudApplicationManager.getInstance().getApplicationContext() == null)) {
            Context mContext = DCloudApplicationManager.getInstance().getApplicationContext();
            Intent intent = new Intent(mContext, LiveVideoChatViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("channel", channel);
            intent.putExtra("boardRoomUUID", boardRoomUUID);
            intent.putExtra("roomObjectId", roomObjectId);
            intent.putExtra("bmobUserId", bmobUserId);
            intent.putExtra("isVisitor", isVisitor);
            intent.putExtra("buildVersion", buildVersion);
            intent.putExtra("nickName", nickName);
            mContext.startActivity(intent);
            Log.d(TAG, "showshowshow: 多跳页面完成");
        }
    }

    /**
     * 多人直播页面
     * */
    public void showMore(String uid, String appId, String channel, String token, String boardRoomUUID, String roomObjectId, String buildVersion, String bmobUserId, String isVisitor, String nickName) {
        Log.d(TAG, "showshowshow: optionsnn" + isVisitor);
        Log.d(TAG, "show:DCloudApplicationManager.getInstance().getApplicationContext()  " + DCloudApplicationManager.getInstance().getApplicationContext());
        if (!(DCloudApplicationManager.getInstance().getApplicationContext() == null)) {
            Context mContext = DCloudApplicationManager.getInstance().getApplicationContext();
            Intent intent = new Intent(mContext, MoreLiveVideoChatViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("channel", channel);
            intent.putExtra("boardRoomUUID", boardRoomUUID);
            intent.putExtra("roomObjectId", roomObjectId);
            intent.putExtra("bmobUserId", bmobUserId);
            intent.putExtra("isVisitor", isVisitor);
            intent.putExtra("nickName", nickName);
            intent.putExtra("buildVersion", buildVersion);
            mContext.startActivity(intent);
            Log.d(TAG, "showshowshow: 11跳页面完成");
        }
    }

    /**
     * 自动直播页面
     */
    public void showAuto(String uid, String appId, String channel, String token, String boardRoomUUID, String roomObjectId, String buildVersion, String bmobUserId, String isVisitor, String nickName) {
        Log.d(TAG, "showshowshow: optionsnn" + uid + appId + channel);
        if (!(DCloudApplicationManager.getInstance().getApplicationContext() == null)) {
            Context mContext = DCloudApplicationManager.getInstance().getApplicationContext();
            Intent intent = new Intent(mContext, AutoLiveVideoChatViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("channel", channel);
            intent.putExtra("boardRoomUUID", boardRoomUUID);
            intent.putExtra("roomObjectId", roomObjectId);
            intent.putExtra("bmobUserId", bmobUserId);
            intent.putExtra("buildVersion", buildVersion);
            intent.putExtra("isVisitor", isVisitor);
            intent.putExtra("nickName", nickName);
            mContext.startActivity(intent);
            Log.d(TAG, "showshowshow: 11跳页面完成");
        }
    }


    /**
     * 1v1天窗监听
     * */
    public void showMonitor(String uid, String appId, String channel, String token) {
        Log.d(TAG, "showshowshow: optionsnn" + uid + appId + channel);
        if (!(DCloudApplicationManager.getInstance().getApplicationContext() == null)) {
            Context mContext = DCloudApplicationManager.getInstance().getApplicationContext();
            Intent intent = new Intent(mContext, MonitorVideoChatViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("channel", channel);
            intent.putExtra("token", token);
            intent.putExtra("uid", uid);
            mContext.startActivity(intent);
            Log.d(TAG, "showshowshow: 11跳页面完成");
        }
    }

    /**
     * Replaces any earlier observer, so only the latest one receives messages.
     */
    public void setEventObserver(QlcbRtcCallback observer) {
        this.observer = observer;
    }


    /**
     * Rtc extends no class, so the framework does not call this; it only logs when invoked.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: 回来了");
    }


    /**
     * hiddenView is the subscriber method EventBus finds on this class; pair every register with
     * unregister to stop delivery.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }


    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the plain Object that VideoChatViewActivity.quitView posts. observer must be set
     * through setEventObserver before an event arrives, or this throws NullPointerException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hiddenView(Object event) {
        // With EventBus matching events by type hierarchy, an Object parameter receives every
        // event posted to the default bus, and each one sends the same fixed message whatever its
        // content.
        observer.RtcCallback("66666");
    }

}
