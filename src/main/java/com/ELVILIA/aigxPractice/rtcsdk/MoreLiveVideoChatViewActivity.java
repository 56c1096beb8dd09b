/*
 * Runs a live class room in which a web page and a grid of video tiles from the RTC engine share
 * one screen. The page drives the activity by sending JSON messages through the JSInterface bridge
 * into dealjsAction, and the activity answers by calling back into the page with javaToJs. A room
 * snapshot from the page rebuilds userList, and setupRomoteVideo turns each entry into a tile
 * whose child views take ids built as uid*10 plus a slot digit, which onClick decodes again. The
 * engine is created only after the three permissions are granted, and a join request from the page
 * that arrives earlier waits in joinWaiting. isPullIng, isTeach and layOutModel are shared state
 * that the page messages and the button handlers both read and change.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import java.util.ArrayList;
import java.util.HashMap;

public class MoreLiveVideoChatViewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MoreLiveVideoChatViewActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * RTC token, filled only by joinChannel from the page's rtcToken value.
     */
    public String token = null ;
    /**
     * Own uid as text, set only by joinChannel from agoraUid; the paths that compare uids run
     * Integer.parseInt on it, so they assume a join message has already arrived.
     */
    public String myUid = null ;
    /**
     * Channel name from the launching intent, used as the channel argument of the engine join.
     */
    public String channel = null ;

    /**
     * These three ids come from the intent and are passed to the page only through the query
     * string built in onCreate.
     */
    public String boardRoomUUID = null ;
    public String roomObjectId = null ;
    public String bmobUserId = null ;

    public String appId = null ;

    /**
     * When it starts with urlOption_, the rest of the value replaces the default page entrance in
     * onCreate.
     */
    public String buildVersion;
    /**
     * Set in joinChannel when the join param's type equals teacher; it gates every command that
     * changes stage, mode or another user's mic.
     */
    public boolean isTeacher = false ;
    /**
     * True while the activity counts itself as joined: the first snapshot or join-channel sets it,
     * and leave-channel or exit-page clears it, so each join and leave runs once per cycle.
     */
    public boolean isPullIng = false ;

    /**
     * Cached raise state of the local user from the last snapshot; raiseHand asks the page for the
     * opposite.
     */
    public boolean isRaise = false ;

    /**
     * agoraUid of the user on stage; it stays 0 until a snapshot carries a non-empty value.
     */
    public int stageId = 0 ;

    /**
     * agoraUid of the first entry of the snapshot's teacher list.
     */
    public int teacherId = 0 ;
    /**
     * Toggled by setAction2 to move the web view between the centre and an off-screen spot.
     */
    public boolean isShowWeb = false ;
    /**
     * Cached mic state of the local user; setMic(View) asks the page for the opposite.
     */
    public boolean isMicOn = false ;

    private ImageView btnCamera;
    private ImageView btnRaise;
    private ImageView btnSound;
    private ImageView btnQuit;
    private ImageView btnMic;
    private ImageView btnchange;
    private ImageView btnAction1;
    private ImageView btnAction2;
    private ImageView btnAction3;
    private TextView btnTeach;
    private TextView satsLabel;
    private TextView btndiscuss;
    private FrameLayout actionTool;
    private FrameLayout mBackView;

    /**
     * Overlay shown by showLoding, with its text in loadingtext.
     */
    private FrameLayout myLoadIngback;
    private TextView loadingtext;
    private WebView myWebview;

    /**
     * myListViewC holds the tiles; both containers are resized by setupRomoteVideo for the current
     * layout.
     */
    private FrameLayout myListView;
    private FrameLayout myListViewC;



    /**
     * Toolbar icon edge in pixels, 35 dp; with density 3.0 it is 105.
     */
    private Integer iconw;

    /**
     * Filled from the display metrics in onCreate before initUI reads them.
     */
    private int screenWidth;
    private int screenHeight;
    private float scale;

    /**
     * Pixel sizes derived in initUI from the screen height; a worked example sits there.
     */
    private int padd;
    private int backWidth;
    private int backHeight;
    private int lWidth;
    private int lHeight;
    private int sWidth;
    private int sHeight;

    private int bWidth;
    private int bHeight;



    /**
     * Receives the sizes in initUI, and setupRomoteVideo asks it for each tile's layout params by
     * index.
     */
    public FrameManager FraManger = null ;

    /**
     * Toolbar buttons in display order, rebuilt in reloadUserView and positioned left to right by
     * reloadActionTool.
     */
    private ArrayList actionList = null;
    /**
     * Class mode: -1 before any snapshot, 0 for GENERAL, 1 for DISCUSS, 2 for GUIDE.
     */
    public Integer isTeach = -1;

    /**
     * Teachers followed by students from the last snapshot, with one entry moved to the front; the
     * index of each entry picks its tile's place.
     */
    public ArrayList userList ;

    /**
     * Current tile arrangement, switched by modelChange.
     */
    public screenLayout layOutModel ;

    private RtcEngine mRtcEngine;

    /**
     * Each callback that does work hops onto the UI thread with runOnUiThread before it touches
     * views or the engine.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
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
        public void onError(int err) {
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));

                    //原始大小和 降低分辨率的大小
                    mRtcEngine.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_LOW);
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
        public void onUserJoined(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int tempUid = uid ;
                    // A uid of 0 here stands for the local user, so it is mapped to myUid to reach
                    // the own tile.
                    if (tempUid == 0 ){
                        tempUid = Integer.parseInt(myUid) ;
                    }
                    // Slot 4 of the tile id scheme is the status text; for uid 57 the id is 574.
                    TextView textSate = findViewById((tempUid)*10+4);

                    // Without a tile for that uid yet, the report is dropped.
                    if (textSate != null){
                        String SsString = " \u1be4 \u2191 " + dealQ(txQuality) + " \u2193 " + dealQ(rxQuality) ;
                        textSate.setText(SsString);
                    }
                }
            });
        }
    };

    /**
     * Turns a quality score into the shown digit: 0 and 6 or more show a slash, and 1 to 5 are
     * inverted, so 1 shows 5 and 5 shows 1.
     */
    private String dealQ(Integer q){

        if (q == 0 || q >= 6){
            return "/";
        }
        if (q < 6){
            return ""+(6-q);
        }
        return "/";
    }

    private void javaToJs(String jsAction,String param){
        // Builds a call to the page's callback with action and param as quoted strings;
        // javaToJs("on-stage", "1234") evaluates
        // originAgoraPluginEventCb({'action':'on-stage','param':'1234'}). The param is inserted as
        // given.
        String jsFunctionName = "originAgoraPluginEventCb";
        String js = jsFunctionName + "(" +
                "{" +
                "\'action\'" + ":" + "\'"+jsAction+"\'" + "," +
                "\'param\'" + ":" + "\'"+param+"\'" + "" +
                "}" +
                ")" ;
        Log.d(TAG, "backStbackStbackStback"+"St : " + js);
        // The page's return value is only logged.
        myWebview.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "onReceiveValue: " + s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The web view is blanked, its history cleared and destroyed before super.onDestroy, and
        // the field is set to null.
        if(this.myWebview != null){
            this.myWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.myWebview.clearHistory();
            this.myWebview.destroy();
            this.myWebview = null;
        }
        super.onDestroy();
        // The channel is left and the engine destroyed after the activity teardown; leaveChannel
        // checks for a missing engine.
        leaveChannel();
        RtcEngine.destroy() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.more_live_activity_video_chat_view);

        //获取分辨率
        Resources resources = getResources();
        // FraManger and actionList must exist before initUI, which writes sizes into FraManger and
        // has reloadActionTool walk actionList.
        FraManger = new FrameManager();
        actionList = new ArrayList();
        isTeach = -1 ;

