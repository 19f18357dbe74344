/*
 * Tests of CacheController, which downloads the files of a MediaModel list from the local test
 * server and reports through started, success, error, progress and finish callbacks. builder()
 * wires each callback to append a label to events, so every test asserts the exact callback order.
 * cacheAndWait starts a run and polls until a finish label appears. The cases cover lists with
 * nothing to fetch, missing network or storage permission with retry dialogs, partial failure,
 * models with several files, cache removal, and CacheListCallback counting.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CacheListCallback;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RouteCacheTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CacheControllerTest {
    /**
     * Starts empty in each test, since JUnit builds a new instance per method; tests that run
     * twice clear it in between.
     */
    private final List<String> events = new ArrayList<>();
    private AppHost host;

    @Before
    public void setUp() {
        // Started before the host, because media() builds its URLs from this server's port.
        AppHost.server();
        host = new AppHost();
    }

    /**
     * Adds a media row pointing at the named file on the local test server and reloads it by id;
     * missing.png serves as a file that fails to download.
     */
    public static MediaModel media(String file) {
        return MediaModel.byId(new MediaDao().add("http://127.0.0.1:" + AppHost.server().getPort() + "/media/" + file));
    }

    private CacheController.Builder builder(List<MediaModel> list) {
        return new CacheController.Builder(list)
                .setStartedCallback(() -> events.add("started"))
                .setSuccessCallback(l -> events.add("success"))
                .setErrorCallback(() -> events.add("error"))
                .setProgressCallback((count, percent) -> events.add("progress " + count + " " + percent))
                .setFinishCallback(failed -> events.add("finish " + failed));
    }

    /**
     * Downloads end after cache() returns, so this waits through RouteCacheTest.waitUntil for any
     * finish label.
     */
    private void cacheAndWait(CacheController.Builder b) {
        b.build().cache();
        RouteCacheTest.waitUntil(host, () -> events.stream().anyMatch(e -> e.startsWith("finish")));
    }

    @Test
    public void nothingToCacheAndAllCachedSucceedAtOnceWithoutNetwork() {
        // Neither a list of only nulls nor a list whose one item is already marked cached may need
        // the network. Each must report success and finish 0 synchronously, with no started label.
        host.network(false);
        builder(new ArrayList<>(Arrays.asList(null, null))).build().cache();
        MediaModel cached = media("poi2.png");
        cached.setCached(1);
        builder(new ArrayList<>(Collections.singletonList(cached))).build().cache();
        assertEquals(Arrays.asList("success", "finish 0", "success", "finish 0"), events);
    }

    @Test
    public void noNetworkOrNoPermissionFailsWithoutDownloading() {
        // Without network, and then with network but no write permission, cache() must report
        // error and finish 0 at once and write no file.
        MediaModel m = media("poi2.png");
        host.network(false);
        builder(new ArrayList<>(Collections.singletonList(m))).build().cache();
        host.network(true);
        host.permission("WRITE_EXTERNAL_STORAGE", false);
        builder(new ArrayList<>(Collections.singletonList(m))).build().cache();
        assertEquals(Arrays.asList("error", "finish 0", "error", "finish 0"), events);
        assertFalse(new File(m.getLocalPath()).exists());
    }

    @Test
    public void dialogsRetryWhenNetworkIsBackAndWhenPermissionIsGranted() {
        // Launches the app and waits for the language screen, which then serves as the activity
        // that shows error dialogs.
        host.launch();
        host.advance(3000);
        BaseActivity activity = host.waitForActivity(LanguageSelectActivity.class, 2000);
        MediaModel m = media("poi2.png");
        host.network(false);
        // With dialogs on, no network must show a dialog. Tapping Retry after the network returns,
        // but with write permission off, fails again and shows a toast.
        builder(new ArrayList<>(Collections.singletonList(m))).displayErrorDialogs(activity).build().cache();
        host.settle();
        assertTrue(host.texts().contains("No internet connection"));
        host.network(true);
        host.permission("WRITE_EXTERNAL_STORAGE", false);
        host.tap("Retry");
        assertEquals(Arrays.asList("error", "finish 0", "error", "finish 0"), events);
        assertEquals("Something went wrong", host.latestToast());

        // With read permission off, granting both permissions after cache() must still let the
        // download finish and mark the model cached, without calling cache() again.
        host.permission("READ_EXTERNAL_STORAGE", false);
        builder(new ArrayList<>(Collections.singletonList(m))).displayErrorDialogs(activity).build().cache();
        host.permission("READ_EXTERNAL_STORAGE", true);
        host.permission("WRITE_EXTERNAL_STORAGE", true);
        RouteCacheTest.waitUntil(host, () -> events.contains("success"));
        assertTrue(MediaModel.byId(m.getId()).isCached());
    }

    @Test
    public void failedFileFailsTheListAndOnlyDownloadedFilesAreCached() {
        MediaModel good = media("poi2.png");
        MediaModel bad = media("missing.png");
        // With one good and one missing file, progress counts only the success, 1 of 2 = 50.0.
        // finish reports 1 failure, and error comes after finish.
        cacheAndWait(builder(new ArrayList<>(Arrays.asList(good, bad))));
        assertEquals(Arrays.asList("started", "progress 1 50.0", "finish 1", "error"), events);
        assertTrue(MediaModel.byId(good.getId()).isCached());
        assertTrue(new File(good.getLocalPath()).isFile());
        assertFalse(MediaModel.byId(bad.getId()).isCached());
        assertFalse(new File(bad.getLocalPath()).exists());

        // a cached item is counted, not downloaded again
        new File(good.getLocalPath()).delete();
        events.clear();
        // The item already cached is not fetched again, so its deleted file stays gone. Only one
        // progress label appears, at 1 of 2 = 50.0, and finish reports no failures.
        cacheAndWait(builder(new ArrayList<>(Arrays.asList(MediaModel.byId(good.getId()), media("poi3.png")))));
        assertEquals(Arrays.asList("started", "progress 1 50.0", "finish 0", "success"), events);
        assertFalse(new File(good.getLocalPath()).exists());
    }

    @Test
    public void modelWithSeveralFilesFinishesWhenAllAreInModelWithNoneAtOnce() {
        String url = "http://127.0.0.1:" + AppHost.server().getPort() + "/media/";
        // A single model with two files must report progress once at 50.0, end cached, and have
        // its second file on disk.
        MediaModel two = MediaModel.byId(new MediaDao().create(new MediaModel.Builder()
                .addFile(url + "poi2.png", "photo").addFile(url + "poi3.png", "photo").build()));
        cacheAndWait(builder(new ArrayList<>(Collections.singletonList(two))));
        assertEquals(Arrays.asList("started", "progress 1 50.0", "finish 0", "success"), events);
        assertTrue(MediaModel.byId(two.getId()).isCached());
        assertTrue(new File(two.getFiles().get(1).getLocalPath()).isFile());

        events.clear();
        // A model with no files must give started, finish 0 and success, with no progress.
        builder(new ArrayList<>(Collections.singletonList(new MediaModel.Builder().build()))).build().cache();
        assertEquals(Arrays.asList("started", "finish 0", "success"), events);
    }

    @Test
    public void removeCacheDeletesCachedFilesOnly() {
        // removeCache over a cached model, an uncached one and a null must return true and delete
        // the cached file. It sets the cached model's state to 2 and leaves the fresh one at 0.
        MediaModel cached = media("poi2.png");
        cacheAndWait(builder(new ArrayList<>(Collections.singletonList(cached))));
        MediaModel fresh = media("poi3.png");
        List<MediaModel> list = new ArrayList<>(Arrays.asList(MediaModel.byId(cached.getId()), fresh, null));
        assertTrue(new CacheController.Builder(list).build().removeCache());
        assertFalse(new File(cached.getLocalPath()).exists());
        assertEquals(2, MediaModel.byId(cached.getId()).getCachedState());
        assertEquals(0, MediaModel.byId(fresh.getId()).getCachedState());
    }

    @Test
    public void listCallbackCountsFailuresAndProgress() {
        // With an expected total of 4, each of the first three results raises the finished count
        // and adds 25 points of progress. The fourth reports finished instead: 2 failures and 50.0
        // percent successful, whatever the failure codes.
        CacheListCallback callback = new CacheListCallback(4) {
            public void onStarted() {
            }

            public void onFinished(int failed, float percentSuccess) {
                events.add("finished " + failed + " " + percentSuccess);
            }

            public void onProgressChange(int finished, float percentDone) {
                events.add(finished + " " + percentDone);
            }
        };
        callback.onSuccess();
        callback.onFailure(404);
        callback.onSuccess();
        callback.onFailure(1);
        assertEquals(Arrays.asList("1 25.0", "2 50.0", "3 75.0", "finished 2 50.0"), events);
    }
}
