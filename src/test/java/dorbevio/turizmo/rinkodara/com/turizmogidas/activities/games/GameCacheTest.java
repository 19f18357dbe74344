/*
 * Follows game caching through the UI from the Vilnius game page: confirm the download size, watch
 * the progress, find the files on disk, then delete them. A local broadcast receiver is registered
 * before the download tap, so it collects every ACTION_GAME_CACHE intent. The texts seen while
 * waiting are gathered into a set, because the progress label only exists while the download runs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RouteCacheTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;

/** Game caching, started from the game's page in the game list. */
@RunWith(RobolectricTestRunner.class)
public class GameCacheTest {

    @Test
    public void gamePageDownloadsGameShowsProgressAndDeletes() {
        AppHost host = StartTest.firstRun("English");
        host.tap("Games");
        host.tap("Vilnius");
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(new Intent(intent));
            }
        }, new IntentFilter(DataCacheService.ACTION_GAME_CACHE));
        host.tap("Download for offline use");
        assertTrue(host.texts().contains("Download 1.0 kB of data for offline use?"));
        host.tap("Download");
        Set<String> shown = new HashSet<>(host.texts());
        // The condition is polled, so each call also records the current texts; the wait ends once
        // the DAO reports game 1 as cached.
        RouteCacheTest.waitUntil(host, () -> {
            shown.addAll(host.texts());
            return new GameDao().get(1).isCached();
        });
        // The short wait lets the last broadcast and the button change land after the cached flag
        // is set.
        host.waitFor(100);

        // The pattern needs a count starting with 1 to 9, so a label stuck at 0 or without a count
        // fails, while Downloading… (3) passes.
        assertTrue(shown.stream().anyMatch(t -> t.matches("Downloading… \\([1-9]\\d*\\)")));
        assertTrue(host.texts().contains("Delete offline data"));
        // The first broadcast carries progress 1, and the last one marks the download finished
        // with error code 0; the defaults 0 and -1 make a missing extra fail.
        assertEquals(1, got.get(0).getIntExtra(DataCacheService.BUNDLE_PROGRESS, 0));
        Intent last = got.get(got.size() - 1);
        assertTrue(last.getBooleanExtra(DataCacheService.BUNDLE_IS_FINISHED, false));
        assertEquals(0, last.getIntExtra(DataCacheService.BUNDLE_ERROR_CODE, -1));
        List<MediaModel> media = new GameDao().get(1).getAllMedia();
        for (MediaModel m : media) assertTrue(m.isCached() && new File(m.getLocalPath()).isFile());

        host.tap("Delete offline data");
        assertFalse(new GameDao().get(1).isCached());
        assertNull(host.find("Delete offline data"));
        // Deletion is checked over getBelongingMedia, and none of its local paths may still exist.
        for (MediaModel m : new GameDao().get(1).getBelongingMedia()) assertFalse(new File(m.getLocalPath()).exists());
    }
}
