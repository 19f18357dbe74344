/*
 * Checks route audio from the route detail page: playback through AudioService2 with progress
 * labels, rewind at the end of the track and a stop on leaving the page, and sending the route's
 * audio record to the external players named in the "players" system property. openRoute starts a
 * first run and opens the walk, service binds to AudioService2, and until polls a condition
 * between short waits.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

@RunWith(RobolectricTestRunner.class)
public class RouteAudioTest {
    private AppHost host;

    @After
    public void players() {
        // Clears the player list after every test, so it cannot carry over into the next one.
        System.clearProperty("players");
    }

    private void until(BooleanSupplier done, String what) {
        // At most 300 polls 20 ms apart, about 6 s, then fails with the given message.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.waitFor(20);
        assertTrue(what, done.getAsBoolean());
    }

    private void openRoute() {
        host = StartTest.firstRun("English");
        host.tap("Routes");
        assertNotNull(host.waitForActivity(RoutesnewActivity.class, 2000));
        host.tap("Vilnius Old Town walk");
        host.waitFor(300);
    }

    private AudioService2 service() {
        AudioService2[] bound = {null};
        host.app.bindService(new Intent(host.app, AudioService2.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to MyBinder to reach the running service.
                bound[0] = ((AudioService2.MyBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling runs onServiceConnected; without it bound[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    @Test
    public void routeAudioPlaysShowsProgressRewindsAtEndAndStopsOnLeave() {
        openRoute();
        AudioService2 service = service();
        assertEquals(View.VISIBLE, host.find("#audio_player_frame").getVisibility());
        // A 0:02 label means the track's duration has been read.
        until(() -> host.texts().contains("0:02"), "duration shown");
        host.tap("Play");
        assertNotNull(host.find("Pause"));
        until(() -> host.texts().contains("0:01"), "position advances");
        // At the end of the track, Play shows again and the position reads 0:00, matching the
        // service's position of 0.
        until(() -> host.find("Play") != null && host.texts().contains("0:00"), "end rewinds and shows play");
        assertEquals(0, service.getCurrentPosition());

        host.tap("Play");
        // The count is taken before leaving; going back must add exactly one stopPlay() log line.
        int stops = stops();
        host.back();
        assertEquals(stops + 1, stops());
    }

    private static int stops() {
        // Counts AudioService2 log lines whose message is exactly "stopPlay()".
        return (int) ShadowLog.getLogsForTag("AudioService2").stream().filter(l -> l.msg.equals("stopPlay()")).count();
    }

    @Test
    public void routeAudioIsSentToEveryPlayerAFailingOneDoesNotStopTheOthers() {
        // Three player ids; only the requests for 1 and 2 are counted, and id 3 is expected to
        // fail with HTTP 404.
        System.setProperty("players", "3,1,2");
        // Requests sent before this test are skipped by starting from the current count.
        int sent = AppHost.server().playerRequests().size();
        openRoute();
        int record = new RouteDao().get(1).getAudioMedia().getId();
        // Each request reads as the player id, a colon and the record id, for example "1:"
        // followed by the route's audio media id.
        until(() -> AppHost.server().playerRequests().size() >= sent + 2, "both players asked");
        List<String> requests = AppHost.server().playerRequests().subList(sent, sent + 2);
        assertTrue(requests.contains("1:" + record));
        assertTrue(requests.contains("2:" + record));
        // Player 3's 404 is logged, while players 1 and 2 have still received the record.
        until(() -> ShadowLog.getLogsForTag("HardPlayerController").stream()
                .anyMatch(l -> l.msg.contains("errorCode: 404 for playerId=3")), "unknown player reports HTTP 404");
    }
}
