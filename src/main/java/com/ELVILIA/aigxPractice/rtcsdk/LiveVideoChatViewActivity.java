/*
 * Runs a live classroom screen in which a WebView page holds the room logic and the Agora
 * RtcEngine carries audio and video. The page posts messages to androidAction through the
 * JSInterface bridge, and dealjsAction handles each one by its action name. Replies go back
 * through javaToJs as calls to a page callback. A join-channel message joins the channel once
 * permissions are granted and the engine exists, and flash-room-detail messages rebuild userList
 * so that setupRomoteVideo and reloadUserView can create, place and label one video tile per user.
 * Tiles and their icons are found again by view ids built from the user's uid (uid*10 plus 0 to
 * 5), which onClick decodes back into a uid and a control, and the shared state such as mode,
 * isTeach, layOutModel and isPullIng is read and written on the UI thread.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements View.OnClickListener so the tiles and icons built in getViewByUid can share one
 * onClick, which routes each tap by view id.
 */
public class LiveVideoChatViewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LiveVideoChatViewActivity.class.getSimpleName();

    /**
     * Request code sent with each permission request; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int PERMISSION_REQ_ID = 22;


    /**
     * onRequestPermissionsResult checks the grants by index 0 to 2, so all three entries must stay
     * in this order.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * channel, boardRoomUUID, roomObjectId, bmobUserId and buildVersion come from the launching
     * Intent in onCreate, while token, myUid and isTeacher are filled in by joinChannel from the
     * page's join-channel message.
     */
    public String channel;
    public String appId;
    public String token;
    /**
     * Kept as the decimal string sent by the page; code that compares it with integer uids parses
     * it each time, which assumes joinChannel has already set it.
     */
    public String  myUid;
    public String boardRoomUUID;
    public String roomObjectId;
    public String bmobUserId;
    public String buildVersion;

    /**
     * True when the join-channel param's type is "teacher"; it gates stage and mic changes for
     * other users and decides whether mode switches are sent to the page.
     */
    public boolean isTeacher;

    private RtcEngine mRtcEngine;

    /**
     * Centred 16:9 area sized in initUI; getViewByUid adds new tiles here first, and in stage
     * layout it keeps the large first tile.
     */
    private FrameLayout mBackView;
    private FrameLayout myLoadIngback;
    private TextView loadingtext;
    /**
     * Holds the grid tiles in phone layout and the side-column tiles in stage layout;
     * clearUserView removes its tiles of users who are no longer listed.
     */
    private FrameLayout myListViewC;
    private FrameLayout myListView;

    private ImageView btnCamera;
    private ImageView btnQuit;
    private ImageView btnMic;
    private ImageView btnRaise;
    private ImageView btnSound;
    private ImageView btnchange;

    /**
     * Row of icons in the lower part of the back view; reloadActionTool hides all of its children
     * and then shows the ones in actionList.
     */
    private FrameLayout actionTool;
    private ImageView btnAction1;
    private ImageView btnAction2;
    private ImageView btnAction3;


    private TextView btnTeach;
    private TextView btndiscuss;
    private TextView btnem;
    private TextView btnstartEm;
    private ImageView btnRing;
    private ImageView btnNotice;
    private TextView btnquitEm;
    private TextView satsLabel;



    /**
     * Gap in pixels between tiles and around the edges, used in all of the tile geometry below.
     */
    private int padd;
    private int screenWidth;
    private int screenHeight;

    /**
     * Grid tile size: three tiles across the back view with four gaps, at a 4:3 ratio.
     */
    private int sWidth;
    private int sHeight;
    /**
     * Size of the web view when the page asks to show it: half the back view's width, at 4:3.
     */
    private int wWidth;
    private int wHeight;

    /**
     * 16:9 area derived from the screen height and centred horizontally.
     */
    private int  backWidth;
    private int backHeight;

    /**
     * bWidth and bHeight size the large stage tile, which fills the height less two gaps at 4:3;
     * lWidth and lHeight size the side-column tiles that use the rest of the width in stage
     * layout.
     */
    private int bHeight;
    private int bWidth;
    private int lHeight;
    private int lWidth;

    /**
     * showphone lays tiles out in a three-column grid; showphonestage shows the first user large
     * and the others in a side column.
     */
    enum screenLayout{
        showphone ,
        showphonestage,
    }

    private WebView myWebview;
    /**
     * Toggled by modelChange1; some ensemble branches of flash-room-detail reset it to showphone.
     */
    public screenLayout layOutModel;
    /**
     * Student-side flag set by flash-room-detail in ensemble modes: true when the local user is
     * not cut off from all remote audio. Onlookers keep the small grid and are shown a quit
     * button.
     */
    public boolean isOnLookers;
    /**
     * Local mic state from the last room detail; setMic1 uses it to choose between a mute and an
     * unmute request.
     */
    public boolean isMicOn;
    /**
     * User maps from the page in display order, where index 0 is shown first (the stage user or
     * the local user). Rebuilt by each flash-room-detail and read by setupRomoteVideo,
     * clearUserView, reloadUserView and micSetView.
     */
    public ArrayList userList;
    /**
     * Also -1 before any mode is applied (set in onCreate) and 3 in ensemble; for teachers,
     * several branches adopt the page's mode only while the value is still -1.
     */
    public Integer isTeach;//0教学1讨论2点评
    /**
     * agoraUid of the user on stage; it keeps its earlier value when the page sends an empty one.
     */
    public int stageId;
    /**
     * agoraUid of the first listed teacher; 0 until a room detail names one.
     */
    public Integer teacherId = 0;
    private float scale;
    /**
     * Icon edge in pixels, equal to 35 density-independent pixels; for example 105 at density 3.
     */
    private Integer iconw;
    /**
     * Views shown in actionTool, in left-to-right order; reloadUserView rebuilds the list for the
     * local user.
     */
    private ArrayList actionList;
    public String mode;
    /**
     * Toggled by setAction2 to show or hide the web view.
     */
    public boolean isShowWeb;
    /**
     * Set by flash-room-detail and join-channel and cleared by leave-channel and exit-page;
     * join-channel goes ahead only while it is false, and leave-channel only while it is true.
     */
    public boolean isPullIng;
    /**
     * Local raised-hand state copied from the room detail; raiseHand1 asks the page for the
     * opposite state.
     */
    public boolean isRaise;

    /**
     * The SDK delivers these callbacks off the UI thread, so the callbacks that touch views or the
     * engine switch to it with runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Masking with 0xFFFFFFFFL logs the uid as an unsigned 32-bit value, so large
                    // uids do not print as negative numbers.
                    Log.d(TAG, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        // first remote video frame decoded callback
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                    // Requests the low-resolution stream of each remote sender as its first frame
                    // arrives; senders publish that stream because setStreamMode(true) enables
                    // dual-stream mode.
                    mRtcEngine.setRemoteVideoStreamType(uid,io.agora.rtc.Constants.VIDEO_STREAM_LOW);
                }
            });
        }

        @Override
        public void onError(int err) {
        }

        // remote user has left the channel callback
        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "User offline, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        // remote user (broadcaster) has joined the channel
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
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // uid 0 stands for the local user
                    int viewUid = uid == 0 ? Integer.parseInt(myUid) : uid;
                    // Finds the user's quality label by id uid*10+4; users without a tile are
                    // skipped.
                    TextView a =findViewById(viewUid * 10 + 4);
                    if (a != null){
                        // dealQ turns each direction's SDK quality value into a score, so the
                        // label reads upload and then download.
                        String text = " \u1be4 ↑ "+dealQ(txQuality)+" ↓ "+dealQ(rxQuality);
                        a.setText(text);
                    }
                }
            });
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats remoteAudioStats) {
            Log.d(TAG, "onRemoteAudioStats: "+remoteAudioStats.audioLossRate+"  "+remoteAudioStats.receivedBitrate+" "+remoteAudioStats.jitterBufferDelay+" "+remoteAudioStats.networkTransportDelay);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats remoteVideoStats) {
            Log.d(TAG, "onRemoteAudioStats: "+remoteVideoStats.width+"  "+remoteVideoStats.height+" "+remoteVideoStats.receivedBitrate+" "+remoteVideoStats.decoderOutputFrameRate);
        }
    };


    /**
     * Maps the SDK quality scale, where 1 is best, to a score where higher is better: 1 gives "5"
     * and 5 gives "1", while 0 and any value from 6 up give "/".
     */
    private String dealQ(Integer qutlity){
        if (qutlity == 0 || qutlity >= 6){
            return "/";
        }else {
            return (6 - qutlity) + "";
        }
    }

    /**
     * Calls the page's originAgoraPluginEventCb with a single-quoted object literal; for example
     * ("on-stage","123") runs originAgoraPluginEventCb({'action':'on-stage','param':'123'}). The
     * param is pasted in as text, and the callers here pass uids, myUid or an empty string.
     * WebView calls belong on the UI thread, and the callers here run there.
     */
    private void javaToJs(String action ,String param) {
        String js = "originAgoraPluginEventCb({'action':'"+action+"','param':'"+param+"'})";
        Log.d(TAG,"backStbackStbackStbackSt"+" : "+js);
        myWebview.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "onReceiveValue: "+s);
            }
        });
    }





    @Override
    protected void onDestroy() {
        // Blanking the page and clearing history stops its scripts before the WebView is
        // destroyed; the field is then nulled so later code finds no web view.
        if (myWebview != null) {
            myWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            myWebview.clearHistory();
            myWebview.destroy();
            myWebview = null;
        }
        super.onDestroy();
        // The channel is left and the engine released after the activity's own teardown;
        // leaveChannel checks for a missing engine.
        leaveChannel();
        RtcEngine.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity_video_chat_view);

        Resources resources = getResources();
        // Lists and mode are set before initUI, because initUI calls reloadActionTool, which reads
        // mode.
        actionList = new ArrayList();
        userList = new ArrayList();
        isTeach = -1;
        mode = "";

        // The screen size must be known before initUI, since all of its geometry derives from
        // screenHeight and screenWidth.
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        scale = dm.density; // 屏幕密度
        iconw = (int) (dm.density*35);
        initUI();

        Intent intent = getIntent();
        channel = intent.getStringExtra("channel");
        boardRoomUUID = intent.getStringExtra("boardRoomUUID");
        roomObjectId = intent.getStringExtra("roomObjectId");
        bmobUserId = intent.getStringExtra("bmobUserId");
        buildVersion = intent.getStringExtra("buildVersion");

        layOutModel = screenLayout.showphone;
        Log.d(TAG, "onCreateonCreateonCreate: "+myUid+appId);
        Log.d(TAG, "buildVersion: "+buildVersion);
        // buildVersion may be missing from the Intent; a value of the form "urlOption_X" selects
        // host X, and any other value selects the built-in page address.
        if (buildVersion == null){buildVersion = "";}
        Boolean deploy = buildVersion.startsWith("urlOption_");
        String host = deploy? buildVersion.replace("urlOption_", ""):"https://music.example/rtmBoardVue/musicRoom";
        // The page receives the room ids and the screen size in pixels as query parameters.
        String urlStr = host+"?uid="+myUid+"&boardRoomUUID="+boardRoomUUID+"&roomObjectId="+roomObjectId+"&bmobUserId="+bmobUserId+"&w="+screenWidth+"&h="+screenHeight;
        Log.d(TAG, "onCreate: urlStr"+urlStr);
        myWebview.setWebChromeClient(new WebChromeClient());
        myWebview.getSettings().setJavaScriptEnabled(true);
        // Registers the bridge under the name JSInterface, so the page can post messages to
        // androidAction.
        myWebview.addJavascriptInterface(new JSInterface(),"JSInterface");
        myWebview.loadUrl(urlStr);

        // Ask for permissions at runtime.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)&&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            // Reached only when all three permissions are already granted. Otherwise the first
            // failing check requests all three at once, && skips the remaining checks, and
            // onRequestPermissionsResult carries on.
            initEngineAndJoinChannel();
        }

    }

    private final class JSInterface {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void androidAction(String message) {
            // The bridge calls on a thread of its own; the views and userList belong to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealjsAction(message);
                }
            });
        }
    }

    /**
     * Shows the loading overlay; endLoding hides it again with INVISIBLE, which keeps its layout
     * space.
     */
    public void showLoding(){
        myLoadIngback.setVisibility(View.VISIBLE);
    }

    public void endLoding(){
        myLoadIngback.setVisibility(View.INVISIBLE);
    }


    /**
     * Decodes the clicked view id: id/10 is the uid and id%10 the control, so id 1232 means uid
     * 123, mic icon. A tile tap (0) puts that user on stage, a mic icon tap (2) flips the user's
     * mic through the page, and a raise icon tap (3) goes to handSetView.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: 点击事件n"+v.getId());
        Integer vid = v.getId();
        // Teacher only: tapping one's own tile in discuss or guide switches to discuss, tapping
        // someone else's tile in discuss switches to guide, and the page is then told to put that
        // uid on stage.
        if (vid %10 ==0){
            if (isTeacher){
                Log.d(TAG, "onClick: 上台调用");
                if (vid/10 == Integer.parseInt(myUid)){
                    if (isTeach == 2|| isTeach ==1){
                        changediscuss(btndiscuss);
                    }

                }else {
                    if (isTeach == 1){
                        changeguide(null);
                    }

                }

                javaToJs("on-stage",""+(vid/10));
            }
            Log.d(TAG, "onClick: 上台");
        }
        if (vid %10 == 2){
            micSetView(vid/10,v);
        }
        if (vid %10 == 3){
            handSetView(vid/10,v);
        }
    }

    /**
     * Handles one bridge message of the form {action, param}; the branches are separate ifs on the
     * action name, so a message runs at most one of them. Views can be touched directly because
     * the bridge hands messages over on the UI thread, where each runOnUiThread below runs its
     * Runnable at once.
     */
    public void dealjsAction(String message){
        // the raw message may carry the RTC token
        if (!message.contains("rtcToken")){
            Log.d(TAG, "sgmsgmsgmsgmsg"+message);
        }
        // The casts below rely on nested objects arriving as HashMap and arrays as ArrayList.
        HashMap dict = JsonMapHelper.parseJSONString(message);
        String sAction = dict.get("action").toString();
        Object objParm = dict.get("param");
        if (sAction.equals("log")){
            Log.d(TAG, "js-Log: "+objParm);
        }
        // Full room state from the page: userOnStage, localUser, teacherList, studentList and
        // mode. The first such message also hides the loading overlay.
        if (sAction.equals("flash-room-detail")){
            if (!isPullIng){
                isPullIng = true;
                endLoding();
            }
            Log.d(TAG, "数据结构: "+objParm);
            HashMap data = (HashMap)objParm;
            HashMap dataStage = (HashMap)data.get("userOnStage");
            HashMap dataLocal = (HashMap)data.get("localUser");
            // Decides isOnLookers for students in the ensemble modes.
            boolean disconnect2All = (boolean)dataLocal.get("disconnect2AllRemote");

            ArrayList dataTeachAry =(ArrayList) data.get("teacherList");
            ArrayList dataStudntAry =(ArrayList) data.get("studentList");
            mode = data.get("mode").toString();

            // An empty agoraUid means nobody is on stage, and stageId then keeps its earlier
            // value.
            String sstageId = dataStage.get("agoraUid").toString();
            if (sstageId.length()>0){
                stageId = Integer.parseInt(sstageId);
            }

            // With an empty teacher list, teacherId keeps its last value.
            if (dataTeachAry.size()>0){
                teacherId = Integer.parseInt(((HashMap)dataTeachAry.get(0)).get("agoraUid").toString());
            }
            if (mode.equals("ENSEMBLE")){
                satsLabel.setText("齐奏准备");
            }
            if (mode.equals("ENSEMBLEING")){
                satsLabel.setText("齐奏中..");
            }
            if (mode.equals("ENSEMBLE") || mode.equals("ENSEMBLEING")){

                if (isTeacher){
                    // userList becomes the parsed teacher list itself, extended with the students,
                    // and the stage user is moved to the front; for example [T, S1, S2] with S2 on
                    // stage becomes [S2, T, S1].
                    userList = dataTeachAry;
                    userList.addAll(dataStudntAry);
                    for (int i=0;i<userList.size();i++){
                        HashMap user = (HashMap)userList.get(i);
                        if (user.get("agoraUid").equals(dataStage.get("agoraUid")) ){
                            if (i!=0){
                                userList.remove(user);
                                userList.add(0,user);
                            }

                        }
                    }
                    layOutModel = screenLayout.showphone;
                }else {
                    if (disconnect2All){
                        isOnLookers =false;
                    }else {
                        isOnLookers =true;
                    }
                    // On the first room detail (isTeach still -1), the student's mic is muted and
                    // the students are appended to userList as it stands. Later details shrink the
                    // list to the local user and the first teacher.
                    if (isTeach == -1){
                        setMic(true);
                        Log.d(TAG, "reloadUserView:isOnLookers "+isOnLookers);
                        userList.addAll(dataStudntAry);
                        for (int i=0;i<userList.size();i++){
                            HashMap user = (HashMap)userList.get(i);
                            if (user.get("agoraUid").equals(dataStage.get("agoraUid")) ){
                                if (i!=0){
                                    userList.remove(user);
                                    userList.add(0,user);
                                }

                            }
                        }

                        layOutModel = screenLayout.showphone;

                    }else{
                        userList.clear();
                        userList.add(dataLocal);
                        if (dataTeachAry.size()>0 ){
                            HashMap user = (HashMap)dataTeachAry.get(0);
                            userList.add(user);
                        }
                    }
                }

                // Both ensemble modes set isTeach to 3 and highlight the ensemble button.
                isTeach = 3;
                setcenter1(btnem);
            }else {
                // Outside ensemble, teachers and everyone in GENERAL see the stage user first,
                // while students in other modes see themselves first.
                userList = dataTeachAry;
                userList.addAll(dataStudntAry);
                for (int i=0;i<userList.size();i++){
                    HashMap user = (HashMap)userList.get(i);
                    if (mode.equals("GENERAL" )|| isTeacher){
                        if (user.get("agoraUid").equals(dataStage.get("agoraUid")) ){
                            if (i!=0){
                                userList.remove(user);
                                userList.add(0,user);
                            }

                        }
                    }else {
                        if (user.get("agoraUid").equals(dataLocal.get("agoraUid")) ){
                            if (i!=0){
                                userList.remove(user);
                                userList.add(0,user);
                            }

                        }
                    }

                }
            }

            // Rebuilds the tiles from the new userList.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRomoteVideo();
                }
            });



            // Teachers keep a mode they chose locally unless isTeach is still -1, while students
            // take the page's mode in GENERAL, DISCUSS and GUIDE.
            if (mode.equals("GENERAL")){
                    if (isTeacher){
                        if (isTeach == -1){
                            isTeach = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setcenter1(btnTeach);
                                }
                            });

                        }
                    }else {
                        isTeach = 0;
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
                        satsLabel.setText("授课中..");
                    }
                });

            }if (mode.equals("DISCUSS")){
                // DISCUSS and GUIDE both highlight btndiscuss; only isTeach (1 or 2) tells them
                // apart.
                if (isTeacher){
                    if (isTeach == -1){
                        isTeach = 1;
                        setcenter1(btndiscuss);
                    }
                }else {
                    isTeach = 1;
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
                if (isTeacher){
                    if (isTeach == -1){
                        isTeach = 2;
                        setcenter1(btndiscuss);
                    }
                }else {
                    isTeach = 2;
                    setcenter1(btndiscuss);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        satsLabel.setText("单独讲评");
                    }
                });

            }


        }
        // isPullIng blocks a second join while one is active; joinChannel defers the join itself
        // if the engine has not been created yet.
        if (sAction.equals("join-channel")){
            Log.d(TAG, "开始加入频道推流");
            if (!isPullIng){
                isPullIng = true;
                joinChannel(objParm);
            }
        }
        // Leaves the channel and shows the waiting overlay; clearing isPullIng lets the next
        // join-channel message join again.
        if (sAction.equals("leave-channel")){
            Log.d(TAG, "人员不足挂起 "+objParm+isPullIng);
            if (isPullIng){
                Log.d(TAG, "人员不足挂起action "+objParm);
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

        // Leaves the channel if it was joined, then closes the activity; onDestroy releases the
        // engine.
        if (sAction.equals("exit-page")){
            Log.d(TAG, "退出挂起 "+objParm);
            if (isPullIng){
                isPullIng = false;
                leaveChannel();
            }
            finish();
        }

        // mute-mic and unmute-mic act on the local stream only; the param is logged but does not
        // pick a user.
        if (sAction.equals("mute-mic")){
            Log.d(TAG, "关闭mic "+objParm);
            setMic(true);
        }

        if (sAction.equals("unmute-mic")){
            Log.d(TAG, "打开mic "+objParm);
            setMic(false);
        }

        // Silences every remote audio stream; for students, the next room detail runs
        // reloadUserView, which sets the remote audio again.
        if (sAction.equals("mute-phone")){
            Log.d(TAG, "关闭喇叭 "+objParm);
            setAllPhone(true);
        }


        // When showWebview is true, the web view is centred at wWidth by wHeight; on a 2340x1080
        // screen that means 960x720 at (690, 180). When it is false, the view moves to twice the
        // screen size, off screen. Either way it is then raised above the tiles.
        if (sAction.equals("flash-webview-detail")){
            Log.d(TAG, "show-web "+objParm);
            HashMap data = (HashMap)objParm;
            boolean showWebview =(boolean) data.get("showWebview");
            if (showWebview){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setFrame(myWebview,(screenWidth-wWidth)/2,(screenHeight-wHeight)/2,wWidth,wHeight);
                    }
                });

            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setFrame(myWebview,screenWidth*2,screenHeight*2,wWidth,wHeight);
                    }
                });

            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myWebview.bringToFront();
                }
            });
        }


        // The page sets the web view frame directly in pixels; each value is parsed from its
        // string form, so it must be a whole number.
        if (sAction.equals("set-web-frame")){
            Log.d(TAG, "设置web "+objParm);
            HashMap data = (HashMap)objParm;
            Integer x = Integer.parseInt(data.get("x").toString());
            Integer y = Integer.parseInt(data.get("y").toString());
            Integer w = Integer.parseInt(data.get("w").toString());
            Integer h = Integer.parseInt(data.get("h").toString());
            setFrame(myWebview,x,y,w,h);
        }


    }

    /**
     * true stops publishing local audio, and false publishes it again.
     */
    private void setMic(boolean isMute) {
        mRtcEngine.muteLocalAudioStream(isMute);
    }
    /**
     * true mutes the audio of every remote user in the channel.
     */
    private void setAllPhone(boolean isMute){
        mRtcEngine.muteAllRemoteAudioStreams(isMute);
        Log.d(TAG, "reloadUserView: 全部静音");
    }

    /**
     * All geometry derives from the screen height. For a screen 1080 pixels high: backWidth =
     * 1080/9*16 = 1920; grid tiles are (1920-40)/3 = 626 by 468; the web view is 960 by 720; the
     * stage tile is 1060*4/3 = 1413 by 1060; and the side column is 1920-1413-30 = 477 by 357.
     * Division runs first, so backWidth is rounded down to a multiple of 16.
     */
    private void initUI(){
        padd = 10;

        backWidth = screenHeight/9*16;
        backHeight = screenHeight;

        sWidth = (backWidth-padd*4)/3;
        // /4*3 divides first, so each height is rounded down to a multiple of 3 (626/4 = 156,
        // times 3 = 468).
        sHeight = sWidth/4*3;

        wWidth = backWidth/2;
        wHeight = wWidth/4*3;

        bHeight = backHeight-padd*2;
        bWidth = bHeight*4/3;
        lWidth = backWidth-bWidth-padd*3;
        lHeight = lWidth/4*3;

        myWebview = findViewById(R.id.mywebView);
        mBackView = findViewById(R.id.backView);

        btnCamera = findViewById(R.id.btn_camera);
        btnRaise = findViewById(R.id.btn_hand);
        btnSound = findViewById(R.id.btn_sound);
        btnQuit = findViewById(R.id.btn_quit);
        btnMic = findViewById(R.id.btn_mic);
        btnchange = findViewById(R.id.btn_change);

        actionTool = findViewById(R.id.actionTool);
        btnAction1 = findViewById(R.id.action1);
        btnAction2 = findViewById(R.id.action2);
        btnAction3 = findViewById(R.id.action3);
        // The third action icon stays hidden; reloadActionTool shows only the views in actionList.
        btnAction3.setVisibility(View.INVISIBLE);


        loadingtext = findViewById(R.id.loadingtext);


        myLoadIngback = findViewById(R.id.myloading);

        btnTeach = findViewById(R.id.btn_teach);
        satsLabel = findViewById(R.id.textsate);
        btndiscuss = findViewById(R.id.btn_discuss);
        btnem = findViewById(R.id.btn_ensemble);
        myListView = findViewById(R.id.mys);
        myListViewC = findViewById(R.id.myc);
        btnstartEm = findViewById(R.id.btn_start);
        btnRing = findViewById(R.id.btn_ring);
        btnNotice = findViewById(R.id.btn_notice);
        btnquitEm = findViewById(R.id.btn_quitem);


        btnstartEm.setText("开始");
        btnquitEm.setText("退出");

        btnTeach.setText("讲台授课");
        btndiscuss.setText("各自练习");
        btnem.setText("齐奏");

        // The ensemble button starts disabled; reloadActionTool enables it for teachers in
        // GENERAL, DISCUSS and GUIDE.
        btnem.setEnabled(false);
        setcenter1(btnTeach);
        setcenter2(satsLabel);

        // The back view is centred horizontally; on a 2340-pixel-wide screen with backWidth 1920,
        // its left margin is 210.
        FrameLayout.LayoutParams layoutParams_backView = new FrameLayout.LayoutParams(backWidth,backHeight);
        layoutParams_backView.leftMargin = (screenWidth-backWidth)/2;
        mBackView.setLayoutParams(layoutParams_backView);


        // The action row starts 20 pixels inside the back view at 86% of its height, for example
        // 928 for a height of 1080.
        FrameLayout.LayoutParams layoutParams_actionTool = (FrameLayout.LayoutParams) actionTool.getLayoutParams();
        layoutParams_actionTool.leftMargin = (screenWidth-backWidth)/2+20;
        layoutParams_actionTool.width = backWidth;
        layoutParams_actionTool.topMargin = backHeight*86/100;
        actionTool.setLayoutParams(layoutParams_actionTool);


        // The overlay stays up until a room detail or a join arrives; reloadActionTool hides the
        // icons here because mode is still empty.
        showLoding();
        reloadActionTool();

    }
    /**
     * Marks one mode button as selected; all three are reset to the unselected look first, so at
     * most one stands out.
     */
    private void setcenter1(TextView a){
        setcenter2(btnTeach);
        setcenter2(btndiscuss);
        setcenter2(btnem);

        a.setTextColor(Color.parseColor("#99000000"));

        a.setGravity(Gravity.CENTER);
        a.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(a,1,4,Color.parseColor("#80eeeeee"),1);
        a.setBackgroundColor(Color.parseColor("#80ffffff"));
    }
    /**
     * Unselected look for the mode buttons, also used for the status label.
     */
    private void setcenter2(TextView a){
        a.setTextColor(Color.parseColor("#90ffffff"));

        a.setGravity(Gravity.CENTER);
        a.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setLayer(a,1,4,Color.parseColor("#80eeeeee"),1);
        a.setBackgroundColor(Color.parseColor("#20888888"));
    }

    /**
     * Returns the tile for uid, with id uid*10, creating it on first use along with its mic icon
     * (+2), raise icon (+3), quality label (+4) and role label (+5). New tiles are added to
     * mBackView, and setupRomoteVideo adds the video surface (+1), then moves and sizes the tile.
     * The tile and its two icons send taps to this activity's onClick.
     */
    public FrameLayout getViewByUid(int uid) {
        FrameLayout a = findViewById(uid*10);
        if(a == null){
            a = new FrameLayout(this);
            a.setId(uid*10);
            a.setTag("playView");
            FrameLayout.LayoutParams layoutParams_a = new FrameLayout.LayoutParams(sWidth,sHeight);
            layoutParams_a.leftMargin = layoutParams_a.topMargin = padd;
            a.setLayoutParams(layoutParams_a);
            mBackView.addView(a);

            ImageView btnMic  = getIconImageView(uid*10+2);
            // Icon frames inside the tile are fixed pixel values and are not scaled by density.
            setFrame(btnMic,20,20,80,80);
            setLayer(btnMic,1,40,Color.parseColor("#80eeeeee"),1);
            a.addView(btnMic);
            btnMic.setOnClickListener(this);


            ImageView btnRaise  = getIconImageView(uid*10+3);
            setFrame(btnRaise,140,20,80,80);
            setLayer(btnRaise,1,40,Color.parseColor("#80eeeeee"),1);
            btnRaise.setImageResource(R.drawable.raise);
            a.addView(btnRaise);
            btnRaise.setOnClickListener(this);

            a.setOnClickListener(this);


            TextView labelQualite  = getTextView(uid*10+4);
            setFrame(labelQualite,20,120,360,60);
            labelQualite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            labelQualite.getPaint().setFakeBoldText(true);
            labelQualite.setTextColor(Color.parseColor("#80ff0000"));
            labelQualite.setGravity(Gravity.LEFT);
            labelQualite.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            a.addView(labelQualite);

            // The role label's background must stay a GradientDrawable, because setLayerWithType
            // casts it and restrokes it.
            TextView labelRole  = getTextView(uid*10+5);
            setFrame(labelRole,20,120,50,50);
            setLayer(labelRole,1,50,Color.parseColor("#00eeeeee"),1);
            labelRole.setTextSize(11);
            labelRole.setText("师");
            labelRole.setTextColor(Color.parseColor("#9900ff00"));
            labelRole.setGravity(Gravity.CENTER);
            labelRole.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            a.addView(labelRole);
        }

        return a;
    }

    /**
     * Replaces the view's background with a rectangle of corner radius r, filled with color and
     * given a 2-pixel stroke of the same color.
     */
    public void setLayer(View a , Integer type, Integer r, int color , Integer s){
        GradientDrawable gd = new GradientDrawable();
        //设置形状
        gd.setShape(GradientDrawable.RECTANGLE);
        //设置渐变
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        //设置圆角半径
        gd.setCornerRadius(r);
        //设置填充颜色
        gd.setColor(color);
        //设置描边宽度和颜色
        gd.setStroke(2, color);

        a.setBackground(gd);
    }
    /**
     * Gives the view new FrameLayout params of w by h at offset (x, y), dropping any earlier
     * gravity or margins; the parent is expected to be a FrameLayout.
     */
    public void setFrame(View a , Integer x,Integer y, Integer w , Integer h){
        Log.d(TAG, "setFrame: "+w+ "   "+h);
        FrameLayout.LayoutParams layoutParams_a = new FrameLayout.LayoutParams(w,h);
        layoutParams_a.leftMargin = x;
        layoutParams_a.topMargin=y;
        a.setLayoutParams(layoutParams_a);
    }
    /**
     * Same as setFrame, applied to a FrameLayout container.
     */
    public void setFlayoutFrame(FrameLayout a , Integer x,Integer y, Integer w , Integer h){
        Log.d(TAG, "setFrame: "+w+ "   "+h);
        FrameLayout.LayoutParams layoutParams_a = new FrameLayout.LayoutParams(w,h);
        layoutParams_a.leftMargin = x;
        layoutParams_a.topMargin=y;
        a.setLayoutParams(layoutParams_a);
    }

    /**
     * Creates a view whose id encodes its role; getViewByUid uses the uid*10 scheme.
     */
    public TextView getTextView(int viewId){
        TextView t = new TextView(this);
        t.setId(viewId);
        return t;
    }


    public ImageView getIconImageView(int viewId) {
        ImageView t = new ImageView(this);
        t.setId(viewId);
        return t;
    }


    /**
     * Returns true when the permission is already granted; otherwise it requests all of
     * REQUESTED_PERMISSIONS at once and returns false, leaving the outcome to
     * onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    /**
     * An empty or short result, as when the request is interrupted, counts as a refusal and closes
     * the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA+"/"+Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
                return;
            }
            // Here we continue only if all permissions are granted.
            initEngineAndJoinChannel();
        }
    }

    /**
     * Shows a long toast on the UI thread, using the application context.
     */
    private void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Order matters: the engine must exist before setupVideoConfig configures it, and a
     * join-channel message that arrived earlier is replayed last.
     */
    private void initEngineAndJoinChannel(){
        initializeEngine();

        setupVideoConfig();
        if (joinWaiting != null) {
            joinChannel(joinWaiting);
        }
    }

    /**
     * A creation failure is rethrown as a RuntimeException, which ends the activity instead of
     * leaving mRtcEngine null.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Enables video and a music audio profile, publishes dual streams through setStreamMode(true),
     * and then passes further engine options as JSON strings through setParameters.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.setAudioProfile(io.agora.rtc.Constants.AUDIO_PROFILE_MUSIC_STANDARD, io.agora.rtc.Constants.AUDIO_SCENARIO_GAME_STREAMING);
        setStreamMode(true);
        Log.d(TAG, "setupVideoConfig:RtcEngine.getSdkVersion()RtcEngine.getSdkVersion()RtcEngine.getSdkVersion() "+RtcEngine.getSdkVersion());
        mRtcEngine.setParameters("{\"che.audio.enable.androidlowlatencymode\": true}");
        mRtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
        mRtcEngine.setParameters("{\"che.audio.opensl\": true}");
        mRtcEngine.setParameters("{\"che.audio.codec.name\": \"OPUSFB\"}");
    }

    /**
     * true publishes 480x360 at 15 fps plus a 160x120 low stream at 15 fps and 70 kbps that
     * receivers can pick; false publishes 160x120 on its own.
     */
    private void setStreamMode(boolean stage){
        if (stage){
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_480x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
            mRtcEngine.enableDualStreamMode(true);
            mRtcEngine.setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":160,\"height\":120,\"frameRate\":15,\"bitRate\":70}}");
        }else{
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_160x120,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
            mRtcEngine.enableDualStreamMode(false);
        }
    }

    /** The page's join-channel param while the permissions are still being asked for. */
    private Object joinWaiting;

    /**
     * Stores the token, uid and role from the page's param and disables the mode buttons for
     * students. The join needs the engine, so it runs either now or later from
     * initEngineAndJoinChannel. It uses the channel name from the Intent and the uid parsed as an
     * int, then takes the broadcaster role so this device publishes.
     */
    private void joinChannel(Object objParm) {
        endLoding();

        HashMap data = (HashMap)objParm;
        String sToken = data.get("rtcToken").toString();
        token = sToken;
        myUid =  data.get("agoraUid").toString();
        isTeacher = data.get("type").toString().equals("teacher")? true:false;
        if (!isTeacher){
            btndiscuss.setEnabled(false);
            btnTeach.setEnabled(false);
        }
        if (mRtcEngine == null) {
            // No engine before the permissions are granted: initEngineAndJoinChannel joins then.
            joinWaiting = objParm;
            return;
        }
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", Integer.parseInt(myUid));
        mRtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
    }

    private void leaveChannel() {
        // the engine is missing when the permissions were denied
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Walks userList in display order. Each tile is created and bound to the engine on first
     * sight, moved to the container for the current layout, and then sized and labelled by
     * reloadUserView; clearUserView prunes the tiles of unlisted users at the end.
     */
    private void setupRomoteVideo(){
        Log.d(TAG,"setupRomoteVideo: 开始渲染"+userList);
        Integer origin = 0;
        for (int i = 0 ;i<userList.size();i++){
            HashMap user = (HashMap)userList.get(i);
            int uid = Integer.parseInt( user.get("agoraUid").toString());
            FrameLayout a = findViewById( uid *10);
            // For a new tile, the video surface gets id uid*10+1; the local uid renders the camera
            // and any other uid renders its remote stream. reloadUserView replaces the margin set
            // here.
            if (a == null){
                a = getViewByUid(uid);
                SurfaceView s = getRemoteView(uid*10+1);

                FrameLayout.LayoutParams layoutParams_s = new FrameLayout.LayoutParams(sWidth, sHeight);

                layoutParams_s.leftMargin = padd+(sWidth+padd)*(i);
                a.setLayoutParams(layoutParams_s);
                a.addView(s);

                if (uid == Integer.parseInt(myUid)){
                    mRtcEngine.setupLocalVideo(new VideoCanvas(s, VideoCanvas.RENDER_MODE_FIT, uid));
                }else {
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(s, VideoCanvas.RENDER_MODE_FIT, uid));
                }

            }


            // New tiles sit in mBackView, where getViewByUid put them, so this step moves them as
            // well as moving existing tiles when the layout changes.
            FrameLayout aFLayout = (FrameLayout) a.getParent();
            if (layOutModel == screenLayout.showphonestage){
                // In stage layout, the side column starts to the right of the big tile, at 1413+20
                // = 1433, and is lWidth wide; index 0 stays in mBackView and the rest go into
                // myListViewC.
                setFlayoutFrame(myListView,bWidth+padd*2,origin,lWidth,backHeight);
                setFlayoutFrame(myListViewC,origin,origin,lWidth,backHeight);
                if (i == 0){
                    if (aFLayout !=mBackView){
                        aFLayout.removeView(a);
                        mBackView.addView(a);
                    }
                }else {
                    if (aFLayout !=myListViewC){
                        aFLayout.removeView(a);
                        myListViewC.addView(a);
                    }
                }

            }else {
                setFlayoutFrame(myListView,origin,origin,backWidth,backHeight);
                setFlayoutFrame(myListViewC,origin,origin,backWidth,backHeight);
                if (aFLayout !=myListViewC){
                    aFLayout.removeView(a);
                    myListViewC.addView(a);
                }
            }


            reloadUserView(a, uid, user, i);
        }
        clearUserView();
    }

    /**
     * Walks myListViewC backwards so removals do not shift children not yet visited. In stage
     * layout, userList[0] sits in mBackView, so matching starts at index 1, and an empty userList
     * removes every tile here.
     */
    public void clearUserView(){
        Log.d(TAG, "clearUserViewmBackView: "+mBackView.getChildCount());
        Log.d(TAG, "clearUserView: "+mBackView.getChildAt(0));

        Log.d(TAG, "setupRomoteVideo: "+myListViewC.getChildCount());
        if (layOutModel == screenLayout.showphonestage){
            for(int i = myListViewC.getChildCount()-1 ;i>=0 ; i -- ){
                FrameLayout a = (FrameLayout) myListViewC.getChildAt(i);

                int viewId = a.getId();
                boolean isDelete = true;
                if (userList.size()>0){
                    isDelete = true;
                    for (int j = 1 ;j<userList.size() ; j ++){
                        if (viewId == Integer.parseInt(((HashMap)userList.get(j)).get("agoraUid").toString())*10){
                            isDelete = false;
                        }
                    }
                }
                if (isDelete){
                    myListViewC.removeView(a);
                }
            }
        }else {
            Log.d(TAG, "setupRomoteVideo:myListViewC "+myListViewC.getChildCount());
            for(int i = myListViewC.getChildCount()-1 ;i>=0 ; i -- ){
                FrameLayout a = (FrameLayout) myListViewC.getChildAt(i);

                int viewId = a.getId();
                boolean isDelete = true;

                for (int j = 0 ;j<userList.size() ; j ++){
                    if (viewId == Integer.parseInt(((HashMap)userList.get(j)).get("agoraUid").toString())*10){
                        isDelete = false;
                    }
                }
                if (isDelete){
                    myListViewC.removeView(a);
                }
            }
        }

    }

    /**
     * Refreshes one tile from its user map: the mic and raise icons from mic and raise, the border
     * and role label, and for the local user the audio routing and action icons. It then positions
     * the tile for the current layout and index.
     */
    public void reloadUserView(FrameLayout uView,Integer uid,HashMap userDict,Integer index){
        ImageView bMic = findViewById(uid*10+2);

        ImageView bRaise = findViewById(uid*10+3);


        TextView qualit = findViewById(uid*10+4);
        // The icons were added before the video surface, so they are raised above it.
        bMic.bringToFront();
        bRaise.bringToFront();
        qualit.bringToFront();



        Log.d(TAG, "reloadUserViewuserDictuserDict: "+userDict);

        boolean isRaise = (boolean) userDict.get("raise");
        boolean isMic = (boolean) userDict.get("mic");
        boolean enableMic = (boolean) userDict.get("enableMic");
        boolean enableRaise = (boolean) userDict.get("enableRaise");

        if (isMic){
            bMic.setImageResource(R.drawable.openmic);
        }else {
            bMic.setImageResource(R.drawable.closemic);
        }

        if (isRaise){
            bRaise.setVisibility(View.VISIBLE);
        }else {
            bRaise.setVisibility(View.INVISIBLE);
        }
        Log.d(TAG, "reloadUserView: wode"+uid+" 台 "+stageId+" 我 "+myUid+" 师 "+teacherId);


        // Border types are applied in the order reset, local (1), stage (3) and teacher (2), and
        // each later call overwrites the label; a teacher on stage looking at their own tile
        // therefore shows the teacher label.
        setLayerWithType(uView,0,uid);
        if (uid - Integer.parseInt(myUid) == 0){
            setLayerWithType(uView,1,uid);

            // 禁音
            boolean disconnect2All = (boolean) userDict.get("disconnect2AllRemote");
            boolean disconnectAllExceptTeacher = (boolean) userDict.get("disconnectAllExceptTeacher");
            // For students, the page decides what they hear: disconnect2AllRemote silences
            // everyone, disconnectAllExceptTeacher leaves only teacherId audible, and otherwise
            // each listed user is unmuted.
            if (!isTeacher){
                if (disconnect2All){
                    mRtcEngine.muteAllRemoteAudioStreams(true);
                }else {
                    mRtcEngine.muteAllRemoteAudioStreams(false);
                    if (!isTeacher && disconnectAllExceptTeacher){
                        for (int i = 0 ; i<userList.size() ; i++){
                            int anUid = Integer.parseInt( (((HashMap)userList.get(i))).get("agoraUid").toString());

                            if (anUid != teacherId){
                                mRtcEngine.muteRemoteAudioStream(anUid,true);
                            }
                        }
                        mRtcEngine.muteRemoteAudioStream(teacherId,false);

                    }else {
                        for (int i = 0 ; i<userList.size() ; i++){
                            int anUid = Integer.parseInt( (((HashMap)userList.get(i))).get("agoraUid").toString());
                            mRtcEngine.muteRemoteAudioStream(anUid,false);
                        }
                    }
                }


            }

            // Quit, sound, camera and layout icons are listed for the local user; the raise and
            // mic icons are added only when the page enables them in GENERAL, GUIDE or DISCUSS.
            actionList.clear();
            actionList.add(btnQuit);
            actionList.add(btnSound);
            actionList.add(btnCamera);
            actionList.add(btnchange);
            this.isRaise = isRaise;
            if (isRaise){
                btnRaise.setImageResource(R.drawable.raise);
            }else{
                btnRaise.setImageResource(R.drawable.raise1);
            }


            if (enableRaise &&(mode.equals("GENERAL") || mode.equals("GUIDE") ||  mode.equals("DISCUSS"))){
                actionList.add(btnRaise);
            }
            if (enableMic &&(mode.equals("GENERAL") || mode.equals("GUIDE") ||  mode.equals("DISCUSS"))){
                actionList.add(btnMic);
            }else {
                bMic.setImageResource(R.drawable.closemic);
            }
            // The local stream follows the page's mic flag here, so a mic toggle asked for through
            // setMic1 takes effect once the page reports it.
            isMicOn = isMic;
            if (isMic){
                mRtcEngine.muteLocalAudioStream(false);
                btnMic.setImageResource(R.drawable.openmic);
            }else {
                mRtcEngine.muteLocalAudioStream(true);
                btnMic.setImageResource(R.drawable.closemic);
            }


            if (layOutModel == screenLayout.showphone){
                btnchange.setImageResource(R.drawable.model1);
            }else {
                btnchange.setImageResource(R.drawable.model2);
            }
            reloadActionTool();
        }else {
            // Each other user's video is requested as the low stream.
            mRtcEngine.setRemoteVideoStreamType(uid,io.agora.rtc.Constants.VIDEO_STREAM_LOW);
        }
        if (uid - stageId == 0){

            setLayerWithType(uView,3,uid);
        }
        if (uid - teacherId == 0){

            setLayerWithType(uView,2,uid);
        }
        // Any exception while positioning is caught and ignored, leaving the tile where it was.
        try {
            TextView label = findViewById(uid*10+4);
            TextView labelRole = findViewById(uid*10+5);
            if (layOutModel == screenLayout.showphone){
                // Grid position comes from the index: index 4 is column 1, row 1, giving left
                // 10+636 = 646 and top 10+478 = 488 for 626x468 tiles.
                Integer x = index%3;
                Integer y = index/3;

                FrameLayout.LayoutParams layoutParams_a = new FrameLayout.LayoutParams(sWidth, sHeight);
                if (mode.equals("ENSEMBLE") || mode.equals("ENSEMBLEING")){

                    if (isTeacher || isOnLookers){
                        layoutParams_a.leftMargin = padd+(sWidth+padd)*(x);
                        layoutParams_a.topMargin = padd+(sHeight+padd)*(y);
                    }else {
                        // Students taking part in an ensemble see two large tiles side by side,
                        // centred vertically; with a 1920-wide back view, each is (1920-30)/2 =
                        // 945 by 708 at top (1080-708)/2 = 186. These locals shadow the
                        // stage-layout fields of the same names.
                        Integer lWidth = (backWidth-padd*3)/2;
                        Integer lHeight = lWidth/4*3;
                        layoutParams_a.leftMargin = padd+(lWidth+padd)*(x);
                        layoutParams_a.topMargin = (backHeight-lHeight)/2;
                        layoutParams_a.width = lWidth;
                        layoutParams_a.height = lHeight;
                    }
                }
                else {
                    layoutParams_a.leftMargin = padd+(sWidth+padd)*(x);
                    layoutParams_a.topMargin = padd+(sHeight+padd)*(y);
                }

                uView.setLayoutParams(layoutParams_a);

                // The quality and role labels are pinned 60 pixels above the bottom of the tile.
                setFrame(label,20,layoutParams_a.height-60,360,60);
                setFrame(labelRole,layoutParams_a.width-60,layoutParams_a.height-60,50,50);

            }else {
                // In stage layout, index 0 fills the big area and the others stack in the side
                // column; index 2 sits at top 10+(357+10)*1 = 377.
                if (index == 0){
                    FrameLayout.LayoutParams layoutParams_a = new FrameLayout.LayoutParams(bWidth, bHeight);
                    layoutParams_a.leftMargin = padd;
                    layoutParams_a.topMargin = padd;
                    uView.setLayoutParams(layoutParams_a);

                    setFrame(label,0,bHeight-160,180,40);
                    setFrame(labelRole,bWidth-160,bHeight-160,50,50);
                }else {
                    FrameLayout.LayoutParams layoutParams_a = new FrameLayout.LayoutParams(lWidth, lHeight);
                    layoutParams_a.leftMargin = padd/2;
                    layoutParams_a.topMargin = padd+(lHeight+padd)*(index-1);

                    uView.setLayoutParams(layoutParams_a);

                    setFrame(label,20,(lHeight-60),360,60);
                    setFrame(labelRole,lWidth-60,(lHeight-60),50,50);
                }
            }

        }catch (Exception ex){

        }

    }

    /**
     * Builds a fresh border for the tile and restrokes the role label's existing drawable. Type 0
     * clears both, hides the label and removes padding; types 1, 2 and 3 mark the local user, the
     * teacher and the stage user. Type 1 uses a transparent tile stroke, and a padding of 4 by 3
     * pixels exposes the 4-pixel stroke.
     */
    public void setLayerWithType(View a,Integer type,Integer uid)
    {
        Log.d(TAG, "reloadUserView: wode: "+type+" "+uid);

        GradientDrawable gd = new GradientDrawable();
        TextView labelRole = findViewById(uid*10+5);
        GradientDrawable gdr  = (GradientDrawable) labelRole.getBackground();

        a.setPadding(4,3,4,3);
        labelRole.setVisibility(View.VISIBLE);
        if (type == 0){

            gd.setStroke(0,Color.parseColor("#00000000"));
            gdr.setStroke(0,Color.parseColor("#00000000"));
            a.setPadding(0,0,0,0);
            labelRole.setVisibility(View.INVISIBLE);
            labelRole.setTextColor(Color.parseColor("#00000000"));
        }
        if (type == 1){

            gd.setStroke(4,Color.parseColor("#00000000"));
            gdr.setStroke(2,Color.parseColor("#9900ff00"));
            labelRole.setText("我");
            labelRole.setTextColor(Color.parseColor("#9900ff00"));
        }


        if (type == 2){

            gd.setStroke(4,Color.parseColor("#9900ff00"));
            gdr.setStroke(2,Color.parseColor("#9900ff00"));
            labelRole.setTextColor(Color.parseColor("#9900ff00"));
            labelRole.setText("师");
        }

        if (type == 3){

            gd.setStroke(4,Color.parseColor("#9900ff00"));
            gdr.setStroke(2,Color.parseColor("#9900ff00"));
            labelRole.setTextColor(Color.parseColor("#9900ff00"));
            labelRole.setText("台");
        }
        a.setBackground(gd);
        labelRole.setBackground(gdr);
        labelRole.bringToFront();
    }

    /**
     * Hides every icon in actionTool, then shows actionList in a row for the three teaching modes,
     * 41 dp apart and 35 dp square; at density 3 the third icon sits at x = 246 and is 105 pixels
     * wide. In the ensemble modes, teachers get the start and cue controls instead.
     */
    public void reloadActionTool(){
        Log.d(TAG, "reloadActionTool: actionTool.getChildCount() "+actionTool.getChildCount());
        for (int i=0;i<actionTool.getChildCount();i++){
            actionTool.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // An empty mode means no room detail has arrived yet, so everything stays hidden.
        if (mode.length()<1){
            return;
        }
        if (mode.equals("GENERAL" )|| mode.equals("DISCUSS") || mode.equals("GUIDE")){
            Integer offSet = 0;

            for (int i = 0 ;i<actionList.size() ; i++){
                View v = (View) actionList.get(i);
                v.setVisibility(View.VISIBLE);
                Integer x = (int)((41 * i)*scale);
                setFrame(v,x,offSet,iconw,iconw);
            }
            if (isTeacher){
                btnem.setEnabled(true);
                btndiscuss.setEnabled(true);
                btnTeach.setEnabled(true);
            }
        }
        else  if (mode.equals("ENSEMBLE")){
            if (isTeacher){
                btnem.setEnabled(false);
                btndiscuss.setEnabled(false);
                btnTeach.setEnabled(false);
                btnstartEm.setText("开始");

                btnstartEm.setVisibility(View.VISIBLE);
                btnRing.setVisibility(View.VISIBLE);
                btnNotice.setVisibility(View.VISIBLE);
                btnquitEm.setVisibility(View.VISIBLE);

            }
        }else if(mode.equals("ENSEMBLEING")){
            if (isTeacher){
                btnem.setEnabled(false);
                btndiscuss.setEnabled(false);
                btnTeach.setEnabled(false);

                btnstartEm.setVisibility(View.VISIBLE);
                btnstartEm.setText("结束");


            }
            if (isOnLookers){
                Log.d(TAG, "reloadUserView:isOnLookers "+isOnLookers);
                btnQuit.setVisibility(View.VISIBLE);
            }
        }
        btnTeach.setVisibility(View.VISIBLE);
        btndiscuss.setVisibility(View.VISIBLE);
        satsLabel.setVisibility(View.VISIBLE);

        // Placed from the right edge of the back view: with iconw 105 and backWidth 1920, the
        // status label is at 975, the teach button at 1290 and the discuss button at 1920-367 =
        // 1553, each 262 wide.
        setFrame(satsLabel,backWidth-iconw*9,0,(int)(iconw*2.5),iconw);
        setFrame(btnTeach,backWidth-iconw*6,0,(int)(iconw*2.5),iconw);
        setFrame(btndiscuss,backWidth-(int)(iconw*3.5),0,(int)(iconw*2.5),iconw);
    }


    /**
     * Reuses the surface with this id if it is already in the view hierarchy; otherwise it creates
     * one through the SDK's renderer factory.
     */
    public SurfaceView getRemoteView(int viewId) {
        SurfaceView a = findViewById( viewId);
        if(a == null){
            Context c = getBaseContext();
            a = RtcEngine.CreateRendererView(c);
            a.setId(viewId);

        }
        return a;
    }

    /**
     * Teacher only: looks up the tapped uid in userList and asks the page for the opposite of its
     * mic state; a later duplicate entry overrides an earlier one.
     */
    public void micSetView(Integer uid,View view){
        Log.d(TAG,"quitView: mic"+uid);
        if (isTeacher){
            if (userList.size()>0){
                // The tapped user's own mic state decides; a user with no mic entry is unmuted.
                Object mic = null;
                for (Object user : userList) {
                    if (((HashMap) user).get("agoraUid").toString().equals("" + uid)) {
                        mic = ((HashMap) user).get("mic");
                    }
                }
                if (Boolean.TRUE.equals(mic)){
                    javaToJs("mute-mic",""+uid);

                }else {
                    javaToJs("unmute-mic",""+uid);

                }
            }

        }
    }

    /**
     * Toggles between the grid and stage layouts and re-renders all tiles at once.
     */
    public void modelChange1(View v){
        Log.d(TAG, "modelChange: ");
        if (layOutModel == screenLayout.showphone){
            layOutModel = screenLayout.showphonestage;
            setupRomoteVideo();
        }else {
            layOutModel = screenLayout.showphone;
            setupRomoteVideo();
        }
    }

    /**
     * Teacher only: a raise-icon tap puts that user on stage. Tapping one's own icon in guide mode
     * returns to discuss, and any other tap while in discuss moves to guide.
     */
    public void handSetView(Integer uid,View view){
        Log.d(TAG,"quitView: hand"+uid);
        if (isTeacher ){


            if (uid == Integer.parseInt(myUid)&& isTeach ==2){
                changediscuss(btndiscuss);
            }else{
                if (isTeach ==1){
                    changeguide(null);
                }
            }
            javaToJs("on-stage",""+uid);
        }
    }


    /**
     * Leaves the channel and releases the engine, then closes the activity.
     */
    public void quitViewback1(View v){
        Log.d(TAG,"quitView: 退出");
        leaveChannel();
        RtcEngine.destroy();
        finish();
    }
    /**
     * Releases the engine but keeps the activity open behind the loading overlay, and tells the
     * page to exit; dealjsAction finishes the activity when an exit-page action arrives.
     */
    public void quitView12(View v){
        Log.d(TAG,"quitView: 退出");
        leaveChannel();
        RtcEngine.destroy();
        showLoding();
        javaToJs("exit-page","");
        loadingtext.setText("正在退出");
    }
    public void quitView(View v){
        finish();
    }

    /**
     * Asks the page to lower the hand when it is raised and to raise it otherwise; the local state
     * changes only when the next room detail updates isRaise.
     */
    public void raiseHand1(View v){
        if (isRaise){
            javaToJs("mute-raise",myUid);
        }else {
            javaToJs("unmute-raise",myUid);
        }

        Log.d(TAG, "soundSet: 举手设置");
    }
    /**
     * The local mode flag and highlight change at once; only a teacher's switch is sent to the
     * page.
     */
    public void changeTeach1(View v){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 0;
        setcenter1(btnTeach);
        if(isTeacher){
            javaToJs("switch-mode-teach","");
        }
    }
    /**
     * Discuss mode is isTeach 1 and shares btndiscuss with guide mode.
     */
    public void changediscuss(View v){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 1;
        setcenter1(btndiscuss);
        if(isTeacher){
            javaToJs("switch-mode-discuss","");
        }
    }
    /**
     * Guide mode is isTeach 2 and highlights the same btndiscuss as discuss mode.
     */
    public void changeguide(View v){
        Log.d(TAG, "changeTeach: 教育模式1");
        isTeach = 2;
        setcenter1(btndiscuss);
        if(isTeacher){
            javaToJs("switch-mode-guide","");
        }
    }
    /**
     * Ensemble is isTeach 3; the page's room detail later sets mode and the layout for it.
     */
    public void changeensemble1(View v){
        Log.d(TAG, "changeTeach: 齐奏1");
        isTeach = 3;
        setcenter1(btnem);
        if(isTeacher){
            javaToJs("switch-mode-ensemble","");
        }
    }
    /**
     * Requests the opposite of isMicOn for the local uid. The engine is not touched here; it
     * changes when mute-mic, unmute-mic or a room detail comes back.
     */
    public void setMic1(View v){
        Log.d(TAG, "soundSet: mic设置");
        if (isMicOn){
            javaToJs("mute-mic",myUid);
        }else {
            javaToJs("unmute-mic",myUid);
        }
    }
    /**
     * Switches between the device's front and rear cameras for the published video.
     */
    public void setCamera11(View v){
        Log.d(TAG, "soundSet: 相机设置");
        mRtcEngine.switchCamera();
    }
    public void setAction1(View v){
        Log.d(TAG, "setAction1: ");
        javaToJs("ring","");
    }
    /**
     * Toggles the web view between a centred half-size frame and a spot at the screen's
     * bottom-right corner, off screen; a 1920x1080 back view on a 2340x1080 screen gives 960x540
     * at (690, 270).
     */
    public void setAction2(View v){
        Log.d(TAG, "setAction2: ");
        isShowWeb = !isShowWeb;
        if (isShowWeb){
            setFrame(myWebview,(screenWidth-backWidth/2)/2,(screenHeight-backHeight/2)/2,backWidth/2,backHeight/2);
        }else {
            setFrame(myWebview,screenWidth,screenHeight,backWidth/2,backHeight/2);
        }
    }
    public void setAction3(View v){
        Log.d(TAG, "setAction3: ");
        javaToJs("toggle-metro","");
    }
    /**
     * The audio dialog is handed this activity's engine instance.
     */
    public void soundSet11(View v){
        Log.d(TAG, "soundSet: 声音设置");

        AudioAdjustFragment wf = AudioAdjustFragment.newInstance();
        wf.mRtcEngine = mRtcEngine;
        wf.show(getSupportFragmentManager(),AudioAdjustFragment.class.getSimpleName());
    }





    /**
     * The start/end button's request depends on the current mode: ENSEMBLEING ends the ensemble,
     * and any other mode starts it.
     */
    public void setStartEm(View v){
        Log.d(TAG, "setStartEm: ");
        if (mode.equals("ENSEMBLEING")){
            javaToJs("end-ensemble","");
        }else {
            javaToJs("start-ensemble","");
        }


    }
    public void setRing(View v){
        Log.d(TAG, "setRing: ");
        javaToJs("toggle-metro-config","");
    }
    public void setNotice(View v){
        Log.d(TAG, "setNotice: ");
        javaToJs("ring","");
    }
    /**
     * Sends switch-mode-general, then, through changeTeach1, also sends switch-mode-teach when the
     * user is a teacher.
     */
    public void setQuitEm(View v){
        Log.d(TAG, "setQuitEm: ");
        javaToJs("switch-mode-general","");
        changeTeach1(btnTeach);
    }


}
