/*
 * Runs a music-room screen in which a web page in a WebView drives a native video-call session and
 * the tiles that show it. The page sends JSON actions through JSInterface.androidAction. deal
 * moves each action onto the UI thread, and dealjsAction joins or leaves the RTC channel, mutes
 * audio, or rebuilds userList from a room-detail snapshot. setupRomoteVideo and reloadUserView
 * then turn userList into tiles, and clicks and drags go back to the page through javaToJs. The
 * engine exists only after all three permissions are granted, so a join-channel that arrives
 * earlier waits in joinWaiting. Tile child ids are built as uid*10 plus an offset: 0 tile, 1 video
 * surface, 2 mic icon, 3 raise icon, 4 network label, 5 role label. onClick, onNetworkQuality and
 * reloadUserView all depend on this scheme.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the click listener for tile parts, which it routes by the last digit of the clicked
 * view's id.
 */
public class AutoLiveVideoChatViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = com.ELVILIA.aigxPractice.rtcsdk.AutoLiveVideoChatViewActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * The whole array is requested whenever any one entry is missing, and all three must be
     * granted before the engine is created.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Receives the pixel sizes computed in initUI and returns a layout for each tile slot in
     * setupRomoteVideo.
     */
    public FrameManager FraManger;
    /**
     * Either 0 or 1, chosen per snapshot in dealjsAction and passed to GetAutoSizeWithType
     * together with the slot index.
     */
    public Integer layOutModel;
    /**
     * Taken from the join-channel param and 0 until then, so the page URL built in onCreate
     * carries uid=0.
     */
    public int myUid;

    private TextView loadingtext;
    private FrameLayout myLoadIngback;

    private myWebview myWebview;
    private FrameLayout mBackView;
    public FrameLayout myListViewC;
    private FrameLayout myListView;
    private int screenWidth;
    private int screenHeight;
    private int backWidth;
    private int backHeight;
    /**
     * Last vertical scroll offset of myListView, subtracted in moveActionWith when the dragged
     * tile sits in myListViewC.
     */
    private int myscrollY;

    private ImageView btnQuit;
    private ImageView btnSound;
    private ImageView btnCamera;
    private ImageView btnMic;
    private ImageView btnRaise;
    private FrameLayout actionTool;

    //模式切换
    private TextView btndiscuss;    //各自练习
    private TextView btnTeach;      //讲台授课
    private TextView btnem;         //按钮重奏
    private TextView btnstartEm;    //开始或结束重奏
    private TextView satsLabel;     // 状态标签
    private ImageView btnNotice;
    private ImageView btnSet;
    private ImageView btnpaino;

    private TextView btnvisitor;
    private RecyclerView visitorView;


    /**
     * Set by the first join-channel or by the first room snapshot, whichever arrives first, and
     * cleared by leave-channel and exit-page; join-channel only joins while it is false.
     */
    public boolean isPullIng;
    /**
     * Page mode string, empty until the first snapshot; reloadActionTool hides the whole toolbar
     * while it is empty.
     */
    public String mode;

    /**
     * Screen density, used to turn dp sizes such as 40dp and 41dp into pixels.
     */
    private float scale;
    /**
     * padd and the s/l sizes below are pixel sizes derived from the screen height in initUI and
     * copied into FraManger.
     */
    private int padd;
    private int sWidth;
    private int sHeight;
    private int lWidth;
    private int lHeight;
    private int bWidth;
    private int bHeight;

    public String token;
    /**
     * -1 before any snapshot, then 0 GENERAL, 1 DISCUSS, 2 GUIDE and 3 for both ensemble modes;
     * onClick and handSetView read it to pick a mode switch.
     */
    public Integer isTeach;
    public String boardRoomUUID;
    public String roomObjectId;
    /**
     * Uid of the user on stage, with 0 meaning nobody is on stage.
     */
    public int stageId;
    /**
     * Uid of the first entry in the snapshot's teacher list; it keeps its old value when that list
     * is empty.
     */
    public int teacherId;
    /**
     * Ordered user maps from the latest snapshot; the position of each map is the slot index
     * handed to FraManger.
     */
    public ArrayList userList;
    public ArrayList visitorList;
    public String bmobUserId;
    public boolean isTeacher;
    /**
     * True only when the isVisitor extra is exactly the string "isVisitor".
     */
    public Boolean isVisitor;
    public String channel;
    public boolean isMicOn;
    public boolean isRaise;
    /**
     * In the ensemble modes, true for a non-teacher unless the snapshot says the local user is cut
     * off from all remote audio.
     */
    public boolean isOnLookers;
    public String nickName;
    //设置图标与按钮图标的宽高
    private Integer iconw;
    public boolean isShowVisitor;

    public String appId;
    private RtcEngine mRtcEngine;

    /**
     * Toolbar buttons for the local user in left-to-right order, rebuilt by reloadUserView and
     * laid out by reloadActionTool.
     */
    private ArrayList actionList;
    private RecycleAdapterDome adapterDome;
    /**
     * The engine calls these handlers off the UI thread, so any view work, and even logging here,
     * is posted with runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Masking with 0xFFFFFFFFL prints the uid as unsigned, e.g. -1 prints as
                    // 4294967295.
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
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
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "User offline, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onError(int err) {
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        // Updates the network label on the matching tile, whose id is 10*uid+4, e.g. uid 7 writes
        // to view 74.
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The code treats uid 0 as the local user and maps it to myUid so that the
                    // local tile's label is found.
                    int tileUid = uid;
                    if (tileUid == 0) {
                        tileUid = myUid;
                    }
                    TextView notspeeView = findViewById(10 * tileUid + 4);
                    // findViewById returns null when no tile for that uid exists yet, so such
                    // reports are dropped.
                    if (notspeeView != null) {
                        notspeeView.setText(" \u1be4 ↑ " + dealQ(txQuality) + " ↓ " + dealQ(rxQuality));
                    }
                }
            });
        }

    };

    /**
     * Inverts the engine's quality score so that a larger number is better: 1 shows 5, 5 shows 1,
     * and 0 or anything from 6 up shows "/".
     */
    private String dealQ(Integer num) {

        if (num == 0 || num >= 6) {
            return "/";
        } else {
            return (6 - num) + "";
        }

    }

    /**
     * Builds a call to the page's originAgoraPluginEventCb with action and param as single-quoted
     * strings, e.g. ("on-stage","7") gives
     * originAgoraPluginEventCb({'action':'on-stage','param':'7'}). evaluateJavascript needs the UI
     * thread and returns asynchronously, and the result is only logged.
     */
    private void javaToJs(String action, String param) {
        String call = "originAgoraPluginEventCb({'action':'" + action + "','param':'" + param + "'})";
        Log.d(TAG, "backStbackStbackStbackSt : " + call);
        myWebview.evaluateJavascript(call, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "onReceiveValue: " + s);
            }
        });
    }

    /**
     * 先destroy HTML再执行runtime destroy
     */
    @Override
    protected void onDestroy() {
        // Loading an empty document and clearing history before destroy stops the page's scripts
        // before the WebView goes away; the field is nulled so no later javaToJs path reaches the
        // destroyed view.
        if (myWebview != null) {
            myWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            myWebview.clearHistory();

            myWebview.destroy();
            myWebview = null;
        }

        // The channel is left and the engine destroyed only after the page is gone; leaveChannel
        // handles a missing engine when permissions were never granted.
        super.onDestroy();
        leaveChannel();
        RtcEngine.destroy();
    }

    /**
     * Sets up layout, reads the room extras, loads the page with the JS bridge, and creates the
     * engine only if every permission is already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_live_activity_video_chat_view);
        Resources resources = getResources();

        // FraManger and the lists must exist before initUI, which writes FraManger's fields and
        // lays out the toolbar.
        FraManger = new FrameManager();
        actionList = new ArrayList();
        userList = new ArrayList();
        visitorList = new ArrayList();

        // These start values make the reloadActionTool call inside initUI hide every toolbar child
        // and return early.
        isTeach = -1;
        mode = "";

        // Screen metrics must be read before initUI, since every tile, column and back-view size
        // is derived from them.
        DisplayMetrics dm2 = resources.getDisplayMetrics();//获取屏幕参数
        screenHeight = dm2.heightPixels;
        screenWidth = dm2.widthPixels;
        scale = dm2.density;

        // 35dp in pixels, e.g. density 3 gives 105, used as the toolbar icon size and as the unit
        // for mode-button widths.
        iconw = (int) (35 * dm2.density);

        initUI();
        channel = getIntent().getStringExtra("channel");
        boardRoomUUID = getIntent().getStringExtra("boardRoomUUID");
        roomObjectId = getIntent().getStringExtra("roomObjectId");
        bmobUserId = getIntent().getStringExtra("bmobUserId");
        String isV = getIntent().getStringExtra("isVisitor");
        // The isVisitor extra must be present, because equals is called on it.
        isVisitor = isV.equals("isVisitor");
        nickName = getIntent().getStringExtra("nickName");
        Log.d(TAG, "onCreate: wo" + isVisitor + "游客");
        layOutModel = 0;

        // Only the nickname is URI-encoded; the other values are placed into the query as they
        // are.
        String urlStr = "https://app.example/multiBoardVue/musicRoom?uid=" + myUid + "&boardRoomUUID=" + boardRoomUUID + "&roomObjectId=" + roomObjectId + "&bmobUserId=" + bmobUserId + "&isVisitor=" + isV + "&nickName=" + Uri.encode(nickName);
        Log.d(TAG, "onCreate: urlStr" + urlStr);
        myWebview.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = myWebview.getSettings();
        //设置js交互
        webSettings.setJavaScriptEnabled(true);
        // The page calls window.JSInterface.androidAction(jsonString) to send every action handled
        // in dealjsAction.
        myWebview.addJavascriptInterface(new JSInterface(), "JSInterface");
        myWebview.loadUrl(urlStr);

        // The && chain stops at the first missing permission, whose check asks for all three at
        // once; in that case the engine is created later in onRequestPermissionsResult.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)
        ) {
            initEngineAndJoinChannel();
        }


    }

    private final class JSInterface {

        /**
         * WebView runs bridge methods on its own background thread, not on the UI thread, so the
         * event is handed to deal, which posts it.
         */
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void androidAction(String event) {
            deal(event);

        }
    }

    /**
     * Shows the full-screen loading overlay, which hides the room until a join or snapshot
     * arrives.
     */
    public void showLoding() {
        myLoadIngback.setVisibility(View.VISIBLE);
    }

    public void endLoding() {
        myLoadIngback.setVisibility(View.INVISIBLE);
    }

    //action Manger；
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: 点击事件n" + v.getId());

        // The id encodes uid*10+offset, e.g. 72 is the mic icon of uid 7 and 70 is that user's
        // tile. Offsets 1, 4 and 5 are ignored.
        Integer viewId = v.getId();
        Integer idOffset = (viewId % 10);
        if (idOffset == 0) {
            // A teacher tapping their own tile in DISCUSS or GUIDE switches to DISCUSS, and
            // tapping another tile in DISCUSS switches to GUIDE. Either way the page is then asked
            // to put that uid on stage.
            if (isTeacher) {
                Log.d(TAG, "onClick: 上台调用");

                if ((viewId / 10) == myUid) {
                    if (isTeach == 2 || isTeach == 1) {
                        changediscuss2(btndiscuss);
                    }
                } else {
                    if (isTeach == 1) {
                        changeguide2(null);
                    }
                }
                javaToJs("on-stage", "" + (viewId / 10));
            }
            Log.d(TAG, "onClick: 上台");

        }
        if ((viewId % 10) == 2) {
            micSetView((viewId / 10), v);
        }

        if ((viewId % 10) == 3) {
            handSetView((viewId / 10), v);
        }

    }

    /**
     * Posts to the UI thread because the bridge calls this off it, and dealjsAction changes views
     * and the engine.
     */
    public void deal(final String event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dealjsAction(event);

            }
        });

    }

    /**
     * Each message must be JSON with an "action" key; a missing key fails on toString. The if
     * blocks compare against distinct strings, so at most one branch runs per message.
     */
    public void dealjsAction(String message) {

        HashMap actionCanshu = JsonMapHelper.parseJSONString(message);
        String action = actionCanshu.get("action").toString();
        Object param = actionCanshu.get("param");
        if (action.equals("log")) {
            Log.d(TAG, "js-Log: " + param);
        }

        // The page must send join-channel before its first snapshot, because this branch also sets
        // isPullIng and join-channel only joins while it is false.
        if (action.equals("flash-room-detail")) {
            if (!isPullIng) {
                isPullIng = true;
                endLoding();
            }
            Log.d(TAG, "数据结构: " + param);

            // param must be a nested map holding userOnStage, localUser, teacherList, studentList,
            // visitorList and mode; any missing key fails on the cast or the toString below.
            HashMap actionParam = (HashMap) param;

            HashMap stageModel = (HashMap) actionParam.get("userOnStage");
            HashMap localUserModel = (HashMap) actionParam.get("localUser");
            ArrayList teacherModelList = (ArrayList) actionParam.get("teacherList");
            ArrayList studentModelList = (ArrayList) actionParam.get("studentList");
            visitorList = (ArrayList) actionParam.get("visitorList");
            boolean disconnectrtc = false;
            // An empty disconnect2AllRemote value leaves audio connected; otherwise only the text
            // "true" cuts the local user off.
            if (localUserModel.get("disconnect2AllRemote").toString().length() > 0) {//用于判断是否连接所有人的声音
                disconnectrtc = localUserModel.get("disconnect2AllRemote").toString().equals("true");
            }

            // Mode sets isTeach, the highlighted mode button and the status text. DISCUSS and
            // GUIDE share the discuss button, both ensemble modes share isTeach 3, and an unknown
            // mode leaves all three unchanged.
            mode = actionParam.get("mode").toString();


            // An empty agoraUid on the stage entry means nobody is on stage and gives stageId 0.
            String stageid = stageModel.get("agoraUid").toString();
            if (stageid.length() > 0) {
                stageId = Integer.parseInt(stageid);
            } else {
                stageId = 0;
            }
            if (teacherModelList.size() > 0) {
                HashMap teacher1 = (HashMap) teacherModelList.get(0);
                String teacherUid = teacher1.get("agoraUid").toString();
                teacherId = Integer.parseInt(teacherUid);
            }


            //底部模式条发生变化
            if (mode.equals("GENERAL")) {
                isTeach = 0;

                setcenter1(btnTeach);
                satsLabel.setText("授课中..");

            }
            if (mode.equals("DISCUSS")) {
                isTeach = 1;
                setcenter1(btndiscuss);
                satsLabel.setText("监督全体");

            }
            if (mode.equals("GUIDE")) {
                isTeach = 2;
                setcenter1(btndiscuss);
                satsLabel.setText("单独讲评");

            }
            if (mode.equals("ENSEMBLE")) {
                isTeach = 3;
                setcenter1(btnem);
                satsLabel.setText("齐奏准备");

            }
            if (mode.equals("ENSEMBLEING")) {
                isTeach = 3;
                setcenter1(btnem);
                satsLabel.setText("齐奏中..");
            }

            //用于把重复的当前真人移除
            for (int index = studentModelList.size() - 1; index >= 0; index--) {   //在遍历的时候尽量采用descending iteration。
                // Walks from the end because removing an element shifts the later ones. It drops
                // the local user and the stage user, who are added separately below, so neither
                // gets a second tile.
                HashMap studentModel = (HashMap) studentModelList.get(index);
                Integer uidS = Integer.parseInt(studentModel.get("agoraUid").toString());
                if (uidS - myUid == 0 || uidS - stageId == 0) {
                    studentModelList.remove(studentModel);
                }
            }

            // The list is rebuilt on every snapshot with the local user first, so the local tile
            // always takes slot 0.
            userList.clear();

            userList.add(localUserModel);

            // In the ensemble modes a teacher sees self, the stage user if that is someone else,
            // and the students; anyone else sees self and the teachers, on layout 1.
            if (mode.equals("ENSEMBLE") || mode.equals("ENSEMBLEING")) {
                if (isTeacher) {//如果自己是老师 只需显示台上的人

                    if ((myUid != stageId) && (stageId != 0)) {
                        userList.add(stageModel);
                    }
                    userList.addAll(studentModelList);
                    layOutModel = 0;
                    Log.d(TAG, "dealjsAction: 1111");
                } else {//不老师的话需要老师和自己 stageUser

                    if (disconnectrtc) {
                        isOnLookers = false;
                    } else {
                        isOnLookers = true; //是否是旁观
                    }
                    userList.addAll(teacherModelList);

                    if (isOnLookers) {
                        layOutModel = 1;
                        Log.d(TAG, "dealjsAction: 2222");

                    } else {
                        layOutModel = 1;
                        Log.d(TAG, "dealjsAction: 3333");

                    }
                }
            } else {//GENERAL、DISCUSS、GUIDE
                // Example in the other modes: student uid 5, teacher 1, stage 9 and students
                // [5,9,12] leave [12] after filtering. userList then becomes [5, 1, 9, 12]; the
                // stage user is skipped when it is self or the teacher.
                layOutModel = 0;
                Log.d(TAG, "dealjsAction: 4444");

                if (isTeacher) { //老师进来

                    if ((myUid != stageId) && (stageId != 0)) {
                        userList.add(stageModel);
                    }

                } else { //不老师的话需要老师和自己 stageUser
                    userList.addAll(teacherModelList);
                    if ((myUid != stageId) && (teacherId != stageId) && (stageId != 0)) {
                        userList.add(stageModel);
                    }
                }

                userList.addAll(studentModelList);
            }

            // A visitor's list is replaced by self plus the filtered students, whatever the mode.
            if (isVisitor) {
                userList.clear();
                userList.add(localUserModel);
                userList.addAll(studentModelList);

            }
            // Already on the UI thread through deal, so runOnUiThread runs this at once; the
            // visitor list and tiles are rebuilt from the fields just set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadVisitorView();
                    setupRomoteVideo();
                }
            });

        }
        // Only the first join while not pulling goes through; repeats are ignored until a leave
        // clears isPullIng.
        if (action.equals("join-channel")) {
            Log.d(TAG, "开始加入频道推流: " + param);
            if (!isPullIng) {
                isPullIng = true;
                joinChannel(param);
            }
        }

        // Leaves the channel but keeps the activity, showing the overlay with a waiting message
        // until the next join or snapshot.
        if (action.equals("leave-channel")) {
            Log.d(TAG, "等待成员进入琴房..... " + param + isPullIng);
            if (isPullIng) {
                Log.d(TAG, "等待成员进入琴房.....action " + param);
                isPullIng = false;
                leaveChannel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoding();
                        loadingtext.setText("等待成员进入琴房.....");
                    }
                });

            }
        }

        // Finishes whether or not a channel is active; onDestroy then tears down the page and the
        // engine.
        if (action.equals("exit-page")) {
            Log.d(TAG, "退出挂起 " + param);
            if (isPullIng) {
                isPullIng = false;
                leaveChannel();
            }
            finish();

        }

        // mute-mic and unmute-mic act on the local outgoing audio, and mute-phone and unmute-phone
        // on all incoming remote audio.
        if (action.equals("mute-mic")) {
            Log.d(TAG, "关闭mic " + param);
            setMic(true);
        }

        if (action.equals("unmute-mic")) {
            Log.d(TAG, "打开mic " + param);
            setMic(false);

        }
        if (action.equals("mute-phone")) {
            Log.d(TAG, "关闭喇叭 " + param);
            setAllPhone(true);
        }

        if (action.equals("unmute-phone")) {
            Log.d(TAG, "打开喇叭 " + param);
            setAllPhone(false);
        }

        if (action.equals("set-web-frame")) {
        }
    }

    /**
     * mRtcEngine must already exist, i.e. permissions must have been granted before the page sends
     * these actions.
     */
    private void setMic(boolean muted) {
        mRtcEngine.muteLocalAudioStream(muted);
    }

    private void setAllPhone(boolean muted) {
        mRtcEngine.muteAllRemoteAudioStreams(muted);
    }

    /**
     * The API level requirement comes from setOnScrollChangeListener used at the end.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initUI() {
        // Sizes follow a 16:9 back view sized to the screen height. With height 1080: backWidth
        // 120*16=1920, lWidth (1920-60)/5=372, lHeight 93*3=279, sWidth (1920-30)/2=945, sHeight
        // 236*3=708.
        padd = 10;  //间距

        backHeight = screenHeight;
        backWidth = backHeight / 9 * 16; //先高后宽
        lWidth = (backWidth - padd * 6) / 5;
        lHeight = lWidth / 4 * 3;

        sWidth = (backWidth - padd * 3) / 2;
        sHeight = sWidth / 4 * 3;


        // Copied before any tile is laid out, since GetAutoSizeWithType works from these values.
        FraManger.padd = padd;
        FraManger.backWidth = backWidth;
        FraManger.backHeight = backHeight;
        FraManger.sHeight = sHeight;
        FraManger.sWidth = sWidth;
        FraManger.lWidth = lWidth;
        FraManger.lHeight = lHeight;


        myWebview = findViewById(R.id.mywebView);
        // Puts the page to the right of the tile column, 3/5 of the back width wide, leaving a
        // 40dp toolbar strip at the bottom, e.g. 120px at density 3.
        setFrame(myWebview, screenWidth * 2 / 5, 0, backWidth * 3 / 5, screenHeight - (int) (scale * 40));
        mBackView = findViewById(R.id.backView);
        btnCamera = findViewById(R.id.btn_camera);
        btnRaise = findViewById(R.id.btn_hand);
        btnSound = findViewById(R.id.btn_sound);
        btnQuit = findViewById(R.id.btn_quit);
        btnMic = findViewById(R.id.btn_mic);
        actionTool = findViewById(R.id.actionTool);
        //模式切换
        btnTeach = findViewById(R.id.btn_teach);  //讲台授课
        satsLabel = findViewById(R.id.textsate);   // 状态栏
        btndiscuss = findViewById(R.id.btn_discuss);
        btnem = findViewById(R.id.btn_ensemble);
        btnstartEm = findViewById(R.id.btn_start);

        //其他功能按钮
        btnNotice = findViewById(R.id.btn_notice);
        btnSet = findViewById(R.id.btn_setRing);
        btnpaino = findViewById(R.id.btn_paino);
        btnvisitor = findViewById(R.id.btn_visitor);
        visitorView = findViewById(R.id.visitorView);
        // The visitor list stays hidden until showVisitor toggles it.
        visitorView.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        visitorView.setLayoutManager(layoutManager);
        btnvisitor.setText("旁观");
        btnstartEm.setText("开始");
        btnTeach.setText("讲台授课");
        btndiscuss.setText("各自练习");
        btnem.setText("齐奏练习");


        // Ensemble stays disabled until reloadActionTool enables the mode buttons for a teacher.
        btnem.setEnabled(false);
        btnTeach.setTextSize(10);
        btndiscuss.setTextSize(10);
        btnem.setTextSize(10);
        satsLabel.setTextSize(10);


        setcenter2(satsLabel);
        setcenter1(btnTeach);

        //loding
        loadingtext = findViewById(R.id.loadingtext);
        myLoadIngback = findViewById(R.id.myloading);

        //列表
        myListView = findViewById(R.id.mys);
        myListViewC = findViewById(R.id.myc);
        // Both list containers take the left 2/5 of the back width, e.g. 768px of 1920.
        setFrame(myListView, 0, 0, backWidth / 5 * 2, screenHeight - (int) (scale * 40));
        setFrame(myListViewC, 0, 0, backWidth / 5 * 2, screenHeight - (int) (scale * 40));

        // Centres the back view horizontally, e.g. a 2400px-wide screen with backWidth 1920 gives
        // leftMargin 240; a narrower screen makes the margin negative.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(backWidth, backHeight);
        layoutParams1.leftMargin = (screenWidth - backWidth) / 2;
        mBackView.setLayoutParams(layoutParams1);

        // Hides every toolbar child, because mode is still empty at this point.
        reloadActionTool();

        showLoding();

        // Only the offset is recorded; moveActionWith subtracts it to turn a drop point in the
        // scrolled column into a page position.
        myListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d(TAG, "onScrollChange:   " + scrollX + "   " + scrollY + "   " + oldScrollX + "   " + oldScrollY);
                myscrollY = scrollY;

            }
        });
    }

    /**
     * Resets all three mode buttons to the unselected style and then draws sel in the selected
     * style, so exactly one looks active.
     */
    private void setcenter1(TextView sel) {
        setcenter2(btnTeach);
        setcenter2(btndiscuss);
        setcenter2(btnem);

        sel.setTextColor(Color.parseColor("#99000000"));
        sel.setGravity(Gravity.CENTER);
        sel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(sel, 1, 4, Color.parseColor("#80eeeeee"), 1);
        sel.setBackgroundColor(Color.parseColor("#80ffffff"));


    }

    /**
     * Unselected style: light text on a translucent grey background.
     */
    private void setcenter2(TextView sel) {
        sel.setTextColor(Color.parseColor("#99ffffff"));
        sel.setGravity(Gravity.CENTER);
        sel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(sel, 1, 4, Color.parseColor("#80eeeeee"), 1);
        sel.setBackgroundColor(Color.parseColor("#20888888"));

    }

    /**
     * Returns the tile with id uid*10, creating it on first use in the list column together with
     * its mic (+2), raise (+3), network (+4) and role (+5) children. The caller adds the video
     * surface (+1) and replaces this starting layout.
     */
    public videoView getViewByUid(int Uid) {
        videoView playView = findViewById(Uid * 10);
        if (playView == null) {
            playView = new videoView(this);

            playView.setId(Uid * 10);
            playView.setTag("playView");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sWidth, sHeight);
            layoutParams.topMargin = layoutParams.leftMargin = padd;
            playView.setLayoutParams(layoutParams);

            myListViewC.addView(playView);


            ImageView micIcon;
            micIcon = getIconImageView(Uid * 10 + 2);
            // Child positions and sizes here are raw pixels, not dp.
            setFrame(micIcon, 20, 20, 80, 80);
            setLayer(micIcon, 1, 40, Color.parseColor("#80eeeeee"), 1);
            playView.addView(micIcon);
            micIcon.setOnClickListener(this);


            ImageView raiseView;
            raiseView = getIconImageView(Uid * 10 + 3);
            setFrame(raiseView, 140, 20, 80, 80);
            setLayer(raiseView, 1, 40, Color.parseColor("#80eeeeee"), 1);
            raiseView.setImageResource(R.drawable.raise);
            playView.addView(raiseView);
            raiseView.setOnClickListener(this);

            // The tile and its mic and raise icons all report to onClick, which tells them apart
            // by the id's last digit.
            playView.setOnClickListener(this);


            TextView notspeeView = this.getTextView(Uid * 10 + 4);//网络质量
            setFrame(notspeeView, 0, 120, 240, 60);

            notspeeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            notspeeView.getPaint().setFakeBoldText(true);

            notspeeView.setTextColor(Color.parseColor("#80ff0000"));
            notspeeView.setGravity(Gravity.CENTER);
            notspeeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            playView.addView(notspeeView);

            TextView typeView = this.getTextView(Uid * 10 + 5);//身份标签

            setFrame(typeView, 20, 120, 50, 50);
            setLayer(typeView, 1, 40, Color.parseColor("#00eeeeee"), 1);
            typeView.setTextSize(11);
            typeView.setText("师");
            typeView.setTextColor(Color.parseColor("#9900ff00"));
            typeView.setGravity(Gravity.CENTER);
            typeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            playView.addView(typeView);
        }

        // Set on every call, so tiles created earlier also point back at this activity.
        playView.supView = this;

        return playView;
    }

    /**
     * Gives the view a rounded-rectangle background of the given corner radius and fill colour.
     */
    public void setLayer(View view, Integer showView, Integer radius, int color, Integer lineWeight) {
        GradientDrawable mVisibleBg = new GradientDrawable();
        mVisibleBg.setShape(GradientDrawable.RECTANGLE);
        mVisibleBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mVisibleBg.setCornerRadius(radius);
        mVisibleBg.setColor(color);
        view.setBackground(mVisibleBg);
    }

    /**
     * Styles a tile and its role label by type: 0 clears, 1 marks self, 2 teacher, 3 stage. The
     * label's existing background must be the GradientDrawable set in getViewByUid, since it is
     * cast and its stroke is edited in place.
     */
    public void setLayerWithType(View view, Integer type, Integer uid) {
        Log.d(TAG, "reloadUserView: wode: " + type + " " + uid);

        GradientDrawable mVisibleBg = new GradientDrawable();
        TextView typeView = findViewById(uid * 10 + 5);//身份标签
        GradientDrawable mVisibleBg1 = (GradientDrawable) typeView.getBackground();

        // The padding insets the tile content so the 4px border drawn around it stays visible;
        // type 0 sets it back to zero.
        view.setPadding(4, 3, 4, 3);
        typeView.setVisibility(View.VISIBLE);


        //清除标记
        if (type == 0) {
            // Type 0 hides the label and removes both borders; reloadUserView always applies it
            // first.
            mVisibleBg.setStroke(0, Color.parseColor("#00000000"));
            mVisibleBg1.setStroke(0, Color.parseColor("#00000000"));

            view.setPadding(0, 0, 0, 0);
            typeView.setVisibility(View.INVISIBLE);
            typeView.setTextColor(Color.parseColor("#00000000"));


        }

        //人设置我
        if (type == 1) {
            // Self gets a transparent tile border and a green-ringed label.
            mVisibleBg.setStroke(4, Color.parseColor("#00000000"));
            mVisibleBg1.setStroke(2, Color.parseColor("#9900ff00"));
            typeView.setText("我");
            typeView.setTextColor(Color.parseColor("#9900ff00"));


        }

        //老师设置
        if (type == 2) {
            // Teacher and stage entries get a green border on the tile as well as on the label.
            mVisibleBg.setStroke(4, Color.parseColor("#9900ff00"));
            mVisibleBg1.setStroke(2, Color.parseColor("#9900ff00"));

            typeView.setTextColor(Color.parseColor("#9900ff00"));
            typeView.setText("师");

        }

        //台上人
        if (type == 3) {
            mVisibleBg.setStroke(4, Color.parseColor("#9900ff00"));
            mVisibleBg1.setStroke(2, Color.parseColor("#9900ff00"));
            typeView.setTextColor(Color.parseColor("#9900ff00"));
            typeView.setText("台");
        }


        // The tile gets a new drawable each call, while the label keeps its drawable with the
        // stroke just set.
        view.setBackground(mVisibleBg);
        typeView.setBackground(mVisibleBg1);

        // Keeps the label above the video surface inside the tile.
        typeView.bringToFront();


    }


    /**
     * Replaces the view's layout params with FrameLayout params, which take effect only while the
     * parent is a FrameLayout.
     */
    public void setFrame(View sel, Integer l, Integer t, Integer w, Integer h) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        sel.setLayoutParams(layoutParams);
    }

    public void setFlayoutFrame(FrameLayout sel, Integer l, Integer t, Integer w, Integer h) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        sel.setLayoutParams(layoutParams);
    }

    /**
     * The id set here is what the uid-based findViewById lookups later depend on.
     */
    public TextView getTextView(int id) {
        TextView textView = new TextView(this);
        textView.setId(id);
        return textView;
    }

    public ImageView getIconImageView(int id) {
        ImageView icon = new ImageView(this);
        icon.setId(id);
        return icon;
    }

    /**
     * On a missing permission it asks for the whole list and returns false, so the request dialog
     * runs and the result arrives in onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * All three results must be granted to build the engine and replay any parked join; an empty
     * or shorter result, e.g. from a cancelled dialog, closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQ_ID: {
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED
                ) {
                    initEngineAndJoinChannel();
                } else {
                    showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                            "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread.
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
     * Order matters: the engine must exist before configuration, and a join-channel that arrived
     * while permissions were pending is replayed last.
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        setupVideoConfig();
        if (joinWaiting != null) {
            joinChannel(joinWaiting);
        }
    }

    /**
     * Creates the engine in live-broadcast profile with the app id from resources; any failure is
     * rethrown unchecked and stops the activity.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);

            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Turns on video and the music audio profile, then sets the encoder; the parameter string
     * switches the engine's automatic gain control off.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD, Constants.AUDIO_SCENARIO_GAME_STREAMING);


        /*
        设置视频编码属性：宽、高、帧率、码率，以及orientation模式。
         */

        setStreamMode(true);
        mRtcEngine.setParameters("{\"che.audio.enable.agc\": false}");
    }

    /**
     * Encodes 160x120 at 24 fps with standard bitrate and adaptive orientation, and sends a single
     * stream only.
     */
    private void setStreamMode(boolean simpleMode) {
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_160x120,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));

        mRtcEngine.enableDualStreamMode(false);
    }


    /** The page's join-channel param while the permissions are still being asked for. */
    private Object joinWaiting;

    /**
     * Reads rtcToken, agoraUid and type, which must all be present. myUid and isTeacher are set
     * before the engine check, so they hold even while the join is parked.
     */
    private void joinChannel(Object mapObjct) {//加入频道
        endLoding();
        HashMap objct = (HashMap) mapObjct;
        token = objct.get("rtcToken").toString();
        String agoraUid = objct.get("agoraUid").toString();
        myUid = Integer.parseInt(agoraUid);

        String mtype = objct.get("type").toString();
        isTeacher = mtype.equals("teacher");

        // Non-teachers cannot use the teach and discuss mode buttons.
        if (!isTeacher) {
            btndiscuss.setEnabled(false);
            btnTeach.setEnabled(false);
        }
        if (mRtcEngine == null) {
            // No engine before the permissions are granted: initEngineAndJoinChannel joins then.
            joinWaiting = mapObjct;
            return;
        }
        // Uses the channel from the intent extras; the role is set right after the join request so
        // the local user publishes.
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", myUid);

        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);

    }


    private void leaveChannel() {
        // the engine is missing when the permissions were denied
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * First pass: for each user in order, finds or creates the tile, points it at slot i, and
     * moves it between the list column and the back view. Second pass: removes tiles of users no
     * longer listed.
     */
    private void setupRomoteVideo() {//设置远端视频显示
        //组合集合
        for (int i = 0; i < userList.size(); i++) {
            HashMap user = (HashMap) userList.get(i);  // 获得每个对象
            String agoraUid = user.get("agoraUid").toString();
            Integer userId = Integer.parseInt(agoraUid);
            Log.d(TAG, "setupRomoteVideo:userMapuserMap  " + user);


            // The move flag must be a Boolean when present; absent means the tile stays in the
            // list column.
            boolean moved = false;
            if (user.get("move") != null) {
                moved = (boolean) user.get("move");
            }
            int viewid = userId * 10;


            videoView view = findViewById(viewid);
            // The video surface and engine canvas are set up only when the tile is first created;
            // a tile that is kept keeps its existing binding.
            if (view == null) {

                view = this.getViewByUid(userId);

                SurfaceView v = getRemoteView(viewid + 1);
                view.addView(v);
                // The local uid gets the camera preview and every other uid a remote canvas, both
                // fitted without cropping.
                if ((userId - myUid) == 0) {//自己
                    mRtcEngine.setupLocalVideo(new VideoCanvas(v, VideoCanvas.RENDER_MODE_FIT, userId));

                } else {
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(v, VideoCanvas.RENDER_MODE_FIT, userId));

                }

            }
            view.isteacher = isTeacher;
            FrameLayout.LayoutParams layoutParams = FraManger.GetAutoSizeWithType(layOutModel, i);

            // A moved tile is drawn at 1.5x list size at a position scaled from the page's
            // 1024x768 space, e.g. x 512 becomes 960 and y 384 becomes 540 when the back view is
            // 1920x1080.
            if (moved) {


                HashMap offsetObj1 = (HashMap) user.get("origin");
                //转换比例;
                String xText = offsetObj1.get("x").toString();
                int xPix = Integer.parseInt(xText);
                String yText = offsetObj1.get("y").toString();

                int yPix = Integer.parseInt(yText);

                layoutParams.width = (int) (lWidth * 1.5);
                layoutParams.height = (int) (lHeight * 1.5);
                layoutParams.leftMargin = (int) (xPix * (backWidth / 1024.0));
                layoutParams.topMargin = (int) (yPix * (backHeight / 768.0));

                // The role label goes in the bottom-right corner and the network label along the
                // bottom edge, placed from the tile's final size.
                setFrame(findViewById((viewid + 5)), layoutParams.width - 60, layoutParams.height - 60, (50), (50));
                setFrame(findViewById((viewid + 4)), (0), layoutParams.height - 60, 240, 60);


                // Tiles are reparented only when their side changes, so the moved flag decides
                // which container holds each tile.
                FrameLayout playVi = (FrameLayout) view.getParent();
                if (playVi == myListViewC) {
                    playVi.removeView(view);
                    mBackView.addView(view);
                }

            } else {
                setFrame(findViewById((viewid + 5)), layoutParams.width - 60, layoutParams.height - 60, (50), (50));
                setFrame(findViewById((viewid + 4)), (0), layoutParams.height - 60, 240, 60);


                FrameLayout playVi = (FrameLayout) view.getParent();
                if (playVi == mBackView) {
                    playVi.removeView(view);
                    myListViewC.addView(view);
                }

            }

            // Translation is reset to zero so any leftover drag offset is cleared and the margins
            // alone set the position; the sizes handed to the tile are the list size and the 1.5x
            // moved size.
            view.setLayoutParams(layoutParams);
            view.getX = layoutParams.leftMargin;
            view.getY = layoutParams.topMargin;
            view.w1 = lWidth;
            view.h1 = lHeight;
            view.w2 = (int) (lWidth * 1.5);
            view.h2 = (int) (lHeight * 1.5);
            view.setTranslationX(0);
            view.setTranslationY(0);


            reloadUserView(view, userId, user, i);


        }

        // Walks backwards because children are removed during the walk. Any list child whose id is
        // not uid*10 of a current user, other than myWebview, is removed, which drops the tiles of
        // users who left; on the back view only the tiles moved there are looked at.
        for (FrameLayout tiles : new FrameLayout[]{myListViewC, mBackView})
        for (int i = tiles.getChildCount() - 1; i >= 0; i--) {//遍历父视图中所有子视图
            View childView = tiles.getChildAt(i);//获取某一个子view
            Log.d(TAG, "setupRomoteVideo:viewview " + childView);

            // A child is stale unless its id equals uid*10 for some current user.
            int viewidtag = childView.getId();
            // Every child of the list column is a candidate, but on the back view only tiles are,
            // so other back-view children stay.
            boolean stale = tiles == myListViewC || childView instanceof videoView;

            if (childView.equals(myWebview)) {
                Log.d(TAG, "setupRomoteVideo:viewview  找到webview");

                stale = false;
            }

            if (userList.size() > 0) {
                for (int j = 0; j < userList.size(); j++) {//遍历所有用户取出ID
                    HashMap user1 = (HashMap) userList.get(j);  // 获得每个对象
                    String agoraUid1 = user1.get("agoraUid").toString();
                    Integer userId1 = Integer.parseInt(agoraUid1);
                    int viewid = userId1 * 10;
                    if (viewidtag == viewid) {
                        stale = false;
                    }
                }
            }
            if (stale) {
                Log.d(TAG, "setupRomoteVideo: 删除" + stale + childView);
                // Removing a tile also discards its surface, so a returning user gets a new tile
                // and a new canvas in the first pass.
                tiles.removeView(childView);
            }
        }


    }

    /**
     * Applies one user's flags to their tile: icons, role borders, and for the local user the
     * audio routing and toolbar contents.
     */
    public void reloadUserView(FrameLayout playVi, Integer userId, HashMap user, Integer index) {
        ImageView openMic = findViewById((userId * 10 + 2));
        ImageView raiseHand = findViewById((userId * 10 + 3));

        TextView netLabel = findViewById(userId * 10 + 4);

        // The surface is added after these children, so without this it would be drawn over them.
        openMic.bringToFront();
        raiseHand.bringToFront();
        netLabel.bringToFront();

        // Missing flags count as false; present ones must be Boolean.
        boolean raise = user.get("raise") != null ? (Boolean) user.get("raise") : false;
        boolean mic = user.get("mic") != null ? (Boolean) user.get("mic") : false;

        boolean enableMic = user.get("enableMic") != null ? (Boolean) user.get("enableMic") : false;
        boolean enableRaise = user.get("enableRaise") != null ? (Boolean) user.get("enableRaise") : false;

        if (mic) {
            openMic.setImageResource(R.drawable.openmic);
        } else {
            openMic.setImageResource(R.drawable.closemic);
        }
        //*****************************************************************举手
        if (raise) {
            raiseHand.setVisibility(View.VISIBLE);
        } else {
            raiseHand.setVisibility(View.INVISIBLE);
        }


        // Always cleared first, then self, stage and teacher styles are applied in that order so
        // the last match wins, e.g. a teacher on stage ends up labelled 师.
        setLayerWithType(playVi, 0, userId);

        if ((userId - myUid) == 0) {//自己

            setLayerWithType(playVi, 1, userId);

            boolean disconnectrtc;
            boolean disconnectTEacher;
            // The local user's map must carry both flags as Booleans; a missing one fails on
            // unboxing.
            disconnectrtc = (boolean) user.get("disconnect2AllRemote");
            disconnectTEacher = (boolean) user.get("disconnectAllExceptTeacher");

            // Audio routing for non-teachers: all remote audio off when disconnected from
            // everyone. Otherwise either only the teacher stays audible among listed users, or
            // every listed user is unmuted.
            if (!isTeacher) { //不是老师
                if (disconnectrtc) {//是否被静音
                    mRtcEngine.muteAllRemoteAudioStreams(true);
                } else {
                    mRtcEngine.muteAllRemoteAudioStreams(false);
                    if (!isTeacher && disconnectTEacher == true) {
                        for (int m = 0; m < userList.size(); m++) {
                            HashMap user1 = (HashMap) userList.get(m);  // 获得每个对象
                            String agoraUid1 = user1.get("agoraUid").toString();
                            Integer userId1 = Integer.parseInt(agoraUid1);

                            if (userId1 != teacherId) {
                                mRtcEngine.muteRemoteAudioStream(userId1, true);
                            }
                        }
                        mRtcEngine.muteRemoteAudioStream(teacherId, false);
                    } else {//开启别人的声音
                        for (int m = 0; m < userList.size(); m++) {
                            HashMap user1 = (HashMap) userList.get(m);  // 获得每个对象
                            String agoraUid1 = user1.get("agoraUid").toString();
                            Integer userId1 = Integer.parseInt(agoraUid1);
                            mRtcEngine.muteRemoteAudioStream(userId1, false);

                        }
                    }
                }
            }

            // Quit, sound and camera are always present; raise and mic are added only when the
            // page allows them, and this order decides their left-to-right places.
            actionList.clear();
            actionList.add(btnQuit);
            actionList.add(btnSound);
            actionList.add(btnCamera);

            isRaise = raise;
            if (raise) {
                btnRaise.setImageResource(R.drawable.raise);
            } else {
                btnRaise.setImageResource(R.drawable.raise1);
            }

            if (enableRaise) {
                actionList.add(btnRaise);
            }

            if (enableMic) {
                Log.d(TAG, "reloadUserView: 添加了mix");
                actionList.add(btnMic);
            } else {
                Log.d(TAG, "reloadUserView: 关闭了mic");
            }
            isMicOn = mic;
            // The local outgoing audio follows the page's mic flag for this user, on every
            // snapshot.
            if (mic) {
                mRtcEngine.muteLocalAudioStream(false);
                btnMic.setImageResource(R.drawable.openmic);
            } else {
                mRtcEngine.muteLocalAudioStream(true);
                btnMic.setImageResource(R.drawable.closemic);
            }
            reloadActionTool(); //触发功能区设置 按钮可视化；

        }
        if (userId == stageId) {//台上人
            setLayerWithType(playVi, 3, userId);
        }


        if ((userId - teacherId) == 0) {//老师
            setLayerWithType(playVi, 2, userId);
        }

        // For a visitor the toolbar is cut to quit and sound; this runs once per listed user,
        // which repeats the same result.
        if (isVisitor) {
            actionList.clear();
            actionList.add(btnQuit);
            actionList.add(btnSound);
            reloadActionTool(); //触发功能区设置 按钮可视化；
        }


    }

    /**
     * Hides every toolbar child, then shows and places the buttons for the current mode and role;
     * with no mode yet everything stays hidden.
     */
    public void reloadActionTool() {
        Log.d(TAG, "reloadActionTool: actionTool.getChildCount() " + actionTool.getChildCount());
        for (int m = 0; m < actionTool.getChildCount(); m++) {
            View btn = actionTool.getChildAt(m);
            btn.setVisibility(View.INVISIBLE);
        }

        if (mode.length() < 1) {
            return;
        }
        if (mode.equals("GENERAL") || mode.equals("DISCUSS") || mode.equals("GUIDE")) {
            for (int i = 0; i < actionList.size(); i++) {
                View con1 = (View) actionList.get(i);
                con1.setVisibility(View.VISIBLE);
                // Icons are 41dp apart from the left and 2.5dp from the top, e.g. at density 3 the
                // third icon sits at 246px.
                setFrame(con1, (int) (i * 41 * scale), (int) (scale * 2.5), iconw, iconw);
            }
            if (isTeacher) {
                btnem.setEnabled(true);
                btndiscuss.setEnabled(true);
                btnTeach.setEnabled(true);
            }
        } else {
            // In the ensemble modes actionList icons stay hidden; a teacher gets the start button
            // or, while playing, the end button with mode buttons disabled.
            if (mode.equals("ENSEMBLE")) {
                if (isTeacher) {
                    btnem.setEnabled(true);
                    btndiscuss.setEnabled(true);
                    btnTeach.setEnabled(true);

                    btnstartEm.setText("开始");
                    btnstartEm.setVisibility(View.VISIBLE);
                }
            }

            if (mode.equals("ENSEMBLEING")) {//重奏中


                if (isTeacher) {
                    btnem.setEnabled(false);
                    btndiscuss.setEnabled(false);
                    btnTeach.setEnabled(false);
                    btnstartEm.setVisibility(View.VISIBLE);
                    btnstartEm.setText("结束");
                }
                // While playing, an onlooker can still quit.
                if (isOnLookers) {
                    Log.d(TAG, "reloadUserView:isOnLookers " + isOnLookers);
                    btnQuit.setVisibility(View.VISIBLE);
                }

            }
        }

        btnTeach.setVisibility(View.VISIBLE);
        btndiscuss.setVisibility(View.VISIBLE);
        satsLabel.setVisibility(View.VISIBLE);

        if (isTeacher) {
            btnSet.setVisibility(View.VISIBLE);
            btnNotice.setVisibility(View.VISIBLE);
            btnpaino.setVisibility(View.VISIBLE);
            btnvisitor.setVisibility(View.VISIBLE);
        }

        // Mode buttons are centred around screen mid-width, e.g. width 2400 and iconw 105 put
        // teach at 885, discuss at 1095, ensemble at 1305 and the status label at 1567.
        setFrame(satsLabel, screenWidth / 2 + (int) (iconw * 3.5), (int) (scale * 2.5), iconw * 2, iconw * 1);
        setFrame(btnTeach, screenWidth / 2 - (iconw * 3), (int) (scale * 2.5), iconw * 2, iconw * 1);
        setFrame(btndiscuss, screenWidth / 2 - iconw, (int) (scale * 2.5), iconw * 2, iconw * 1);
        setFrame(btnem, screenWidth / 2 + iconw, (int) (scale * 2.5), iconw * 2, iconw * 1);

    }

    //获取远端视图
    public SurfaceView getRemoteView(int viewId) {
        // Reuses a surface already carrying this id, otherwise asks the engine for a new render
        // view and tags it with uid*10+1.
        SurfaceView ex = findViewById(viewId);
        if (ex == null) {
            ex = RtcEngine.CreateRendererView(getBaseContext());
            ex.setId(viewId);
        }
        return ex;
    }

    public void moveActionWith(final Integer x, final Integer y, final Integer viewId) {
        Log.d(TAG, "moveActionWith: " + x + "      " + y + "  " + viewId);
        String userIdStr = "" + viewId / 10;
        // viewId is a tile id (uid*10), so /10 gives the uid. A drop within the first 2*lWidth
        // pixels, the list column, sends 0,0 to the page. Otherwise the pixel position is
        // converted to the page's 1024x768 space.
        if (x < lWidth * 2) {
            // The uid is sent as a bare number, so the param is JSON the page can parse.
            javaToJs("move-view-point", "{\"uid\":" + userIdStr + ",\"x\":" + 0 + ",\"y\":" + 0 + "}");
        } else {
            videoView viewMy = findViewById(viewId);
            FrameLayout playVi = (FrameLayout) viewMy.getParent();

            // A tile still in the scrolled list column has the scroll offset taken out of its y so
            // the page gets an unscrolled position.
            Integer newY = y;
            if (playVi == myListViewC) {
                newY = y - myscrollY;
            }

            // Pixels to page units, e.g. backWidth 1920 gives 1.875 px per unit, so a drop at x
            // 960 is sent as 512.
            Double kuaX = backWidth / 1024.0;
            Double kuaY = backHeight / 768.0;
            String danyuans = "{\"uid\":" + userIdStr + ",\"x\":" + (int) (x / kuaX) + ",\"y\":" + (int) (newY / kuaY) + "}";
            Log.d(TAG, "moveActionWithmoveActionWith: " + danyuans);
            javaToJs("move-view-point", danyuans);
        }

    }

    /**
     * Only a teacher acts, and the mute is asked of the page rather than applied to the engine
     * here.
     */
    public void micSetView(final Integer uid, final View view) {
        Log.d(TAG, "quitView: mic" + uid);
        String userIdStr = "" + uid;
        if (isTeacher) {

            if (userList.size() > 0) {
                // The tapped user's own mic state decides; a user with no mic entry is unmuted.
                Object mic = null;
                for (Object user : userList) {
                    if (((HashMap) user).get("agoraUid").toString().equals("" + uid)) {
                        mic = ((HashMap) user).get("mic");
                    }
                }
                if (Boolean.TRUE.equals(mic)) {
                    javaToJs("mute-mic", userIdStr);
                } else {
                    javaToJs("unmute-mic", userIdStr);
                }

            }
        }

    }

    /**
     * Tapping a raise icon does what tapping a tile does in onClick: an optional mode switch, then
     * an on-stage request for that uid.
     */
    public void handSetView(final Integer uid, final View view) {
        Log.d(TAG, "quitView: hand" + uid);
        String userIdStr = "" + uid;
        if (isTeacher) { //老师上台;
            if (uid == myUid) {
                if (isTeach == 2 || isTeach == 1) {
                    changediscuss2(btndiscuss);
                }
            } else {
                if (isTeach == 1) {
                    changeguide2(null);
                }
            }
            javaToJs("on-stage", userIdStr);
        }

    }

    /**
     * Tears down the call itself and closes the activity at once.
     */
    public void quitViewback(final View view) {
        Log.d(TAG, "quitView: 退出");
        leaveChannel();
        RtcEngine.destroy();
        finish();

    }

    /**
     * Leaves and destroys the engine but keeps the activity open behind the overlay; it closes
     * only when the page sends exit-page, whose branch calls finish.
     */
    public void quitView1(final View view) {
        Log.d(TAG, "quitView: 退出");
        leaveChannel();
        RtcEngine.destroy();

        showLoding();
        javaToJs("exit-page", "");
        loadingtext.setText("正在退出");

    }


    /**
     * Closes straight away; page and engine cleanup run in onDestroy.
     */
    public void quitView(final View view) {

        finish();

    }


    /**
     * Sends the opposite of the raise state from the last snapshot and leaves the actual change to
     * the page.
     */
    public void raiseHand(final View view) {
        if (isRaise) {
            javaToJs("mute-raise", "" + myUid);
        } else {
            javaToJs("unmute-raise", "" + myUid);
        }
        Log.d(TAG, "soundSet: 举手设置");
    }

    /**
     * Overload of setMic taking a View; it asks the page to flip the local mic based on isMicOn
     * instead of muting the engine.
     */
    public void setMic(final View view) {
        Log.d(TAG, "soundSet: mic设置");
        if (isMicOn) {
            javaToJs("mute-mic", "" + myUid);
        } else {
            javaToJs("unmute-mic", "" + myUid);
        }

    }

    /**
     * Switches between front and back camera on the live engine.
     */
    public void setCamera1(final View view) {
        Log.d(TAG, "soundSet: 相机设置");
        mRtcEngine.switchCamera();

    }

    /**
     * The dialog gets this activity's engine, so it needs one to exist already.
     */
    public void soundSet1(final View view) {
        Log.d(TAG, "soundSet: 声音设置");

        AudioAdjustFragment mAudioAdjust = AudioAdjustFragment.newInstance();
        mAudioAdjust.mRtcEngine = mRtcEngine;
        mAudioAdjust.show(getSupportFragmentManager(), AudioAdjustFragment.class.getSimpleName());


    }

    /**
     * Ends the ensemble while it is playing and starts it in any other mode.
     */
    public void setStartEm(final View view) {
        Log.d(TAG, "setStartEm: ");
        if (mode.equals("ENSEMBLEING")) {
            javaToJs("end-ensemble", "");
        } else {
            javaToJs("start-ensemble", "");
        }
    }

    /**
     * The highlight and isTeach change locally at once; only a teacher's switch is sent to the
     * page, whose next snapshot sets them again.
     */
    public void changeTeach2(final View view) {
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 0;
        setcenter1(btnTeach);
        if (isTeacher) {
            javaToJs("switch-mode-teach", "");
        }
    }

    public void changediscuss2(final View view) {
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 1;
        setcenter1(btndiscuss);
        if (isTeacher) {
            javaToJs("switch-mode-discuss", "");
        }
    }

    /**
     * GUIDE shares the discuss button highlight with DISCUSS, and only isTeach tells them apart.
     */
    public void changeguide2(final View view) {
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 2;
        setcenter1(btndiscuss);
        if (isTeacher) {
            javaToJs("switch-mode-guide", "");
        }
    }

    public void changeensemble(final View view) {
        Log.d(TAG, "changeTeach: 齐奏模式1");
        isTeach = 3;
        setcenter1(btnem);
        if (isTeacher) {
            javaToJs("switch-mode-ensemble", "");
        }
    }

    /**
     * These three buttons only forward a toggle action to the page.
     */
    public void setRing(final View view) {
        Log.d(TAG, "setRing: ");
        javaToJs("toggle-metro-set", "");
    }

    public void setNotice(final View view) {
        Log.d(TAG, "setNotice: ");
        javaToJs("toggle-metro-notice", "");
    }

    public void paino(final View view) {
        Log.d(TAG, "setRing: ");
        javaToJs("toggle-metro-paino", "");
    }

    /**
     * Builds the visitor name list from the last snapshot, skipping empty nicknames, and attaches
     * a new adapter each time. visitorList must not be null, so every snapshot needs a visitorList
     * entry.
     */
    public void reloadVisitorView() {
        ArrayList visitorNames = new ArrayList();

        for (int i = 0; i < visitorList.size(); i++) {
            HashMap visitorModal = (HashMap) visitorList.get(i);  // 获得每个对象
            if (visitorModal.get("nickName").toString().length() > 0) {
                String visitorName = visitorModal.get("nickName").toString();
                visitorNames.add(visitorName);
            }
        }

        adapterDome = new RecycleAdapterDome(this, visitorNames);
        visitorView.setAdapter(adapterDome);

    }

    /**
     * Each call flips the panel between shown and hidden.
     */
    public void showVisitor(final View view) {
        Log.d(TAG, "setRing: showVisitor");
        isShowVisitor = !isShowVisitor;
        if (isShowVisitor) {
            visitorView.setVisibility(View.VISIBLE);
        } else {
            visitorView.setVisibility(View.INVISIBLE);
        }
    }

}