//        部分变量初始化
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Screen size and density are read before initUI because every layout size is derived from
        // them.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        scale = metrics.density ;
        iconw = (int) (35*metrics.density) ;
        // UI初始化
        initUI();

        // Each extra is null when the launching intent did not set it.
        channel = getIntent().getStringExtra("channel");
        boardRoomUUID = getIntent().getStringExtra("boardRoomUUID");
        roomObjectId = getIntent().getStringExtra("roomObjectId");
        bmobUserId = getIntent().getStringExtra("bmobUserId");
        buildVersion = getIntent().getStringExtra("buildVersion");

        // Tiles start in the layout that places them all in myListViewC.
        layOutModel = screenLayout.showphone ;

        // A missing build version becomes empty, so the startsWith check below cannot fail on
        // null.
        if (buildVersion == null){
            buildVersion = "" ;
        }

        String httpEntrance = "https://musicroom.example/rtmBoardVue/musicRoom" ;

        // A build version of urlOption_X makes X the whole entrance address.
        if (buildVersion.startsWith("urlOption_")){
            String url = buildVersion.replace("urlOption_", "");
            httpEntrance = url;
        }

        // The query carries the room ids and the screen size in pixels to the page.
        String urlStr = httpEntrance+ "?uid=" + myUid + "&boardRoomUUID=" + boardRoomUUID + "&roomObjectId=" + roomObjectId+"&bmobUserId=" + bmobUserId +
                "&w=" + screenWidth + "&h=" + screenHeight;


        Log.d(TAG, "onCreate room 11: urlStr" + urlStr);

        myWebview.setWebChromeClient(new WebChromeClient());

        myWebview.getSettings().setJavaScriptEnabled(true);
        // The page reaches androidAction through the object name JSInterface, which needs
        // JavaScript enabled on the line above.
        myWebview.addJavascriptInterface(new JSInterface(),"JSInterface");
        myWebview.loadUrl(urlStr);

        // The && chain stops at the first missing permission, whose check requests all three; the
        // engine is then created in onRequestPermissionsResult instead of here.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }

    }

    public void showLoding(){
        myLoadIngback.setVisibility(View.VISIBLE);
    }

    public void endLoding(){
        myLoadIngback.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: 点击事件n" + view.getId());

        // Ids hold a uid and a slot: id/10 is the uid and id%10 the slot, so 1230 is the tile of
        // uid 123 and 1232 its mic icon.
        Integer clickId = view.getId();
        // Slot 0 is the tile itself; only a teacher's tap has an effect, putting that user on
        // stage.
        if (clickId%10 == 0) {
            //上台
            if (isTeacher){
                Log.d(TAG, "onClick: 上台调用");
                // Tapping one's own tile in discuss or guide mode returns to discuss; tapping
                // another user in discuss mode moves to guide; the page is then told who goes on
                // stage.
                if (clickId/10 ==  Integer.parseInt(myUid)){
//                    当前点击的是自己 需要切换模式
                    if (isTeach == 2 || isTeach == 1){
                        changediscuss2(btndiscuss);
                    }
                }else {
                    if (isTeach == 1){
                        changeguide2(null);
                    }
                }
                javaToJs("on-stage",clickId/10 + "");
            }
            Log.d(TAG, "onClick: 上台");
        }

        // Slot 2 is the mic icon and slot 3 the hand icon of the tile.
        if (clickId%10 == 2){
            //mic
            micSetView(clickId/10,view);
        }

        if (clickId%10 == 3){
            //hand
            handSetView(clickId/10,view);
        }
    }

    /**
     * Parses the page message, which must carry an action key, and runs every branch whose name
     * matches; an unknown action does nothing. The param may be a map, a list or a plain value,
     * and each branch casts it to what it needs.
     */
    public void dealjsAction(String message){

        HashMap map = JsonMapHelper.parseJSONString(message);

        String action = map.get("action").toString();
        Object param = map.get("param");

        if (action.equals("log")){
            Log.d(TAG, "js-Log: " + param);
        }


        // A room snapshot: it sets stage, mode and teacher, rebuilds userList and lays out the
        // tiles again.
        if(action.equals("flash-room-detail")){
//            end loding
            if(isPullIng == false){
                isPullIng = true ;
                endLoding();
            }
            Log.d(TAG, "数据结构: "+ param);

            HashMap roomMap = (HashMap)param;

            HashMap userOnStage = (HashMap)roomMap.get("userOnStage");
            HashMap localUser = (HashMap)roomMap.get("localUser");

            ArrayList teacherList = (ArrayList)roomMap.get("teacherList");
            ArrayList studentList = (ArrayList)roomMap.get("studentList");



            // An empty agoraUid leaves the previous stageId in place.
            String stageIdStr = userOnStage.get("agoraUid").toString();

            if(stageIdStr.length() > 0){
                stageId = Integer.parseInt(stageIdStr) ;
            }

            String mode = roomMap.get("mode").toString();

            // A teacher takes the mode only from the first snapshot, while isTeach is still -1, so
            // later snapshots do not undo the teacher's own choice; a student follows every
            // snapshot.
            if (mode.equals("GENERAL")){
                if(isTeacher){
                    if (isTeach == -1){
                        isTeach = 0 ;
                        // Reached through the bridge, this already runs on the UI thread, so the
                        // posted Runnable runs at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setcenter1(btnTeach);
                            }
                        });
                    }
                }else {
                    isTeach = 0 ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setcenter1(btnTeach);
                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        satsLabel.setText("授课中");
                    }
                });
            }

            if (mode.equals("DISCUSS")){
                if(isTeacher){
                    if (isTeach == -1){
                        isTeach = 1 ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setcenter1(btndiscuss);
                            }
                        });
                    }
                }else {
                    isTeach = 1 ;
                    setcenter1(btndiscuss);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        satsLabel.setText("监督全体");
                    }
                });
            }

            if (mode.equals("GUIDE")){
                if(isTeacher){
                    if (isTeach == -1){
                        isTeach = 2 ;
                        setcenter1(btndiscuss);
                    }
                }else {
                    isTeach = 2 ;
                    setcenter1(btndiscuss);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        satsLabel.setText("单独讲评");
                    }
                });
            }

            // With an empty teacher list, teacherId keeps its previous value.
            if (teacherList.size() > 0 ){
                teacherId = Integer.parseInt(((HashMap)teacherList.get(0)).get("agoraUid").toString());
            }

            //    最后变量的结合
            userList = teacherList ;

            userList.addAll(studentList);

