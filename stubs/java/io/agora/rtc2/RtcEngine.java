// Stand-in for the media SDK's engine (io.agora.rtc:full-sdk), whose native engine can't load on the JVM
// that Robolectric runs on. It sits ahead of the SDK's class on the test class path and holds only the
// members MeetingActivity calls; the SDK's other classes (IRtcEngineEventHandler, VideoCanvas,
// ChannelMediaOptions) stay the SDK's own. It keeps the app id, the handler and what it was asked to
// join and show; a join answers onJoinChannelSuccess with the channel and uid it was given. No media
// flows, and the other side only joins or leaves when a test calls remoteJoined / remoteLeft.
package io.agora.rtc2;

import android.content.Context;
import io.agora.rtc2.video.VideoCanvas;

public class RtcEngine {
    private static RtcEngine instance;

    public final String appId;
    private final IRtcEngineEventHandler handler;
    public boolean videoEnabled;
    public VideoCanvas localCanvas;
    public VideoCanvas remoteCanvas;
    public String token;
    public String channel;
    public int uid;
    public boolean inChannel;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(appId, handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** The engine that create made and destroy has not ended, or null. */
    public static synchronized RtcEngine current() {
        return instance;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        this.token = token;
        this.channel = channelId;
        this.uid = uid;
        inChannel = true;
        handler.onJoinChannelSuccess(channelId, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        inChannel = false;
        return 0;
    }

    /** The other side (the lawyer, as uid) joins the channel. */
    public void remoteJoined(int remoteUid) {
        if (inChannel) handler.onUserJoined(remoteUid, 0);
    }

    /** The other side leaves the channel. */
    public void remoteLeft(int remoteUid) {
        if (inChannel) handler.onUserOffline(remoteUid, 0);
    }
}
