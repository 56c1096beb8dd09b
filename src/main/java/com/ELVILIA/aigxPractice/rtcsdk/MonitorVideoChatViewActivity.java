/*
 * Shows the remote video streams of an Agora channel that this device joins with its own audio and
 * video capture switched off. onCreate reads uid, channel and token from the Intent, and once all
 * three permissions are granted, now or in onRequestPermissionsResult, creates the engine,
 * configures it and joins. Engine callbacks hop to the UI thread, keep userList as the remote uids
 * and call reloadSteamView, which creates, lays out and prunes one tile per uid in scrollViewc.
 * View ids derive from the uid: uid*10 for a tile, uid*10+1 for its surface and uid*10+4 for its
 * quality label.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MonitorVideoChatViewActivity extends AppCompatActivity {

    private static final String TAG = MonitorVideoChatViewActivity.class.getSimpleName();

    /**
     * Shared by the permission request and its result callback; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int PERMISSION_REQ_ID = 22;

    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };
    private RtcEngine mRtcEngine;// 声网核心类
    private TextView noticeText;// 为你提供服务~

    private FrameLayout actionTool;
    public ScrollView scrollView;
    public FrameLayout scrollViewc;

    /**
     * Given the screen size in reloadSteamView, then asked for each tile's layout params by
     * position and count.
     */
    public FrameManager   FraManger;

    public String myUid;
    public String channel;
    public String token;
    public String appId;

    private int screenHeight;
    private int screenWidth;
    private float screenPix;

    private ImageView mQuit;
    public HashMap remoteUserDict;
    /**
     * Remote uids as boxed Integers, changed only on the UI thread by the join and offline
     * callbacks; a uid's index here is the position passed to FrameManager when laying out its
     * tile.
     */
    public ArrayList userList;

    /**
     * Turns an engine quality score into the text shown on a tile: 1..5 map to 5..1, so 1 gives
     * "5" and 5 gives "1", while 0 or anything from 6 up gives "/".
     */
    private String dealQ(Integer num) {
        return !(num == 0 || num >= 6) ? (6 - num) + "" : "/";
    }

    /**
     * 退出音视频
     */
    private void quit() {
        Log.d(TAG, "quit: 被踢掉了啦啦啦啦");
        // Same teardown as onDestroy, but mRtcEngine keeps its reference afterwards.
        leaveChannel();
        RtcEngine.destroy();
    }

    private HashMap createRemoteUserDict() {
        if (remoteUserDict == null) remoteUserDict = new HashMap();
        return remoteUserDict;
    }

    /**
     * 关闭页面，退出页面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaveChannel skips a null engine, so after quitView has cleared mRtcEngine only the
        // static destroy runs here.
        leaveChannel();
        RtcEngine.destroy();
    }


    /**
     * 页面展开
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_activity_video_chat_view);
        createRemoteUserDict();
        this.FraManger = new FrameManager();

        // Pixel sizes are cached once and handed to FrameManager on every reloadSteamView.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        screenPix = dm.density;
        // Must exist, like the views from initUI, before the engine is created, because the
        // callbacks read userList, noticeText and scrollViewc.
        userList = new ArrayList();
        initUI();

        Intent intent = getIntent();
        // joinChannel later runs Integer.parseInt on this extra, so a missing or non-numeric uid
        // throws NumberFormatException there.
        myUid = intent.getStringExtra("uid");
        appId = intent.getStringExtra("appId");
        channel = intent.getStringExtra("channel");
        token = intent.getStringExtra("token");


        // 动态权限申请，拥有权限才进行页面初始化
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)
        ) {
            initEngineAndJoinChannel();
        }

    }


    /*
       x:从左往右
       y:从上往下
     */
    public void setFrame(View view, Integer x, Integer y, Integer width, Integer height){
        Log.d(TAG, "setFrame: "+width +"   "+height);
        // Sizes are in pixels and x, y become left and top margins, which only place the view when
        // its parent is a FrameLayout; getViewByUid uses (0, 20) with 240 by 60 for a quality
        // label.
        FrameLayout.LayoutParams frame= new FrameLayout.LayoutParams(width, height);
        frame.leftMargin=x;
        frame.topMargin=y;
        view.setLayoutParams(frame);
    }
    /**
     * 初始页面控件
     */
    private void initUI() {
        actionTool = findViewById(R.id.actionTool);
        mQuit = findViewById(R.id.btn_quit); // 退出
        noticeText = findViewById(R.id.noticetext);
        scrollView = findViewById(R.id.mys);
        scrollViewc = findViewById(R.id.mysc);
    }


    /**
     * 安卓动态权限申请
     *
     * @param permission
     * @param requestCode
     * @return
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        // A missing permission requests the whole REQUESTED_PERMISSIONS set, not just this one,
        // and the answer arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * 安卓动态权限点击回调函数
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // Indexes 0..2 match the order of REQUESTED_PERMISSIONS; any denial, or an interrupted
            // request with no results, ends the screen.
            if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
                return;
            }
            // 同意权限申请，则初始化页面
            initEngineAndJoinChannel();
        }
    }


    /**
     * 页面吐司
     *
     * @param msg
     */
    private void showLongToast(final String msg) {
        // Posting to the UI thread lets this be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 初始化页面+视图初始化+加入频道
     */
    private void initEngineAndJoinChannel() {
        // Order matters: the other two steps dereference mRtcEngine, which only initializeEngine
        // assigns.
        initializeEngine(); // 初始化
        setupVideoConfig(); // 视图初始化
        joinChannel(); // 加入频道
    }


    /**
     * 创建声网引擎并挂载事件监听
     */
    private void initializeEngine() {
        try {
            // The app id comes from the string resource, not from the appId extra;
            // mRtcEventHandler is a field initializer, so it is already set by the time this runs.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);// 给我一个核心对象吧，顺带挂个监听
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Rethrowing ends the activity rather than continuing with a null engine that every
            // later call would dereference.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }


    /**
     * 眉头一皱：不许上麦
     */
    private void setupVideoConfig() {
        // The video module stays on so remote streams can be received and rendered while local
        // capture is off.
        mRtcEngine.enableVideo();
        mRtcEngine.enableLocalAudio(false);
        mRtcEngine.enableLocalVideo(false);
    }


    /**
     * 加入频道
     */
    private void joinChannel() {
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            // A null token makes the engine join without one; this covers both an empty extra and
            // the unfilled placeholder.
            token = null;
        }
        // The uid extra is parsed here and becomes this client's uid in the channel.
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", Integer.parseInt(myUid));
        // Role is set after joining.
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
    }

    /**
     * 退出频道
     */
    private void leaveChannel() {
        // The null check lets this run before the engine exists, for example when a permission was
        // refused, and after quitView has cleared it.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }


    /**
     * 点击X，不在看你们了
     *
     * @param view
     */
    public void quitView(View view) {
        // Takes a View so it can serve as a click handler; after tearing the engine down it closes
        // the screen.
        Log.d(TAG, "quitView: 退出");
        leaveChannel(); // 退出频道
        RtcEngine.destroy(); // 销毁频道
        mRtcEngine = null; // onDestroy then has nothing left to leave
        finish();
    }


    /**
     * 声网核心类对象挂载方法完成事件处理
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        /**
         * 加入频道的回调函数
         * @param channel 频道名，我想你记得
         * @param uid 用户身份标识
         * @param elapsed 本次连接耗时
         */
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Masking with 0xFFFFFFFFL logs the int uid as an unsigned 32-bit value, so -1
                    // prints as 4294967295.
                    Log.d(TAG, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }


        /**
         * 侦听远程创始人发起流第一帧
         * @param uid 流发起人id
         * @param width 视图宽度
         * @param height 视图高度
         * @param elapsed
         */
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        // uid is boxed to Integer, so contains and indexOf compare by value; remove is then called
        // with the int index, because remove(uid) would pick the int overload and remove by
        // position.
        @Override
        public void onUserOffline(final int uid, int reason) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "User offline, uid: " + (uid & 0xFFFFFFFFL));
                    if (userList.contains(uid)) {
                        Log.d(TAG, "run: " + uid);
                        Log.d(TAG, "run: " + userList.toString());
                        int index = userList.indexOf(uid);
                        userList.remove(index);
                    }
                    Log.d(TAG, "run: userListuserListuserList" + userList);
                    // Reloading drops the tile whose id is uid*10 and re-lays out the remaining
                    // users.
                    reloadSteamView();
                }
            });
        }


        /**
         * 侦听远程创始人加入
         * @param uid 远程创始人id
         * @param elapsed
         */
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                    // Adding first and deduplicating afterwards keeps a repeated join event for
                    // the same uid from giving it a second slot; the HashSet rebuild can reorder
                    // the list, so existing tiles may change position.
                    userList.add(uid);
                    userList = removeDuplicate_2(userList);
                    reloadSteamView();
                }
            });
        }

        // Empties the given list and refills it in HashSet iteration order, returning the same
        // instance rather than a new list.
        public ArrayList removeDuplicate_2(ArrayList list) {
            HashSet h = new HashSet(list);
            list.clear();
            list.addAll(h);
            return list;
        }

        @Override
        public void onError(int err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 显示错误信息+uid+channel
                    noticeText.setText("琴房错误,请截图并联系管理员,错误码:" + myUid + "-" + channel + "-" + err);
                    noticeText.bringToFront();
                }
            });
        }



        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uid 0 denotes the local user, who has no tile here.
                    if (uid == 0) {
                        return;
                    }
                    // The label is the uid*10+4 view made by getViewByUid; before that user's tile
                    // exists the lookup returns null and the update is skipped.
                    TextView glQdisplayer = findViewById((uid) * 10 + 4);
                    if (glQdisplayer != null) {
                        // The raised Z keeps the label drawn above the video surface that shares
                        // its tile.
                        glQdisplayer.setTranslationZ(2000);
                        // After a prefix symbol, the up arrow shows sending quality and the down
                        // arrow receiving quality through dealQ: txQuality 1 and rxQuality 3 show
                        // 5 and 3.
                        glQdisplayer.setText(" \u1be4 \u2191 " + dealQ(txQuality) + " \u2193 " + dealQ(rxQuality));
                    }

                }
            });
        }

    };

    // 按在线用户重新布局远程视频视图，并移除已离开用户的视图
    public void reloadSteamView() {
        FraManger.backHeight=screenHeight;
        FraManger.backWidth= screenWidth;
        // Each user's tile is found or created, then re-laid out by its index c among
        // userList.size(), since a changed count moves every tile.
        for (int c = 0; c < userList.size(); c++) {
            int key = Integer.parseInt(userList.get(c).toString());
            Log.d(TAG, "setupRomoteVideo:userMapuserMap  " + key);
            FrameLayout rs;
            ;
            rs = findViewById(key * 10);
            // Only a tile that does not exist yet gets a surface and a setupRemoteVideo call, so
            // each uid is bound to the engine once.
            if (rs == null) {
                rs = getViewByUid(key);
                SurfaceView remoteView = getRemoteView(key * 10 + 1);
                rs.addView(remoteView);

                // key is the remote uid whose stream draws into remoteView.
                VideoCanvas joinCanvas = new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_FIT, key);
                mRtcEngine.setupRemoteVideo(joinCanvas);
            }
            // Runs for existing tiles too, because positions depend on the current list size and
            // order.
            rs.setLayoutParams(FraManger.GetMonitorWithType(0,c,userList.size()));
        }


        // Walking backwards keeps removals from shifting the indexes still to visit.
        for (int z = scrollViewc.getChildCount() - 1; z >= 0; z--) {
            View aview = scrollViewc.getChildAt(z);
            Log.d(TAG, "setupRomoteVideo:viewview " + aview);
            int viewId = aview.getId();
            boolean needD = true;
            if (userList.size() > 0) {
                for (int k = 0; k < userList.size(); k++) {
                    // A child survives only when its id equals uid*10 for some listed user; any
                    // other child of scrollViewc is removed, and with an empty list every child
                    // is.
                    if (viewId == Integer.parseInt(userList.get(k).toString()) * 10) {

                        needD = false;
                    }
                }
            }
            // 标识不需要显示
            if (needD) {
                Log.d(TAG, "setupRomoteVideo: 删除" + needD + aview);
                scrollViewc.removeView(aview);
            }

        }
        // The notice text shows only while no remote user is listed.
        if (userList.size() > 0) {
            noticeText.setVisibility(View.INVISIBLE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
        }
    }

    // 按用户id取得或创建其视频容器（含网络质量标签）
    public FrameLayout getViewByUid(int Uid) {
        // For uid 7 the tile id is 70, its surface 71 and its quality label 74; reloadSteamView
        // and onNetworkQuality find the views by these ids.
        FrameLayout rl = findViewById(Uid * 10);
        if (rl == null) {
            rl = new FrameLayout(this);
            rl.setId(Uid * 10);
            rl.setTag("playView");

            TextView glQdisplayer = getTextView(Uid * 10 + 4);
            setFrame(glQdisplayer, 0, 20, 240, 60);
            glQdisplayer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            TextPaint tp = glQdisplayer.getPaint();
            tp.setFakeBoldText(true);
            // ARGB with alpha 0x80, a half-transparent red.
            glQdisplayer.setTextColor(Color.parseColor("#80ff0000"));
            glQdisplayer.setGravity(Gravity.CENTER);
            glQdisplayer.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

            rl.addView(glQdisplayer);

            // The tile enters scrollViewc without sizing; reloadSteamView sets its layout params
            // right after.
            scrollViewc.addView(rl);
        }
        return rl;
    }

    /**
     * Always builds a new TextView; unlike getRemoteView it does not look up an existing view
     * first.
     */
    public TextView getTextView(int viewId) {
        TextView flp = new TextView(this);
        flp.setId(viewId);
        return flp;
    }

    /*
    例如 setLayer(背景图, 0, 5000, 0xff44C096, 128)
    view-背景视图
    cornerRadius-圆角
    color-背景颜色
    x、a 未使用     */
    public void setLayer(View view, Integer x, Integer cornerRadius, int color, Integer a) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE); //设置矩形
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // cornerRadius is in pixels and color is ARGB; x and a are not read.
        gd.setCornerRadius(cornerRadius);
        gd.setColor(color);
        view.setBackground(gd);
    }

    // 画图
    public SurfaceView getRemoteView(int viewId) {
        // An existing surface with this id is reused; otherwise the engine creates a renderer view
        // and it takes the id, uid*10+1 in reloadSteamView.
        SurfaceView surfaceV = findViewById(viewId);
        if (surfaceV == null) {
            surfaceV = RtcEngine.CreateRendererView(getBaseContext());
            surfaceV.setId(viewId);
        }
        return surfaceV;
    }
}
