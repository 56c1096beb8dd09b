// Stand-in for the Agora SDK's event handler: the callbacks the screens override, all empty here;
// the engine stand-in (and a test, in the cloud's place) calls them.
package io.agora.rtc;

/**
 * Only the callbacks and stats fields the screens use are here. Agora's handler has many more, and
 * its stats classes carry more fields, but its callbacks also do nothing until they are
 * overridden.
 */
public abstract class IRtcEngineEventHandler {

    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = Constants.CLIENT_ROLE_BROADCASTER;
        public static final int CLIENT_ROLE_AUDIENCE = Constants.CLIENT_ROLE_AUDIENCE;
    }

    public static class RemoteAudioStats {
        public int uid;
        public int audioLossRate;
        public int receivedBitrate;
        public int jitterBufferDelay;
        public int networkTransportDelay;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int receivedBitrate;
        public int decoderOutputFrameRate;
    }

    public static class LocalVideoStats {
        public int sentBitrate;
        public int encoderOutputFrameRate;
        public int encodedFrameWidth;
        public int encodedFrameHeight;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onError(int err) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }
}
