/*
 * Drives each classroom screen under Robolectric the way Rtc's show methods, the page inside its
 * WebView and the engine's callbacks would, and checks the views, engine state and JavaScript that
 * result. A test calls a show method and takes the started intent with open or openAsking. It then
 * answers the permission request with allow or a refusal, and feeds page actions through the
 * JSInterface bridge with page or pageFromBridge, and engine events through the engine's event
 * handler. The manager's static context is cleared before and after each test. idle must run after
 * events before asserting, since screens post work to the main looper and the join reports from
 * its own thread.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Each class-room screen as Rtc (or the host, for the phone screen) starts it. */
@RunWith(RobolectricTestRunner.class)
public class RtcScreensTest {
    /**
     * shadowOf(app) records the intents screens are started with and the permissions granted, and
     * open and allow read them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each show method starts one screen; open then takes that intent off the application's queue.
     */
    private final Rtc rtc = new Rtc();
    /** The screen that start opened last, to take it through Android's later steps. */
    private ActivityController<? extends Activity> opened;

    @Before
    public void freshProcess() {
        // Robolectric makes a new application for each test but keeps static fields, and the
        // manager keeps only the first context it is given: start this test's application again
        // with none kept, as a new process would.
        ReflectionHelpers.setStaticField(DCloudApplicationManager.class, "appContext", null);
        // onCreate runs again so the manager takes up this test's application; the first test
        // checks getInstance returns app.
        app.onCreate();
    }

    @After
    public void endProcess() {
        // Cleared again so neither this application nor a wrapper from copyIntentsWhenStarted
        // reaches the next test.
        ReflectionHelpers.setStaticField(DCloudApplicationManager.class, "appContext", null);
    }

