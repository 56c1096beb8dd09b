// Stand-in for the Agora RTC engine, which runs as native code against Agora's cloud and can't run
// here: keeps what it is told, reports a join from a thread of its own and makes up no remote users.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Keeps each setting it is given and returns 0 from every setter, where Agora's engine applies
 * them in its native layer and can return negative error codes. It joins no real channel, so no
 * remote user, stats or error callback ever comes from it, and its getters only read back what it
 * kept.
 */
public class RtcEngine {

    private static RtcEngine sInstance;

    private final String appId;
    private final IRtcEngineEventHandler handler;

    private String channel;
    private int uid;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int audioProfile;
    private int audioScenario;
    private final List<String> parameters = new ArrayList<>();
    private boolean videoEnabled;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private final Map<Integer, Boolean> remoteAudioMuted = new HashMap<>();
    private final Map<Integer, Integer> remoteVideoStreamTypes = new HashMap<>();
    private int playbackSignalVolume = 100;
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private boolean dualStreamMode;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private boolean previewing;
    private boolean frontCamera = true;
    private int logFilter;
    private String logFile;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    /** Makes the engine; one exists at a time, so a new one replaces any earlier engine. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // A new call replaces the held engine without releasing the old one. Agora's create can
        // throw when the context or app id is rejected, which this never does.
        sInstance = new RtcEngine(appId, handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        // Only drops the reference, where Agora's destroy also releases the engine's native
        // resources.
        sInstance = null;
    }

    /** The current engine, or null when none has been created or it was destroyed. */
    public static synchronized RtcEngine getInstance() {
        return sInstance;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getSdkVersion() {
        // A fixed string, where Agora's returns the version of the SDK actually loaded.
        return "3.4.0";
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int setParameters(String json) {
        parameters.add(json);
        return 0;
    }

    public int setLogFilter(int filter) {
        logFilter = filter;
        return 0;
    }

    public int setLogFile(String path) {
        logFile = path;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStreamMode = enabled;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoEncoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        remoteVideoStreamTypes.put(uid, streamType);
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        remoteAudioMuted.put(uid, muted);
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackSignalVolume = volume;
        return 0;
    }

    /**
     * Joins the channel at once and reports onJoinChannelSuccess from a thread of its own, with the
     * given uid or, for 0, a nonzero uid the engine picks.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        final long start = System.currentTimeMillis();
        // Always succeeds and ignores the token. Agora's join can fail and report through onError,
        // and there a uid of 0 is assigned by Agora's server rather than drawn at random.
        final int joinedUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        channel = channelName;
        uid = joinedUid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onJoinChannelSuccess(channelName, joinedUid, (int) (System.currentTimeMillis() - start));
                }
            }
        }, "RtcEngine-join").start();
        return 0;
    }

    /**
     * Agora's leaveChannel reports onLeaveChannel, while this one calls no handler method.
     */
    public int leaveChannel() {
        channel = null;
        uid = 0;
        return 0;
    }

    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    public String getAppId() {
        return appId;
    }

    /** The channel joined, or null when not in a channel. */
    public String getChannel() {
        return channel;
    }

    /** The uid joined with, or 0 when not in a channel. */
    public int getUid() {
        return uid;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int getChannelProfile() {
        return channelProfile;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public int getAudioScenario() {
        return audioScenario;
    }

    /** Every setParameters string, in the order given. */
    public List<String> getParameters() {
        return parameters;
    }

    public int getLogFilter() {
        return logFilter;
    }

    public String getLogFile() {
        return logFile;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    public boolean isDualStreamMode() {
        return dualStreamMode;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return videoEncoderConfiguration;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    /** The stream type asked for a remote uid, or -1 when none was asked. */
    public int getRemoteVideoStreamType(int uid) {
        Integer type = remoteVideoStreamTypes.get(uid);
        return type == null ? -1 : type;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isAllRemoteAudioMuted() {
        return allRemoteAudioMuted;
    }

    /** Whether muteRemoteAudioStream last muted this uid (muteAllRemoteAudioStreams is kept apart). */
    public boolean isRemoteAudioMuted(int uid) {
        Boolean muted = remoteAudioMuted.get(uid);
        return muted != null && muted;
    }

    public int getPlaybackSignalVolume() {
        return playbackSignalVolume;
    }
}
