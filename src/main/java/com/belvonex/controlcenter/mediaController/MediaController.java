/*
 * Tracks the first active media session that the given notification listener component may see,
 * and forwards its visibility, metadata, playback state and position to a MediaListener. create
 * registers for active-session changes, then feeds the current sessions through
 * onActiveSessionsChanged so the listener gets a first state at once. Each session change or
 * playback change goes through onStateChanged, which restarts a self-repeating position task on
 * the handler. The session field, shared with PlaybackController, is swapped only in
 * onActiveSessionsChanged, and release must be called to stop the updates.
 */
package com.belvonex.controlcenter.mediaController;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

/**
 * Follows the active media session that the notification listener may control
 * and reports its changes to a MediaListener
 */
public class MediaController extends PlaybackController implements MediaSessionManager.OnActiveSessionsChangedListener {

    /**
     * Milliseconds between position reports while playing.
     */
    private static final long POSITION_INTERVAL = 1000;

    private final MediaListener listener;
    private MediaSessionManager manager;
    private final Handler handler = new Handler();
    private final SessionCallback callback = new SessionCallback();
    /**
     * Reports the position once, then reposts itself every second only while isPlaying() holds, so
     * a paused session gets one report and the chain ends.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            notifyPosition();
            if (isPlaying()) {
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    private MediaController(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * @throws SecurityException when the notification listener is not enabled
     */
    public static MediaController create(Context context, MediaListener listener, Class<?> listenerService) {
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName component = new ComponentName(context, listenerService);
        MediaController controller = new MediaController(listener);
        controller.manager = manager;
        // On Android this call and getActiveSessions throw SecurityException when the component is
        // not an enabled notification listener.
        manager.addOnActiveSessionsChangedListener(controller, component);
        // Called by hand because the change listener fires only on later changes.
        controller.onActiveSessionsChanged(manager.getActiveSessions(component));
        return controller;
    }

    /**
     * Stops following the sessions, for an owner that is destroyed
     */
    public void release() {
        // Unregisters from the manager, the session and the handler, so no callback reaches the
        // listener afterwards.
        manager.removeOnActiveSessionsChangedListener(this);
        if (session != null) {
            session.unregisterCallback(callback);
        }
        handler.removeCallbacks(positionTask);
    }

    @Override
    public void onActiveSessionsChanged(List<android.media.session.MediaController> controllers) {
        // The old session's callback is removed before the field is replaced, so a dropped session
        // cannot report into this controller.
        if (session != null) {
            session.unregisterCallback(callback);
        }
        // Only the first controller of the list is followed; a null or empty list leaves no
        // session.
        session = controllers == null || controllers.isEmpty() ? null : controllers.get(0);
        if (session != null) {
            // Callbacks are delivered on this handler's thread, the one that created the
            // controller.
            session.registerCallback(callback, handler);
        }
        listener.onVisibilityChanged(session != null);
        listener.onMetadataChanged(getMetadata());
        onStateChanged();
    }

    private void onStateChanged() {
        listener.onPlaybackStateChanged(getPlaybackState());
        // Cancels any pending run before starting a new chain, so repeated state changes never
        // leave two chains posting in parallel.
        handler.removeCallbacks(positionTask);
        positionTask.run();
    }

    private void notifyPosition() {
        PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        long position = state.getPosition();
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Extrapolates from the last reported position: 10000 ms reported 2000 ms ago at speed
            // 1.0 gives 12000 ms.
            position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
        }
        MediaMetadataCompat metadata = getMetadata();
        // Duration is 0 when there is no metadata.
        int duration = metadata == null ? 0 : (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        listener.onPositionChanged(position, duration);
    }

    private class SessionCallback extends android.media.session.MediaController.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            onStateChanged();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            listener.onMetadataChanged(getMetadata());
        }

        @Override
        public void onSessionDestroyed() {
            // Treated as an empty session list, which hides the player.
            onActiveSessionsChanged(null);
        }
    }
}
