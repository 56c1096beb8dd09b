/*
 * Runs a one-to-one video session next to a web page shown in a WebView, and keeps the two in step
 * through a JavaScript bridge. onCreate reads the Intent extras, loads the page and, once the
 * three permissions are granted, creates the RtcEngine and starts the local preview. The page then
 * sends JSON actions through JSInterface into dealjsAction, which joins or leaves the channel,
 * applies mute state, binds the remote video and closes the activity. setPortrait and setLandscape
 * place the video containers, the WebView, the toolbar and the notice text by hand for one of
 * three screenLayout modes. They read the shared fields screenWidth, screenHeight, layOutModel and
 * islocal, and screenShow, touchView, getRotation and onConfigurationChanged all re-run them after
 * changing that state.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.uikit.logger.LoggerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This demo demonstrates how to make a one-to-one video call
 */
public class RecordVideoChatViewActivity extends AppCompatActivity {
    private static final String TAG = RecordVideoChatViewActivity.class.getSimpleName();
    /**
     * onCreate and onRequestPermissionsResult read this array by index 0 to 2, so its order and
     * length must match those checks.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code that onRequestPermissionsResult matches before it inspects the grant results.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Stays null until all three permissions are granted and initEngineAndJoinChannel runs, so
     * calls made before that have no engine.
     */
    private RtcEngine mRtcEngine;
    /**
     * Mirrors only taps on the mic button; flash-room-detail mutes or unmutes the engine without
     * touching this flag or the icon.
     */
    private boolean mMicOn;

    private FrameLayout mLocalContainer;
    private FrameLayout mRemoteContainer;
    private FrameLayout mRemoteTool;
    private FrameLayout actionTool;
    private SurfaceView mRemoteView;
    private SurfaceView mLocalView;

    private ImageView mQuit;
    private ImageView mSounnd;
    private ImageView mScreen;
    private WebView myWebview;

    /**
     * Current layout mode, read by the switch in setPortrait and setLandscape; onCreate sets it to
     * showVideoBoard.
     */
    public screenLayout layOutModel;
    private TextView myText;
    private TextView romoteText;
    private TextView noticeText;

    /**
     * When true the local container is drawn above the remote one; showBoard and showVideoBoard
     * layouts force it to true.
     */
    private boolean islocal; //设置大屏
    private float screenPix;
    /**
     * Current layout size in pixels; setPortrait and setLandscape swap width and height in place
     * so that they match the orientation being laid out.
     */
    private int screenWidth;
    private int screenHeight;
    //接收intent传过来的值
    public boolean isPullIng;
    public String appId;
    public String channel;
    public String boardRoomUUID;
    public String bmobUserId;
    public String roomObjectId;
    public String myUid;
    /**
     * Remote agoraUid as a decimal string taken from the page's room detail; "0" stands for no
     * remote member.
     */
    public String romoteUid;
    public String token;
    /**
     * Set from the "type" field of the join-channel parameters, so before any join it keeps its
     * default false.
     */
    public boolean isTeacher;
    public String buildVersion;

    private OrientationEventListener mOrientationListener;
    /**
     * 0 until onCreate runs, then 1 for portrait and 2 for landscape; screenShow also treats 3 as
     * portrait.
     */
    private int screenOrientation;
    private ImageView mMic;
    private TextView mVideo;
    private LoggerRecyclerView mLogView;

    private boolean mCallEnd; //接听与挂电话

    /**
     * Turns an engine quality score into a display value by flipping the 1 to 5 scale, so 1 gives
     * "5" and 2 gives "4"; 0 and anything from 6 up show "/".
     */
    public String dealQuality(int quality) {
        String returnStr = "/";
        if (quality == 0 || quality >= 6) {
            returnStr = "/";
        } else {
            int showquality = (6 - quality);
            returnStr = "" + showquality;
        }
        return returnStr;
    }

