/*
 * Stand-in for Tencent TRTC's TRTCCloud (com.tencent.trtc), the audio/video call room service, which
 * cannot be reached from here. No media and no network: the room, local audio, the local preview, the
 * remote views and the audio route are kept as state, and the room events go to the listener on the
 * main thread as the real service sends them. The audio route sets the device's speakerphone.
 * The other party joining or leaving the room enters through remoteUser(userId, present).
 * A view that shows a stream says which in its content description ("local:front", "remote:<userId>").
 * The room id is an unsigned 32-bit number carried in an int: any value but 0 names a room.
 */
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static final int ERR_ENTER_ROOM_PARAM = -3316;
    private static TRTCCloud instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room; // non-null while in a room
    private int scene;
    private boolean localAudio, localAudioMuted, localVideoMuted;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Set<String> remoteUsers = new LinkedHashSet<>();

    private TRTCCloud(Context context) {
        this.context = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new TRTCCloud(app != null ? app : context);
        }
        return instance;
    }

    public synchronized void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        if (params == null || params.userId == null || params.userId.isEmpty() || params.roomId == 0) {
            post(l -> {
                l.onError(ERR_ENTER_ROOM_PARAM, "enter room: user id or room id missing", null);
                l.onEnterRoom(ERR_ENTER_ROOM_PARAM);
            });
            return;
        }
        room = params;
        this.scene = scene;
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        // whoever is already in the room is announced after the entry
        for (String userId : remoteUsers) announceJoin(userId);
    }

    /** Leaves the room; does nothing when not in one. */
    public synchronized void exitRoom() {
        if (room == null) return;
        room = null;
        remoteUsers.clear();
        for (TXCloudVideoView view : remoteViews.values()) show(view, null);
        remoteViews.clear();
        localAudio = false;
        if (localView != null) show(localView, null);
        localView = null;
        post(l -> l.onExitRoom(0));
    }

    public synchronized void startLocalAudio() {
        localAudio = true;
    }

    public synchronized void stopLocalAudio() {
        localAudio = false;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void setAudioRoute(int route) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.setSpeakerphoneOn(route == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
    }

    public synchronized void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        if (localView != null && localView != view) show(localView, null);
        localView = view;
        show(view, frontCamera ? "local:front" : "local:back");
    }

    public synchronized void stopLocalPreview() {
        if (localView != null) show(localView, null);
        localView = null;
    }

    public synchronized void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        show(view, "remote:" + userId);
    }

    /**
     * The other party joins (present = true) or leaves (false) the room. Before this side has entered,
     * a join is kept and announced on entry.
     */
    public synchronized void remoteUser(final String userId, boolean present) {
        if (present) {
            if (remoteUsers.add(userId) && room != null) announceJoin(userId);
            return;
        }
        if (!remoteUsers.remove(userId) || room == null) return;
        TXCloudVideoView view = remoteViews.remove(userId);
        if (view != null) show(view, null);
        final boolean video = scene == TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
        post(l -> {
            if (video) l.onUserVideoAvailable(userId, false);
            l.onUserAudioAvailable(userId, false);
            l.onRemoteUserLeaveRoom(userId, 0);
        });
    }

    private void announceJoin(final String userId) {
        final boolean video = scene == TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
        post(l -> {
            l.onRemoteUserEnterRoom(userId);
            l.onUserAudioAvailable(userId, true);
            if (video) l.onUserVideoAvailable(userId, true);
        });
    }

    private void show(final TXCloudVideoView view, final String stream) {
        if (view != null) main.post(() -> view.setContentDescription(stream));
    }

    private interface Event {
        void on(TRTCCloudListener l);
    }

    private void post(final Event event) {
        main.post(() -> {
            TRTCCloudListener l;
            synchronized (TRTCCloud.this) {
                l = listener;
            }
            if (l != null) event.on(l);
        });
    }
}
