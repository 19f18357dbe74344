/*
 * Builds its four child views in code rather than from a layout: a button, a position label, a
 * seek bar that takes the remaining width, and a duration label. The seek bar's range is counted
 * in milliseconds, so one number drives both the bar and the labels. While the user drags, only
 * the position label follows the thumb, and the listener hears the new position once, when the
 * finger is lifted. The setters replace the shown state and may be called in any order after
 * construction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.Locale;

/**
 * Audio player bar: play/pause button, played position, seek bar and track duration. Driven by
 * AudioController through the setters; user actions go to the Listener.
 */
public class AudioPlayerView extends LinearLayout {

    public interface Listener {
        void onPlayPauseClicked();
        void onSeekTo(int ms);
    }

    private final Button playButton;
    private final TextView positionText;
    private final SeekBar seekBar;
    private final TextView durationText;
    private Listener listener;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        playButton = new Button(context);
        playButton.setOnClickListener(v -> {
            if (listener != null) listener.onPlayPauseClicked();
        });
        positionText = new TextView(context);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags update the label here, because setPosition already sets the
                // label for changes made in code.
                if (fromUser) positionText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek is reported on release and not on every progress step, so the listener
                // gets one seek per drag.
                if (listener != null) listener.onSeekTo(bar.getProgress());
            }
        });
        durationText = new TextView(context);

        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(positionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the seek bar whatever width the button and the two labels
        // leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts in the stopped, empty state: the Play label, a zero range, and both labels at
        // 0:00.
        setPlaying(false);
        setDuration(0);
        setPosition(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPlaying(boolean playing) {
        playButton.setText(playing ? R.string.audio_pause : R.string.audio_play);
    }

    public void setDuration(int ms) {
        // A negative duration becomes an empty range; formatTime clamps the label on its own.
        seekBar.setMax(Math.max(ms, 0));
        durationText.setText(formatTime(ms));
    }

    public void setPosition(int ms) {
        seekBar.setProgress(ms);
        positionText.setText(formatTime(ms));
    }

    private static String formatTime(int ms) {
        // Negative values show as 0:00, and minutes do not wrap into hours: 3725000 ms is 3725 s,
        // which prints as 62:05.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
