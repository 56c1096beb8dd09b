/*
 * Runs a live class screen that pairs an Agora RTC engine with a WebView page: the page decides
 * the room state, and the activity draws the video tiles and the controls. The page calls
 * androidAction on the JSInterface bridge with a JSON message. deal moves it to the UI thread, and
 * dealjsAction acts on its action: it joins or leaves the channel, mutes audio, or rebuilds
 * userList from flash-room-detail room data. setupRomoteVideo turns userList into one tile per
 * user, and each child of a tile has an id of the user's uid times ten plus an offset;
 * reloadUserView and reloadActionTool then draw roles and toolbar buttons. User taps go the other
 * way through javaToJs. The engine exists only after all three permissions are granted, so a join
 * that arrives earlier is kept in joinWaiting and replayed by initEngineAndJoinChannel.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
 * Implements View.OnClickListener so that every tile, mic icon and raise icon built in
 * getViewByUid sends its taps to onClick, which decodes both the user and the kind of target from
 * the view id alone.
 */
public class AutoLivePhoneChatViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = AutoLivePhoneChatViewActivity.class.getSimpleName();
    public String appId;
    private myWebview myWebview;
    public  String token;
    public  String channel;
    public  String boardRoomUUID;
    public  String roomObjectId;
    public  String bmobUserId;
    private FrameLayout mBackView;
    /**
     * Tile sizes in pixels, computed in initUI from the shorter screen side. sWidth/sHeight is a
     * tile two across and lWidth/lHeight a tile five across, both 4:3, and all four are copied
     * into FraManger.
     */
    private int sWidth;
    private int sHeight;
    private int lWidth;
    private int lHeight;
    /**
     * Gap in pixels between tiles and around them; initUI sets it to 10 and copies it into
     * FraManger.
     */
    private int padd;

    /**
     * Container size in pixels. setPortrait and setLandscape swap the pair so that the larger
     * value follows the current orientation.
     */
    private int backHeight;
    private int backWidth;
    /**
     * Thickness of the video strip: its height in portrait and its width in landscape, 8/15 of the
     * shorter side. Page coordinates in moveActionWith and setupRomoteVideo are offset by this
     * value.
     */
    private int headWidth;
    private ImageView btnCamera;
    private ImageView btnRaise;
    private ImageView btnSound;
    private ImageView btnQuit;
    private ImageView btnMic;
    private FrameLayout actionTool;
    private TextView btnTeach;
    private TextView btndiscuss;
    private TextView btnem;
    private TextView btnstartEm;
    private ImageView btnNotice;
    private ImageView btnSet;
    private ImageView btnpaino;
    private TextView btnvisitor;
    private RecyclerView  visitorView;
    /**
     * Thickness of the control panel at the bottom in portrait or on the right in landscape, one
     * third of the shorter side.
     */
    private int toolWidth;

    /**
     * Local user's mic and raise state, as last read from room data in reloadUserView.
     * setMic(View) and raiseHand read them to choose which toggle to send to the page.
     */
    public boolean isMicOn;

    public  boolean isRaise;
    /**
     * Current class mode code: -1 before any room data, 0 GENERAL, 1 DISCUSS, 2 GUIDE, and 3 for
     * both ensemble modes. The stage rules in onClick and handSetView read it.
     */
    public Integer isTeach;
    /**
     * Set in the ensemble modes for students when disconnect2AllRemote is not true. During
     * ENSEMBLEING, reloadActionTool then shows the quit button.
     */
    public  boolean isOnLookers;

    /**
     * Side length of a toolbar icon in pixels: 35 dp times the density, so 70 px at density 2.
     */
    private Integer  iconw;

    /**
     *  是否竖屏
     */
    private boolean isPortal;
    /**
     * Request code shared by every permission request, so onRequestPermissionsResult handles all
     * of them in one case.
     */
    private final static int PERMISSION_REQ_ID = 22;
    /**
     * Turns the sizes that initUI copies into it into layout params for each tile slot;
     * setupRomoteVideo asks it once per user.
     */
    public FrameManager FraManger;
    /**
     * Raw maps taken from the page's room data. visitorList feeds the visitor list view, and
     * userList holds the users that get a tile, in tile order, with the local user first.
     */
    public ArrayList visitorList;
    public ArrayList userList;

    /**
     * ImageViews that reloadActionTool lays out in the panel, rebuilt from the local user's flags
     * in reloadUserView.
     */
    private ArrayList actionList;
    /**
     * Room mode string from the page. It stays empty until the first flash-room-detail, and while
     * empty reloadActionTool leaves the panel blank.
     */
    public String mode;
    private TextView satsLabel;
    private FrameLayout myListView;
    /**
     * Local engine uid, set from the join-channel param and 0 until then; the local tile's id is
     * myUid*10.
     */
    public int myUid;
    /**
     * Uid of the user on stage, 0 when nobody is on stage; teacherId is the first teacher's uid
     * from the room data.
     */
    public int stageId;
    public int teacherId;
    private TextView loadingtext;

    public boolean isTeacher;
    /**
     * 0 or 1 as chosen in dealjsAction; ensemble students get 1 and every other case gets 0.
     */
    public Integer layOutModel;
    /**
     * Display density, used to turn the dp offsets in reloadActionTool into pixels.
     */
    private float scale;
    /**
     * RTCSDK 代理
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Each callback that touches views or logs posts its work with runOnUiThread.
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Masking with 0xffffffffL prints the uid as an unsigned 32-bit value, so an
                    // int of -1 logs as 4294967295.
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xffffffffL));
                }
            });
        }
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Join channel success, uid: " + (uid & 0xffffffffL));
                }
            });
        }

        @Override
        public void onUserJoined(final  int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xffffffffL));
                }
            });
        }

        @Override
        public void onUserOffline(final  int uid, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "User offline, uid: " + (uid & 0xffffffffL));
                    // The tile id is uid*10, so when user 42 leaves, view 420 is removed along
                    // with its surface and icons. Nothing happens if the tile was never built or
                    // has no parent.
                    FrameLayout sfView = findViewById( uid*10);
                    if(sfView == null){
                        return;
                    }
                    FrameLayout complexContainer1 = (FrameLayout)sfView.getParent() ;
                    if(complexContainer1 == null){
                        return;
                    }
                    complexContainer1.removeView(sfView);
                }
            });
        }

        @Override
        public void onError(int err) {

        }

        /**
         * 网络质量
         * @param uid 用户id
         * @param txQuality 上传网络质量
         * @param rxQuality 下载网络质量
         */
        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A uid of 0 is treated as the local user and mapped to myUid, so the quality
                    // reaches the local tile's label.
                    Integer setuid = uid;
                    if(uid == 0){
                        setuid = myUid;
                    }
                    // Id uid*10+4 is the network label created in getViewByUid. Users whose tile
                    // is not built yet have no label and are skipped.
                    TextView netLabel  = findViewById(setuid*10+4);
                    if(netLabel != null){
                        // Example: tx 1 and rx 3 show ↑ 5 ↓ 3 after dealQ.
                        netLabel.setText(" \u1be4 ↑ " +dealQ(txQuality)+ " ↓ " + dealQ(rxQuality));
                    }
                }
            });
        }

    };

    /**
     * Inverts the quality level so that higher means better: 1 gives 5, 5 gives 1, and 0 or
     * anything above 5 gives a slash.
     */
    private String dealQ(Integer Q ){
       return Q == 0 || Q>5 ? "/" : ""+ (6-Q) ;
    }

    /**
     * Calls the page's originAgoraPluginEventCb with an object whose action and param are both
     * single-quoted strings, so a JSON param reaches the page as text. For example, on-stage with
     * 42 runs originAgoraPluginEventCb({'action':'on-stage','param':'42'}). WebView requires
     * evaluateJavascript to be called on the UI thread.
     */
    private void javaToJs(String action ,String param){
        String excuteString ="originAgoraPluginEventCb({'action':"+ "'" + action+"','param':"+ "'" + param + "'" +"})";
        Log.d(TAG, "backStbackStbackStbackSt : " + excuteString);
        this.myWebview.evaluateJavascript(excuteString, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "onReceiveValue: " + s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Loads an empty document and clears history before destroying the WebView. After that,
        // the channel is left and the engine's shared instance is destroyed.
        if (this.myWebview != null) {
            this.myWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.myWebview.clearHistory();
            this.myWebview.destroy();
            myWebview = null;
        }
        super.onDestroy();
        leaveChannel();
        RtcEngine.destroy();
    }
    /**
     * rtcsdk 实体对象
     */
    private RtcEngine mRtcEngine;
    /**
     * Order matters here. FraManger and the screen size must exist before initUI copies sizes into
     * the manager. initUI must find myWebview before it is configured. getRotation runs last so
     * that the first layout uses the finished views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_phone_activity_video_chat_view);
        //get datas
        Resources resources = getResources();
        FraManger = new FrameManager();
        actionList = new ArrayList();
        userList = new ArrayList();
        visitorList = new ArrayList();
        isTeach = -1;
        mode = "";
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Raw pixel size in the current orientation; initUI reorders it into portrait terms.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        scale =dm.density ;
        iconw = (int) (35 * dm.density) ;
        // 获取界面实例
        initUI();
        channel = getIntent().getStringExtra("channel");
        boardRoomUUID = getIntent().getStringExtra("boardRoomUUID");
        roomObjectId = getIntent().getStringExtra("roomObjectId");
        bmobUserId = getIntent().getStringExtra("bmobUserId");
        String isVisitorString = getIntent().getStringExtra("isVisitor");
        // Only the exact extra value "isVisitor" marks a visitor; the raw string is also passed on
        // to the page in the query.
        isVisitor = isVisitorString.equals("isVisitor");
        nickName = getIntent().getStringExtra("nickName");
        Log.d(TAG, "onCreate: wo" + isVisitor+ "游客");
        layOutModel = 0;
        // myUid is still 0 here because only joinChannel assigns it. The nickname is URL-encoded,
        // and the other values are appended as given.
        String stringUrl="https://www.music-room.example/multiBoardVue/musicRoom?uid="+myUid + "&boardRoomUUID="+ boardRoomUUID+"&roomObjectId=" + roomObjectId +"&bmobUserId=" + bmobUserId + "&isVisitor=" + isVisitorString +  "&nickName=" + Uri.encode(nickName);
        myWebview.setWebChromeClient(new WebChromeClient());
        // JavaScript must be enabled for the page to run at all and to reach the JSInterface
        // bridge registered below.
        myWebview.getSettings().setJavaScriptEnabled(true);
        //进行原生安卓的方法和js中的方法调用,，“JSInterface”是javascript调用时起别名
        myWebview.addJavascriptInterface(new JSInterface(), "JSInterface");
        myWebview.loadUrl(stringUrl);
        // The && chain stops at the first missing permission. That check requests all three, and
        // the engine is then started from onRequestPermissionsResult instead of here. Indexes 0 to
        // 2 follow the order of REQUESTED_PERMISSIONS.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }
        // Lays out for the current rotation. userList is still empty at this point, so
        // setupRomoteVideo only clears stale children.
        getRotation();
        Log.d(TAG, "onCreate: 刷新刷新");
    }
    private int screenWidth;
    private int screenHeight;
    private FrameLayout myLoadIngback;
    /**
     * The overlay is shown from initUI until room data or a join arrives, and again while waiting
     * for members or while exiting.
     */
    public  void showLoding(){
        myLoadIngback.setVisibility(View.VISIBLE);
    }
    public  void  endLoding(){
        myLoadIngback.setVisibility(View.INVISIBLE);
    }

    /**
     * Ids ending in 0 are tiles, 2 are mic icons and 3 are raise icons, each uid*10 plus an
     * offset, so view 1232 calls micSetView(123). A tile tap lets a teacher put that user on
     * stage. Tapping their own tile in DISCUSS or GUIDE first switches to DISCUSS, and tapping
     * another user's tile in DISCUSS first switches to GUIDE.
     */
    @Override
    public void onClick(final View v) {
        Log.d(TAG, "onClick: 点击事件n"+v.getId());
        Integer vid = v.getId();
            //监听上台
        if(vid % 10 == 0){
            if ( isTeacher){
                Log.d(TAG, "onClick: 上台调用");
                if(vid / 10 == myUid){
                     if(isTeach== 2 || isTeach == 1){
                         changediscuss2(btndiscuss);
                     }

                }else{
                    if(isTeach == 1){
                        changeguide2(null);
                    }
                }
                javaToJs("on-stage", "" + vid/10);
            }

            Log.d(TAG, "onClick: 上台");
        }
        if(vid % 10 == 2){
            micSetView(vid/10,v);
        }
        if(vid % 10 == 3) {
            handSetView(vid/10,v);
        }
    }

    /**
     * Bridge calls arrive on a WebView thread, so the message is handed to the UI thread before
     * any view or engine work.
     */
    public void deal(String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dealjsAction(message);
            }
        });
    }


    /**
     *  js 统一管理
     */
    public  void dealjsAction(String message ){
        // Messages are JSON with an action string and a param. The if blocks below test the action
        // one after another, and an unknown action changes nothing. The action key must be
        // present.
        HashMap json = JsonMapHelper.parseJSONString(message);
        String action = json.get("action").toString();
        Object param = json.get("param");
        if(action.equals("log")){
            Log.d(TAG, "js-Log: "+ param);
        }
        // flash-room-detail and join-channel both set isPullIng, so whichever arrives first runs
        // its one-time step; here, the first room data clears the loading overlay.
        if(action.equals("flash-room-detail")){
            if(!isPullIng){
                isPullIng =true;
                //得到了房间数据
                endLoding();
            }
            Log.d(TAG, "数据结构: " +param);
            HashMap jData = (HashMap) param;
            HashMap userOnStage = (HashMap) jData.get("userOnStage");
            HashMap localUser =(HashMap) jData.get("localUser");
            ArrayList teacherList =(ArrayList) jData.get("teacherList");
            ArrayList studentList =(ArrayList) jData.get("studentList");
            visitorList = ( ArrayList ) jData.get("visitorList");
            Boolean disconnect2AllRemoteO = false;
            // An empty disconnect2AllRemote leaves the flag false; otherwise only the text "true"
            // sets it.
            if (localUser.get("disconnect2AllRemote").toString().length() > 0){
                disconnect2AllRemoteO = localUser.get("disconnect2AllRemote").toString().equals("true");
            }

            mode = jData.get("mode").toString();
            String userOnStageUid = userOnStage.get("agoraUid").toString();
            // An empty stage agoraUid means nobody is on stage and is stored as 0.
            if (userOnStageUid.length() > 0 ){
                stageId = Integer.parseInt(userOnStage.get("agoraUid").toString());
            }else{
                stageId = 0;
            }

            // teacherId keeps its previous value when the teacher list is empty.
            if(teacherList.size()>0){
                teacherId= Integer.parseInt(((HashMap)teacherList.get(0)).get("agoraUid").toString());
            }
            // Each mode sets the isTeach code, highlights its mode button and sets the status
            // text. GUIDE highlights the same button as DISCUSS, and both ensemble modes share
            // btnem.
            if(mode.equals("GENERAL")){
                isTeach = 0;
                setcenter1(btnTeach);
                satsLabel.setText("授课中..");
            }
            if(mode.equals("DISCUSS")){
                isTeach = 1;
                setcenter1(btndiscuss);
                satsLabel.setText("监督全体");
            }
            if(mode.equals("GUIDE")){
                isTeach = 2;
                setcenter1(btndiscuss);
                satsLabel.setText("单独讲评");
            }
            //配置齐奏
            if(mode.equals("ENSEMBLE")){
                isTeach = 3;
                setcenter1(btnem);
                satsLabel.setText("齐奏准备");
            }
            if(mode.equals("ENSEMBLEING")){
                isTeach = 3;
                setcenter1(btnem);
                satsLabel.setText("齐奏中..");
            }
            //学生处理 舞台和自己的过滤掉
            for (int j= studentList.size()-1;j>=0;j--){
                HashMap studentMap = (HashMap) studentList.get(j);
                Integer studentUid = Integer.parseInt(studentMap.get("agoraUid").toString());
                if(studentUid - myUid == 0 || studentUid - stageId == 0){
                    studentList.remove(studentMap);
                }
            }

            // userList is rebuilt from scratch with the local user first, so the local tile always
            // takes layout index 0.
            userList.clear();
            userList.add(localUser);
            // Ensemble: a teacher sees the stage user, unless that is the teacher, plus all
            // students; a student sees only the teachers.
            if(mode.equals("ENSEMBLE") || mode.equals("ENSEMBLEING")){
                if(isTeacher){
                    if(myUid != stageId && stageId != 0 ){
                        userList.add(userOnStage);
                    }
                    userList.addAll(studentList);
                    layOutModel = 0;

                    Log.d(TAG, "dealjsAction: 1111");
                }else{
                    if(disconnect2AllRemoteO){
                        isOnLookers = false;
                    }else{
                        isOnLookers = true;
                    }

                    userList.addAll(teacherList);
                    if(isOnLookers){
                        layOutModel =1;
                    }else {
                        layOutModel =1;
                    }
                }
            }else{
                // Other modes: a teacher sees the stage user and the students. A student sees the
                // teachers, then the stage user unless it is themselves or the teacher, then the
                // other students. Example: student 5, teacher 1, stage 7 and students 5, 7, 9 give
                // 5, 1, 7, 9.
                layOutModel = 0;
                Log.d(TAG, "dealjsAction: 4444");
                if(isTeacher){
                    if(myUid != stageId && stageId != 0){
                        userList.add(userOnStage);
                    }
                }else{
                    userList.addAll(teacherList);
                    if(myUid != stageId && teacherId != stageId && stageId != 0){
                        userList.add(userOnStage);
                    }

                }
                userList.addAll(studentList);
            }
            // Visitors replace any of the above with themselves plus the filtered students.
            if(isVisitor){
                userList.clear();
                userList.add(localUser);
                userList.addAll(studentList);
            }

            // Rebuilds the visitor list and every tile from the new lists.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadVisitorView();
                    setupRomoteVideo();
                }
            });
        }
        // The param is the map joinChannel reads. It is ignored while isPullIng is already true,
        // and leave-channel resets the flag.
        if(action.equals("join-channel")){
            Log.d(TAG, "开始加入频道推流: " + param);
            if(!isPullIng){
                isPullIng =true;
                joinChannel(param);
            }
        }
        // Resets isPullIng so that the next room data or join-channel is acted on again, and shows
        // the waiting overlay.
        if(action.equals("leave-channel")){
            Log.d(TAG, "等待成员进入琴房..... "+ param + isPullIng);
            if(isPullIng){
                Log.d(TAG, "等待成员进入琴房.....action "+ param);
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
        // finish runs even when no channel was joined.
        if(action.equals("exit-page")){
            Log.d(TAG, "退出挂起 " + param);
                if(isPullIng){
                    isPullIng =false;
                    leaveChannel();
                }
            finish();

        }
        // mute-mic and unmute-mic change only the local sending stream; mute-phone and
        // unmute-phone silence or restore every remote stream.
        if(action.equals("mute-mic")){
            Log.d(TAG, "关闭mic " + param);
            setMic(true);
        }
        if(action.equals("unmute-mic")){
            Log.d(TAG, "打开mic " + param);
            setMic(false);
        }
        if(action.equals("mute-phone")){
            Log.d(TAG, "关闭喇叭 " + param);
            setAllPhone(true);
        }
        if(action.equals("unmute-phone")){
            Log.d(TAG, "打开喇叭 " + param);
            setAllPhone(false);
        }
        if(action.equals("set-web-frame")){
        }

    }

    /**
     * Overload used by page actions. It changes the engine directly, unlike setMic(View), which
     * only sends a message to the page.
     */
    private void setMic(boolean muted){
        mRtcEngine.muteLocalAudioStream(muted);
    }

    private void setAllPhone(boolean muted){
        mRtcEngine.muteAllRemoteAudioStreams(muted);
    }

    public Boolean isVisitor;

    public String nickName;

    /**
     * True from a join or the first room data until leave-channel or exit-page; it keeps a second
     * join-channel from joining again.
     */
    public boolean isPullIng;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initUI() {
         this.padd = 10;
         this.backHeight = screenHeight;
         this.backWidth= screenWidth;
        // Swap by addition and subtraction so that backWidth is the shorter side: a 1920x1080
        // screen becomes width 1080 and height 1920.
        if(backHeight < backWidth) {
            backWidth = backWidth + backHeight;
            backHeight = backWidth - backHeight;
            backWidth = backWidth - backHeight;
        }
        // With width 1080, toolWidth is 360 and headWidth is 1080*8/15 = 576.
        toolWidth = backWidth/3;
        headWidth = backWidth*8/15;
        Log.d(TAG, "onCreatetoolWidth: "+backWidth +"   " + backHeight);
        Log.d(TAG, "onCreatetoolWidth: "+toolWidth+"   "+headWidth);
        // 5个小的
        lWidth = (backWidth-padd*6)/5;
        lHeight = lWidth/4*3;
         sWidth = (backWidth-padd*3)/2;
         sHeight = sWidth/4*3;
         // FraManger must get these sizes before any tile is laid out; its headHeight field
         // receives headWidth.
         FraManger.padd = padd;
         FraManger.headHeight = headWidth;
         FraManger.backWidth = backWidth;
         FraManger.backHeight = backHeight;
         FraManger.sHeight = sHeight;
         FraManger.sWidth = sWidth;
         FraManger.lWidth = lWidth;
         FraManger.lHeight = lHeight;
        // my element
         myWebview = findViewById(R.id.mywebView);
        mBackView = findViewById(R.id.backView);
        btnCamera = findViewById(R.id.btn_camera);
        btnRaise = findViewById(R.id.btn_hand);
        btnSound = findViewById(R.id.btn_sound);
        btnQuit = findViewById(R.id.btn_quit);
        btnMic = findViewById(R.id.btn_mic);
        actionTool = findViewById(R.id.actionTool);
        btnTeach = findViewById(R.id.btn_teach);
        satsLabel = findViewById(R.id.textsate);
        btndiscuss = findViewById(R.id.btn_discuss);
        btnem = findViewById(R.id.btn_ensemble);
        btnstartEm = findViewById(R.id.btn_start);
        btnNotice = findViewById(R.id.btn_notice);
        btnSet = findViewById(R.id.btn_setRing);
        btnpaino = findViewById(R.id.btn_paino);
        btnvisitor = findViewById(R.id.btn_visitor);
        visitorView  = findViewById(R.id.visitorView);
        // The visitor list starts hidden, and showVisitor toggles it.
        visitorView.setVisibility(View.INVISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        visitorView.setLayoutManager(layoutManager);



        btnvisitor.setText("旁观");
        btnstartEm.setText("开始");
        btnTeach.setText("讲台授课");
        btndiscuss.setText("各自练习");
        btnem.setText("齐奏练习");
        // The ensemble button starts disabled; reloadActionTool enables it for teachers in the
        // teaching and ensemble modes.
        btnem.setEnabled(false);
        btnTeach.setTextSize(12);
        btndiscuss.setTextSize(12);
        btnem.setTextSize(12);
        satsLabel.setTextSize(12);
        setcenter2(satsLabel);
        setcenter1(btnTeach);
        loadingtext = findViewById(R.id.loadingtext);
        myLoadIngback = findViewById(R.id.myloading);
        myListView = findViewById(R.id.mys);
        myListViewC = findViewById(R.id.myc);
        // mode is still empty here, so this call only hides the panel's children.
        reloadActionTool();
        showLoding();
        // The strip's scroll offsets are kept so that moveActionWith can turn a dropped tile's
        // position into page coordinates.
        myListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d(TAG, "onScrollChange:   " +scrollX +"   "+scrollY + "   " + oldScrollX + "   " +oldScrollY);
                myscrollY = scrollY;
                myscrollX = scrollX;
            }
        });
    }
    private int myscrollX;
    private int myscrollY;

    /**
     * Resets all three mode buttons to the unselected style and then marks the given one, so the
     * previous selection is always cleared first.
     */
    private void setcenter1(TextView label){
            setcenter2(btnTeach);
            setcenter2(btndiscuss);
            setcenter2(btnem);
            label.setTextColor(Color.parseColor("#99000000"));//文字
            label.setGravity(Gravity.CENTER);
            label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            setLayer(label,1 ,4 , Color.parseColor("#80eeeeee"), 1 );
            label.setBackgroundColor(Color.parseColor("#80ffffff"));

    }
    /**
     * Unselected style, also used once for the status label in initUI.
     */
    private void setcenter2(TextView label){
        label.setTextColor(Color.parseColor("#99ffffff"));//文字
        label.setGravity(Gravity.CENTER);
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(label,1 ,4 , Color.parseColor("#80eeeeee"), 1 );
        label.setBackgroundColor(Color.parseColor("#20888888"));
    }

    /**
     * Returns the tile with id uid*10, building it the first time. A new tile is sWidth by sHeight
     * in myListViewC, with a mic icon (id+2), a raise icon (id+3), a network label (id+4) and a
     * role label (id+5); offset 1 is for the video surface that setupRomoteVideo adds. onClick,
     * onNetworkQuality, setLayerWithType and reloadUserView find these children with the same
     * arithmetic, so the offsets must stay in step.
     */
    public  videoPhoneView getViewByUid( int uid ){
        Integer viewId = uid*10;
        videoPhoneView userView = findViewById(viewId);
        if (userView == null){
            userView = new videoPhoneView(this);
            userView.setId(viewId);
            userView.headWidth = headWidth;
            userView.setTag("playView");
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(sWidth,sHeight);
            layoutParam.topMargin = padd;
            layoutParam.leftMargin = padd;
            userView.setLayoutParams(layoutParam);
            myListViewC.addView(userView);
            //麦克风按钮
            ImageView  micButton = getIconImageView(viewId+2);
            // Child frames use fixed pixel values that are not scaled by density.
            setFrame(micButton, 20, 20, 80, 80);
            setLayer(micButton, 1,40, Color.parseColor("#80eeeeee"), 1);
            userView.addView(micButton);
            micButton.setOnClickListener(this);
            //举手
            ImageView shouji = getIconImageView(viewId+3);
            setFrame(shouji, 140, 20, 80, 80);
            setLayer(shouji,1,40,Color.parseColor("#80eeeeee"), 1);
            shouji.setImageResource(R.drawable.raise);
            userView.addView(shouji);

            // Taps on the tile, the mic icon and the raise icon all go to onClick; the two labels
            // take no clicks.
            shouji.setOnClickListener(this);
            userView.setOnClickListener(this);
            TextView netLabel = getTextView(viewId+4);
            setFrame(netLabel, 0, 120, 240, 60);
            netLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            netLabel.getPaint().setFakeBoldText(true);
            netLabel.setTextColor(Color.parseColor("#80ff0000") ); //网络文字
            netLabel.setGravity(Gravity.CENTER);
            netLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            userView.addView(netLabel);
            //用户模式和颜色标签
            TextView userT = getTextView(viewId+5);
            setFrame(userT, 20, 120, 50, 50);
            // The role label needs a GradientDrawable background here because setLayerWithType
            // casts it and changes its stroke.
            setLayer(userT,1 ,40 , Color.parseColor("#00eeeeee"),1 );
            userT.setTextSize(11);
            userT.setText("师");
            userT.setTextColor(Color.parseColor("#9900ff00"));
            userT.setGravity(Gravity.CENTER);
            userT.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            userView.addView(userT);
        }

        // supView is set on every call, including for reused tiles.
        userView.supView = this;
        return userView;
    }

    /**
     *
     * @param view 视图
     * @param borderWidth 宽度
     * @param cornerRadius 弧度
     * @param color 颜色
     * @param padding 内间距
     */
    public void setLayer(View view , Integer borderWidth,Integer cornerRadius , int color,Integer padding) {
        // Builds a rounded rectangle filled with the given color and makes it the view's
        // background; each call creates a new drawable.
        GradientDrawable backgroud =  new GradientDrawable();
        backgroud.setShape(GradientDrawable.RECTANGLE);
        backgroud.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backgroud.setCornerRadius(cornerRadius);
        backgroud.setColor(color);
        view.setBackground(backgroud);
    }
    // 边框变化
    public  void  setLayerWithType(  View view ,Integer  type ,Integer  uid ) {
        // Type 0 clears the tile border and hides the role label. Type 1 marks the local user 我, 2
        // the teacher 师 with a green border, and 3 the stage user 台. The tile gets a new drawable
        // on each call, while the role label's existing GradientDrawable is changed in place, so a
        // later call overrides an earlier one.
        Log.d(TAG, "reloadUserView: wode: " + type + " " + uid);
        GradientDrawable backgroud =  new GradientDrawable();
        TextView userT = findViewById(uid*10 + 5);
        GradientDrawable backgroudT =  (GradientDrawable) userT.getBackground();
        view.setPadding(4,3,4,3);
        userT.setVisibility(View.VISIBLE);
        if(type == 0){
            backgroud.setStroke( 0, Color.parseColor("#00000000"));
            backgroudT.setStroke(0 , Color.parseColor("#00000000"));
            view.setPadding(0,0,0,0);
            userT.setVisibility(View.INVISIBLE);
            userT.setTextColor(Color.parseColor("#00000000"));
        }
        if(type == 1){
            backgroud.setStroke( 4, Color.parseColor("#00000000"));
            backgroudT.setStroke(2 , Color.parseColor("#9900ff00")); //绿
            userT.setText("我");
            userT.setTextColor(Color.parseColor("#9900ff00"));
        }
        if(type == 2){
            backgroud.setStroke( 4, Color.parseColor("#9900ff00")); //绿
            backgroudT.setStroke(2 , Color.parseColor("#9900ff00")); //绿
            userT.setTextColor(Color.parseColor("#9900ff00"));
            userT.setText("师");
        }
        if(type == 3){
            backgroud.setStroke( 4, Color.parseColor("#9900ff00")); //绿
            backgroudT.setStroke(2 , Color.parseColor("#9900ff00")); //绿
            userT.setTextColor(Color.parseColor("#9900ff00"));
            userT.setText("台");
        }
        view.setBackground(backgroud);
        userT.setBackground(backgroudT);
        userT.bringToFront();
    }
    /**
     * Replaces the view's params with FrameLayout params at (x, y) with size w by h in pixels; the
     * margins take effect only when the parent is a FrameLayout.
     */
    public void setFrame(View view,Integer x, Integer y, Integer w, Integer h ){
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(w,h);
        layoutParam.leftMargin = x;
        layoutParam.topMargin = y;
        view.setLayoutParams(layoutParam);
    }

    /**
     * Same as setFrame, but with the argument typed as FrameLayout.
     */
    public void setFlayoutFrame(FrameLayout view,Integer x, Integer y, Integer w, Integer h ){

        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(w,h);
        layoutParam.leftMargin = x;
        layoutParam.topMargin = y;
        view.setLayoutParams(layoutParam);

    }
    /**
     * Creates a view with the given id so that later code can find it with findViewById.
     */
    public TextView getTextView(int id) {
        TextView remote = new TextView(this);
        remote.setId(id);
        return remote;
    }
    public ImageView getIconImageView(int id) {
        ImageView remote = new ImageView(this);
        remote.setId(id);
        return remote;
    }
    /**
     * 当配置发生变化的时候调用
     * @param newConfig 新的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Records the new orientation in isPortal before setLandscape or setPortrait, because
        // setupRomoteVideo and reloadActionTool read it; any other orientation value leaves the
        // layout as it was.
        Log.d(TAG, "onConfigurationChanged() called with newConfig = [" + newConfig + "]");
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            Log.d(TAG , "onConfigurationChanged :landscape 横屏");
            isPortal = false;
            setLandscape();
        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            isPortal = true;
            Log.d(TAG, "onConfigurationChanged :portrait 竖屏");
            setPortrait();
        }
    }
    /**
     * 获取旋转角度
     */
    public void getRotation() {
        // isPortal is set before each layout call for the same reason as in
        // onConfigurationChanged.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:	//竖屏  默认方向

                isPortal = true;
                setPortrait();
                break;
            case Surface.ROTATION_90:	//横屏  钝角逆时针方向90度方向

                isPortal = false;
                setLandscape();
                break;
            case Surface.ROTATION_180:   //倒置

                isPortal = true;
                setPortrait();
                break;
            case Surface.ROTATION_270:	//横屏   钝角逆时针方向270度方向

                isPortal = false;
                setLandscape();
                break;
        }
    }

    /**
     * Forces backHeight to be at least backWidth, then stacks the strip, the page and the panel
     * from top to bottom. For 1080x1920 that gives the strip 0 to 576, the page 576 to 1560
     * (height 984) and the panel 1560 to 1920.
     */
    public  void  setPortrait(){
        Log.d(TAG, "setLandscapesetLandscapesetPortrait: 竖着");
        if(backHeight < backWidth) {
            backWidth = backWidth + backHeight;
            backHeight = backWidth - backHeight;
            backWidth = backWidth - backHeight;
        }
        setFrame(myListView, 0, 0,backWidth,headWidth);
        setFrame(myListViewC, 0, 0,backWidth,headWidth);
        setFrame(myWebview, 0, headWidth,backWidth,backHeight -headWidth - toolWidth);
        setFrame(actionTool,0, backHeight - toolWidth,backWidth,toolWidth);
        setupRomoteVideo();

     }
     /**
      * Forces the width to be at least the height, then places the strip, the page and the panel
      * from left to right. For 1920x1080 the page starts at x 576 with width 984, and the panel
      * starts at x 1560.
      */
     public  void  setLandscape(){
         Log.d(TAG, "setLandscapesetLandscape: 横着");
         if(backHeight > backWidth) {
             backWidth = backWidth + backHeight;
             backHeight = backWidth - backHeight;
             backWidth = backWidth - backHeight;
         }
         setFrame(myListView, 0, 0,headWidth,backHeight);
         setFrame(myListViewC, 0, 0,headWidth,backHeight);
         setFrame(myWebview, headWidth ,0,backWidth- headWidth - toolWidth,backHeight);
         setFrame(actionTool,backWidth-toolWidth, 0 ,toolWidth,backHeight);
         setupRomoteVideo();
    }
    /**
     * @brief Check the permissions
     *
     * @param permission The permission
     * @param requestCode The request code
     *
     * @return Returns true if the permission is granted, false if the permission is not granted
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        // A missing permission requests the whole REQUESTED_PERMISSIONS array, and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID: {
                // Proceeds only when all three results are granted. A shorter result array, as
                // from a cancelled request, also counts as a refusal and closes the activity.
                if (grantResults.length < 3 ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                            "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    finish();
                    break;
                }
                // Here we continue only if all permissions are granted.
                // The permissions can also be granted in the system settings manually.
                initEngineAndJoinChannel();
                break;
            }
        }
    }
    /**
     * Posts the toast through runOnUiThread so that it can be called from any thread.
     */
    private void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Tell the activity to retrieve the permissions
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Initialize the RtcEngine object of the Agora SDK
    // Pass in the event object to RtcEngine
    private void initEngineAndJoinChannel() {
        // The engine is created and configured before a join-channel param kept in joinWaiting is
        // replayed, since joinChannel needs a non-null engine.
        initializeEngine();
        setupVideoConfig();
        if (joinWaiting != null) {
            joinChannel(joinWaiting);
        }
    }
    /**
     * RTCSDK初始化
     */

    private void initializeEngine() {
        // The app id comes from the agora_app_id string resource. A creation failure is rethrown
        // unchecked, so the activity stops instead of running without an engine.
        try {
            this.mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), this.mRtcEventHandler);
            this.mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" +
                    Log.getStackTraceString(e));
        }
    }
    private void setupVideoConfig() {
        // In simple use cases, we only need to enable video capturing
        // and rendering once at the initialization step.
        // Note: audio recording and playing is enabled by default.
        this.mRtcEngine.enableVideo();
        // Music-standard audio profile with the game-streaming scenario.
        this.mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD, Constants.AUDIO_SCENARIO_GAME_STREAMING);

        this.setStreamMode(true);
        // 关闭自动增益
        this.mRtcEngine.setParameters("{\"che.audio.enable.agc\": false}");
    }
    private void setStreamMode(boolean isLow) {
        // Video is sent at 160x120 and 24 fps, with the bitrate left to the engine
        // (STANDARD_BITRATE) and the orientation adapting to the device.
        this.mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_160x120,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));

        // Only one video stream is published, with no low-quality copy.
        mRtcEngine.enableDualStreamMode(false);
    }

    /** The page's join-channel param while the permissions are still being asked for. */
    private Object joinWaiting;

    /**
     * Reads rtcToken, agoraUid and type from the page's param. Non-teachers have the mode buttons
     * disabled before the engine check, so this holds even when the join is deferred. The channel
     * name comes from the intent extra, not from the param. The client then becomes a broadcaster
     * so that it publishes audio and video.
     */
    private void joinChannel(Object joinParam) {
        endLoding();
        HashMap jData = (HashMap) joinParam;
        token = jData.get("rtcToken").toString();
            myUid = Integer.parseInt(jData.get("agoraUid").toString())  ;
            isTeacher = jData.get("type").toString().equals("teacher");
            if( !isTeacher){
                btndiscuss.setEnabled(false);
                btnTeach.setEnabled(false);
            }

            if (mRtcEngine == null) {
                // No engine before the permissions are granted: initEngineAndJoinChannel joins then.
                joinWaiting = joinParam;
                return;
            }
            mRtcEngine.joinChannel(token, channel, "Extra Optional Data", myUid);
            mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
    }
    private void leaveChannel() {
            // the engine is missing when the permissions were denied
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
            }
    }
    /**
     * Walks userList in order. Each user gets a tile with a video surface bound to the engine, is
     * sized by index through FraManger and is then drawn by reloadUserView. A user flagged move
     * floats over the page area at the origin the page gave. Afterwards, children of myListViewC
     * whose user is no longer listed are removed.
     */
    private  void  setupRomoteVideo(){
        Log.d(TAG, "setupRomoteVideo: " + userList.toString() );
        for (int i=0; i < userList.size(); i++){
            HashMap userMap =  (HashMap) userList.get(i);
            int  uid = Integer.parseInt(userMap.get("agoraUid").toString());
            Log.d(TAG, "setupRomoteVideo:userMapuserMap  "+userMap);
            Boolean moved = false;
            // move defaults to false when absent.
            if(userMap.get("move") !=null ){
                moved = (boolean)userMap.get("move");
            }
                int viewId = uid * 10;
                videoPhoneView playView = findViewById(viewId);
                if (playView == null) {
                    playView = getViewByUid(uid);
                    // A surface is bound only when its tile is new, the local uid through
                    // setupLocalVideo and every other uid as remote video; an existing tile keeps
                    // its binding.
                    SurfaceView surfaceV =  getRemoteView(viewId+1);
                    playView.addView(surfaceV);
                    if (uid - myUid == 0){
                        mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_FIT, uid));
                    }else{
                        // Set the remote video view
                        mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_FIT, uid));
                    }
                }
                playView.isteacher = isTeacher;
                // Layout type 1 is portrait and 0 is landscape. The index i chooses the slot, so
                // the local user always takes the first slot.
                FrameLayout.LayoutParams param = FraManger.GetPhoneSizeWithType(isPortal?1:0,i, userList.size());
                Log.d(TAG, "setupRomoteVideo: paramparam" + param.width + "  " + param.height+"  "+param.topMargin+"  " + param.leftMargin + "  ");
                if (moved){ //如果要渲染的这个人 ， 大框就跳到前面去
                    // origin is given in the page's own w by h space and is scaled to the page
                    // area newW by newH. Example in portrait 1080x1920: the area is 1080x984, and
                    // origin 500,400 on 1000x800 maps to 540,492. A 500x375 tile grown to 600x450
                    // would cross the right edge (540+600>1080), so it moves to x 480.
                    HashMap originM = (HashMap) userMap.get("origin");
                    Integer x =  Integer.parseInt(originM.get("x").toString());
                    Integer y =  Integer.parseInt(originM.get("y").toString());
                    Integer w =  Integer.parseInt(originM.get("w").toString());
                    Integer h =  Integer.parseInt(originM.get("h").toString());

                    param.width = (int) (param.width *1.2);
                    param.height =(int) (param.height *1.2);
                    Integer newW ;
                    Integer newH ;
                    Integer newx;
                    Integer newy;
                    if(isPortal){
                        newW = backWidth;
                        newH = backHeight- toolWidth - headWidth;
                    }else{
                        newW = this.backWidth - toolWidth - headWidth;
                        newH = backHeight;
                    }
                    newx = x * newW / w ;
                    newy = y* newH/h;

                    // The clamps keep the tile inside the area, checked in this order: right edge,
                    // left, top, bottom.
                    if (param.width + newx > newW){
                        newx =  newW - param.width;
                    }
                    if (newx < 0){
                        newx =  0;
                    }
                    if (newy <0){
                        newy = 0;
                    }
                    if (param.height + newy > newH){
                        newy = newH - param.height;
                    }
                    // Page-area coordinates are shifted past the strip: down by headWidth in
                    // portrait and right by headWidth in landscape.
                    if (isPortal){
                        param.leftMargin = newx;
                        param.topMargin = newy + headWidth;
                    }else{
                        param.leftMargin = newx + headWidth;
                        param.topMargin = newy;
                    }
                    // The role label goes to the tile's lower-right corner and the network label
                    // to its lower-left, both placed for the enlarged size.
                    setFrame(findViewById(viewId + 5) , param.width-60, param.height-60, 50,50);
                    setFrame(findViewById(viewId + 4) , 0 , param.height -60, 240,60);

                    // A floating tile is moved from the strip into mBackView; the branch below
                    // moves it back once move is cleared.
                    FrameLayout complexContainer1 = (FrameLayout)playView.getParent() ;
                    if(complexContainer1 == myListViewC){
                        complexContainer1.removeView(playView);
                        mBackView.addView(playView);
                    }

                }
                else{
                    setFrame(findViewById(viewId + 5) , param.width-60, param.height-60, 50,50);
                    setFrame(findViewById(viewId + 4) , 0 , param.height -60, 240,60);
                    FrameLayout complexContainer1 = (FrameLayout)playView.getParent() ;
                    if(complexContainer1 == mBackView){
                        complexContainer1.removeView(playView);
                        myListViewC.addView(playView);
                    }
                    // w1/h1 and w2/h2 record the normal size and the 1.2x size of a tile in the
                    // strip.
                    playView.w1 = param.width;
                    playView.h1 = param.height;
                    playView.w2 = (int)(param.width*1.2) ;
                    playView.h2 = (int)(param.height*1.2);
                }
                playView.setLayoutParams(param);
                // getX and getY record the laid-out position, and the translation is reset, so any
                // offset left on the tile is cleared on every rebuild.
                playView.getX = param.leftMargin;
                playView.getY = param.topMargin;
                playView.isPortal = isPortal;
                playView.setTranslationX(0);
                playView.setTranslationY(0);
                reloadUserView( playView, uid,userMap,  i);
        }
        //删除不需要的画布展示
        for (int k = myListViewC.getChildCount() -1; k>=0;k--){
            View child = myListViewC.getChildAt(k);
            Log.d(TAG, "setupRomoteVideo:viewview " +child);
            int removeViewI = child.getId();
            boolean stale = true ;
            if( child.equals(myWebview)){
                Log.d(TAG, "setupRomoteVideo:viewview  找到webview");
                stale = false;
            }

            if(userList.size() >0 ){
                for (int i=0; i<userList.size();i++ ){
                    if (removeViewI == 10* Integer.parseInt(((HashMap) userList.get(i)).get("agoraUid").toString()) ) {
                        stale = false;
                    }
                }
           }
            if ( stale) {
                Log.d(TAG, "setupRomoteVideo: 删除" + stale +child );
                myListViewC.removeView(child);
            }
        }

    }
    // 状态线条绘制
    public void reloadUserView(FrameLayout tile , Integer uid, HashMap  userMap, Integer i) {
        // Draws one tile from its user map: mic icon, raise icon, role border and label. For the
        // local user it also applies the room's audio rules to the engine and rebuilds the
        // toolbar, and visitors then get only quit and sound.
        ImageView openMic = findViewById(uid*10 + 2);
        ImageView raiseImage = findViewById(uid*10 + 3);
        TextView netLabel = findViewById(uid*10 + 4);
        openMic.bringToFront();
        raiseImage.bringToFront();
        netLabel.bringToFront();
        // 0 初始状态 1 自己模式 2 老师模式 3 台上模式
        Boolean   isRaise;
        // raise, mic, enableMic and enableRaise each count as false when absent.
        if(userMap.get("raise")!= null){
            isRaise =(Boolean) userMap.get("raise");  //举手
        }else{
            isRaise = false;
        }
        Boolean isMicOn ;
        if(userMap.get("mic")!= null){
            isMicOn  =(Boolean) userMap.get("mic");  //上麦
        }else{
            isMicOn = false;
        }
        Boolean enableMic;
        if(userMap.get("enableMic")!= null){
            enableMic = (Boolean) userMap.get("enableMic"); //上麦
        }else{
            enableMic = false;
        }

        Boolean enableRaise;
        if(userMap.get("enableRaise")!= null){
            enableRaise = (Boolean) userMap.get("enableRaise");
        }else{
            enableRaise = false;
        }
        if(isMicOn ){
            openMic.setImageResource(R.drawable.openmic);
        }else{
            openMic.setImageResource(R.drawable.closemic);
        }
        if(isRaise ){
            raiseImage.setVisibility(View.VISIBLE);
        }else{
            raiseImage.setVisibility(View.INVISIBLE);
        }
        // The role calls run in the order reset, self, stage, teacher, and the last one wins, so a
        // teacher on stage shows 师.
        setLayerWithType(tile,0,uid);
        if (uid - myUid == 0){
            setLayerWithType(tile,1,uid);
            Boolean disconnectAll =(Boolean) userMap.get("disconnect2AllRemote");
            Boolean disconnectAllExceptTeacher =(Boolean) userMap.get("disconnectAllExceptTeacher");
            // Only students have their listening changed. disconnect2AllRemote mutes every remote
            // stream. Otherwise, disconnectAllExceptTeacher mutes every listed user except
            // teacherId and unmutes teacherId, and when neither flag is set all listed users are
            // unmuted.
            if(!isTeacher){
                if(disconnectAll ){
                    mRtcEngine.muteAllRemoteAudioStreams(true);
                }else{
                    mRtcEngine.muteAllRemoteAudioStreams(false);
                    if(!isTeacher && disconnectAllExceptTeacher ){
                        for (int j=0;j<userList.size();j++){
                            HashMap userMap1  = (HashMap)  userList.get(j);
                            Integer agoraUid =   Integer.parseInt(userMap1.get("agoraUid").toString());
                            // Integer compared with int unboxes, so values are compared, not
                            // references.
                            if (agoraUid != teacherId){
                                mRtcEngine.muteRemoteAudioStream(agoraUid,true);
                            }

                        }
                        mRtcEngine.muteRemoteAudioStream(teacherId,false);
                    }else{
                        for (int j=0;j<userList.size();j++){ //打开所有人的
                            HashMap userMap1  = (HashMap)  userList.get(j);
                            Integer agoraUid =   Integer.parseInt(userMap1.get("agoraUid").toString());
                            mRtcEngine.muteRemoteAudioStream(agoraUid,false);
                        }
                    }
                }

            }

            // Toolbar order is quit, sound, camera, then raise and mic when enabled;
            // reloadActionTool places the icons in this order.
            actionList.clear();
            actionList.add(btnQuit);
            actionList.add(btnSound);
            actionList.add(btnCamera);
            this.isRaise = isRaise;

            if(isRaise){
                btnRaise.setImageResource(R.drawable.raise);
            }else{
                btnRaise.setImageResource(R.drawable.raise1);
            }
            if (enableRaise ){
                actionList.add(btnRaise);
            }
            if (enableMic ){
                Log.d(TAG, "reloadUserView: 添加了mix" );
                actionList.add(btnMic);
            }else{
                Log.d(TAG, "reloadUserView: 关闭了mic" );
            }
            this.isMicOn = isMicOn;
            // The local sending stream is set from the room's mic flag on every rebuild, and the
            // toolbar icon follows it.
            if(isMicOn ){
                mRtcEngine.muteLocalAudioStream(false);
                btnMic.setImageResource(R.drawable.openmic);
            }else{
                mRtcEngine.muteLocalAudioStream(true);
                btnMic.setImageResource(R.drawable.closemic);
            }
            reloadActionTool();
        }
        if(uid == stageId){
            setLayerWithType(tile,3,uid);
        }
        if (uid - teacherId == 0){
            setLayerWithType(tile,2,uid);
        }
        // Runs for every tile and leaves visitors with quit and sound only.
        if(isVisitor){
            actionList.clear();
            actionList.add(btnQuit);
            actionList.add(btnSound);
            reloadActionTool();
        }

    }

    /**
     * Hides every panel child, then shows what the mode allows; with an empty mode the panel stays
     * blank. In the three teaching modes the actionList icons form a column in landscape or a row
     * in portrait, 41 dp apart after a 5.5 dp margin, so at density 2 the third icon sits at 175
     * px. In the ensemble modes the icons stay hidden, and teachers get the start or end button
     * instead.
     */
    public void reloadActionTool(){
        Log.d(TAG, "reloadActionTool: actionTool.getChildCount() "+actionTool.getChildCount());
        for (int i=0;i<actionTool.getChildCount();i++){
             actionTool.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        if(mode.length()<1){
            return;
        }
        if (mode.equals("GENERAL") || mode.equals("DISCUSS") || mode.equals("GUIDE")) {
            for (int i=0; i<actionList.size();i++){
                ImageView  acitonView = (ImageView) actionList.get(i);
                acitonView.setVisibility(View.VISIBLE);
                if (!isPortal) {
                    Integer  x = (int) (5.5 * this.scale);
                    Integer  y = (int) ( i*41*scale + 5.5 * this.scale);
                    setFrame(acitonView, x, y, iconw, iconw);
                }else{
                    Integer  x = (int) ( i*41*scale  + 5.5 * this.scale);
                    Integer  y = (int) (5.5 * this.scale);
                    setFrame(acitonView, x, y, iconw, iconw);
                }

            }
            // Teachers get the mode buttons back after ENSEMBLEING disabled them.
            if ( isTeacher ){
                btnem.setEnabled(true);
                btndiscuss.setEnabled(true);
                btnTeach.setEnabled(true);

            }
        }
        else if (mode.equals("ENSEMBLE")) {
            if ( isTeacher ){
                btnem.setEnabled(true);
                btndiscuss.setEnabled(true);
                btnTeach.setEnabled(true);
                btnstartEm.setText("开始");
                btnstartEm.setVisibility(View.VISIBLE);
            }

        }else if (mode.equals("ENSEMBLEING")) {
            if ( isTeacher ){
                btnem.setEnabled(false);
                btndiscuss.setEnabled(false);
                btnTeach.setEnabled(false);
                btnstartEm.setVisibility(View.VISIBLE);
                btnstartEm.setText("结束");
            }
            if (isOnLookers) {
                Log.d(TAG, "reloadUserView:isOnLookers " + isOnLookers);
                btnQuit.setVisibility(View.VISIBLE);
            }
        }
        btnTeach.setVisibility(View.VISIBLE);
        btndiscuss.setVisibility(View.VISIBLE);
        satsLabel.setVisibility(View.VISIBLE);
        // Teacher-only buttons form a second column or row, 52.5 dp from the panel's edge.
        if ( isTeacher ){
            btnSet.setVisibility(View.VISIBLE);
            btnNotice.setVisibility(View.VISIBLE);
            btnpaino.setVisibility(View.VISIBLE);
            if (!isPortal) {
                setFrame(btnSet, (int) (52.5 * this.scale), (int) (0.f * scale + 5.5 * this.scale), this.iconw, this.iconw);
                setFrame(btnNotice, (int) (52.5 * this.scale), (int) (41.f * scale + 5.5 * this.scale), this.iconw, this.iconw);
                setFrame(btnpaino, (int) (52.5 * this.scale), (int) (82.f * scale + 5.5 * this.scale), this.iconw, this.iconw);
            }else{
                setFrame(btnSet, (int) (0.f *scale + 5.5 * this.scale), (int) (52.5 * this.scale), this.iconw, this.iconw);
                setFrame(btnNotice, (int) (41.f * scale + 5.5 * this.scale), (int) (52.5 * this.scale), this.iconw, this.iconw);
                setFrame(btnpaino, (int) (82.f * scale + 5.5 * this.scale), (int) (52.5 * this.scale), this.iconw, this.iconw);
            }
        }

        // The status label and the mode buttons stack up from the panel's bottom in landscape, or
        // sit in its right-hand third in portrait. At iconw 70 in landscape their tops are
        // backHeight minus 238, 168 and 84, each 77 px tall.
        if (!isPortal) {
            setFrame(satsLabel, (int) (5.5 * this.scale), backHeight - (int)(this.iconw*3.4), this.toolWidth- (int)(11 * scale), (int)((this.iconw)*1.1));
            setFrame(btnTeach, (int) (5.5 * this.scale), backHeight - (int)(this.iconw*2.4), this.toolWidth- (int)(11 * scale), (int)((this.iconw)*1.1));
            setFrame(btndiscuss, (int) (5.5 * this.scale), backHeight - (int)(this.iconw*1.2), this.toolWidth- (int)(11 * scale), (int)((this.iconw)*1.1));
        }else{
            setFrame(satsLabel, backWidth-toolWidth + (int) (5.5 * this.scale), toolWidth - (int)(this.iconw*3.6), this.toolWidth- (int)(11 * scale), (int)((this.iconw)*1.1));
            setFrame(btnTeach, backWidth-toolWidth + (int) (5.5 * this.scale), toolWidth - (int)(this.iconw*2.4), this.toolWidth- (int)(11 * scale), (int)((this.iconw)*1.1));
            setFrame(btndiscuss, backWidth-toolWidth + (int) (5.5 * this.scale), toolWidth - (int)(this.iconw*1.2), this.toolWidth- (int)(11 * scale), (int)((this.iconw)*1.1));

        }

    }
    /**
     * An existing surface with the id viewId is reused.
     */
    public SurfaceView getRemoteView(int viewId) {
        // Otherwise a new renderer view is created by the engine and given that id.
        SurfaceView surface = findViewById(viewId);
        if (surface == null) {
            surface = RtcEngine.CreateRendererView(getBaseContext());
            surface.setId(viewId);
        }
        return surface;
    }

    /**
     * Holds the tiles that sit in the strip; setupRomoteVideo moves tiles between it and
     * mBackView.
     */
    public FrameLayout  myListViewC  ;

    /**
     * Reports a tile dropped at x, y to the page as move-view-point. A drop at y 0 in portrait, or
     * left of 2*lWidth in landscape, counts as back in the strip and sends 0,0 without a size.
     * Otherwise the point is converted to page-area coordinates and sent with the area size.
     * Example in landscape 1920x1080: a tile in mBackView at 800,300 sends x 224, y 300, w 984, h
     * 1080.
     */
    public void moveActionWith(Integer x , Integer y ,Integer viewId ){
        if(isPortal){
            Log.d(TAG, "moveActionWith: " + x +"      " + y  +"  " +  viewId);
            // viewId/10 recovers the uid from the tile id, and it is written into the JSON without
            // quotes.
            String uid = "" + viewId/10;
            if(y== 0){
                javaToJs("move-view-point", "{" + "\"uid\":" + uid+ "," +
                        "\"x\":" + 0 + "," +
                        "\"y\":" + 0+
                        "}");
            }else{
                FrameLayout fatherView = (FrameLayout)findViewById( viewId).getParent();
                Integer x2 = x;
                Integer y2 = y;
                if(fatherView == myListViewC ){
                    // A tile still in the strip also has the strip's scroll offset removed.
                    x2 =   x -myscrollX;
                    y2 =   y - headWidth;
                }else{
                    x2 = x;
                    y2 = y - headWidth;
                }
               String pointJson ="{" +
                        "\"uid\":" + uid+ "," +
                        "\"x\":" + x2 + "," +
                        "\"y\":" + y2+ "," +
                        "\"w\":" + backWidth + "," +
                        "\"h\":"+ (backHeight - toolWidth- headWidth) +
                        "}";
                Log.d(TAG, "moveActionWithmoveActionWith: " + pointJson);
                javaToJs("move-view-point", pointJson);
            }

        }else{
            Log.d(TAG, "moveActionWith: " + x +"      " + y  +"  " +  viewId);
            String uid = "" + viewId/10;
            if( x< lWidth*2){
                javaToJs("move-view-point", "{" + "\"uid\":" + uid + "," +
                        "\"x\":" + 0 + "," +
                        "\"y\":" + 0  +
                        "}");
            }else{
                FrameLayout fatherView = (FrameLayout)findViewById( viewId).getParent();
                Integer x2 = x;
                Integer y2 = y;
                if(fatherView == this.myListViewC ){
                    x2 = x-headWidth;
                    y2 = y - myscrollY;
                }else{
                    x2 = x-headWidth;
                    y2 = y;
                }
                String pointJson ="{" +
                        "\"uid\":" + uid + "," +
                        "\"x\":" + x2 + "," +
                        "\"y\":" + y2+ "," +
                        "\"w\":" + (backWidth - headWidth - toolWidth) + "," +
                        "\"h\":"+ (backHeight)  +
                        "}";
                Log.d(TAG, "moveActionWithmoveActionWith: " + pointJson);
                javaToJs("move-view-point", pointJson);

            }


        }
    }
    //禁言
    public void micSetView(Integer uid,View v){
        // Only a teacher with a non-empty user list acts, and the page is sent the opposite of the
        // user's current mic state.
        Log.d(TAG, "quitView: mic"  + uid);
        if(isTeacher && userList.size()>0  ){
            // The tapped user's own mic state decides; a user with no mic entry is unmuted.
            Object mic = null;
            for (Object user : userList) {
                if (((HashMap) user).get("agoraUid").toString().equals("" + uid)) {
                    mic = ((HashMap) user).get("mic");
                }
            }
            if(Boolean.TRUE.equals(mic)  ){
                javaToJs("mute-mic", "" + uid);
            }else{
                javaToJs("unmute-mic", "" + uid);
            }
        }
    }
    /**
     * Same stage rules as a tile tap in onClick.
     */
    public void handSetView(Integer uid,View v){
        Log.d(TAG, "quitView: hand"  + uid);
        if(isTeacher){
            // Integer uid compared with int myUid unboxes, so values are compared.
            if(uid == myUid ){
                if(isTeach== 2 || isTeach == 1){
                    changediscuss2(btndiscuss);
                }
            }else{
                if(isTeach == 1){
                    changeguide2(null);
                }
            }

            javaToJs("on-stage", "" + uid);
        }
    }

    /**
     * Leaves, destroys the engine and closes without sending anything to the page.
     */
    public void quitViewback(View view) {
        Log.d(TAG, "quitView: 退出");
        leaveChannel();
        RtcEngine.destroy(); //直接销毁
        finish();

    }

    /**
     * Tears down the engine but keeps the activity open with the exiting overlay and sends
     * exit-page to the page. The exit-page action in dealjsAction is the path that calls finish.
     */
    public void quitView1(View view) {
        Log.d(TAG, "quitView: 退出");
        leaveChannel();
        RtcEngine.destroy(); //直接销毁
        showLoding();
        javaToJs("exit-page", "");
        loadingtext.setText("正在退出");

    }

    public void quitView(View view) {
    finish();

    }
    /**
     * Toggles the raise flag through the page: mute-raise when raised, unmute-raise when not.
     * isRaise itself changes only when new room data reaches reloadUserView.
     */
    public void raiseHand(View view) {
        if(this.isRaise){
            javaToJs("mute-raise","" + this.myUid);
        }else{
        javaToJs("unmute-raise","" + this.myUid);
        }
        Log.d(TAG, "soundSet: 举手设置");
    }
    /**
     * 切换自己的麦克风状态
     *
     * @param view
     */
    public void setMic(View view) {
        // Only sends a message to the page; the engine is muted by the page's mute-mic action or
        // by reloadUserView.
        Log.d(TAG, "soundSet: mic设置");
        if(this.isMicOn){
            javaToJs("mute-mic","" + this.myUid);
        }else{
            javaToJs("unmute-mic","" + this.myUid);
        }
    }


    public void setCamera1(View view) {
        Log.d(TAG, "soundSet: 相机设置");
        // Switches the engine between the front and rear cameras.
        mRtcEngine.switchCamera();
    }
    public void soundSet1(View view) {
        Log.d(TAG, "soundSet: 声音设置");
        // The dialog gets the engine through its mRtcEngine field and is shown with the class's
        // simple name as its tag.
        AudioAdjustFragment audioAdjustFragment = AudioAdjustFragment.newInstance();
        audioAdjustFragment.mRtcEngine = this.mRtcEngine;
        audioAdjustFragment.show(getSupportFragmentManager(), AudioAdjustFragment.class.getSimpleName());
    }

    /**
     * The same button starts or ends the ensemble depending on the current mode.
     */
    public  void setStartEm(View view){
        Log.d(TAG, "setStartEm: " );
        if(mode.equals("ENSEMBLEING")){
            javaToJs("end-ensemble","");
        }else{
            javaToJs("start-ensemble","");
        }
    }
    /**
     * The mode buttons update isTeach and the highlight locally at once, but only teachers notify
     * the page, and the next flash-room-detail sets both again from the page's mode.
     */
    public  void changeTeach2(View view){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 0;
        setcenter1(btnTeach);
        if(isTeacher){
            javaToJs("switch-mode-teach", "");
        }
    }
    public  void changediscuss2(View view){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 1;
        setcenter1(btndiscuss);
        if(isTeacher) {
            javaToJs("switch-mode-discuss", "");
        }
    }
    /**
     * GUIDE shares the discuss button's highlight.
     */
    public  void changeguide2(View view){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 2;
        setcenter1(btndiscuss);
        if(isTeacher){
            javaToJs("switch-mode-guide", "");
        }
    }
    public  void changeensemble(View view){
        Log.d(TAG, "changeTeach: 齐奏模式1");
        isTeach = 3;
        setcenter1(btnem);
        if(isTeacher) {
            javaToJs("switch-mode-ensemble", "");
        }
    }
    /**
     * The panel buttons forward a toggle action to the page with an empty param.
     */
    public void setRing(View view) {
        Log.d(TAG, "setRing: " );
        javaToJs("toggle-metro-set", "");

    }
    public void setNotice(View view) {
        Log.d(TAG, "setNotice: " );
        javaToJs("toggle-metro-notice", "");
    }
    public void paino(View view) {
        Log.d(TAG, "setRing: " );
        javaToJs("toggle-metro-paino", "");
    }

    /**
     * Lists visitor nicknames, skipping empty ones, and installs a new adapter on every call.
     */
    public void reloadVisitorView(){
        ArrayList<String> userNameList = new ArrayList<String>();
        for (int i=0; i< visitorList.size(); i++){
            HashMap user = (HashMap) visitorList.get(i);
            if(user.get("nickName").toString().length() > 0){
                userNameList.add(user.get("nickName").toString());
            }
        }


        adapterDome = new RecycleAdapterDome(this, userNameList);

        visitorView.setAdapter(adapterDome);
    }
    private RecycleAdapterDome adapterDome;
    public  boolean isShowVisitor;
    /**
     * Each tap flips the visitor list between visible and invisible.
     */
    public  void showVisitor(View view){
        Log.d(TAG, "setRing: showVisitor");
            isShowVisitor = !isShowVisitor;
        if(isShowVisitor){
            visitorView.setVisibility(View.VISIBLE);
        }else{
            visitorView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * JS调用原生安卓的方法
     */
    private final class JSInterface {
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void androidAction(String s) {
            deal(s);
        }
    }

}
