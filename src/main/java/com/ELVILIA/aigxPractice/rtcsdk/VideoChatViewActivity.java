/*
 * Runs a two-party video call screen that joins an Agora RtcEngine channel with the uid, channel
 * and token from the launching intent, shows local and remote video in two FrameLayouts, and hosts
 * a web page in a WebView beside them. Engine callbacks keep a map from remote uid to join elapsed
 * value, where uids below and above 50000 count as two roles, and push the current participant
 * list into the page through javaToJs. The page calls back through the JSInterface bridge into
 * dealjsAction. Layout state lives in layOutModel, islocal, screenOrientation and the screen size
 * fields, and setPortrait or setLandscape recompute every view's margins from them whenever
 * orientation or mode changes. onCreate must create the map, look up the views and set layOutModel
 * before the engine and layout code run, and onDestroy tears down the WebView, the engine and the
 * repeating timer.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class VideoChatViewActivity extends AppCompatActivity {
    /**
     * Access token handed to joinChannel; an empty value or the placeholder text is sent as null.
     */
    public String token;
    public String bmobUserId;
    public String channel;
    public String buildVersion;
    /**
     * Must hold a decimal integer: joinChannel, isRoleSame and quit parse it with
     * Integer.parseInt, which throws on null or non-numeric text.
     */
    public String myUid;
    public String appId;
    /**
     * Built in onCreate; its onFinish starts it again, so it keeps running until onDestroy cancels
     * it.
     */
    public CountDownTimer countDownTimer;
    /**
     * Maps each recorded remote uid to the elapsed value from its join callback. It is created
     * once by createRemoteUserDict; javaToJs reads its keys and isLast compares against its
     * values. It is a raw type, so any key and value types compile.
     */
    public HashMap remoteUserDict;

    /**
     * Modes cycled by screenShow: showVideo shows only the two videos, showBoard gives the WebView
     * the whole screen with a small remote preview, and showVideoBoard splits the screen between
     * the remote video and the WebView.
     */
    enum screenLayout {
        showVideo, showBoard, showVideoBoard
    }

    enum VideoLevel {
        low, mid, high
    }

    private static final String TAG = VideoChatViewActivity.class.getSimpleName();

    private static final int PERMISSION_REQ_ID = 22;

    /**
     * Order matters: onCreate checks these by index 0 to 2, and onRequestPermissionsResult reads
     * grantResults in the same order.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Created in initializeEngine only once all three permissions are granted, so it stays null
     * until then; the button handlers call it directly.
     */
    private RtcEngine mRtcEngine;
    private boolean mMicOn;

    private SurfaceView mLocalView;
    /**
     * Renderer of the current remote user, tagged with its uid. It is null when no remote video is
     * attached and is reset to null whenever a join or leave clears it.
     */
    private SurfaceView mRemoteView;

    /**
     * Always receives the same LayoutParams object as mRemoteContainer, so it shares the remote
     * video frame.
     */
    private FrameLayout mRemoteTool;

    private FrameLayout mLocalContainer;
    private FrameLayout mRemoteContainer;

    private FrameLayout actionTool;
    private OrientationEventListener mOrientationListener;
    /**
     * Stays 0 until the first layout, then holds 1 for portrait or 2 for landscape; screenShow
     * treats 1 and 3 as portrait and any other value as landscape.
     */
    private int screenOrientation;

    private ImageView mQuit;

    private ImageView mSounnd;
    private ImageView mScreen;

    private ImageView mMic;

    private TextView mVideo;

    public String roomObjectId;

    public screenLayout layOutModel;

    public VideoLevel vLevel;

    private WebView myWebview;

    private TextView noticeText;

    private TextView myText;
    private TextView romoteText;

    public String boardRoomUUID;

    /**
     * Pixel sizes taken from DisplayMetrics in onCreate. setPortrait and setLandscape swap the two
     * so width is the short side in portrait and the long side in landscape.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * In showVideo, true puts the remote video full screen with the local video small on top, and
     * false does the reverse. It also decides which container gets the higher Z. Both board modes
     * set it to true, and no shown code sets it back to false.
     */
    private boolean islocal;

    private float screenPix;


    /**
     * Receives engine callbacks; those that touch views or remoteUserDict wrap their work in
     * runOnUiThread, so views and the map are changed on the main thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserJoined(final int uid, final int elapsed) {//对方进入房间

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The mask with 0xFFFFFFFFL logs the uid as an unsigned 32-bit number, so -1
                    // prints as 4294967295.
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));

                    // The elapsed value decides who leaves on a role clash and is stored as the
                    // user's order in remoteUserDict.
                    roomUserProc(uid, elapsed, true);
                }
            });

        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "User offline, uid: " + (uid & 0xFFFFFFFFL));

                    // Order matters: the uid leaves the map first so the list pushed to the page
                    // no longer contains it; then the remote view is dropped and the waiting
                    // notice is shown.
                    roomUserProc(uid, 0, false);

                    javaToJs(true);

                    removeRemoteVideo();
                }
            });
        }


        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));

                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));

                    // setupRemoteVideo returns early when a child already carries this uid as its
                    // tag, so repeated decode callbacks for one user add no second view.
                    setupRemoteVideo(uid);
                    javaToJs(true);

                }
            });
        }

        @Override
        public void onNetworkQuality(final int uid, int txQuality, final int rxQuality) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // uid 0 reports the local link and any other uid the remote one; each label
                    // shows upload then download, e.g. tx 1 and rx 3 give ↑ 5 ↓ 3.
                    if (uid == 0) {
                        myText.setText(" \u1be4 ↑ " + (dealQuality(txQuality)) + " ↓ " + dealQuality(rxQuality));
                        myText.bringToFront();
                    } else {
                        romoteText.setText(" \u1be4 ↑ " + (dealQuality(txQuality)) + " ↓ " + dealQuality(rxQuality));
                        romoteText.bringToFront();

                    }

                }
            });

        }

        @Override
        public void onError(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message ends with myUid, channel and the engine's error code joined by
                    // dashes, so one screenshot identifies the user and the room.
                    noticeText.setText("琴房错误,请截图并联系管理员,错误码:" + myUid + "-" + channel + "-" + errorCode);
                    noticeText.bringToFront();
                }
            });

        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {

        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {

            Log.d(TAG, "onRemoteAudioStats: " + stats.width + "  " + stats.height + " " + stats.receivedBitrate + " " + stats.decoderOutputFrameRate);

        }

        @Override
        public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {

            Log.d(TAG, "LocalVideoStats: " + stats.encodedFrameWidth + "  " + stats.encodedFrameHeight + " " + stats.sentBitrate + " " + stats.encoderOutputFrameRate);

        }


    };

    /**
     * Turns the engine's quality number into a label by counting down from 6: 1 gives "5" and 5
     * gives "1", while 0 and anything from 6 upward give "/". Negative input is not filtered, so
     * -1 would give "7".
     */
    public String dealQuality(int quality) {
        if (quality == 0 || quality >= 6) {

            return "/";
        }
        return (6 - quality) + "";
    }

    /**
     * Scans mRemoteContainer for a child whose Integer tag equals uid and returns if one exists.
     * Otherwise it creates a renderer view, binds it to uid in fit mode, tags it so the next scan
     * finds it, and clears the waiting notice.
     */
    private void setupRemoteVideo(int uid) {
        int count = mRemoteContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = mRemoteContainer.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_FIT, uid));
        // Boxed Integer tag; the scan above accepts only Integer tags, so views tagged with
        // anything else never match.
        mRemoteView.setTag(uid);
        noticeText.setText("");

    }

    private void onRemoteUserLeft() {
        removeRemoteVideo();

    }

    /**
     * Detaches the current remote renderer, if there is one, and shows the waiting notice; with
     * mRemoteView already null, only the notice text changes.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        noticeText.setText("等待对方进入琴房...");
        mRemoteView = null;
    }

    /**
     * Handles a remote join or leave. On a join from a uid of the same role as myUid, an elapsed
     * of 2000 or more makes this device tell the page it is offline and leave through quit, while
     * a smaller elapsed changes nothing. A join from the other role pushes the online list and,
     * when isLast finds no larger stored elapsed, drops the current remote view and records the
     * uid. On a leave, the view is dropped under the same isLast test with elapsed 0, and the uid
     * is then removed.
     */
    private void roomUserProc(int uid, int elapsed, boolean joinAction) {

        if (joinAction) {
            if (isRoleSame(uid)) {//角色相同
                //存在顶号风险
                if (isOldUser(elapsed)) {//是否老用户
                    //新顶掉老
                } else {
                    //老顶掉新

                    javaToJs(false);
                    quit();

                }
            } else {

                // Sent before the put below, so the list reaching the page does not yet include
                // this uid; the first-decode callback and the timer push it again later.
                javaToJs(true);
                //角色不同
                if (isLast(elapsed)) {
                    //新用户
                    if (mRemoteView != null) {
                        // Example: with {123=400} stored, a join with elapsed 900 passes isLast
                        // and is recorded, while one with elapsed 300 fails and is neither
                        // recorded nor given a cleared view.
                        mRemoteContainer.removeView(mRemoteView);
                    }
                    mRemoteView = null;
                    remoteUserDict.put(uid, elapsed);

                }


            }

        } else {
            //用户离开


            if (isLast(elapsed)) {
                //新用户
                if (mRemoteView != null) {
                    // isLast receives 0 here, so the view is dropped only when no stored elapsed
                    // is above 0, which includes an empty map.
                    mRemoteContainer.removeView(mRemoteView);
                }
                mRemoteView = null;

            }
            // Removing a uid that is not in the map leaves it unchanged.
            remoteUserDict.remove(uid);

        }

    }

    /**
     * Splits uids into two roles at 50000: both below or both above counts as the same role, e.g.
     * 12 and 34 match while 12 and 50001 do not. A value of exactly 50000 on either side passes
     * neither test and counts as different.
     */
    private boolean isRoleSame(int uid) {
        if ((uid < 50000 && Integer.parseInt(myUid) < 50000) || (uid > 50000 && Integer.parseInt(myUid) > 50000)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the join callback's elapsed value. Anything below 2000 counts as the old user.
     */
    private boolean isOldUser(int elapsed) {
        if (elapsed < 2000) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns true when no stored value is greater than elapsed, so an empty map always gives
     * true. Values are parsed back through their string form, so each one must be a numeric
     * Integer.
     */
    private boolean isLast(int elapsed) {

        boolean minitId = true;//最小

        Collection<Object> values = remoteUserDict.values();

        for (Object value : values) {

            // Example: stored values 400 and 900 with elapsed 600 give false because 900 is
            // larger; a tie does not count as larger, so it still gives true.
            if (Integer.parseInt(value + "") > elapsed) {
                minitId = false;
            }
        }

        return minitId;
    }

    /**
     * Builds a call to the page function originAgoraPluginEventObjCb with an object literal whose
     * action and param are inserted verbatim between single quotes, runs it in the WebView and
     * only logs the result. Example: ("exit-page", "") becomes
     * originAgoraPluginEventObjCb({'action':'exit-page','param':''}).
     */
    private void javaToJs2(String action, String param) {
        String a_string = "originAgoraPluginEventObjCb({'action':'" + action + "','param':'" + param + "'})";

        Log.d(TAG, "backStbackStbackStbackSt : " + a_string);
        myWebview.evaluateJavascript(a_string, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                Log.d(TAG, "onReceiveValue: " + value);
            }
        });
    }

    /**
     * Pushes the participant list to the page's originAgoraPluginEventCb as comma-separated uids
     * inside brackets. Offline sends '[]', and online with no remote users sends only myUid.
     * Otherwise each loop pass overwrites the string, so it holds myUid plus one key of the map;
     * e.g. myUid 50001 with remote uid 12 sends '[50001,12]'.
     */
    private void javaToJs(boolean isOnline) {

        String onlineStr = "";

        int userCount = remoteUserDict.size();

        Set keys = remoteUserDict.keySet();

        if (isOnline) {

            if (userCount > 0) {

                for (Object key : keys) {
                    onlineStr = myUid + "," + key;
                }

            } else {
                onlineStr = myUid;
            }

        }

        Log.d(TAG, "agora uid event javaToJs: " + onlineStr);
        // evaluateJavascript must be called on the main thread; every caller in this class runs
        // there through runOnUiThread, a WebView client callback, the timer or a click handler.
        myWebview.evaluateJavascript("javascript:originAgoraPluginEventCb('[" + onlineStr + "]')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                Log.d(TAG, "onReceiveValue: " + value);
            }
        });


    }

    /**
     * Leaves the channel and releases the engine, then explains why: uids from 50000 up get the
     * other-device message and lower uids the second-student message. The activity stays open with
     * the notice brought to the front.
     */
    private void quit() {
        Log.d(TAG, "quit: 被踢掉了啦啦啦啦");
        leaveChannel();
        RtcEngine.destroy();

        if (Integer.parseInt(myUid) >= 50000) {
            noticeText.setText("检测到你的账号在其他设备登录,若非本人操作,联系管理员");
        } else {
            noticeText.setText("检测到其他学生登录本琴房,琴房仅允许一位学生与一位老师同时在线");

        }
        noticeText.bringToFront();

    }

    /**
     * Creates the map on the first call and returns the same instance afterwards.
     */
    private HashMap createRemoteUserDict() {

        if (remoteUserDict == null) {
            remoteUserDict = new HashMap<Integer, Integer>();
            return remoteUserDict;
        } else {
            return remoteUserDict;
        }

    }


    /**
     * Blanks and destroys the WebView before the superclass call, then leaves the channel,
     * releases the engine and cancels the timer. The cancel is needed because onFinish restarts
     * the timer, and its ticks would otherwise call javaToJs after myWebview has been set to null.
     */
    @Override
    protected void onDestroy() {


        if (myWebview != null) {
            myWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            myWebview.clearHistory();
            myWebview.destroy();
            myWebview = null;
        }
        super.onDestroy();

        leaveChannel();
        RtcEngine.destroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Log.d(TAG, "onDestroy: 定时器释放了");
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);
        // Must run before the engine starts, because its callbacks read and write remoteUserDict.
        this.createRemoteUserDict();

        // Pixel size of the current orientation; setPortrait and setLandscape later swap width and
        // height as needed.
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        screenHeight = dm2.heightPixels;
        screenWidth = dm2.widthPixels;
        screenPix = dm2.density;


        // When isXiaoMi holds, rotations 0 and 180 add half the navigation bar height from
        // getNavigationBarHeight, e.g. a 130 px bar adds 65 px; other rotations keep the metric
        // value.
        if (isXiaoMi(getApplicationContext()) == true) {
            // 获取窗口管理器
            WindowManager wm = getWindowManager();
            // 获取默认显示对象
            Display display = wm.getDefaultDisplay();
            // 获取屏幕旋转的角度
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:

                    screenHeight = screenHeight + getNavigationBarHeight(getApplicationContext()) / 2;
                    break;
                case Surface.ROTATION_90://屏幕向左旋转90度

                    break;
                case Surface.ROTATION_180:// 180度即与正常方向相反,若此项对应portrait，则倒屏是支持的
                    screenHeight = screenHeight + getNavigationBarHeight(getApplicationContext()) / 2;
                    break;
                default:

                    break;
            }
        }

        // Must come before any layout or callback code, since those use the views initUI looks up.
        initUI();

        // A missing extra gives null; myUid in particular must be numeric for the parse calls that
        // follow.
        myUid = getIntent().getStringExtra("uid");


        appId = getIntent().getStringExtra("appId");
        channel = getIntent().getStringExtra("channel");
        token = getIntent().getStringExtra("token");
        boardRoomUUID = getIntent().getStringExtra("boardRoomUUID");
        roomObjectId = getIntent().getStringExtra("roomObjectId");
        buildVersion = getIntent().getStringExtra("buildVersion");
        bmobUserId = getIntent().getStringExtra("bmobUserId");
        // Must be set before getRotation below, because setPortrait and setLandscape switch on it,
        // and a switch on a null enum throws NullPointerException.
        layOutModel = screenLayout.showVideoBoard;
        final String urlStr = "https://www.classroom.example/musicTest/APPMusicClassRoom/html/pages/index.html?uid=" + myUid + "&boardRoomUUID=" + boardRoomUUID + "&roomObjectId=" + roomObjectId + "&bmobUserId=" + bmobUserId;
        Log.d(TAG, "onCreate: urlStr" + urlStr);
        myWebview.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = myWebview.getSettings();
        // Registered before loadUrl so the first page loaded already sees the bridge under the
        // name JSInterface.
        myWebview.addJavascriptInterface(new JSInterface(), "JSInterface");
        webSettings.setJavaScriptEnabled(true);
        myWebview.loadUrl(urlStr);


        // Replaces the plain client set above; when loading reaches 100 percent, the page receives
        // its first participant list.
        myWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    javaToJs(true);
                }
            }
        });

        // The && stops at the first missing permission; checkSelfPermission then requests all
        // three at once, and the join waits for onRequestPermissionsResult.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }

        // screenOrientation is still 0 at this point, so the first layout is always drawn from the
        // current display rotation.
        if (screenOrientation < 1) {
            getRotation();
            Log.d(TAG, "onCreate: 刷新刷新");
        }


        // Ticks about every 30 s over a 300 s span to push the participant list again; onFinish
        // restarts it, so the push repeats for as long as the activity lives.
        countDownTimer = new CountDownTimer(300 * 1000, 30 * 1000) {

            @Override

            public void onTick(long millisUntilFinished) {

                Log.d(TAG, "onTick: 定时器");

                javaToJs(true);


            }


            @Override

            public void onFinish() {
                Log.d(TAG, "onTick: 定时器结束");
                countDownTimer.start();
            }


        };

        countDownTimer.start();

    }

    /**
     * Page script calls androidAction with a JSON string that dealjsAction decodes.
     */
    private final class JSInterface {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void androidAction(String a_string) {

            dealjsAction(a_string);
        }
    }


    /**
     * Expects a JSON object with an action key and an optional param: "log" writes param to
     * logcat, "exit-page" closes the activity, and other actions are ignored. Example:
     * {"action":"log","param":"ready"} logs js-Log: ready. A message with no action key gives null
     * from get, and toString then throws.
     */
    public void dealjsAction(String actionStr) {
        Log.d(TAG, "sgmsgmsgmsgmsg" + actionStr);
        HashMap BackSt = JsonMapHelper.parseJSONString(actionStr);

        String str_action = BackSt.get("action").toString();

        Object str_param = BackSt.get("param");


        if (str_action.equals("log")) {
            Log.d(TAG, "js-Log: " + str_param);
        }
        if (str_action.equals("exit-page")) {
            Log.d(TAG, "退出挂起 " +str_param );
            finish();
        }

    }


    /**
     * True only when Build.MANUFACTURER equals the fixed string and the global setting
     * force_fsg_nav_bar is nonzero; the setting defaults to 0 when absent, which gives false.
     */
    public static boolean isXiaoMi(Context context) {
        return Build.MANUFACTURER.equals("Xiaomi") && Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }


    /**
     * Gets the real display metrics through reflection and subtracts the height the app can use,
     * e.g. 2340 real minus 2210 usable gives 130. Any reflection failure is printed, and the
     * method returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        // 获取默认显示对象
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();//获取虚拟按键的高度
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(defaultDisplay, dm);
            navigationBarHeight = dm.heightPixels - defaultDisplay.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return navigationBarHeight;
    }


    /**
     * Android calls this only for changes the manifest lets the activity handle itself. Landscape
     * sets 2 and portrait sets 1 before redrawing; any other orientation value leaves the state
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged() called with newConfig = [" + newConfig + "]");
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)// 硬件重新转到了横屏
        {

            Log.d(TAG, "onConfigurationChanged :landscape 横屏");
            screenOrientation = 2;
            setLandscape();
        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            Log.d(TAG, "onConfigurationChanged :portrait 竖屏");
            screenOrientation = 1;
            setPortrait();
        }
    }


    /**
     * Reads the display rotation and draws the matching layout: 0 and 180 draw portrait (1), 90
     * and 270 draw landscape (2); any other value leaves screenOrientation and the layout
     * unchanged.
     */
    public void getRotation() {
        // 获取窗口管理器
        WindowManager wmRo = getWindowManager();
        // 获取默认显示对象
        Display displayRo = wmRo.getDefaultDisplay();
        // 获取屏幕旋转的角度
        int rotation = displayRo.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                Log.d(TAG, "onConfigurationChanged rotation:0");
                // 竖向显示 ,屏幕正向,锁定竖向情况
                screenOrientation = 1;
                setPortrait();

                break;
            case Surface.ROTATION_90:
                Log.d(TAG, "onConfigurationChanged rotation:90");
                // 横向显示,屏幕逆时针旋转90度 ,屏幕逆时针旋转90度,锁定横向
                screenOrientation = 2;
                setLandscape();
                break;
            case Surface.ROTATION_180:
                Log.d(TAG, "onConfigurationChanged rotation:180");
                // 基本不可能  ,屏幕颠倒
                screenOrientation = 1;
                setPortrait();
                break;
            case Surface.ROTATION_270:
                Log.d(TAG, "onConfigurationChanged rotation:270");
                // 横向显示,屏幕顺时针旋转90度,这种情况比较少 ,屏幕逆时针旋转90度,锁定横向
                screenOrientation = 2;

                setLandscape();
                break;
            default:
        }
    }

    /**
     * Gives the view a filled rectangle background with the given corner radius and color; corners
     * is unboxed to a float, so a null value throws.
     */
    public void setLayer(View view, Integer sharp, Integer corners, int color, Integer boderWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(corners);
        gradientDrawable.setColor(color);
        view.setBackground(gradientDrawable);

    }

    /**
     * Replaces the view's layout params with new FrameLayout params in raw pixels, so gravity or
     * other values from the layout file are lost. Example: (v, 0, 20, 240, 60) places a 240 by 60
     * px box 20 px from the top.
     */
    public void setFrame(View view, Integer left, Integer top, Integer width, Integer height) {
        Log.d(TAG, "setFrame: " + width + "   " + height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);


    }

    /**
     * Looks up every view the layout and callback code use, then gives the two network labels the
     * same 240 by 60 px frame at top 20 and the same text style.
     */
    private void initUI() {
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);

        mRemoteTool = findViewById(R.id.remote_Tool);
        actionTool = findViewById(R.id.actionTool);

        mSounnd = findViewById(R.id.btn_sound);


        mQuit = findViewById(R.id.btn_quit);


        mScreen = findViewById(R.id.btn_screen);


        myWebview = findViewById(R.id.mywebView);
        noticeText = findViewById(R.id.noticetext);


        myText = findViewById(R.id.mynet);
        romoteText = findViewById(R.id.romotenet);

        mMic = findViewById(R.id.btn_mic);
        // The mic starts on, so the first tap mutes the local audio.
        mMicOn = true;


        mVideo = findViewById(R.id.btn_video);
        vLevel = VideoLevel.mid;

        setFrame(romoteText, 0, 20, 240, 60);
        romoteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        romoteText.getPaint().setFakeBoldText(true);
        romoteText.setTextColor(Color.parseColor("#80ff0000"));
        romoteText.setGravity(Gravity.CENTER);
        romoteText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        setFrame(myText, 0, 20, 240, 60);
        myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        myText.getPaint().setFakeBoldText(true);
        myText.setTextColor(Color.parseColor("#80ff0000"));
        myText.setGravity(Gravity.CENTER);
        myText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


    }

    /**
     * Returns true when the permission is already granted. Otherwise it requests the whole
     * REQUESTED_PERMISSIONS set under requestCode and returns false, leaving the join to
     * onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // The indexes follow the order of REQUESTED_PERMISSIONS: audio, camera, storage.
            // Refusing any of them, or an interrupted request with no results, closes the screen.
            if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
                return;
            }
            // All three were granted, so the same setup onCreate would have run now starts.
            initEngineAndJoinChannel();
        }
    }


    /**
     * Posts through runOnUiThread, so it may be called from any thread.
     */
    private void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Order matters: the engine must exist before the next three calls use mRtcEngine, and the
     * join comes only after video is enabled and the local view is bound.
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        setupVideoConfig();
        setupLocalVideo();
        joinChannel();

    }

    /**
     * Creates the engine with the app ID from the string resource and this activity's callback
     * handler; a failure is rethrown as RuntimeException, so the screen cannot continue without an
     * engine. The log path is named after the current day in yyyyMMdd form, so runs on the same
     * day use the same file path.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        mRtcEngine.setLogFilter(2063);
        String filePath = "/sdcard/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
        mRtcEngine.setLogFile(filePath);
    }

    /**
     * Starts at 480x360 and 15 fps, the same setting as the second entry of the setVideo dialog.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();

        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD, Constants.AUDIO_SCENARIO_GAME_STREAMING);
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_480x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));


    }

    /**
     * setZOrderMediaOverlay places the local SurfaceView's surface above other media surfaces such
     * as the remote renderer; canvas uid 0 binds the local user.
     */
    private void setupLocalVideo() {
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_FIT, 0));
    }

    /**
     * An empty token or the placeholder text becomes null before joining; myUid is parsed as the
     * numeric uid, so non-numeric text throws NumberFormatException here.
     */
    private void joinChannel() {
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null;
        }
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", Integer.parseInt(myUid));
    }

    /**
     * Skips the call when the engine was never created, for example after a refused permission.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }


    /**
     * Click handler that switches the camera through mRtcEngine, so it needs the engine to exist.
     */
    public void setCamera(View view) {
        Log.d(TAG, "soundSet: 相机设置");
        mRtcEngine.switchCamera();
    }

    /**
     * Posts a plain Object to the default EventBus and makes the quit button unclickable so a
     * second tap does nothing. It then releases the engine, tells the page this user is offline
     * ('[]') and sends it the exit-page action.
     */
    public void quitView(View view) {
        Log.d(TAG, "quitView: 退出");

        EventBus.getDefault().post(new Object());

        mQuit.setClickable(false);

        leaveChannel();
        RtcEngine.destroy();
        javaToJs(false);
        javaToJs2("exit-page", "");


    }

    /**
     * The item index picks the encoder size: 0 gives 960x720, 1 gives 480x360 and 2 gives 320x240,
     * all at 15 fps with standard bitrate and adaptive orientation; the button text shows the
     * chosen label.
     */
    public void setVideo(View view) {
        Log.d(TAG, "soundSet: video设置");

        final String[] qualities = {"高清(960x720)", "标清(480x360)", "流畅(320x240)"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清晰度");

        builder.setItems(qualities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(VideoChatViewActivity.this, qualities[which], Toast.LENGTH_SHORT).show();

                if (which == 0) {
                    mVideo.setText("高清");
                    mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_960x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                }

                if (which == 1) {
                    mVideo.setText("标清");
                    mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_480x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                }

                if (which == 2) {
                    mVideo.setText("流畅");
                    mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_320x240, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                }

            }

        });
        builder.show();
    }

    public void setMic(View view) {
        Log.d(TAG, "soundSet: 声音设置");
        // After toggling, on sends the local audio and off mutes it.
        mMicOn = !mMicOn;

        if (mMicOn) {
            mRtcEngine.muteLocalAudioStream(false);
            mMic.setImageResource(R.drawable.openmic);
        } else {
            mRtcEngine.muteLocalAudioStream(true);
            mMic.setImageResource(R.drawable.closemic);
        }

    }

    /**
     * The item index picks the value passed to adjustPlaybackSignalVolume: 0 gives 400, 1 gives
     * 200, 2 gives 100 and 3 gives 50.
     */
    public void soundSet(View view) {
        Log.d(TAG, "soundSet: 声音设置");

        final String[] volumes = {"音量4", "音量3", "音量2", "音量1"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("音量");

        builder.setItems(volumes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(VideoChatViewActivity.this, volumes[which], Toast.LENGTH_SHORT).show();

                if (which == 0) {
                    mRtcEngine.adjustPlaybackSignalVolume(400);
                }

                if (which == 1) {
                    mRtcEngine.adjustPlaybackSignalVolume(200);
                }

                if (which == 2) {
                    mRtcEngine.adjustPlaybackSignalVolume(100);
                }
                if (which == 3) {
                    mRtcEngine.adjustPlaybackSignalVolume(50);
                }
            }

        });
        builder.show();
    }

    /**
     * Cycles showVideo to showVideoBoard to showBoard and back to showVideo; after each change,
     * the icon names the mode the next tap will switch to. The screen is then redrawn for the
     * current orientation.
     */
    public void screenShow(View view) {
        Log.d(TAG, "screenShow: 页面切换");

        if (layOutModel == screenLayout.showVideo) {
            layOutModel = screenLayout.showVideoBoard;
            mScreen.setImageResource(R.drawable.board);

        } else if (layOutModel == screenLayout.showVideoBoard) {
            layOutModel = screenLayout.showBoard;
            mScreen.setImageResource(R.drawable.video);
        } else if (layOutModel == screenLayout.showBoard) {
            layOutModel = screenLayout.showVideo;
            mScreen.setImageResource(R.drawable.videoboard);
        }


        // Values 1 and 3 redraw in portrait; everything else, including 0, redraws in landscape.
        if (screenOrientation == 1 || screenOrientation == 3) {
            setPortrait();
        } else {
            setLandscape();
        }
    }

    /**
     * Redraws every view for portrait from layOutModel and islocal, using pixel margins and sizes
     * inside the parent FrameLayout. Hidden views are pushed off-screen by margins equal to the
     * screen size instead of changing visibility. It ends by setting Z: the WebView lowest, the
     * two video containers ordered by islocal, the remote tool above them and actionTool on top.
     */
    public void setPortrait() {

        {
            Log.d(TAG, "setPortrait: " + screenWidth + "  " + screenHeight);
            // Swaps the values without a temporary when they are still landscape: width 1920 and
            // height 1080 become 3000 and 1920, then width 1080, leaving 1080 by 1920.
            if (screenWidth > screenHeight) {
                screenWidth = screenWidth + screenHeight;
                screenHeight = screenWidth - screenHeight;
                screenWidth = screenWidth - screenHeight;
            }
            Log.d(TAG, "修正竖屏setPortrait: " + screenWidth + "  " + screenHeight);

            switch (layOutModel) {
                case showVideo:
                    //判断是否改变默认情况，否则需要进行调换，自动适配配置最完美

                    if (islocal == true) {

                        // Local box at the top right, 3:4: with width 1080 it sits at left 777
                        // with size 291 by 388.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                        layoutParams.leftMargin = (screenWidth * 72) / 100;
                        layoutParams.topMargin = 20;
                        layoutParams.width = (screenWidth * 27) / 100;
                        layoutParams.height = (screenWidth * 36) / 100;
                        mLocalContainer.setLayoutParams(layoutParams);


                        layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                        layoutParams.topMargin = 0;
                        layoutParams.leftMargin = 0;
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                        mRemoteContainer.setLayoutParams(layoutParams);

                        // Same LayoutParams object as mRemoteContainer, so the overlay shares its
                        // frame, and a later change to that object moves both.
                        mRemoteTool.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                        layoutParams.topMargin = (screenHeight * 94 / 100);
                        actionTool.setLayoutParams(layoutParams);


                        layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                        layoutParams.topMargin = (screenHeight * 2 / 3);
                        layoutParams.width = screenWidth;
                        layoutParams.leftMargin = 0;
                        noticeText.setLayoutParams(layoutParams);


                    } else {

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                        layoutParams.topMargin = 0;
                        layoutParams.leftMargin = 0;
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                        mLocalContainer.setLayoutParams(layoutParams);


                        layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                        layoutParams.leftMargin = (screenWidth * 72) / 100;
                        layoutParams.topMargin = 70;
                        layoutParams.width = (screenWidth * 27) / 100;
                        layoutParams.height = (screenWidth * 36) / 100;
                        mRemoteContainer.setLayoutParams(layoutParams);

                        mRemoteTool.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                        layoutParams.topMargin = (screenHeight * 94 / 100);
                        actionTool.setLayoutParams(layoutParams);


                        layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                        layoutParams.topMargin = (screenHeight * 2 / 3);
                        layoutParams.width = screenWidth;
                        layoutParams.leftMargin = 0;
                        noticeText.setLayoutParams(layoutParams);


                    }


                    // Declared in this case but in scope for the later cases of the same switch,
                    // which assign it before use. Its margins move the WebView to the bottom-right
                    // corner, off-screen.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    layoutParams.topMargin = screenHeight;
                    layoutParams.leftMargin = screenWidth;
                    myWebview.setLayoutParams(layoutParams);

                    break;
                case showBoard:
                    // Both board modes set islocal to true, so a later return to showVideo starts
                    // with the remote video full screen.
                    islocal = true;


                    // The local video is pushed off-screen by margins equal to the screen size,
                    // while the remote preview stays small at the right, 110 px down.
                    layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    layoutParams.leftMargin = screenWidth;
                    layoutParams.topMargin = screenHeight;
                    layoutParams.width = (screenWidth * 27) / 100;
                    layoutParams.height = (screenWidth * 36) / 100;
                    mLocalContainer.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    layoutParams.leftMargin = (screenWidth * 72) / 100;
                    layoutParams.topMargin = 110;
                    layoutParams.width = (screenWidth * 27) / 100;
                    layoutParams.height = (screenWidth * 36) / 100;
                    mRemoteContainer.setLayoutParams(layoutParams);

                    mRemoteTool.setLayoutParams(layoutParams);

                    layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    // Two thirds of the small box width, e.g. 291 * 2 / 3 = 194 for width 1080.
                    layoutParams.topMargin = (((screenWidth * 27) / 100) * 2 / 3);
                    layoutParams.width = (screenWidth * 30) / 100;
                    layoutParams.leftMargin = 0;
                    noticeText.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    myWebview.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    layoutParams.topMargin = (screenHeight * 885 / 1000);
                    actionTool.setLayoutParams(layoutParams);

                    break;
                case showVideoBoard:
                    islocal = true;


                    // The remote video takes a 4:3 band across the top (1080 by 810 for width
                    // 1080). The local video sits in a 270 by 360 box at left 790, 20 px from the
                    // right and top edges, and the WebView fills the rest below a 4 px gap.
                    layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    layoutParams.leftMargin = screenWidth - (screenWidth / 4) - 20;
                    layoutParams.topMargin = 20;
                    layoutParams.width = screenWidth / 4;
                    layoutParams.height = (screenWidth / 3);
                    mLocalContainer.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.width = screenWidth;
                    layoutParams.height = (screenWidth * 3 / 4);
                    mRemoteContainer.setLayoutParams(layoutParams);


                    mRemoteTool.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    // 84.5% of the video band height, e.g. 810 * 845 / 1000 = 684.
                    layoutParams.topMargin = (screenWidth * 3 / 4) * 845 / 1000;
                    actionTool.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    layoutParams.topMargin = (screenWidth / 2);
                    layoutParams.width = screenWidth;
                    layoutParams.leftMargin = 0;
                    noticeText.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = (screenWidth * 3 / 4) + 4;
                    layoutParams.width = screenWidth;
                    // With 1080 by 1920, this gives 1920 - 810 - 4 = 1106 px of WebView height.
                    layoutParams.height = screenHeight - (screenWidth * 3 / 4) - 4;
                    myWebview.setLayoutParams(layoutParams);


                    break;
            }
        }

        // Higher translationZ draws on top: with islocal true, the small local box (30) covers the
        // full-screen remote video (20).
        if (islocal == true) {

            mLocalContainer.setTranslationZ(30);
            mRemoteContainer.setTranslationZ(20);
            mRemoteTool.setTranslationZ(40);

        } else {

            mLocalContainer.setTranslationZ(20);
            mRemoteContainer.setTranslationZ(30);
            mRemoteTool.setTranslationZ(40);

        }

        myWebview.setTranslationZ(10);
        actionTool.setTranslationZ(50);
    }


    public void touchView(View view) {
    }

    /**
     * Moves the view off-screen by setting its margins to twice the screen size; the view must
     * already hold FrameLayout params, or the cast throws.
     */
    public void HiddenView(View a_view) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) a_view.getLayoutParams();
        layoutParams.leftMargin = screenWidth*2;
        layoutParams.topMargin = screenHeight*2;
        a_view.setLayoutParams(layoutParams);


    }

    /**
     * Landscape counterpart of setPortrait: it swaps the sizes so width is the long side, sizes
     * the small boxes from the height, and in showVideoBoard puts the WebView to the right of the
     * video.
     */
    public void setLandscape() {


        Log.d(TAG, "setPortrait: " + screenWidth + "  " + screenHeight);
        // Reverse swap, e.g. width 1080 and height 2340 become 2340 and 1080.
        if (screenWidth < screenHeight) {
            screenWidth = screenWidth + screenHeight;
            screenHeight = screenWidth - screenHeight;
            screenWidth = screenWidth - screenHeight;
        }
        Log.d(TAG, "修正横屏setPortrait: " + screenWidth + "  " + screenHeight);
        switch (layOutModel) {
            case showVideo:
                //判断是否改变默认情况，否则需要进行调换，自动适配配置最完美

                if (islocal == true) {

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    // Small 4:3 box, 36% by 27% of the height, with 2% of the height kept free at
                    // the right: for 2340 by 1080 it is 388 by 291 at left 1930.
                    layoutParams.leftMargin = screenWidth - ((screenHeight * 38) / 100);
                    layoutParams.topMargin = 20;
                    layoutParams.width = (screenHeight * 36) / 100;
                    layoutParams.height = (screenHeight * 27) / 100;
                    mLocalContainer.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    mRemoteContainer.setLayoutParams(layoutParams);

                    mRemoteTool.setLayoutParams(layoutParams);

                    layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    layoutParams.topMargin = (screenHeight * 88 / 100);
                    actionTool.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    layoutParams.topMargin = (screenHeight * 2 / 3);
                    layoutParams.width = screenWidth;
                    layoutParams.leftMargin = 0;
                    noticeText.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    layoutParams.topMargin = screenHeight;
                    layoutParams.leftMargin = screenWidth;
                    myWebview.setLayoutParams(layoutParams);


                } else {

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    mLocalContainer.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    layoutParams.leftMargin = screenWidth - ((screenHeight * 38) / 100);
                    layoutParams.topMargin = 20;
                    layoutParams.width = (screenHeight * 36) / 100;
                    layoutParams.height = (screenHeight * 27) / 100;
                    mRemoteContainer.setLayoutParams(layoutParams);

                    mRemoteTool.setLayoutParams(layoutParams);

                    layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    layoutParams.topMargin = (screenHeight * 88 / 100);
                    actionTool.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    layoutParams.topMargin = (screenHeight * 2 / 3);
                    layoutParams.width = screenWidth;
                    layoutParams.leftMargin = 0;
                    noticeText.setLayoutParams(layoutParams);


                    layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    layoutParams.topMargin = screenHeight;
                    layoutParams.leftMargin = screenWidth;
                    myWebview.setLayoutParams(layoutParams);


                }


                break;
            case showBoard:
                islocal = true;


                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                // The margins take height then width, e.g. left 1080 and top 2340 on a 2340 by
                // 1080 screen, which puts the local box below the visible area.
                layoutParams.leftMargin = screenHeight;
                layoutParams.topMargin = screenWidth;
                layoutParams.width = (screenHeight * 36) / 100;
                layoutParams.height = (screenHeight * 27) / 100;
                mLocalContainer.setLayoutParams(layoutParams);


                layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                layoutParams.leftMargin = screenWidth - ((screenHeight * 38) / 100);
                layoutParams.topMargin = 70;
                layoutParams.width = (screenHeight * 36) / 100;
                layoutParams.height = (screenHeight * 27) / 100;
                mRemoteContainer.setLayoutParams(layoutParams);

                mRemoteTool.setLayoutParams(layoutParams);

                layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                // Two thirds of the small box height, e.g. 291 * 2 / 3 = 194 for height 1080.
                layoutParams.topMargin = (((screenHeight * 27) / 100) * 2 / 3);
                layoutParams.width = (screenHeight * 36) / 100;
                layoutParams.leftMargin = 0;
                noticeText.setLayoutParams(layoutParams);


                layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                myWebview.setLayoutParams(layoutParams);


                layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                layoutParams.topMargin = (screenHeight * 77 / 100);
                actionTool.setLayoutParams(layoutParams);

                break;
            case showVideoBoard:
                islocal = true;


                layoutParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                // The remote video takes a 4:3 column on the left, 810 by 1080 for a 2340 by 1080
                // screen. The local box is 360 by 270 at left 430, 20 px inside the column's right
                // edge, and the WebView fills the right 1526 px after a 4 px gap.
                layoutParams.leftMargin = ((screenHeight * 3) / 4) - screenHeight / 3 - 20;
                layoutParams.topMargin = 20;
                layoutParams.width = screenHeight / 3;
                layoutParams.height = (screenHeight / 4);
                mLocalContainer.setLayoutParams(layoutParams);


                layoutParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                layoutParams.width = screenHeight * 3 / 4;
                layoutParams.height = (screenHeight);
                mRemoteContainer.setLayoutParams(layoutParams);

                mRemoteTool.setLayoutParams(layoutParams);

                layoutParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                layoutParams.topMargin = (screenHeight * 88 / 100);
                actionTool.setLayoutParams(layoutParams);


                layoutParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                layoutParams.topMargin = (screenHeight * 2 / 3);
                layoutParams.width = screenHeight * 3 / 4;
                layoutParams.leftMargin = 0;
                noticeText.setLayoutParams(layoutParams);


                layoutParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                layoutParams.leftMargin = (screenHeight * 3 / 4) + 4;
                layoutParams.topMargin = 0;
                layoutParams.width = screenWidth - (screenHeight * 3 / 4) - 4;
                layoutParams.height = screenHeight;
                myWebview.setLayoutParams(layoutParams);
                break;
        }

        // Same Z rule as in setPortrait; actionTool at 50 stays above every other view.
        if (islocal == true) {
            Log.d(TAG, "setLandscape: 显示自己");
            mLocalContainer.setTranslationZ(30);
            mRemoteContainer.setTranslationZ(20);
            mRemoteTool.setTranslationZ(40);

        } else {
            Log.d(TAG, "setLandscape: 显示对方");

            mLocalContainer.setTranslationZ(20);
            mRemoteContainer.setTranslationZ(30);
            mRemoteTool.setTranslationZ(40);

        }

        myWebview.setTranslationZ(10);
        actionTool.setTranslationZ(50);

    }


}