    @Test
    public void oneToOneRoomShowsTheRemoteUserAndGivesWayToANewerDeviceOfTheSameRole() {
        // 60001 is the local uid; the loaded URL carries it with the board, object and user ids as
        // query parameters.
        rtc.show("60001", "app", "room1", "", "board", "obj", "v1", "bmob");
        VideoChatViewActivity a = open(VideoChatViewActivity.class);
        assertSame(app, DCloudApplicationManager.getInstance());
        assertSame(a, DCloudApplicationManager.getActivity());
        WebView web = a.findViewById(R.id.mywebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?uid=60001&boardRoomUUID=board&roomObjectId=obj&bmobUserId=bmob"));
        RtcEngine engine = RtcEngine.getInstance();
        assertEquals("room1", engine.getChannel());
        assertEquals(60001, engine.getUid());
        // The local preview is bound with uid 0 even though the engine joins as 60001.
        assertEquals(0, engine.getLocalCanvas().uid);

        IRtcEngineEventHandler cloud = engine.getEventHandler();
        // These events arrive on the test thread; idle then runs what the screen posted to the
        // main looper.
        cloud.onUserJoined(123, 5000);
        cloud.onFirstRemoteVideoDecoded(123, 480, 360, 0);
        // uid 0 reports the local link into mynet, any other uid into romotenet; the expected text
        // shows quality q as 6 minus q (1 → 5, 2 → 4, 3 → 3) and 6 as /.
        cloud.onNetworkQuality(0, 1, 2);
        cloud.onNetworkQuality(123, 3, 6);
        idle();
        FrameLayout remote = a.findViewById(R.id.remote_video_view_container);
        assertEquals(123, remote.getChildAt(0).getTag());
        assertSame(remote.getChildAt(0), engine.getRemoteCanvas(123).view);
        // The page is told the uids now in the room, the local one first.
        assertEquals("javascript:originAgoraPluginEventCb('[60001,123]')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(" \u1be4 ↑ 5 ↓ 4", text(a, R.id.mynet));
        assertEquals(" \u1be4 ↑ 3 ↓ /", text(a, R.id.romotenet));
        // onError comes from another thread; the notice shows uid, channel and code joined by
        // dashes, here 60001-room1-17.
        onThread(() -> cloud.onError(17));
        assertEquals("琴房错误,请截图并联系管理员,错误码:60001-room1-17", text(a, R.id.noticetext));

        a.findViewById(R.id.btn_mic).performClick();
        assertTrue(engine.isLocalAudioMuted());
        // The switch-camera button is reached by its visible label through clickText rather than
        // by id.
        clickText(a, "切换摄像头");
        assertFalse(engine.isFrontCamera());
        a.findViewById(R.id.btn_screen).performClick();
        assertEquals(VideoChatViewActivity.screenLayout.showBoard, a.layOutModel);

        // When the remote user leaves, its tile goes, the waiting notice returns and the page is
        // sent only [60001].
        cloud.onUserOffline(123, 0);
        idle();
        assertEquals(0, remote.getChildCount());
        assertEquals("等待对方进入琴房...", text(a, R.id.noticetext));
        assertEquals("javascript:originAgoraPluginEventCb('[60001]')", shadowOf(web).getLastEvaluatedJavascript());

        // A join by uid 60002 is expected to release the engine and show the other-device notice
        // instead of adding a tile.
        cloud.onUserJoined(60002, 3000);
        idle();
        assertNull(RtcEngine.getInstance());
        assertEquals("检测到你的账号在其他设备登录,若非本人操作,联系管理员", text(a, R.id.noticetext));

        // A log action leaves the screen open; only exit-page finishes it.
        page(web, "{'action':'log','param':'hello'}");
        assertFalse(a.isFinishing());
        page(web, "{'action':'exit-page','param':''}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void quittingTheOneToOneRoomReachesTheRegisteredObserver() {
        // A one-element array lets the lambda store the message for the assertion below.
        final String[] got = new String[1];
        rtc.setEventObserver(message -> got[0] = message);
        rtc.register();
        try {
            rtc.show("60001", "app", "room1", "", "board", "obj", "v1", "bmob");
            VideoChatViewActivity a = open(VideoChatViewActivity.class);
            // Quit is expected to deliver 66666 to the observer, release the engine and post
            // exit-page to the page; idle runs the posted work before the checks.
            a.findViewById(R.id.btn_quit).performClick();
            idle();
            assertEquals("66666", got[0]);
            assertNull(RtcEngine.getInstance());
            assertTrue(lastJs(a).contains("'action':'exit-page'"));
        } finally {
            // In finally so the observer is unregistered even when an assertion fails.
            rtc.unregister();
        }
    }

    @Test
    public void recordRoomShowsATeacherTheFirstStudentThePageLists() {
        // The record screen loads a fixed URL built from the board, object and user ids; the uid
        // argument does not appear in it.
        rtc.showRecordVideo("1", "app", "room2", "tok", "board", "obj", "v1", "bmob", "", "");
        RecordVideoChatViewActivity a = open(RecordVideoChatViewActivity.class);
        WebView web = a.findViewById(R.id.mywebView);
        assertEquals("https://www.app.example/recordBoardReact/musicRoom?boardRoomUUID=board&roomObjectId=obj&bmobUserId=bmob",
                shadowOf(web).getLastLoadedUrl());
        RtcEngine engine = RtcEngine.getInstance();
        // Before any join the engine is only previewing, and the mic button already mutes it.
        assertTrue(engine.isPreviewing());
        a.findViewById(R.id.btn_mic).performClick();
        assertTrue(engine.isLocalAudioMuted());

        // join-channel from the page sets channel and uid, so the uid comes from the page, not
        // from the show call.
        page(web, join("50001", "teacher"));
        assertEquals("room2", engine.getChannel());
        assertEquals(50001, engine.getUid());
        // localUser.mic true unmutes local audio; of the two students only the first, 123, gets a
        // canvas, placed in backView.
        page(web, "{'action':'flash-room-detail','param':{'localUser':{'mic':true},"
                + "'teacherList':[{'agoraUid':'50001'}],'studentList':[{'agoraUid':'123'},{'agoraUid':'124'}]}}");
        assertFalse(engine.isLocalAudioMuted());
        View student = engine.getRemoteCanvas(123).view;
        assertSame(a.findViewById(R.id.backView), student.getParent());
        assertNull(engine.getRemoteCanvas(124));
        // Remote quality (2, 2) reads as ↑ 4 ↓ 4.
        engine.getEventHandler().onNetworkQuality(123, 2, 2);
        idle();
        assertEquals(" \u1be4 ↑ 4 ↓ 4", text(a, R.id.romotenet));
        onThread(() -> engine.getEventHandler().onError(17));
        assertEquals("琴房错误,请截图并联系管理员,错误码:50001-room2-17", text(a, R.id.noticetext));

        // An empty room detaches the student's view and shows the waiting notice.
        page(web, "{'action':'flash-room-detail','param':{'localUser':{'mic':false},'teacherList':[],'studentList':[]}}");
        assertNull(student.getParent());
        assertEquals("等待成员进入琴房...", text(a, R.id.noticetext));
        page(web, "{'action':'show-Toast','param':'saved'}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        page(web, "{'action':'leave-channel','param':''}");
        assertNull(engine.getChannel());

        // Quit releases the engine and asks the page to exit; the screen finishes only when the
        // page answers with exit-page.
        a.findViewById(R.id.btn_quit).performClick();
        assertNull(RtcEngine.getInstance());
        assertTrue(lastJs(a).contains("'action':'exit-page'"));
        page(web, "{'action':'exit-page','param':''}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void liveClassTilesEveryUserAndItsSoundButtonSetsThePlaybackVolume() {
        // Copies the intent as it is started, so the screen sees only the extras present at that
        // moment; the nickName extra must already be there.
        copyIntentsWhenStarted();
        rtc.showOnetoN("", "app", "room3", "", "board", "obj", "urlOption_https://host.example/live", "bmob", "member", "Tom");
        LiveVideoChatViewActivity a = open(LiveVideoChatViewActivity.class);
        assertEquals("Tom", a.getIntent().getStringExtra("nickName"));
        WebView web = a.findViewById(R.id.mywebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://host.example/live?uid="));
        RtcEngine engine = RtcEngine.getInstance();
        // The live screens use the live-broadcasting profile, and a joining student is set as
        // broadcaster.
        assertEquals(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING, engine.getChannelProfile());

        page(web, join("124", "student"));
        assertEquals(124, engine.getUid());
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.getClientRole());
        // Teacher 50001 on stage and in the teacher list, 124 local, students 123 and 124.
        page(web, room("GENERAL", user(50001), user(124), user(50001), user(123) + "," + user(124)));
        assertEquals(124, engine.getLocalCanvas().uid);
        assertNotNull(engine.getRemoteCanvas(123));
        assertNotNull(engine.getRemoteCanvas(50001));
        // As this test uses them, view ids are uid × 10 plus a digit: 0 the tile, 2 its mic
        // button, 4 its network text, 5 its label; 500015 is teacher 50001's label.
        assertEquals("师", text(a, 500015));
        engine.getEventHandler().onNetworkQuality(123, 1, 2);
        // uid 0 is the local user, so its quality lands in 1244, the network text of local uid
        // 124.
        engine.getEventHandler().onNetworkQuality(0, 2, 1);
        idle();
        assertEquals(" \u1be4 ↑ 5 ↓ 4", text(a, 1234));
        assertEquals(" \u1be4 ↑ 4 ↓ 5", text(a, 1244));

        // btn_change moves the teacher's tile 500010 into backView.
        a.findViewById(R.id.btn_change).performClick();
        assertSame(a.findViewById(R.id.backView), a.findViewById(500010).getParent());
        a.findViewById(R.id.btn_mic).performClick();
        // With the local mic on, the mic button sends mute-mic for the local uid to the page.
        assertEquals("originAgoraPluginEventCb({'action':'mute-mic','param':'124'})", lastJs(a));
        a.findViewById(R.id.btn_camera).performClick();
        assertFalse(engine.isFrontCamera());
        // volume_three in the sound sheet is expected to set playback volume 300.
        setVolumeThroughSoundButton(a, R.id.volume_three);
        assertEquals(300, engine.getPlaybackSignalVolume());

        page(web, "{'action':'mute-mic','param':''}");
        assertTrue(engine.isLocalAudioMuted());
        page(web, "{'action':'unmute-mic','param':''}");
        assertFalse(engine.isLocalAudioMuted());
        page(web, "{'action':'mute-phone','param':''}");
        assertTrue(engine.isAllRemoteAudioMuted());
        page(web, "{'action':'set-web-frame','param':{'x':1,'y':2,'w':30,'h':40}}");
        assertEquals(30, web.getLayoutParams().width);
        // Leaving the channel clears it and shows the loading view.
        page(web, "{'action':'leave-channel','param':''}");
        assertNull(engine.getChannel());
        assertEquals(View.VISIBLE, a.findViewById(R.id.myloading).getVisibility());

        a.findViewById(R.id.btn_quit).performClick();
        assertNull(RtcEngine.getInstance());
        // After quit the loading text changes while the screen waits for the page's exit-page.
        assertEquals("正在退出", text(a, R.id.loadingtext));
        assertTrue(lastJs(a).contains("'action':'exit-page'"));
        page(web, "{'action':'exit-page','param':''}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreLiveClassLetsTheTeacherPutAStudentOnStage() {
        rtc.showMore("", "app", "room4", "", "board", "obj", "v1", "bmob", "member", "Tom");
        MoreLiveVideoChatViewActivity a = open(MoreLiveVideoChatViewActivity.class);
        WebView web = a.findViewById(R.id.mywebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&boardRoomUUID=board&roomObjectId=obj&bmobUserId=bmob&w="));
        RtcEngine engine = RtcEngine.getInstance();

        page(web, join("50001", "teacher"));
        assertEquals("room4", engine.getChannel());
        // DISCUSS with the teacher local and on stage; student 124 is expected on the low video
        // stream.
        page(web, room("DISCUSS", user(50001), user(50001), user(50001), user(123) + "," + user(124)));
        assertEquals(50001, engine.getLocalCanvas().uid);
        assertEquals(Constants.VIDEO_STREAM_LOW, engine.getRemoteVideoStreamType(124));
        engine.getEventHandler().onNetworkQuality(124, 1, 1);
        idle();
        assertEquals(" \u1be4 ↑ 5 ↓ 5", text(a, 1244));

        // A teacher tapping student 123's tile sets isTeach to 2 and asks the page to put 123 on
        // stage; Integer.valueOf makes assertEquals compare the boxed field as an object.
        a.findViewById(1230).performClick();
        assertEquals(Integer.valueOf(2), a.isTeach);
        assertEquals("originAgoraPluginEventCb({'action':'on-stage','param':'123'})", lastJs(a));
        // Tapping 124's mic button, whose mic is on, asks the page to mute 124.
        a.findViewById(1242).performClick();
        assertEquals("originAgoraPluginEventCb({'action':'mute-mic','param':'124'})", lastJs(a));
        a.findViewById(R.id.btn_change).performClick();
        assertSame(a.findViewById(R.id.backView), a.findViewById(500010).getParent());
        a.findViewById(R.id.btn_camera).performClick();
        assertFalse(engine.isFrontCamera());

        page(web, "{'action':'mute-phone','param':''}");
        page(web, "{'action':'unmute-phone','param':''}");
        assertFalse(engine.isAllRemoteAudioMuted());
        page(web, "{'action':'leave-channel','param':''}");
        assertNull(engine.getChannel());
        // Leaving the channel turns the loading text back to the waiting message.
        assertEquals("等待成员进入琴房.....", text(a, R.id.loadingtext));
        a.findViewById(R.id.btn_quit).performClick();
        assertNull(RtcEngine.getInstance());
        assertEquals("正在退出", text(a, R.id.loadingtext));
        page(web, "{'action':'exit-page','param':''}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoLiveClassShowsStageAndMovedTilesAndTheVisitorList() {
        copyIntentsWhenStarted();
        rtc.showAuto("", "app", "room5", "", "board", "obj", "v1", "bmob", "member", "Tom");
        AutoLiveVideoChatViewActivity a = open(AutoLiveVideoChatViewActivity.class);
        WebView web = a.findViewById(R.id.mywebView);
        // The auto screen loads its page into the custom myWebview.
        assertTrue(web instanceof myWebview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&isVisitor=member&nickName=Tom"));
        RtcEngine engine = RtcEngine.getInstance();

        page(web, join("50001", "teacher"));
        assertEquals(50001, engine.getUid());
        // A moved user carries move true and an origin; 124's tile is expected in backView rather
        // than the tile list.
        String moved = "{'agoraUid':'124','move':true,'origin':{'x':512,'y':0}}";
        page(web, room("GENERAL", user(123), user(50001), user(50001), user(123) + "," + moved));
        assertEquals(50001, engine.getLocalCanvas().uid);
        // Student 123 is on stage: its label is at 1235 and its tile sits in myListViewC.
        assertEquals("台", text(a, 1235));
        assertEquals("师", text(a, 500015));
        assertSame(a.findViewById(R.id.backView), a.findViewById(1240).getParent());
        assertSame(a.myListViewC, a.findViewById(1230).getParent());
        RecyclerView visitors = a.findViewById(R.id.visitorView);
        // room always lists two visitors, one with an empty nickName; the list is expected to hold
        // one item.
        assertEquals(1, visitors.getAdapter().getItemCount());
        a.findViewById(R.id.btn_visitor).performClick();
        assertEquals(View.VISIBLE, visitors.getVisibility());
        engine.getEventHandler().onNetworkQuality(0, 1, 1);
        idle();
        // Local quality (1, 1) fills teacher 50001's network text, 500014.
        assertEquals(" \u1be4 ↑ 5 ↓ 5", text(a, 500014));

        a.findViewById(1230).performClick();
        assertEquals("originAgoraPluginEventCb({'action':'on-stage','param':'123'})", lastJs(a));
        a.findViewById(1242).performClick();
        assertEquals("originAgoraPluginEventCb({'action':'unmute-mic','param':'124'})", lastJs(a));
        // Once 124 is no longer listed, its tile is removed.
        page(web, room("GENERAL", user(123), user(50001), user(50001), user(123)));
        assertNull(a.findViewById(1240));
        // btn_discuss sets isTeach to 1 and tells the page to switch to discuss mode.
        a.findViewById(R.id.btn_discuss).performClick();
        assertEquals(Integer.valueOf(1), a.isTeach);
        assertTrue(lastJs(a).contains("'action':'switch-mode-discuss'"));
        a.findViewById(R.id.btn_mic).performClick();
        assertEquals("originAgoraPluginEventCb({'action':'mute-mic','param':'50001'})", lastJs(a));
        a.findViewById(R.id.btn_camera).performClick();
        assertFalse(engine.isFrontCamera());

        a.findViewById(R.id.btn_quit).performClick();
        assertNull(RtcEngine.getInstance());
        assertEquals("正在退出", text(a, R.id.loadingtext));
        page(web, "{'action':'exit-page','param':''}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneLiveClassStartedWithShowAutosExtrasShowsAVisitorOnlyTheStudents() {
        copyIntentsWhenStarted();
        // The visitor argument is passed on unchanged, ending the URL with isVisitor=isVisitor.
        rtc.showAuto("", "app", "room6", "", "board", "obj", "v1", "bmob", "isVisitor", "Ann");
        // The phone screen is started by the host, so its intent is built from the extras showAuto
        // put on the auto screen's intent.
        Intent shown = shadowOf(app).getNextStartedActivity();
        AutoLivePhoneChatViewActivity a = openAsking(AutoLivePhoneChatViewActivity.class,
                new Intent(app, AutoLivePhoneChatViewActivity.class).putExtras(shown));
        WebView web = a.findViewById(R.id.mywebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&isVisitor=isVisitor&nickName=Ann"));

        // The join arrives while the permission request is still open; the channel is expected to
        // be joined once allow answers it.
        page(web, join("70001", "student"));
        allow(a);
        RtcEngine engine = RtcEngine.getInstance();
        assertEquals("room6", engine.getChannel());
        // The stage entry has an empty uid; the visitor sees students 123 and 124 but no teacher
        // tile 500010.
        page(web, room("GENERAL", "{'agoraUid':''}", user(70001), user(50001), user(123) + "," + user(124)));
        assertEquals(70001, engine.getLocalCanvas().uid);
        assertNotNull(engine.getRemoteCanvas(124));
        assertNull(a.findViewById(500010));
        // For a visitor the sound button shows and the camera button is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_sound).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_camera).getVisibility());
        engine.getEventHandler().onNetworkQuality(123, 1, 3);
        idle();
        assertEquals(" \u1be4 ↑ 5 ↓ 3", text(a, 1234));
        engine.getEventHandler().onUserOffline(123, 0);
        idle();
        // onUserOffline removes the departed student's tile.
        assertNull(a.findViewById(1230));

        page(web, "{'action':'mute-mic','param':''}");
        assertTrue(engine.isLocalAudioMuted());
        // exit-page on the phone screen leaves the channel and finishes at once, with no quit
        // press.
        page(web, "{'action':'exit-page','param':''}");
        assertNull(engine.getChannel());
        assertTrue(a.isFinishing());
    }

    @Test
    public void monitorWallWatchesWithoutSendingAndTilesEachRemoteUser() {
        // The monitor takes only uid, app id, channel and token, and joins with local audio and
        // video off.
        rtc.showMonitor("9", "app", "room7", "");
        MonitorVideoChatViewActivity a = open(MonitorVideoChatViewActivity.class);
        RtcEngine engine = RtcEngine.getInstance();
        assertEquals("room7", engine.getChannel());
        assertEquals(9, engine.getUid());
        assertFalse(engine.isLocalAudioEnabled());
        assertFalse(engine.isLocalVideoEnabled());

        IRtcEngineEventHandler cloud = engine.getEventHandler();
        cloud.onUserJoined(5, 0);
        cloud.onUserJoined(6, 0);
        cloud.onNetworkQuality(5, 1, 2);
        idle();
        FrameLayout wall = a.findViewById(R.id.mysc);
        // Each remote user adds one tile to mysc, and the notice is hidden while anyone is in.
        assertEquals(2, wall.getChildCount());
        assertNotNull(engine.getRemoteCanvas(5));
        assertEquals(" \u1be4 ↑ 5 ↓ 4", text(a, 54));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.noticetext).getVisibility());
        cloud.onUserOffline(5, 0);
        idle();
        assertEquals(1, wall.getChildCount());
        // Offline removes user 5's tile, whose id is 50.
        assertNull(a.findViewById(50));

        a.findViewById(R.id.btn_quit).performClick();
        assertNull(RtcEngine.getInstance());
        // Quit finishes the monitor at once; it has no page to wait for.
        assertTrue(a.isFinishing());
    }

    @Test
    public void liveClassTakesThePagesCallsFromItsBridgeBeforeAndAfterThePermissions() {
        rtc.showOnetoN("", "app", "room3", "", "board", "obj", "v1", "bmob", "member", "Tom");
        LiveVideoChatViewActivity a = openAsking(LiveVideoChatViewActivity.class, shadowOf(app).getNextStartedActivity());
        WebView web = a.findViewById(R.id.mywebView);
        // pageFromBridge calls androidAction off the main thread, here before the permissions are
        // answered.
        pageFromBridge(web, join("50001", "teacher"));
        allow(a);
        RtcEngine engine = RtcEngine.getInstance();
        assertEquals("room3", engine.getChannel());
        assertEquals(50001, engine.getUid());

        // No teacher listed yet, and the second student's mic is off.
        pageFromBridge(web, room("ENSEMBLE", user(123), user(50001), "", user(123) + "," + micOff(124)));
        assertEquals("齐奏准备", text(a, R.id.textsate));
        // Tapping 124's mic button while its mic is off asks the page to unmute it.
        a.findViewById(1242).performClick();
        assertEquals("originAgoraPluginEventCb({'action':'unmute-mic','param':'124'})", lastJs(a));
        // A frame change sent from the bridge thread is expected to resize the WebView to width 30
        // once the main looper runs.
        pageFromBridge(web, "{'action':'set-web-frame','param':{'x':1,'y':2,'w':30,'h':40}}");
        assertEquals(30, web.getLayoutParams().width);
    }

    @Test
    public void moreLiveClassTakesThePagesCallsFromItsBridge() {
        rtc.showMore("", "app", "room4", "", "board", "obj", "v1", "bmob", "member", "Tom");
        MoreLiveVideoChatViewActivity a = openAsking(MoreLiveVideoChatViewActivity.class, shadowOf(app).getNextStartedActivity());
        WebView web = a.findViewById(R.id.mywebView);
        pageFromBridge(web, join("124", "student"));
        allow(a);
        assertEquals(124, RtcEngine.getInstance().getUid());

        // GUIDE seen by a student hides the loading view.
        pageFromBridge(web, room("GUIDE", user(50001), user(124), user(50001), user(123) + "," + user(124)));
        assertEquals("单独讲评", text(a, R.id.textsate));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.myloading).getVisibility());
    }

    @Test
    public void phoneLiveClassTeacherMutesOrUnmutesTheTappedStudent() {
        rtc.showAuto("", "app", "room6", "", "board", "obj", "v1", "bmob", "member", "Tom");
        // start opens and allows at once; the teacher then sees 123 with its mic off.
        AutoLivePhoneChatViewActivity a = start(AutoLivePhoneChatViewActivity.class,
                new Intent(app, AutoLivePhoneChatViewActivity.class).putExtras(shadowOf(app).getNextStartedActivity()));
        WebView web = a.findViewById(R.id.mywebView);
        page(web, join("50001", "teacher"));
        page(web, room("GENERAL", user(50001), user(50001), user(50001), micOff(123)));
        // The mic button of a student whose mic is off asks the page to unmute that student.
        a.findViewById(1232).performClick();
        assertEquals("originAgoraPluginEventCb({'action':'unmute-mic','param':'123'})", lastJs(a));
    }

    @Test
    public void monitorWallLeftByBackLeavesTheChannelAndShowsEngineErrors() {
        rtc.showMonitor("9", "app", "room7", "");
        MonitorVideoChatViewActivity a = open(MonitorVideoChatViewActivity.class);
        RtcEngine engine = RtcEngine.getInstance();
        // Error 110 is shown as 9-room7-110, uid, channel and code.
        onThread(() -> engine.getEventHandler().onError(110));
        assertEquals("琴房错误,请截图并联系管理员,错误码:9-room7-110", text(a, R.id.noticetext));

        // Destroying the screen, as leaving by back does, leaves the channel and releases the
        // engine; the reference taken earlier still answers getChannel.
        opened.pause().stop().destroy();
        assertNull(engine.getChannel());
        assertNull(RtcEngine.getInstance());
    }

    @Test
    public void roomsRefusedTheirPermissionsCloseWithoutAnEngine() {
        rtc.show("60001", "app", "room1", "", "board", "obj", "v1", "bmob");
        // Each refused screen must finish and leave no engine behind.
        openAndRefuse(VideoChatViewActivity.class, shadowOf(app).getNextStartedActivity());
        rtc.showMonitor("9", "app", "room7", "");
        openAndRefuse(MonitorVideoChatViewActivity.class, shadowOf(app).getNextStartedActivity());
        rtc.showMore("", "app", "room4", "", "board", "obj", "v1", "bmob", "member", "Tom");
        openAndRefuse(MoreLiveVideoChatViewActivity.class, shadowOf(app).getNextStartedActivity());
        rtc.showAuto("", "app", "room5", "", "board", "obj", "v1", "bmob", "member", "Tom");
        Intent auto = shadowOf(app).getNextStartedActivity();
        openAndRefuse(AutoLiveVideoChatViewActivity.class, auto);
        // The phone screen reuses the auto screen's extras, as the host would pass them on.
        openAndRefuse(AutoLivePhoneChatViewActivity.class, new Intent(app, AutoLivePhoneChatViewActivity.class).putExtras(auto));
    }

    @Test
    public void autoLiveClassClosesWhenThePermissionRequestIsInterrupted() {
        rtc.showAuto("", "app", "room5", "", "board", "obj", "v1", "bmob", "member", "Tom");
        AutoLiveVideoChatViewActivity a = openAsking(AutoLiveVideoChatViewActivity.class, shadowOf(app).getNextStartedActivity());
        // An interrupted request is answered with no permissions and no results.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(a.isFinishing());
        assertNull(RtcEngine.getInstance());
    }

    /** Opens a screen, refuses what it asks for, and lets Android destroy it. */
    private <T extends Activity> void openAndRefuse(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // One PERMISSION_DENIED per permission asked answers as if each had been refused.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertTrue(controller.get().isFinishing());
        // Pause, stop and destroy follow the finish, as Android would, before checking that no
        // engine is left.
        controller.pause().stop().destroy();
        assertNull(RtcEngine.getInstance());
    }

    /** Takes the screen Rtc has just started and opens it. */
    private <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each show is matched by one
        // open; the class check catches a show that started another screen.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), shown.getComponent().getClassName());
        return start(screen, shown);
    }

    /** Android hands on a copy of an intent when it is started, so later extras never arrive. */
    private void copyIntentsWhenStarted() {
        // The wrapper replaces the manager's static context; getApplicationContext returns the
        // wrapper itself so callers asking for the application context still reach its
        // startActivity.
        ReflectionHelpers.setStaticField(DCloudApplicationManager.class, "appContext", new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public void startActivity(Intent intent) {
                // The copy goes on to the application, where shadowOf(app) still records it.
                super.startActivity(new Intent(intent));
            }
        });
    }

    /** Opens a screen and allows the permissions it asks for, as the user would. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = openAsking(screen, intent);
        allow(activity);
        return activity;
    }

    /** Opens a screen, whose permission request is then still open. */
    private <T extends Activity> T openAsking(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; opened keeps the controller for a later pause, stop
        // and destroy.
        opened = Robolectric.buildActivity(screen, intent).setup();
        return screen.cast(opened.get());
    }

    /** The user allows the permissions the screen asked for. */
    private void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granted before the result so any permission check made afterwards agrees with it.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] allGranted = new int[asked.requestedPermissions.length]; // each PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allGranted);
        // idle lets a join started by the result report from its thread.
        idle();
    }

    /** Gives the screen's JSInterface a message from the page ('quotes' stand for "quotes"). */
    private static void page(WebView web, String message) {
        deliver(web, message);
        idle();
    }

    /** As page, but from a thread of its own, as the WebView's bridge calls. */
    private static void pageFromBridge(WebView web, String message) {
        // No idle is needed here, since onThread idles once its thread has ended.
        onThread(() -> deliver(web, message));
    }

    /**
     * Makes a call from a thread of its own, as the WebView's bridge and the engine's callbacks
     * come in; what that thread throws fails the test. Then runs what the main thread has queued.
     */
    private static void onThread(Runnable call) {
        Throwable[] thrown = new Throwable[1];
        Thread caller = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        caller.start();
        try {
            // Waits at most five seconds; a call still running then is not failed here, and the
            // test goes on.
            caller.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // thrown is read only after join, which makes the caller thread's write visible here.
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        idle();
    }

    private static void deliver(WebView web, String message) {
        try {
            // The screen's bridge is registered under the name JSInterface; androidAction is found
            // and called by reflection.
            Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
            Method androidAction = bridge.getClass().getMethod("androidAction", String.class);
            androidAction.setAccessible(true);
            // Every single quote becomes a double quote, so a message cannot carry an apostrophe
            // in its text.
            androidAction.invoke(bridge, message.replace('\'', '"'));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setVolumeThroughSoundButton(FragmentActivity a, int volumeButton) {
        a.findViewById(R.id.btn_sound).performClick();
        // idle commits the sheet's fragment transaction so findFragmentByTag can find it.
        idle();
        AudioAdjustFragment sheet = (AudioAdjustFragment) a.getSupportFragmentManager().findFragmentByTag("AudioAdjustFragment");
        sheet.getView().findViewById(volumeButton).performClick();
        idle();
    }

    /** Lets the engine's join report arrive from its thread, then runs what the main thread has queued. */
    private static void idle() {
        // Waits up to five seconds for each thread named RtcEngine-join, then runs the main
        // looper, so anything the join posted there is run too.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RtcEngine-join")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String join(String uid, String type) {
        // The join-channel message always uses token tok; the page's uid and role come from the
        // arguments.
        return "{'action':'join-channel','param':{'rtcToken':'tok','agoraUid':'" + uid + "','type':'" + type + "'}}";
    }

    private static String user(int uid) {
        // Every flag the screens read for a user: mic on, raise off.
        return "{'agoraUid':'" + uid + "','mic':true,'raise':false,'enableMic':true,'enableRaise':true,"
                + "'disconnect2AllRemote':false,'disconnectAllExceptTeacher':false}";
    }

    private static String micOff(int uid) {
        // Changes only the mic flag of an otherwise standard user.
        return user(uid).replace("'mic':true", "'mic':false");
    }

    private static String room(String mode, String stage, String local, String teachers, String students) {
        // stage, local and students are spliced in as JSON text, teachers inside a list, so an
        // empty teachers string gives an empty teacher list.
        return "{'action':'flash-room-detail','param':{'mode':'" + mode + "','userOnStage':" + stage + ",'localUser':" + local
                + ",'teacherList':[" + teachers + "],'studentList':[" + students + "],"
                + "'visitorList':[{'nickName':'amy'},{'nickName':''}]}}";
    }

    private static String lastJs(Activity a) {
        // The last script the screen evaluated in its WebView.
        return shadowOf((WebView) a.findViewById(R.id.mywebView)).getLastEvaluatedJavascript();
    }

    private static String text(Activity a, int id) {
        // Throws if no view has the id or it is not a TextView, which fails the test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; throws IndexOutOfBoundsException when none
        // does.
        found.get(0).performClick();
    }
}