    /**
     * Event handler registered into RTC engine for RTC callbacks.
     * Note that UI operations needs to be in UI thread because RTC
     * engine deals with the events in a separate thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Engine callbacks arrive off the main thread, so each body is posted with runOnUiThread
        // before it touches views or logs.
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Masking with 0xFFFFFFFFL prints the uid as unsigned, so an int of -1 is
                    // logged as 4294967295.
                    Log.d(TAG, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        // Left empty: the remote view is bound from the page's flash-room-detail data rather than
        // from this event.
        @Override
        public void onUserJoined(int uid, int elapsed) {
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "User offline, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        //网络质量
        @Override
        public void onNetworkQuality(final int uid, int txQuality, int rxQuality) {
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uid == 0) {
                        RecordVideoChatViewActivity.this.myText.setText(" \u1be4 ↑ " + dealQuality(txQuality) + " ↓ " + dealQuality(rxQuality));
                        RecordVideoChatViewActivity.this.myText.bringToFront();
                    } else {
                        RecordVideoChatViewActivity.this.romoteText.setText(" \u1be4 ↑ " + dealQuality(txQuality) + " ↓ " + dealQuality(rxQuality));
                        RecordVideoChatViewActivity.this.romoteText.bringToFront();
                    }
                }
            });
        }

        @Override
        public void onError(int error) {
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // channel here is the activity's field, since onError has no parameter of that
                    // name; the message joins the local uid, channel and error code with dashes.
                    noticeText.setText("琴房错误,请截图并联系管理员,错误码:" + myUid + "-" + channel + "-" + error);
                    noticeText.bringToFront();
                }
            });
        }
    };

    /**
     * Binds remote video for a given uid, doing nothing when a child of the remote container
     * already carries that uid as its Integer tag; the tag is what later lookups match on.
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
        mRemoteView.setTag(uid);

        //清空文本
        noticeText.setText("");

    }

    /**
     * Drops the current remote surface, if any, and shows the waiting notice.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
        noticeText.setText("等待成员进入琴房.....");
    }

    /**
     * Calls the page's global originAgoraPluginEventCb with an action and a param. Both strings
     * are placed as-is between single quotes, so they must not contain a single quote. The
     * callback only logs the result.
     */
    private void javaToJs(String cmd, String value) {
        String jsStr = "originAgoraPluginEventCb({'action':'" + cmd + "','param':'" + value + "'})";
        Log.d(TAG, "onReceiveValue: " + jsStr);
        myWebview.evaluateJavascript(jsStr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue: " + value);
            }
        });
    }

    /**
     * Leaves the channel only if one is joined, destroys the engine, then shows a notice that
     * depends on isTeacher, raised above the video views.
     */
    private void quit() {
        Log.d(TAG, "quit: 被踢掉了啦啦啦啦");
        if (isPullIng) {
            leaveChannel();
        }
        RtcEngine.destroy();
        if (isTeacher) {
            noticeText.setText("检测到你的账号在其他设备登录,若非本人操作,联系管理员");
        } else {
            noticeText.setText("检测到其他学生登录本琴房,琴房仅允许一位学生与一位老师同时在线");
        }
        noticeText.bringToFront();
    }

    @Override
    protected void onDestroy() {
        // Loading empty content and clearing history before destroy stops the page's scripts from
        // running on; the field is nulled so later code sees no WebView.
        if (myWebview != null) {
            myWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            myWebview.clearHistory();
            myWebview.destroy();
            myWebview = null;
        }
        super.onDestroy();
        // The engine is destroyed after the WebView so that nothing keeps streaming once the
        // activity is gone.
        RtcEngine.destroy(); //退出
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity_video_chat_view);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes are taken once here and then kept current by the in-place swaps in setPortrait and
        // setLandscape.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        screenPix = metrics.density;
        // When the vendor check passes, half of the height reported by getNavigationBarHeight is
        // added; for example, a 130 px difference adds 65 px.
        if (isXiaoMi(getApplicationContext())) {
            screenHeight = screenHeight + getNavigationBarHeight(getApplicationContext())/2;
        }

        // Initialize UI
        initUI();

        myUid = getIntent().getStringExtra("uid");
        appId = getIntent().getStringExtra("appId");
        channel = getIntent().getStringExtra("channel");
        token = getIntent().getStringExtra("token");
        boardRoomUUID = getIntent().getStringExtra("boardRoomUUID");
        roomObjectId = getIntent().getStringExtra("roomObjectId");
        buildVersion = getIntent().getStringExtra("buildVersion");
        bmobUserId = getIntent().getStringExtra("bmobUserId");

        //设置视图样式
        RecordVideoChatViewActivity.this.layOutModel = screenLayout.showVideoBoard;

        Log.d(TAG, "onCreateonCreateonCreate: " + myUid + appId);
        Log.d(TAG, "buildVersion: " + buildVersion);
        // A missing extra would make startsWith throw, so null is turned into an empty string,
        // which then selects the default URL.
        if(buildVersion==null){
            buildVersion = "";
        }
        String projectUrl;
        Boolean isOption = buildVersion.startsWith("urlOption_");
        if (isOption) {
            projectUrl = buildVersion.replace("urlOption_", "");
        }else {
            projectUrl = "https://www.app.example/recordBoardReact/musicRoom";
        }
        Log.d(TAG, "onCreate: buildversion: " + buildVersion + ", baseUrl: " + projectUrl);
        // The values are joined without encoding; a missing extra is concatenated as the text
        // "null".
        String urlStr = projectUrl + "?boardRoomUUID=" + boardRoomUUID + "&roomObjectId=" + roomObjectId + "&bmobUserId=" + bmobUserId;
        Log.d(TAG, "onCreate: urlStr" + urlStr);

        myWebview.setWebChromeClient(new WebChromeClient());
        myWebview.getSettings().setJavaScriptEnabled(true);
        // Exposes androidAction to page scripts under the name JSInterface, which is the only way
        // page actions reach dealjsAction.
        myWebview.addJavascriptInterface(new JSInterface(), "JSInterface");
        myWebview.loadUrl(urlStr);

        // The && stops at the first missing permission; that single request asks for all three,
        // and onRequestPermissionsResult then starts the engine.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }

        // The field starts at 0, so the first creation sets portrait and lets getRotation lay out
        // for the actual display rotation.
        if (screenOrientation < 1) {
            screenOrientation = 1;
            getRotation();
            Log.d(TAG, "onCreate: 刷新刷新");
        }
    }

    /**
     * Handles one JSON message from the page; it runs on the WebView's bridge thread, so view work
     * is posted to the UI thread. The "action" key is required, since toString on a missing value
     * throws. Each action string is tested in turn, and at most one branch matches.
     */
    public void dealjsAction(String rawMsg) {
        Log.d(TAG, "sgmsgmsgmsgmsg" + rawMsg);
        HashMap<String, Object> myDict = JsonMapHelper.parseJSONString(rawMsg);

        String action = myDict.get("action").toString();
        Object paramObj = myDict.get("param");

        if (action.equals("log")) {
            Log.d(TAG, "js-Log: " + paramObj);
        }

        if (action.equals("flash-room-detail")) {
            Log.d(TAG, "数据结构: " + paramObj);
            // Expects param to parse into a map holding localUser and a studentList or
            // teacherList.
            HashMap<String, Object> paramDict = (HashMap<String, Object>) paramObj;

            HashMap<String, Object> localUser = (HashMap<String, Object>) paramDict.get("localUser");
            Log.d(TAG, "数据结构:myDictmyDict " + localUser);

            // The Boolean is unboxed, so localUser must carry a "mic" value or this throws.
            Boolean mic = (Boolean) localUser.get("mic");
            if (mic) {
                //打开
                mRtcEngine.muteLocalAudioStream(false);
            } else {
                //关闭
                mRtcEngine.muteLocalAudioStream(true);
            }

            //解析用户
            romoteUid = "0";
            // A teacher looks at studentList and a student at teacherList; only the first entry is
            // used, and an empty list leaves the "0" no-remote value.
            if (isTeacher) {
                //为老师，解析studentList
                Object studentget = paramDict.get("studentList");
                ArrayList<HashMap<String, Object>> studentList = (ArrayList<HashMap<String, Object>>) studentget;
                if (studentList.size() > 0) {
                    romoteUid = studentList.get(0).get("agoraUid").toString();
                }
            } else {
                Object teacherget = paramDict.get("teacherList");
                ArrayList<HashMap<String, Object>> teacherList = (ArrayList<HashMap<String, Object>>) teacherget;
                if (teacherList.size() > 0) {
                    romoteUid = teacherList.get(0).get("agoraUid").toString();
                }
            }

            // setupRomoteVideo changes views, so it is posted to the UI thread.
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRomoteVideo();
                }
            });
        }

        if (action.equals("join-channel")) {
            Log.d(TAG, "开始加入频道推流: " + paramObj);

            // The flag is set before joinChannel so that a repeated join-channel message does not
            // join twice.
            if (!isPullIng) {
                isPullIng = true;
                joinChannel(paramObj);
            }
        }

        if (action.equals("leave-channel")) {
            Log.d(TAG, "等待成员进入琴房..... " + paramObj);
            if (isPullIng) {
                isPullIng = false;
                leaveChannel();
                // Only the uid is cleared; the remote view stays until the next flash-room-detail
                // refresh.
                romoteUid = "0";
            }
        }

        if (action.equals("exit-page")) {
            Log.d(TAG, "退出挂起 " + paramObj);
            if (isPullIng) {
                isPullIng = false;
                leaveChannel();
            }
            // finish runs whether or not a channel was joined; onDestroy then releases the WebView
            // and the engine.
            finish();
        }

        if (action.equals("show-Toast")) {
            Log.d(TAG, "toast挂起 " + paramObj);
            //弹出toast


            String showStr = paramObj.toString();
            RecordVideoChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), showStr, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

    }

    private final class JSInterface {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void androidAction(String rawMsg) {
            dealjsAction(rawMsg);
        }
    }


    /**
     * True only when the manufacturer string matches exactly and the global setting read here is
     * nonzero; a missing setting counts as 0.
     */
    public static boolean isXiaoMi(Context context) {
        return Build.MANUFACTURER.equals("Xiaomi") && Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    /**
     * Calls getRealMetrics by reflection to get the full display height, then subtracts the app
     * area height from getHeight. For example, 2340 real minus 2210 gives 130. Any reflection
     * failure returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, metrics);

            return metrics.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    //监听横竖屏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged() called with newConfig = [" + newConfig + "]");
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape or portrait leave screenOrientation and the layout as
        // they are.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            // 横屏
            Log.d(TAG, "onConfigurationChanged :landscape 横屏");
            screenOrientation = 2;
            setLandscape();
        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            // 竖屏
            Log.d(TAG, "onConfigurationChanged :portrait 竖屏");
            screenOrientation = 1;
            setPortrait();
        }
    }

    /**
     * Maps display rotation onto the two layouts: 0 and 180 degrees lay out as portrait (1), 90
     * and 270 degrees as landscape (2).
     */
    public void getRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                // 竖屏
                screenOrientation = 1;
                setPortrait();
                break;
            case Surface.ROTATION_90:
                // 横屏
                screenOrientation = 2;
                setLandscape();
                break;
            case Surface.ROTATION_180:
                // 反向竖屏
                screenOrientation = 1;
                setPortrait();
                break;
            case Surface.ROTATION_270:
                // 反向横屏
                screenOrientation = 2;
                setLandscape();
                break;
        }
    }

    /**
     * Dialog items map by index to 960x720, 480x360 and 320x240 encoder settings, all at 15 fps,
     * while setupVideoConfig starts at 960x720 and 24 fps. Needs mRtcEngine to exist.
     */
    public void setVideo(View v) {
        Log.d(TAG, "soundSet: video设置");
        final String[] qualities = {"高清(960x720)", "标清(480x360)", "流畅(320x240)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(RecordVideoChatViewActivity.this);
        builder.setTitle("清晰度");
        builder.setItems(qualities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(RecordVideoChatViewActivity.this, qualities[which], Toast.LENGTH_SHORT).show();
                if (which == 0) {
                    RecordVideoChatViewActivity.this.mVideo.setText("高清");
                    mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_960x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                }
                if (which == 1) {
                    RecordVideoChatViewActivity.this.mVideo.setText("标清");
                    mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_480x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                }
                if (which == 2) {
                    RecordVideoChatViewActivity.this.mVideo.setText("流畅");
                    mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_320x240, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
                }
            }
        });
        builder.show();

    }

    public void setMic(View v) {
        Log.d(TAG, "soundSet: 声音设置");
        // mMicOn starts true in initUI, so the first tap mutes the local stream and shows the
        // closed-mic icon.
        mMicOn = !mMicOn;
        if (mMicOn) {
            mRtcEngine.muteLocalAudioStream(false); //打开
            mMic.setImageResource(R.drawable.openmic);
        } else {
            mRtcEngine.muteLocalAudioStream(true);  //关闭
            mMic.setImageResource(R.drawable.closemic);
        }
    }


    /**
     * Gives the view a rounded rectangle background in one solid color; cornerRadius is unboxed to
     * float.
     */
    public void setLayer(View view, Integer left, Integer cornerRadius, int color, Integer angle) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(color);
        view.setBackground(gradientDrawable);
    }

    public void setFrame(View view, Integer left, Integer top, Integer width, Integer height) {
        Log.d(TAG, "setFrame: " + width + "   " + height);
        // Builds new FrameLayout params from pixel values, replacing any params set in XML; null
        // boxed arguments throw on unboxing.
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(width, height);
        videoParams.leftMargin = left;
        videoParams.topMargin = top;
        view.setLayoutParams(videoParams);
    }

    private void initUI() {

        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.backView);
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
        // The mic starts on, as in VideoChatViewActivity, so the first tap mutes.
        mMicOn = true;
        mVideo = findViewById(R.id.btn_video);

        // Both network labels get a 240x60 px frame 20 px from the top, centered bold text, and
        // the ARGB color #80ff0000, which is red at about half opacity.
        setFrame(romoteText, 0, 20, 240, 60);
        romoteText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        romoteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        romoteText.getPaint().setFakeBoldText(true);
        romoteText.setTextColor((Color.parseColor("#80ff0000")));
        romoteText.setGravity(Gravity.CENTER);

        setFrame(myText, 0, 20, 240, 60);
        myText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        myText.getPaint().setFakeBoldText(true);
        myText.setTextColor((Color.parseColor("#80ff0000")));
        myText.setGravity(Gravity.CENTER);

    }

    /**
     * Returns false and asks for the whole REQUESTED_PERMISSIONS set when the single permission is
     * missing; the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // All three results must be granted, matched by position with REQUESTED_PERMISSIONS; a
            // partial or cancelled result, with a shorter array, shows a toast and closes the
            // activity.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initEngineAndJoinChannel();
            } else {
                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
            }
        }
    }

    /**
     * Posts the toast to the UI thread so that callers on any thread can use it.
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
     * Creates and configures the engine and starts the local preview only; the channel is joined
     * later, when the page sends join-channel.
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        setupVideoConfig();
        setupLocalVideo();
        mRtcEngine.startPreview();
    }

    private void initializeEngine() {
        Log.d(TAG, "initializeEngine:  启动引擎");
        try {
            // The app id comes from a string resource, not from the appId extra read in onCreate.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // An engine that fails to start is rethrown as an unchecked exception, which ends the
            // activity rather than leaving mRtcEngine null.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.enableVideo();
        // Uses the engine's high-quality music profile with the game-streaming scenario, and
        // 960x720 at 24 fps with adaptive orientation.
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY, Constants.AUDIO_SCENARIO_GAME_STREAMING);
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_960x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24, VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    private void setupLocalVideo() {
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        // Marks the local surface as a media overlay so that it draws above the remote SurfaceView
        // when the two overlap.
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        // uid 0 in the canvas refers to the local user.
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_FIT, 0));
    }

    /**
     * Brings the remote view in line with romoteUid. "0" removes it and shows the waiting notice.
     * Otherwise an existing child tagged with the same uid is kept, and any other surface is
     * replaced by a new one bound to that uid. romoteUid must parse as a decimal int.
     */
    private void setupRomoteVideo() {
        if (romoteUid.equals("0")) {
            Log.d(TAG, "setupRomoteVideo: 没人");
            if (mRemoteView != null) {
                mRemoteContainer.removeView(mRemoteView);
            }
            mRemoteView = null;
            noticeText.setText("等待成员进入琴房...");
        } else {
            int count = mRemoteContainer.getChildCount();
            View view = null;
            for (int i = 0; i < count; i++) {
                View v = mRemoteContainer.getChildAt(i);
                if (v.getTag() instanceof Integer && ((int) v.getTag()) == Integer.parseInt(romoteUid)) {
                    view = v;
                }
            }
            if (view != null) {
                return;
            }
            // Removing the old surface first keeps only one remote renderer in the container when
            // the remote member changes.
            if (mRemoteView != null) {
                mRemoteContainer.removeView(mRemoteView);
            }
            mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
            mRemoteContainer.addView(mRemoteView);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_FIT, Integer.parseInt(romoteUid)));
            mRemoteView.setTag(Integer.parseInt(romoteUid));
            //清空文本
            noticeText.setText("");
        }
    }

    private void joinChannel(Object paramObj) {
        // Expects the keys rtcToken, agoraUid and type; a missing key throws on toString.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) paramObj; //把参数强转成hashmap
        token = hashMap.get("rtcToken").toString();
        //推流的id
        myUid = hashMap.get("agoraUid").toString();
        //判断学生老师
        String type = hashMap.get("type").toString();
        isTeacher = type.equals("teacher");

        // An empty token or the literal placeholder is passed to the engine as null.
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null; // default, no token
        }
        // The channel name comes from the Intent extra, and agoraUid must be a decimal int for
        // parseInt.
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", Integer.parseInt(myUid));
    }

    private void leaveChannel() {
        // The engine is absent when permissions were never granted, so leaving is skipped.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * The big and small video swap only in showVideo mode; getRotation then re-runs the layout for
     * the current rotation.
     */
    public void touchView(View btn) {
        if (layOutModel == screenLayout.showVideo) {
            islocal = !islocal;
        }
        getRotation();
    }

    public void quitView(View btn) {
        Log.d(TAG, "quitView: 退出");
        // Only finishes; onDestroy releases the WebView and the engine.
        finish();
    }


    /**
     * Leaves the channel and destroys the engine, then sends exit-page to the page; the activity
     * itself is not finished here.
     */
    public void quitViewr(View btn) {
        Log.d(TAG, "quitView: 退出quitViewr");

        leaveChannel();
        RtcEngine.destroy(); //退出
        javaToJs("exit-page", "");
    }

    public void setCamera(View btn) {
        mRtcEngine.switchCamera();
    }

    public void soundSet(View btn) {
        Log.d(TAG, "soundSet: 声音设置");
        AudioAdjustFragment fragment = AudioAdjustFragment.newInstance();
        // The fragment gets a direct reference to the engine through its field instead of through
        // arguments.
        fragment.mRtcEngine = mRtcEngine;
        fragment.show(getSupportFragmentManager(), AudioAdjustFragment.class.getSimpleName());
    }

    public void screenShow(View btn) {

        Log.d(TAG, "screenShow: 页面切换");
        // Cycles the layout showVideo, then showVideoBoard, then showBoard, then back to
        // showVideo, setting the button icon for each step, and re-lays out for the stored
        // orientation.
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

        if(screenOrientation ==1 || screenOrientation == 3){
            setPortrait();
        }else {
            setLandscape();
        }
    }

    /**
     * Lays out every view for the current layOutModel with absolute pixel margins in a portrait
     * frame, then sets the drawing order with translationZ.
     */
    public void setPortrait() {
        Log.d(TAG, "setPortrait: " + screenWidth + "  " + screenHeight);
        // Swaps the two sizes with arithmetic and no temporary: 2340x1080 becomes w=3420 and
        // h=2340, then w=1080, so width becomes the short side.
        if (screenWidth > screenHeight) {
            screenWidth = screenWidth + screenHeight;
            screenHeight = screenWidth - screenHeight;
            screenWidth = screenWidth - screenHeight;
        }
        Log.d(TAG, "修正竖屏setPortrait: " + screenWidth + "  " + screenHeight);
        FrameLayout.LayoutParams videoParams;
        switch (layOutModel) {
            case showVideo:
                if (islocal) {
                    //设置我的框
                    videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    // Small tile at 72% of the width, 27% wide and 36% of the width tall (3:4);
                    // for a width of 1080 that gives left 777, width 291, height 388.
                    videoParams.leftMargin = screenWidth * 72 / 100;
                    videoParams.topMargin = 20;
                    videoParams.width = screenWidth * 27 / 100;
                    videoParams.height = screenWidth * 36 / 100;
                    mLocalContainer.setLayoutParams(videoParams);

                    //设置远端大屏
                    videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    videoParams.topMargin = 0;
                    videoParams.leftMargin = 0;
                    videoParams.width = screenWidth;
                    videoParams.height = screenHeight;
                    mRemoteContainer.setLayoutParams(videoParams);
                    // The remote tool overlay shares the remote container's params object, so it
                    // always covers the same box.
                    mRemoteTool.setLayoutParams(videoParams);


                    //设置action
                    videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    videoParams.topMargin = screenHeight * 94 / 100;
                    actionTool.setLayoutParams(videoParams);

                    //设置内容
                    videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    videoParams.topMargin = screenHeight * 2 / 3;
                    videoParams.width = screenWidth;
                    videoParams.leftMargin = 0;
                    noticeText.setLayoutParams(videoParams);
                } else {
                    //设置我的框
                    videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    videoParams.topMargin = 0;
                    videoParams.leftMargin = 0;
                    videoParams.width = screenWidth;
                    videoParams.height = screenHeight;
                    mLocalContainer.setLayoutParams(videoParams);

                    //设置小屏
                    videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    videoParams.leftMargin = screenWidth * 72 / 100;
                    videoParams.topMargin = 70;
                    videoParams.width = screenWidth * 27 / 100;
                    videoParams.height = screenWidth * 36 / 100;
                    mRemoteContainer.setLayoutParams(videoParams);
                    mRemoteTool.setLayoutParams(videoParams);

                    //设置action
                    videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    videoParams.topMargin = screenHeight * 94 / 100;
                    actionTool.setLayoutParams(videoParams);

                    //设置内容
                    videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    videoParams.topMargin = screenHeight * 2 / 3;
                    videoParams.width = screenWidth;
                    videoParams.leftMargin = 0;
                    noticeText.setLayoutParams(videoParams);

                }
                videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                // Margins equal to the screen size push the WebView past the bottom-right corner,
                // which hides it in this mode.
                videoParams.topMargin = screenHeight;
                videoParams.leftMargin = screenWidth;
                myWebview.setLayoutParams(videoParams);
                break;
            case showBoard:
                islocal = true;
                //设置我的隐藏
                videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                // Margins equal to the screen size move the local video off screen while keeping
                // its small size.
                videoParams.leftMargin = screenWidth;
                videoParams.topMargin = screenHeight;
                videoParams.width = screenWidth * 27 / 100;
                videoParams.height = screenWidth * 36 / 100;
                mLocalContainer.setLayoutParams(videoParams);

                //设置小屏
                videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                videoParams.leftMargin = screenWidth * 72 / 100;
                videoParams.topMargin = 110;
                videoParams.width = screenWidth * 27 / 100;
                videoParams.height = screenWidth * 36 / 100;
                mRemoteContainer.setLayoutParams(videoParams);
                mRemoteTool.setLayoutParams(videoParams);


                //设置内容
                videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                // Places the notice two thirds down the small tile's width value: for a width of
                // 1080, 291 * 2 / 3 = 194.
                videoParams.topMargin = screenWidth * 27 / 100 * 2 / 3;
                videoParams.width = screenWidth * 30 / 100;
                videoParams.leftMargin = 0;
                noticeText.setLayoutParams(videoParams);

                //设置视图
                videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                videoParams.topMargin = 0;
                videoParams.leftMargin = 0;
                videoParams.width = screenWidth;
                videoParams.height = screenHeight;
                myWebview.setLayoutParams(videoParams);

                //设置action
                videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                videoParams.topMargin = screenHeight * 885 / 1000;
                actionTool.setLayoutParams(videoParams);

                break;
            case showVideoBoard:
                islocal = true;
                //设置我的框
                videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                // Local tile a quarter of the width, and a third of it tall, 20 px from the right
                // edge.
                videoParams.leftMargin = screenWidth - screenWidth / 4 - 20;
                videoParams.topMargin = 20;
                videoParams.width = screenWidth / 4;
                videoParams.height = screenWidth / 3;
                mLocalContainer.setLayoutParams(videoParams);

                //设置小屏
                videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                videoParams.topMargin = 0;
                videoParams.leftMargin = 0;
                videoParams.width = videoParams.height = screenWidth;
                // The remote area spans the full width at a 4:3 ratio, so a width of 1080 gives a
                // height of 810; the height set on the line above is overwritten here.
                videoParams.height = videoParams.width * 3 / 4;
                mRemoteContainer.setLayoutParams(videoParams);
                mRemoteTool.setLayoutParams(videoParams);
                //设置action
                videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();

                // For a width of 1080 the toolbar sits at 810 * 845 / 1000 = 684 px, inside the
                // video area.
                videoParams.topMargin = screenWidth * 3 / 4 * 845 / 1000;
                actionTool.setLayoutParams(videoParams);

                //设置内容
                videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                videoParams.topMargin = screenWidth / 2;
                videoParams.width = screenWidth;
                videoParams.leftMargin = 0;
                noticeText.setLayoutParams(videoParams);

                //设置白板
                videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                videoParams.leftMargin = 0;
                videoParams.topMargin = screenWidth * 3 / 4 + 4;

                videoParams.width = screenWidth;
                // The WebView fills what is left under the video with a 4 px gap: height minus 810
                // minus 4 for a width of 1080.
                videoParams.height = screenHeight - screenWidth * 3 / 4 - 4;
                myWebview.setLayoutParams(videoParams);
                break;
        }


        // A higher translationZ draws on top: the WebView is lowest at 1, the toolbar highest at
        // 5, and islocal decides whether the local video or the remote video with its tool overlay
        // sits above the other.
        if (islocal) {
            Log.d(TAG, "setPortrait: " + islocal);
            mLocalContainer.setTranslationZ(4.0f);
            mRemoteContainer.setTranslationZ(2.0f);
            mRemoteTool.setTranslationZ(3.0f);

        } else {
            Log.d(TAG, "setPortrait: !" + islocal);
            mLocalContainer.setTranslationZ(2.0f);
            mRemoteContainer.setTranslationZ(3.0f);
            mRemoteTool.setTranslationZ(4.0f);
        }
        myWebview.setTranslationZ(1.0f);
        actionTool.setTranslationZ(5.0f);
    }

    /**
     * Moves a view to twice the screen size in both axes so that it sits off screen, keeping its
     * size.
     */
    public void HiddenView(View view) {
        FrameLayout.LayoutParams videoParams;
        videoParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        videoParams.leftMargin = screenWidth * 2;
        videoParams.topMargin = screenHeight * 2;
        view.setLayoutParams(videoParams);
    }
    /**
     * The three layouts: video only, whiteboard page with a small remote tile, and video and page
     * shown together.
     */
    enum screenLayout {
        showVideo,
        showBoard,
        showVideoBoard;
    }
    /**
     * Landscape version of setPortrait: the sizes are swapped when needed so that width is the
     * long side, then every view is placed with pixel margins for layOutModel and stacked by
     * translationZ.
     */
    public void setLandscape() {
        Log.d(TAG, "setPortrait: " + screenWidth + "  " + screenHeight);
        if (screenWidth < screenHeight) {

            screenWidth = screenWidth + screenHeight;
            screenHeight = screenWidth - screenHeight;
            screenWidth = screenWidth - screenHeight;

        }
        Log.d(TAG, "修正横屏setPortrait: " + screenWidth + "  " + screenHeight);
        FrameLayout.LayoutParams videoParams;
        switch (layOutModel) {
            case showVideo:
                if (islocal) {
                    //设置我的框
                    videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    // The small tile is 36% of the height wide and 27% tall (4:3), with its left
                    // edge 38% of the height from the right edge; for 2340x1080 that gives left
                    // 1930, width 388, height 291.
                    videoParams.leftMargin = screenWidth - screenHeight * 38 / 100;
                    videoParams.topMargin = 20;
                    videoParams.width = screenHeight * 36 / 100;
                    videoParams.height = screenHeight * 27 / 100;
                    mLocalContainer.setLayoutParams(videoParams);


                    //设置远端大屏
                    videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    videoParams.topMargin = 0;
                    videoParams.leftMargin = 0;
                    videoParams.width = screenWidth;
                    videoParams.height = screenHeight;
                    mRemoteContainer.setLayoutParams(videoParams);
                    mRemoteTool.setLayoutParams(videoParams);


                    //设置action
                    videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    videoParams.topMargin = screenHeight * 88 / 100;
                    actionTool.setLayoutParams(videoParams);

                    //设置内容
                    videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    videoParams.topMargin = screenHeight * 2 / 3;
                    videoParams.width = screenWidth;
                    videoParams.leftMargin = 0;
                    noticeText.setLayoutParams(videoParams);

                    //设置视图
                    videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    videoParams.topMargin = screenHeight;
                    videoParams.leftMargin = screenWidth;
                    myWebview.setLayoutParams(videoParams);

                } else {
                    //设置我的框
                    videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                    videoParams.topMargin = 0;
                    videoParams.leftMargin = 0;
                    videoParams.width = screenWidth;
                    videoParams.height = screenHeight;
                    mLocalContainer.setLayoutParams(videoParams);

                    //设置小屏
                    videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                    videoParams.leftMargin = screenWidth - screenHeight * 38 / 100;
                    videoParams.topMargin = 20;
                    videoParams.width = screenHeight * 36 / 100;
                    videoParams.height = screenHeight * 27 / 100;
                    mRemoteContainer.setLayoutParams(videoParams);
                    mRemoteTool.setLayoutParams(videoParams);

                    //设置action
                    videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                    videoParams.topMargin = screenHeight * 88 / 100;
                    actionTool.setLayoutParams(videoParams);

                    //设置内容
                    videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                    videoParams.topMargin = screenHeight * 2 / 3;
                    videoParams.width = screenWidth;
                    videoParams.leftMargin = 0;
                    noticeText.setLayoutParams(videoParams);

                    //设置视图
                    videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                    videoParams.topMargin = screenHeight;
                    videoParams.leftMargin = screenWidth;
                    myWebview.setLayoutParams(videoParams);
                }
                break;
            case showBoard:
                islocal = true;
                //设置我的隐藏
                videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                // Margins taken from the swapped sizes put the top past the screen height, since
                // width exceeds height here, so the local video is off screen.
                videoParams.leftMargin = screenHeight;
                videoParams.topMargin = screenWidth;
                videoParams.width = screenHeight * 36 / 100;
                videoParams.height = screenHeight * 27 / 100;
                mLocalContainer.setLayoutParams(videoParams);

                //设置小屏
                videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                videoParams.leftMargin = screenWidth - screenHeight * 38 / 100;
                videoParams.topMargin = 70;
                videoParams.width = screenHeight * 36 / 100;
                videoParams.height = screenHeight * 27 / 100;
                mRemoteContainer.setLayoutParams(videoParams);
                mRemoteTool.setLayoutParams(videoParams);


                //设置内容
                videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                // The notice sits two thirds down the small tile's height: for a height of 1080,
                // 291 * 2 / 3 = 194.
                videoParams.topMargin = screenHeight * 27 / 100 * 2 / 3;
                videoParams.width = screenHeight * 36 / 100;
                videoParams.leftMargin = 0;
                noticeText.setLayoutParams(videoParams);

                //设置视图
                videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                videoParams.topMargin = 0;
                videoParams.leftMargin = 0;
                videoParams.width = screenWidth;
                videoParams.height = screenHeight;
                myWebview.setLayoutParams(videoParams);


                //设置action
                videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                videoParams.topMargin = screenHeight * 77 / 100;
                actionTool.setLayoutParams(videoParams);
                break;

            case showVideoBoard:
                islocal = true;
                //设置我的框
                videoParams = (FrameLayout.LayoutParams) mLocalContainer.getLayoutParams();
                // The remote column is 3/4 of the height wide; the local tile sits at its
                // top-right corner, and for a height of 1080 that gives left 810 - 360 - 20 = 430,
                // width 360, height 270.
                videoParams.leftMargin = screenHeight * 3 / 4 - screenHeight / 3 - 20;
                videoParams.topMargin = 20;
                videoParams.width = screenHeight / 3;
                videoParams.height = screenHeight / 4;
                mLocalContainer.setLayoutParams(videoParams);

                //设置小屏
                videoParams = (FrameLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                videoParams.topMargin = 0;
                videoParams.leftMargin = 0;
                videoParams.width = screenHeight * 3 / 4;
                videoParams.height = screenHeight;
                mRemoteContainer.setLayoutParams(videoParams);
                mRemoteTool.setLayoutParams(videoParams);
                //设置action
                videoParams = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
                videoParams.topMargin = screenHeight * 88 / 100;
                actionTool.setLayoutParams(videoParams);

                //设置内容
                videoParams = (FrameLayout.LayoutParams) noticeText.getLayoutParams();
                videoParams.topMargin = screenHeight * 2 / 3;
                videoParams.width = screenHeight * 3 / 4;
                videoParams.leftMargin = 0;
                noticeText.setLayoutParams(videoParams);

                //设置白板
                videoParams = (FrameLayout.LayoutParams) myWebview.getLayoutParams();
                // The WebView starts 4 px right of the video column and takes the remaining width:
                // 2340 - 810 - 4 = 1526 for 2340x1080.
                videoParams.leftMargin = screenHeight * 3 / 4 + 4;
                videoParams.topMargin = 0;
                videoParams.width = screenWidth - screenHeight * 3 / 4 - 4;
                videoParams.height = screenHeight;
                myWebview.setLayoutParams(videoParams);
                break;
        }


        // Same drawing order as in portrait: the toolbar always above, the WebView always below,
        // and islocal choosing which video is on top.
        if (islocal) {
            Log.d(TAG, "setLandscape: " + islocal);
            mLocalContainer.setTranslationZ(4.0f);
            mRemoteContainer.setTranslationZ(2.0f);
            mRemoteTool.setTranslationZ(3.0f);

        } else {
            Log.d(TAG, "setLandscape: !" + islocal);
            mLocalContainer.setTranslationZ(2.0f);
            mRemoteContainer.setTranslationZ(3.0f);
            mRemoteTool.setTranslationZ(4.0f);
        }
        myWebview.setTranslationZ(1.0f);
        actionTool.setTranslationZ(5.0f);
    }
}