//    人员顺序改变
            for (int i = 0; i < userList.size(); i++) {
                HashMap checkMap = (HashMap)userList.get(i);
                if (mode.equals("GENERAL") || isTeacher){
                    //普通模式或者 我是老师，讲台上的老师排第一个。除了这两个条件，我是学生并且本组讨论。我自己是要排第一的
                    if (checkMap.get("agoraUid").equals(userOnStage.get("agoraUid"))) {
                        if(i != 0){
                            userList.remove(checkMap) ;
                            userList.add(0,checkMap);
                        }
                    }
                }else{
                    //本组讨论。我自己是要排第一的
                    if (checkMap.get("agoraUid").equals(localUser.get("agoraUid"))) {
                        if(i != 0){
                            userList.remove(checkMap) ;
                            userList.add(0,checkMap);
                        }
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tiles are placed after the list order is final, since the index chooses each
                    // tile's place.
                    setupRomoteVideo();
                }
            });
        }


//      加入频道推流
        if(action.equals("join-channel")){
            Log.d(TAG, "开始加入频道推流: " + param);
            // A second join-channel within the same cycle is ignored.
            if(isPullIng == false){
                isPullIng = true ;
                joinChannel(param) ;
            }
        }


        if(action.equals("leave-channel")){
            Log.d(TAG, "等待成员进入琴房..... " + param + isPullIng);
            // Only an active cycle is left; the overlay returns with a waiting text, and isPullIng
            // cleared lets the next join-channel join again.
            if(isPullIng == true){
                Log.d(TAG, "等待成员进入琴房.....action " + param);
                isPullIng = false ;
                //关闭视频
                leaveChannel() ;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoding();
                        loadingtext.setText("等待成员进入琴房.....");
                    }
                });
            }
        }

        if(action.equals("exit-page")){
            Log.d(TAG, "退出挂起 " + param);
            //        页面关闭
            if(isPullIng == true){
                isPullIng = false ;
                //关闭视频
                leaveChannel() ;
            }
            finish();
        }

