/*
 * Plays a two-second WAV from the local AppHost server through AudioService2 and checks what the
 * service reports to its listeners. The test class is itself the listener: callbacks go into an
 * events list and played positions into a separate list. until() lets the host run in 20 ms steps,
 * up to 300 times, then asserts the condition, printing the events on failure.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AudioService2Test implements AudioService2.PlaybackListener {
    private final List<String> events = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private AppHost host;

    @Override public void onPrepared(boolean isPlaying) { events.add("prepared:" + isPlaying); }
    @Override public void totalDurationDetermined(int duration) { events.add("duration:" + duration); }
    @Override public void onPlayedDurationChanged(int duration) { positions.add(duration); }
    @Override public void onFinished() { events.add("finished"); }

    /**
     * Each test must call this first, since until() uses the host it creates.
     */
    private AudioService2 service() {
        host = new AppHost();
        AudioService2 service = Robolectric.buildService(AudioService2.class).create().get();
        service.addPlaybackListener(this);
        return service;
    }

    private static MediaFileModel wav() {
        return new MediaModel.Builder().addFile("http://127.0.0.1:" + AppHost.server().getPort() + "/media/route1.wav", "audio").build().getFile();
    }

    private void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.waitFor(20);
        assertTrue(events.toString(), done.getAsBoolean());
    }

    @Test
    public void listenersGetPreparedDurationPositionAndFinishedThenRewind() {
        AudioService2 service = service();
        service.loadAudio(wav(), true);
        // The file's two seconds arrive as a duration of 2000 ms.
        until(() -> events.contains("prepared:true") && events.contains("duration:2000"));
        // the same file again (a resume) does not reload: playback goes on
        service.loadAudio(wav(), false);
        assertTrue(service.isPlaying());
        until(() -> events.contains("finished"));
        // At least one reported position in (1000, 2000] shows progress was reported during
        // playback.
        assertTrue(positions.toString(), positions.stream().anyMatch(p -> p > 1000 && p <= 2000));
        // After finishing, the last event is prepared:false: the service reloads without playing,
        // at position 0.
        until(() -> events.get(events.size() - 1).equals("prepared:false"));
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void jumpToStaysWithinTheTrack() {
        AudioService2 service = service();
        service.loadAudio(wav(), false);
        until(() -> events.contains("prepared:false") && service.getDuration() == 2000);
        service.jumpTo(1500);
        assertEquals(1500, service.getCurrentPosition());
        // jumpTo clamps: -300 lands at 0 and 60000 at the 2000 ms duration.
        service.jumpTo(-300);
        assertEquals(0, service.getCurrentPosition());
        service.jumpTo(60000);
        assertEquals(2000, service.getCurrentPosition());
    }
}
