package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that owns one ExoPlayer instance. Clients reach it through MyBinder and follow
 * playback through PlaybackListener callbacks.
 */
public class AudioService2 extends Service {
    private final static String TAG = AudioService2.class.getSimpleName();
    public static final String AUDIO_RES_ID = "audio_res_id";
    private SimpleExoPlayer exoPlayer;
    private MediaDao mDao;
    private MediaFileModel activeAudio;   // an object on the currently playing audio
    private final IBinder mBinder = new MyBinder();   // Binder given to clients
    private final Handler mHandler = new Handler();
    private boolean mHandlerStop = false;
    private List<PlaybackListener> playbackListeners = new ArrayList<>();

    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            // Called when the available or selected tracks change.
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "onLoadingChanged: " + getDuration());


            // This fires each time loading starts or stops, so listeners can receive
            // totalDurationDetermined more than once for the same track.
            for (PlaybackListener listener : playbackListeners) {
                listener.totalDurationDetermined(getDuration());
            }

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Called when the value returned from either getPlayWhenReady() or getPlaybackState() changes.
            // playbackState STATE_ENDED or STATE_READY
            Log.d(TAG, "onPlayerStateChanged() playWhenReady: " + playWhenReady + ", playbackState: " + playbackState + ". duration: " + getDuration());

            switch (playbackState) {
                // Seeks and rebuffering bring the player back to READY, so removing the callback
                // first keeps only one update loop queued.
                case Player.STATE_READY:
                    // Keep a single UI update loop running
                    mHandler.removeCallbacks(mUpdateUI);
                    // The first position update comes 1500 ms after READY. After that, mUpdateUI
                    // reposts itself every 200 ms.
                    mHandler.postDelayed(mUpdateUI, 1500);

                    for (PlaybackListener listener : playbackListeners) {
                        listener.onPrepared(AudioService2.this.isPlaying());
                    }
                    break;
                case Player.STATE_ENDED:

                    for (PlaybackListener listener : playbackListeners) {
                        listener.onFinished();
                    }
                    // Playback is paused before the rewind so the seek to 0 does not restart the
                    // track. Leaving ENDED returns the player to READY, and listeners then get
                    // onPrepared(false).
                    exoPlayer.setPlayWhenReady(false);
                    exoPlayer.seekTo(0);
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Called when the value of getRepeatMode() changes.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Called when the value of getShuffleModeEnabled() changes.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Called when an error occurs. The playback state will transition to STATE_IDLE immediately after this method is called. The player instance can still be used, and release() must still be called on the player should it no longer be required.
            Log.d(TAG, "onPlayerError()");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Called when a position discontinuity occurs without a change to the timeline. A position discontinuity occurs when the current window or period index changes (as a result of playback transitioning from one period in the timeline to the next), or when the playback position jumps within the period currently being played (as a result of a seek being performed, or when the source introduces a discontinuity internally).
            // When a position discontinuity occurs as a result of a change to the timeline this method is not called. onTimelineChanged(Timeline, Object, int) is called in this case.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Called when the current playback parameters change. The playback parameters may change due to a call to setPlaybackParameters(PlaybackParameters), or the player itself may change them (for example, if audio playback switches to passthrough mode, where speed adjustment is no longer possible).
        }

        @Override
        public void onSeekProcessed() {
            // Called when all pending seek requests have been processed by the player. This is guaranteed to happen after any necessary changes to the player state were reported to EventListener.onPlayerStateChanged(boolean, int). This means, for example, that it is safe to prepare a new source without losing a pending seek.
            Log.d(TAG, "onSeekProcessed() duration: " + getDuration());
        }

    };
    @Override
    public void onLowMemory() {

    }


    public AudioService2() {
        super();
    }


    //The system calls this method when an activity, requests the service be started
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * EXoplayers getPlayWhenReady() state indicates if the play action is desired, and not if its actually playing
     * @return true if playback is requested
     */
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    // Clients bind here to access the service's methods
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        mDao = new MediaDao();
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            Log.d(TAG, "creating Exoplayer instance");
            exoPlayer.addListener(eventListener);
        }
    }

    /**
     * A null model stops the service. If the stored activeAudio has the same external URL, nothing
     * is reloaded and listeners are only told the current play state again.
     */
    public void loadAudio(MediaFileModel activeAudio, boolean playWhenReady) {
        Log.d(TAG, "loadAudio()");
        if (activeAudio == null) {
            Log.e(TAG, "ERROR: no audioResId provided");
            stopSelf();
            return;
        }

        if (this.activeAudio != null && this.activeAudio.getExternalUrl().equals(activeAudio.getExternalUrl())) {
            Log.d(TAG, "This record is already loaded");
            for (PlaybackListener listener : playbackListeners) {
                listener.onPrepared(isPlaying());
            }
            return;
        }
        this.activeAudio = activeAudio;

        // This is set before prepare so playback starts as soon as the source is ready, with no
        // separate startPlay call.
        exoPlayer.setPlayWhenReady(playWhenReady);

        // Failures while building or preparing the source are only logged. No listener callback
        // reports them.
        try {
            loadFileToPlayer(activeAudio.getUri());
        } catch (Exception e) {
            Log.e(TAG, "ERROR while loading file", e);
        }
    }

    /**
     * @return duration of the current track
     */
    public int getDuration() {
        // The value is in milliseconds, narrowed to int. That holds durations up to
        // Integer.MAX_VALUE ms, about 24.8 days.
        return (int) exoPlayer.getDuration();
    }

    /**
     * @return Played duration in the current track
     */
    public int getCurrentPosition() {
        return (int) exoPlayer.getCurrentPosition();
    }

    /**
     * Callbacks for playback events
     */
    public interface PlaybackListener {
        void onPrepared(boolean isPlaying);
        void totalDurationDetermined(int duration);
        void onPlayedDurationChanged(int duration);
        void onFinished();
    }
    /**
     * Attach listeners to catch events when the track is prepared, its position changes or it is finished
     */
    public void addPlaybackListener(PlaybackListener listener) {
        Log.d(TAG, "setPlaybackStatusListener()");
        playbackListeners.add(listener);
    }


    /**
     * This removes only the first matching entry. Removing from inside a callback also throws
     * ConcurrentModificationException.
     */
    public void removePlaybackListener(PlaybackListener listener) {
        Log.d(TAG, "removeListener()");
        playbackListeners.remove(listener);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        // Playback stops once all clients have unbound.
        stopPlay();
        // true: onRebind() is called when clients bind again
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // The flag is set before release. A queued mUpdateUI then returns without reading the
        // position from a released player.
        mHandlerStop = true;
        stopPlay();
        exoPlayer.release();
    }


    private void loadFileToPlayer(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), null);

        // This is the MediaSource representing the media to be played.
        MediaSource audioSource;

        audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        // Preparing a new source replaces the current one.
        exoPlayer.prepare(audioSource);

    }


    public void pausePlay() {
        Log.d(TAG, "pausePlay");
        exoPlayer.setPlayWhenReady(false);
    }

    public void stopPlay() {
        Log.d(TAG, "stopPlay()");
        // After stop() the player stays usable, but it must be prepared again before it can play.
        exoPlayer.stop();
        activeAudio = null;
    }

    public void startPlay() {
        Log.d(TAG, "startPlay");
        exoPlayer.setPlayWhenReady(true);
    }

    public void jumpTo(int position) {
        Log.d(TAG, "jumpTo(): " + position);
        // Keep the position within the track bounds
        long seek = Math.min(Math.max(0, position), exoPlayer.getDuration());
        exoPlayer.seekTo(seek);
    }






    /**
     * Binder class used for clients to connect to this service.
     */
    public class MyBinder extends Binder {
        public AudioService2 getService() {
            return AudioService2.this;
        }
    }

    /**
     * The loop keeps running while paused and reports the unchanged position every 200 ms. Only
     * mHandlerStop ends it.
     */
    private final Runnable mUpdateUI = new Runnable() {
        public void run() {
            if (!mHandlerStop) {
                for (PlaybackListener listener : playbackListeners) {
                    listener.onPlayedDurationChanged(getCurrentPosition());
                }
                mHandler.postDelayed(this, 200);
            }
        }
    };


}