//        设备改变

        if(action.equals("mute-mic")){
            Log.d(TAG, "关闭mic " + param);
            // true stops publishing the local audio; false resumes it.
            setMic(true);
        }

        if(action.equals("unmute-mic")){
            Log.d(TAG, "打开mic " + param);
            setMic(false);
        }

        if(action.equals("mute-phone")){
            Log.d(TAG, "关闭喇叭 " + param);
            // Mutes or unmutes the playback of every remote user at once.
            setAllPhone(true);
        }

        if(action.equals("unmute-phone")){
            Log.d(TAG, "打开喇叭 " + param);
            setAllPhone(false);
        }

        if(action.equals("set-web-frame")){
            Log.d(TAG, "设置web " + param);

            // The param holds x, y, w and h in pixels; each value goes through toString and
            // parseInt, so it must be an integer or integer text.
            HashMap frame = (HashMap)param;
            Integer x = Integer.parseInt(frame.get("x").toString());
            Integer y = Integer.parseInt(frame.get("y").toString());
            Integer w = Integer.parseInt(frame.get("w").toString());
            Integer h = Integer.parseInt(frame.get("h").toString());

            setFrame(myWebview,x,y,w,h);
        }
    }

    /**
     * Calls the engine directly, so it needs the engine created by initEngineAndJoinChannel.
     */
    private void setMic(boolean isMute){
        mRtcEngine.muteLocalAudioStream(isMute) ;
    }

    private void setAllPhone(boolean isMute){
        mRtcEngine.muteAllRemoteAudioStreams(isMute) ;
    }

    /**
     * Only methods marked JavascriptInterface are visible to the page through this object.
     */
    private final class JSInterface {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void androidAction(String message){
            // The bridge calls on a thread of its own; the views and userList belong to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealjsAction(message) ;
                }
            });
        }
    }


    /**
     * Derives every layout size from the screen height in 16:9, fetches the views and styles the
     * toolbar; FraManger must exist before it runs.
     */
    private void initUI() {

//        屏幕大小 换算
        padd = 10 ;

        backHeight = screenHeight;
        // Division comes before multiplication: a height of 1080 gives 1080/9 = 120, times 16 =
        // 1920, while 1000 gives 111*16 = 1776.
        backWidth = backHeight/9*16;

        // Four 4:3 tiles across with five gaps; for width 1920 lWidth is 467 and lHeight 3*(467/4)
        // = 348.
        lWidth = (backWidth - padd*5)/4 ;
        lHeight = 3*(lWidth/4) ;

//        小视频大小
        sWidth = (backWidth - padd*3)/2 ;
        sHeight = 3*(sWidth/4) ;

        // Full height minus top and bottom padding with a 4:3 width; 1080 gives 1060 by 1413.
        bHeight = backHeight - padd*2 ;
        bWidth = bHeight*4/3 ;

        // These copies must be in place before setupRomoteVideo first calls GetSizeWithType.
        FraManger.padd = padd ;
        FraManger.backWidth = backWidth ;
        FraManger.backHeight = backHeight ;
        FraManger.sHeight = sHeight ;
        FraManger.sWidth = sWidth ;
        FraManger.lWidth = lWidth ;
        FraManger.lHeight = lHeight ;

//        UI设置
        myWebview = findViewById(R.id.mywebView);
        mBackView = findViewById(R.id.backView);
//        初始化按钮
        btnCamera = findViewById(R.id.btn_camera);
        btnRaise = findViewById(R.id.btn_hand);
        btnSound = findViewById(R.id.btn_sound);
        btnQuit = findViewById(R.id.btn_quit) ;
        btnMic = findViewById(R.id.btn_mic) ;
        btnchange = findViewById(R.id.btn_change);
        actionTool = findViewById(R.id.actionTool);

        btnTeach = findViewById(R.id.btn_teach);
        satsLabel = findViewById(R.id.textsate);
        btndiscuss = findViewById(R.id.btn_discuss);

        btnTeach.setText("讲台授课");
        btndiscuss.setText("各自练习");

        // The status label takes the unselected look and the teach button starts as the selected
        // mode.
        setcenter2(satsLabel);
        setcenter1(btnTeach);

        btnAction1 = findViewById(R.id.action1);
        btnAction2 = findViewById(R.id.action2);
        btnAction3 = findViewById(R.id.action3);
        btnAction3.setVisibility(View.INVISIBLE);


//        loading界面
        loadingtext = findViewById(R.id.loadingtext);
        myLoadIngback = findViewById(R.id.myloading);

//        视频列表1
        myListView = findViewById(R.id.mys);
        myListViewC = findViewById(R.id.myc);

//        设置页面大小

        FrameLayout.LayoutParams backlayParsms = new FrameLayout.LayoutParams(backWidth,backHeight);
        // Centres the 16:9 area; a screen narrower than backWidth gives a negative margin.
        backlayParsms.leftMargin = (screenWidth-backWidth)/2;

        mBackView.setLayoutParams(backlayParsms);

//    设置按钮清单
        FrameLayout.LayoutParams actionParsms = (FrameLayout.LayoutParams)actionTool.getLayoutParams();
        actionParsms.leftMargin = (screenWidth-backWidth)/2 +20 ;
        actionParsms.width = backWidth ;
        // The toolbar sits at 86 percent of the area height, 928 pixels for a height of 1080.
        actionParsms.topMargin = 86*backHeight/100 ;
        actionTool.setLayoutParams(actionParsms);

        // actionList is still empty here, so only the three labels show until a snapshot rebuilds
        // the list.
        reloadActionTool();

        // The overlay stays until the first snapshot or join hides it.
        showLoding();
    }

    //    中间按钮选中显示
    private void setcenter1(TextView target){
        // Both buttons are reset first so exactly one of the two looks selected.
        setcenter2(btnTeach);
        setcenter2(btndiscuss);
        target.setTextColor(Color.parseColor("#99000000"));
        target.setGravity(Gravity.CENTER);
        target.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(target,1,4,Color.parseColor("#80eeeeee"),1);
        target.setBackgroundColor(Color.parseColor("#80ffffff"));

    }


    //    中间按钮未选中显示
    private void setcenter2(TextView target){
        target.setTextColor(Color.parseColor("#99ffffff"));
        target.setGravity(Gravity.CENTER);
        target.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(target,1,4,Color.parseColor("#80eeeeee"),1);
        target.setBackgroundColor(Color.parseColor("#80555555"));
    }

    /**
     * Returns the tile with id uid*10, building it when missing with children at slots 2 mic, 3
     * hand, 4 status and 5 role; the video surface at slot 1 is added by setupRomoteVideo. A new
     * tile starts in mBackView and setupRomoteVideo moves it.
     */
    public FrameLayout getViewByUid(int uid){

        FrameLayout viewContain = findViewById(uid*10);
        if (viewContain == null){
            viewContain = new FrameLayout(MoreLiveVideoChatViewActivity.this);
            viewContain.setId(uid*10);
            viewContain.setTag("playView");

            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(sWidth, sHeight);
            lps.topMargin =lps.leftMargin = padd;

            viewContain.setLayoutParams(lps);
            mBackView.addView(viewContain);

//                语音图标
            ImageView userToolMic = getIconImageView(uid*10+2);

            // Offsets and sizes here are raw pixels, not dp.
            setFrame(userToolMic,20,20,80,80);
            setLayer(userToolMic,1,40,Color.parseColor("#80eeeeee"),1);
            viewContain.addView(userToolMic);
            userToolMic.setOnClickListener(MoreLiveVideoChatViewActivity.this);

//                手的图标
            ImageView userToolhand = getIconImageView(uid*10+3);

            setFrame(userToolhand,140,20,80,80);
            setLayer(userToolhand,1,40,Color.parseColor("#80eeeeee"),1);
            userToolhand.setImageResource(R.drawable.raise);
            viewContain.addView(userToolhand);
            userToolhand.setOnClickListener(MoreLiveVideoChatViewActivity.this);

            // Tile, mic and hand share this activity as listener, and onClick tells them apart by
            // the slot digit.
            viewContain.setOnClickListener(MoreLiveVideoChatViewActivity.this);

            TextView textSate = getTextView(uid*10+4);
            // The status text is moved to the tile's bottom later by setupRomoteVideo.
            setFrame(textSate,20,120,360,60);

            textSate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            textSate.getPaint().setFakeBoldText(true);// 字体加粗
            textSate.setTextColor(Color.parseColor("#80ff0000"));
            textSate.setGravity(Gravity.LEFT);
            textSate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            viewContain.addView(textSate);


            TextView userRole = getTextView(uid*10+5);
            setFrame(userRole,20,120,50,50);
            // This gives the role label a GradientDrawable background, which setLayerWithType
            // casts and restyles later.
            setLayer(userRole,1,40,Color.parseColor("#00eeeeee"),1);

            userRole.setTextSize(11);
            userRole.setText("师");
            userRole.setTextColor(Color.parseColor("#9900ff00"));
            userRole.setGravity(Gravity.CENTER);
            userRole.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            viewContain.addView(userRole);
        }
        return viewContain ;



    }



    /**
     * Replaces the background with a rectangle rounded by corner and filled with bgColor.
     */
    public void setLayer(View targetView,Integer border,Integer corner,int bgColor,Integer borderWidth){
        GradientDrawable gradientDrawable = new GradientDrawable();
//      定义一个gradientDrawable
        gradientDrawable.setShape(GradientDrawable.RECTANGLE); // 设置形状为矩形，主要和四个边是否是直角有关系。
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT); // 设置渐变类型
        gradientDrawable.setCornerRadius(corner);// 设置矩形的圆角半径。
        gradientDrawable.setColor(bgColor);// 设置矩形的填充颜色

        targetView.setBackground(gradientDrawable);
    }

    /**
     * 修改用户布局 的边框颜色等
     * @param targetView 更改布局
     * @param type 样式类型 0 未上麦 1 ,我 2老师 3 讲台
     * @param uid 用户id
     */
    public void setLayerWithType(View targetView,Integer type,Integer uid){
        Log.d(TAG, "reloadUserView: wode: " + type + " " + uid);


        GradientDrawable gradientDrawable = new GradientDrawable();
        TextView roleView = findViewById(uid*10+5);
        GradientDrawable roleDrawable = (GradientDrawable) roleView.getBackground();

//      修改paddng
        targetView.setPadding(4, 3, 4, 3);

        roleView.setVisibility(View.VISIBLE);



        // Type 0 is the reset: no stroke, no padding and a hidden role label.
        if (type == 0){
            gradientDrawable.setStroke(0,Color.parseColor("#00000000"));
            roleDrawable.setStroke(0,Color.parseColor("#00000000"));
//            修复边框
            targetView.setPadding(0, 0, 0, 0);
            roleView.setVisibility(View.INVISIBLE);
            roleView.setTextColor(Color.parseColor("#00000000"));
        }

        if (type == 1) {
            // The own tile gets a transparent stroke, so only the role label shows the mark.
            gradientDrawable.setStroke(4,Color.parseColor("#00000000"));
            roleDrawable.setStroke(2,Color.parseColor("#9900ff00"));
            roleView.setText("我");
            roleView.setTextColor(Color.parseColor("#9900ff00"));
        }

        if (type == 2) {
            gradientDrawable.setStroke(4,Color.parseColor("#9900ff00"));
            roleDrawable.setStroke(2,Color.parseColor("#9900ff00"));
            roleView.setTextColor(Color.parseColor("#9900ff00"));
            roleView.setText("师");
        }

        if (type == 3) {
            gradientDrawable.setStroke(4,Color.parseColor("#9900ff00"));
            roleDrawable.setStroke(2,Color.parseColor("#9900ff00"));
            roleView.setTextColor(Color.parseColor("#9900ff00"));
            roleView.setText("台");

        }

        targetView.setBackground(gradientDrawable);
        roleView.setBackground(roleDrawable);
        roleView.bringToFront();
    }

    /**
     * Replaces the view's layout params with FrameLayout params, so the margins take effect only
     * inside a FrameLayout parent.
     */
    public void setFrame(View view, Integer x, Integer y, Integer w, Integer h){
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(w, h);
        lps.leftMargin = x ;
        lps.topMargin = y ;
        view.setLayoutParams(lps);
    }

    public void setFlayoutFrame(FrameLayout view, Integer x, Integer y, Integer w, Integer h){
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(w, h);
        lps.leftMargin = x ;
        lps.topMargin = y ;
        view.setLayoutParams(lps);
    }


    /**
     * The id is set at creation so findViewById finds the view by the uid scheme.
     */
    public TextView getTextView(int Id){
        TextView myText = new TextView(this) ;
        myText.setId(Id);
        return myText ;
    }

    public ImageView getIconImageView(int Id){
        ImageView myIcon = new ImageView(this) ;
        myIcon.setId(Id);
        return myIcon ;
    }



    /**
     * 权限处理
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * On the first missing permission it requests the whole array and returns false, so the caller
     * waits for the result callback.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // Fewer than three results, as with a cancelled request that returns none, count as a
            // denial.
            if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
                return;
            }

            // Here we continue only if all permissions are granted.
            // The permissions can also be granted in the system settings manually.
            initEngineAndJoinChannel();
        }
    }

    private void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initEngineAndJoinChannel() {
        // The engine must exist and be configured before the join held in joinWaiting can run.
        initializeEngine();
        setupVideoConfig();
        if (joinWaiting != null) {
            joinChannel(joinWaiting);
        }

    }


    private void initializeEngine() {
        try {
            // The app id comes from a string resource, and callbacks go to mRtcEventHandler.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            // The failure is rethrown, so the activity stops instead of going on without an
            // engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupVideoConfig() {
        mRtcEngine.enableVideo();

        // Music audio profile for the local stream.
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_STANDARD, Constants.AUDIO_SCENARIO_GAME_STREAMING);


//        自己：原始 别人：原始 / 自己：原始 别人：小视频
        setStreamMode(true);

        // 关闭本地录音增益
        mRtcEngine.setParameters("{\"che.audio.enable.agc\": false}");
    }

    /**
     * true encodes 480x360 at 24 fps and adds a low stream of 160x120, 15 fps and 70 kbps, which
     * the code requests for remote tiles; false sends only a 160x120 stream with the dual stream
     * off.
     */
    private void setStreamMode(boolean isLargeStream) {
        if(isLargeStream){
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_480x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));

