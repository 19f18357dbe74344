/*
 * Binds to AudioService2 as soon as it is constructed and acts as both the view's listener and the
 * service's playback listener. User actions flow from AudioPlayerView to the service, and playback
 * events flow back into the view. A loadAudio call that arrives before the binding completes is
 * parked in pendingAudio and replayed from onServiceConnected. The owning activity forwards its
 * onResume and onDestroy here, and onDestroy stops playback and unbinds; the tag only labels log
 * lines.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

/**
 * Connects an AudioPlayerView to the bound AudioService2: loads the audio, shows play state,
 * position and duration, and passes play/pause and seeking on to the service.
 */
public class AudioController implements AudioService2.PlaybackListener, AudioPlayerView.Listener {
    private static final String TAG = AudioController.class.getSimpleName();

    private final Activity activity;
    private final AudioPlayerView view;
    private final String tag;
    /**
     * Null until onServiceConnected, and null again after a disconnect or onDestroy; every call
     * into the service checks it first.
     */
    private AudioService2 service;
    /**
     * Result of bindService; onDestroy only unbinds when this is true and then clears it, which
     * turns a second onDestroy into a no-op.
     */
    private boolean bound;
    // audio requested before the service was connected
    private MediaFileModel pendingAudio;
    private boolean pendingPlayWhenReady;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, tag + " onServiceConnected()");
            // Casts the binder to AudioService2.MyBinder; a binder of any other type would throw
            // ClassCastException here.
            service = ((AudioService2.MyBinder) binder).getService();
            service.addPlaybackListener(AudioController.this);
            // Replays only the latest request made while unbound, because each earlier loadAudio
            // overwrote pendingAudio.
            if (pendingAudio != null) {
                service.loadAudio(pendingAudio, pendingPlayWhenReady);
                pendingAudio = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, tag + " onServiceDisconnected()");
            service = null;
        }
    };

    public AudioController(Activity activity, AudioPlayerView view, String tag) {
        this.activity = activity;
        this.view = view;
        this.tag = tag;
        // hidden until there is something to play
        view.setVisibility(View.GONE);
        view.setListener(this);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection arrives
        // asynchronously, so loadAudio calls before it are deferred.
        bound = activity.bindService(new Intent(activity, AudioService2.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void loadAudio(MediaFileModel audio, boolean playWhenReady) {
        Log.d(TAG, tag + " loadAudio() playWhenReady: " + playWhenReady);
        view.setVisibility(View.VISIBLE);
        // Shows the requested play state at once; onPrepared later sets the state the service
        // actually reports.
        view.setPlaying(playWhenReady);
        if (service != null) {
            service.loadAudio(audio, playWhenReady);
        } else {
            pendingAudio = audio;
            pendingPlayWhenReady = playWhenReady;
        }
    }

    public void onResume() {
        Log.d(TAG, tag + " onResume()");
        if (service != null) {
            // Resyncs the view with playback that may have progressed or ended while the activity
            // was paused.
            view.setPlaying(service.isPlaying());
            view.setDuration(service.getDuration());
            view.setPosition(service.getCurrentPosition());
        }
    }

    /**
     * Stops playback and unbinds. Further calls do nothing.
     */
    public void onDestroy() {
        Log.d(TAG, tag + " onDestroy()");
        if (!bound) return;
        bound = false;
        pendingAudio = null;
        if (service != null) {
            // Removed before stopPlay so later service events no longer reach this view.
            service.removePlaybackListener(this);
            service.stopPlay();
            service = null;
        }
        activity.unbindService(connection);
        view.setPlaying(false);
    }

    @Override
    public void onPlayPauseClicked() {
        if (service == null) return;
        if (service.isPlaying()) {
            service.pausePlay();
        } else {
            service.startPlay();
        }
        // Reads the state back from the service instead of toggling, so the icon matches whatever
        // the call left playback in.
        view.setPlaying(service.isPlaying());
    }

    @Override
    public void onSeekTo(int ms) {
        if (service != null) service.jumpTo(ms);
    }

    @Override
    public void onPrepared(boolean isPlaying) {
        view.setPlaying(isPlaying);
    }

    @Override
    public void totalDurationDetermined(int duration) {
        view.setDuration(duration);
    }

    @Override
    public void onPlayedDurationChanged(int duration) {
        view.setPosition(duration);
    }

    @Override
    public void onFinished() {
        view.setPlaying(false);
        // Rewinds the displayed position to the start once playback ends.
        view.setPosition(0);
    }
}