//            此处是小视频
            mRtcEngine.enableDualStreamMode(true);
            mRtcEngine.setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":160,\"height\":120,\"frameRate\":15,\"bitRate\":70}}");


        }else{
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_160x120,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
            mRtcEngine.enableDualStreamMode(false);
        }
    }

    /** The page's join-channel param while the permissions are still being asked for. */
    private Object joinWaiting;

    /**
     * Takes rtcToken, agoraUid and type from the page's map; myUid and isTeacher are stored and
     * the mode buttons disabled for students before the engine check, so they hold even while the
     * join waits.
     */
    private void joinChannel(final Object param) {
        endLoding();
        HashMap JoinMap = (HashMap)param;


        token = JoinMap.get("rtcToken").toString() ;
        myUid = JoinMap.get("agoraUid").toString() ;

        isTeacher = JoinMap.get("type").toString().equals("teacher");
        if(isTeacher == false){
//            学生老师禁用模式切换
            btndiscuss.setEnabled(false);
            btnTeach.setEnabled(false);
        }

        if (mRtcEngine == null) {
            // No engine before the permissions are granted: initEngineAndJoinChannel joins then.
            joinWaiting = param;
            return;
        }
        // The uid text must parse as an int; the channel comes from the intent.
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", Integer.parseInt(myUid));

        // Broadcaster role lets every participant publish video and audio in the live broadcasting
        // profile.
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
    }


    private void leaveChannel() {
        // the engine is missing when the permissions were denied
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Walks userList in order, creating any missing tile with its surface, putting each tile in
     * the container of the current layout, sizing it by index through FraManger and restyling it;
     * then drops tiles of users no longer listed.
     */
    private void setupRomoteVideo() {
        for (int i = 0; i < userList.size(); i++) {
            HashMap checkMap = (HashMap)userList.get(i);
            int uid = Integer.parseInt(checkMap.get("agoraUid").toString());

//          判确认该用户是否在界面中
            int viewId = uid*10 ;
            FrameLayout viewContain = findViewById(viewId);

            if (viewContain == null ) {
//                创建该用户view

                viewContain = getViewByUid(uid);

//                添加video 流
                SurfaceView surfaceView = getRemoteView(viewId+1) ;

                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                        sWidth,sHeight);


                // Provisional spot only; the params from FraManger below replace it.
                lps.leftMargin = padd +( sWidth+padd)*i ;

                viewContain.setLayoutParams(lps);


                viewContain.addView(surfaceView);

                // Set the local video view
                if (uid == Integer.parseInt(myUid)) {
                    mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, uid));
                } else {
                    // Set the remote video view
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, uid));
                }
            }
//            重载页面 区分主屏幕与小屏幕

//            获取父类；
          FrameLayout targetParent = (FrameLayout)viewContain.getParent();
//          示意图
            if (layOutModel == screenLayout.showphonestage) {

                // Stage layout: myListView takes the right half and myListViewC the left half.
                setFlayoutFrame(myListView,backWidth/2,0,backWidth/2,backHeight);

                setFlayoutFrame(myListViewC,0,0,backWidth/2,backHeight);

                //            特殊处理
                if (i == 0) {
                    if(targetParent != mBackView){
                        targetParent.removeView(viewContain);
                        mBackView.addView(viewContain);
                    }
                }else{
                    if(targetParent != myListViewC){
                        targetParent.removeView(viewContain);
                        myListViewC.addView(viewContain);
                    }
                }
            }else{
//                    全屏示意图
                setFlayoutFrame(myListView,0,0,backWidth,backHeight);
                setFlayoutFrame(myListViewC,0,0,backWidth,backHeight);


                if(targetParent != myListViewC){
                    targetParent.removeView(viewContain);
                    myListViewC.addView(viewContain);
                }

            }

            // Size and position come from FraManger for this layout and index.
            FrameLayout.LayoutParams nowLps = FraManger.GetSizeWithType(layOutModel,i);


//            头像图标处理
            TextView userRole = findViewById(viewId+5);
            // Role label at the bottom right and status at the bottom left; for a 945x708 tile the
            // role sits at 885, 648.
            setFrame(userRole,nowLps.width-60,nowLps.height-60,50,50);
//            坐标数值的处理
            TextView textSate = findViewById(viewId+4);
            setFrame(textSate,20,nowLps.height-60,360,60);

            viewContain.setLayoutParams(nowLps);

            // Icons, border, audio routing and, for the own tile, the toolbar are refreshed from
            // this user's entry.
            reloadUserView(viewContain,uid,checkMap,i);
        }

        // A child of myListViewC stays only if its id equals uid*10 of a listed user; in stage
        // mode index 0 is skipped because that tile lives in mBackView.
        if (layOutModel == screenLayout.showphonestage) {

//            顺序变更后多余的视图需要移除
            for (int i = myListViewC.getChildCount() - 1; i >= 0; i--) {
                FrameLayout child = (FrameLayout) myListViewC.getChildAt(i);
                int childId = child.getId();
//                在目标用于检测选择移出的对象

                Boolean isDel = true ;
                for (int j = 1; j < userList.size() ; j++){
                    if(childId == Integer.parseInt(((HashMap)userList.get(j)).get("agoraUid").toString())*10){
                        isDel = false ;
                    }
                }
                if (isDel){
                    myListViewC.removeView(child);
                }
            }
        }else{
            //            顺序变更后多余的视图需要移除
            for (int i = myListViewC.getChildCount() - 1; i >= 0; i--) {
                FrameLayout child = (FrameLayout) myListViewC.getChildAt(i);
                int childId = child.getId();
//                在目标用于检测选择移出的对象

                Boolean isDel = true ;
                for (int j = 0; j < userList.size() ; j++){
                    if(childId == Integer.parseInt(((HashMap)userList.get(j)).get("agoraUid").toString())*10){
                        isDel = false ;
                    }
                }
                if (isDel){
                    myListViewC.removeView(child);
                }
            }
        }
    }

    /**
     * The entry must hold boolean raise, mic, enableMic and enableRaise, and the own entry also
     * the two disconnect flags; a missing one throws when unboxed.
     */
    public void reloadUserView(FrameLayout view,Integer uid,HashMap checkMap,Integer order){
        //                语音图标
        ImageView userToolMic = findViewById(uid*10+2);
        ImageView userToolhand = findViewById(uid*10+3);
//            坐标数值的处理
        TextView textSate = findViewById(uid*10+4);

        // Brought forward so the icons and status stay above the video surface added after them.
        userToolMic.bringToFront();
        userToolhand.bringToFront();
        textSate.bringToFront();

        boolean raise = (Boolean)checkMap.get("raise");
        boolean mic = (Boolean)checkMap.get("mic");

        boolean enableMic = (Boolean)checkMap.get("enableMic");
        boolean enableRaise = (Boolean)checkMap.get("enableRaise");

        if (mic) {
            userToolMic.setImageResource(R.drawable.openmic);
        }else {
            userToolMic.setImageResource(R.drawable.closemic);
        }
        if (raise){
            userToolhand.setVisibility(View.VISIBLE);
        }else {
            userToolhand.setVisibility(View.INVISIBLE);
        }

//            绑定事件 用于修改边框

        setLayerWithType(view,0,uid);
//        关于我的事件处理
        if (uid - Integer.parseInt(myUid) != 0){
            // Each other user's tile asks for the low video stream.
            mRtcEngine.setRemoteVideoStreamType(uid,Constants.VIDEO_STREAM_LOW);
        }else{

            setLayerWithType(view,1,uid);

            Boolean isDisconnect2AllRemote = (boolean)checkMap.get("disconnect2AllRemote");
            Boolean isDisconnectAllExceptTeacher = (boolean)checkMap.get("disconnectAllExceptTeacher");

            // Audio routing for students only: mute everyone, hear only the teacher, or hear
            // everyone.
            if(isTeacher == false){
                if (isDisconnect2AllRemote){
                    mRtcEngine.muteAllRemoteAudioStreams(true);
                }else{
                    mRtcEngine.muteAllRemoteAudioStreams(false);
                    if (isTeacher == false && isDisconnectAllExceptTeacher){

                        for (int i = 0; i < userList.size() ; i++){
                            int tuid = Integer.parseInt(((HashMap)userList.get(i)).get("agoraUid").toString());
                            if(tuid != teacherId){
                                mRtcEngine.muteRemoteAudioStream(tuid,true);
                            }
                        }
                        //            防止没有老师这个变量的初始化。
                        mRtcEngine.muteRemoteAudioStream(teacherId,false);
                    }else {
                        for (int i = 0; i < userList.size() ; i++){
                            int tuid = Integer.parseInt(((HashMap)userList.get(i)).get("agoraUid").toString());
                            mRtcEngine.muteRemoteAudioStream(tuid,false);
                        }
                    }
                }
            }

            // The toolbar is rebuilt from the own entry; list order becomes left-to-right order.
            actionList.clear();
            actionList.add(btnQuit);
            actionList.add(btnSound);
            actionList.add(btnCamera);
            actionList.add(btnchange);

//            处理举手的
            isRaise = raise ;
            if (isRaise){
                btnRaise.setImageResource(R.drawable.raise);
            }else{
                btnRaise.setImageResource(R.drawable.raise1);
            }

            if (enableRaise){
                actionList.add(btnRaise);
            }
            if (enableMic){
                Log.d(TAG, "reloadUserView: 添加了mix");
                actionList.add(btnMic);
            }else{
                Log.d(TAG, "reloadUserView: 关闭了mic");
            }

            // The page's mic state drives both the engine's local mute and the mic icon.
            isMicOn = mic ;
            if(mic){
                mRtcEngine.muteLocalAudioStream(false);
                btnMic.setImageResource(R.drawable.openmic);
            }else{
                mRtcEngine.muteLocalAudioStream(true);
                btnMic.setImageResource(R.drawable.closemic);
            }
//            处理modelchange
            if (layOutModel == screenLayout.showphone) {
                btnchange.setImageResource(R.drawable.model1);
            }else{
                btnchange.setImageResource(R.drawable.model2);
            }
            reloadActionTool();

        }

//            舞台画面处理
        if(uid == stageId){
            setLayerWithType(view,3,uid);
        }
//            老师画面处理
        if(uid - teacherId == 0){
            setLayerWithType(view,2,uid);
        }

    }


    /**
     * Hides every toolbar child, then shows each actionList entry at i*41 dp, so with density 2
     * the fourth button sits at 246 pixels; the three labels are placed at the right end.
     */
    public void reloadActionTool(){

        Log.d(TAG, "reloadActionTool: actionTool.getChildCount() " + actionTool.getChildCount());

        Integer offy = 0 ;


//        先隐藏所有按钮，再显示需要的按钮
        for (int i = 0; i < actionTool.getChildCount(); i++) {
            actionTool.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < actionList.size(); i++) {
            View target = (View)actionList.get(i) ;
            target.setVisibility(View.VISIBLE);
            Integer offx = (int)(i*41*scale) ;
            setFrame(target,offx,offy,iconw,iconw);
        }

        satsLabel.setVisibility(View.VISIBLE);
        btnTeach.setVisibility(View.VISIBLE);
        btndiscuss.setVisibility(View.VISIBLE);

        // With backWidth 1920 and iconw 105, the label starts at 975, btnTeach at 1290 and
        // btndiscuss at 1553, each 262 wide.
        setFrame(satsLabel, backWidth - iconw * 9,0,(int)(iconw*2.5),iconw);

        setFrame(btnTeach, backWidth - iconw * 6,0,(int)(iconw*2.5),iconw);

        setFrame(btndiscuss, backWidth - (int)(iconw*3.5),0,(int)(iconw*2.5),iconw);
    }


    /**
     * Reuses the surface with this id when present, otherwise the engine creates a renderer view
     * with the id set.
     */
    public SurfaceView getRemoteView(int viewId){
        SurfaceView surfaceV = findViewById(viewId);
        if(surfaceV == null){
            surfaceV = RtcEngine.CreateRendererView(getBaseContext());
            surfaceV.setId(viewId);
        }
        return surfaceV ;
    }


    /**
     * Only a teacher's tap with a non-empty user list sends a request; the page decides the
     * result.
     */
    public void micSetView(Integer uid,View v){
        Log.d(TAG, "quitView: mic" + uid);

        if(isTeacher){
            if (userList.size()>0) {
                // The tapped user's own mic state decides; a user with no mic entry is unmuted.
                Object mic = null;
                for (Object user : userList) {
                    if (((HashMap) user).get("agoraUid").toString().equals("" + uid)) {
                        mic = ((HashMap) user).get("mic");
                    }
                }

                if (Boolean.TRUE.equals(mic)){
                    javaToJs("mute-mic",""+uid);
                }else{
                    javaToJs("unmute-mic",""+uid);
                }
            }
        }
    }

    /**
     * Flips the layout and lays all tiles out again.
     */
    public void modelChange(View v){
        Log.d(TAG, "modelChange: ");
        if(layOutModel == screenLayout.showphone){
            layOutModel = screenLayout.showphonestage ;
            setupRomoteVideo();
        }else {
            layOutModel = screenLayout.showphone ;
            setupRomoteVideo();
        }
    }




    /**
     * Same stage and mode rules as a tap on the tile, reached through the hand icon.
     */
    public void handSetView(Integer uid,View v){
        Log.d(TAG, "quitView: hand" + uid);
        if(isTeacher){
//            老师上台 和下台操作


            if (uid == Integer.parseInt(myUid) ){
//                当前点击的是自己 需要切换模式
                if (isTeach == 2 || isTeach == 1){
                    changediscuss2(btndiscuss);
                }
            }else {
                if (isTeach == 1){
                    changeguide2(null);
                }
            }


            javaToJs("on-stage",""+uid);
        }
    }

    /**
     * Leaves the channel, destroys the engine and finishes the activity.
     */
    public void quitViewback(View v){
        Log.d(TAG, "quitView: 退出");
        leaveChannel();
        RtcEngine.destroy() ;
        finish();
    }

    /**
     * Leaves and destroys the engine without finishing; the page is sent exit-page and the overlay
     * shows, and dealjsAction finishes once exit-page comes back.
     */
    public void quitView1(View v){
        Log.d(TAG, "quitView: 退出");
        leaveChannel();
        RtcEngine.destroy() ;
        showLoding();
        javaToJs("exit-page","");
        loadingtext.setText("正在退出");
    }

    public void quitView(View v){
        finish();
    }

    /**
     * Sends the opposite of the cached raise state for the own uid; the icon changes when the next
     * snapshot arrives.
     */
    public void raiseHand(View v){
        if(isRaise){
            javaToJs("mute-raise",myUid);
        }else{
            javaToJs("unmute-raise",myUid);
        }
        Log.d(TAG, "soundSet: 举手设置");
    }


    /**
     * Sends the opposite of isMicOn for the own uid; the engine mute follows in reloadUserView
     * after the page answers.
     */
    public void setMic(View v){
        Log.d(TAG, "soundSet: mic设置");
        if (isMicOn){
            javaToJs("mute-mic",myUid);
        }else {
            javaToJs("unmute-mic",myUid);
        }
    }

    public void setCamera1(View v){
        Log.d(TAG, "soundSet: 相机设置");
        // Switches between the device cameras on the engine.
        mRtcEngine.switchCamera();
    }

    public void setAction1(View v){
        Log.d(TAG, "setAction1: ");
//        打铃

        javaToJs("ring","");
    }
    public void setAction2(View v){
        Log.d(TAG, "setAction2: ");
//        打开网页

        isShowWeb = !isShowWeb;

        // Shown: half size and centred, so with screenWidth 2340 and backWidth 1920 x is
        // (2340-960)/2 = 690; hidden: its corner moves to the screen's far corner.
        if(isShowWeb){
            setFrame(myWebview,(screenWidth-backWidth/2)/2,(screenHeight-backHeight/2)/2,backWidth/2,backHeight/2);
        }else{
            setFrame(myWebview,screenWidth,screenHeight,backWidth/2,backHeight/2);
        }
    }
    public void setAction3(View v){
        Log.d(TAG, "setAction3: ");
//        节拍器打开关闭
        javaToJs("toggle-metro","");
    }



    public void soundSet1(View v){
        Log.d(TAG, "soundSet: 声音设置");
        AudioAdjustFragment af = AudioAdjustFragment.newInstance();
        // The engine reference is set on the fragment before it is shown.
        af.mRtcEngine = mRtcEngine ;
        af.show(getSupportFragmentManager(), AudioAdjustFragment.class.getSimpleName());
    }



    /**
     * Each mode switch updates isTeach and the highlight locally, and only a teacher sends it to
     * the page.
     */
    public void changeTeach2(View v){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 0 ;
        setcenter1(btnTeach);
        if(isTeacher){
            javaToJs("switch-mode-teach","");
        }
    }
//    讨论模式
    public void changediscuss2(View v){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 1 ;
        setcenter1(btndiscuss);
        if(isTeacher){
            javaToJs("switch-mode-discuss","");
        }
    }
//    指导模式
    public void changeguide2(View v){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 2 ;
        // Guide mode highlights the same button as discuss mode.
        setcenter1(btndiscuss);
        if(isTeacher){
            javaToJs("switch-mode-guide","");
        }
    }



    /**
     * showphone puts all tiles in myListViewC across the full area; showphonestage keeps the first
     * tile in mBackView and the rest in the left half.
     */
    enum screenLayout{
        showphone,
        showphonestage
    }


}
