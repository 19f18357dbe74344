/*
 * Caches the media of a route or game in the background and reports progress to screens through
 * local broadcasts and a progress notification, while tracking which item IDs are in flight.
 * Callers build an Intent with newInstance, and IntentService hands each Intent to onHandleIntent
 * on its worker thread, one at a time. onHandleIntent records the ID in the static runningActions
 * map under its action, then calls cacheRoute or cacheGame. Those hand the model's media to a
 * CacheController, whose callbacks drive a CacheNotifyManager and, on finish, broadcast the result
 * and drop the ID, so isDownloadRunning returns false again. Routes also start a map region
 * download before their media caching.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataCacheService extends IntentService {
    private final static String TAG = DataCacheService.class.getSimpleName();

    /**
     * Extra keys: ID holds the route or game ID in the start Intent and in every result broadcast,
     * PROGRESS holds the count of finished files, and IS_FINISHED is set only by
     * broadCastFinishedTask. In broadCastFinishedTask, an ERROR_CODE above zero selects the
     * failure toast.
     */
    public static final String BUNDLE_DOWNLOAD_ITEM_ID = "id";
    public static final String BUNDLE_PROGRESS = "progress";
    public static final String BUNDLE_IS_FINISHED = "is_finished";
    public static final String BUNDLE_ERROR_CODE = "errorCode";

    /**
     * Each action name does three jobs: it is the start Intent's action, the key into
     * runningActions, and the action of the local broadcasts sent back to screens.
     */
    public static final String ACTION_ROUTE_CACHE = "routeCache";
    public static final String ACTION_GAME_CACHE = "gameCache";


    /**
     * Holds the action and ID of the last handled Intent, so the CacheController callbacks can
     * remove the ID from runningActions. Each later Intent overwrites them.
     */
    private String action;
    private int id;

    /**
     * Static counter that gives each CacheNotifyManager in the process its own notification ID and
     * channel ID. It is incremented in create.
     */
    private static int LAST_NOTIFICATION_ID = 0;

    private static final String BUNDLE_PROGRESS_CHANGED_ITEM_ID = "progressChangedItemId";

    /**
     * Maps each action to the IDs being cached now. isDownloadRunning reads it from other threads,
     * and it holds entries only after onCreate has run.
     */
    public static ArrayMap<String, List<Integer>> runningActions = new ArrayMap<>();


    /**
     * Builds the start Intent for this service: the action chooses route or game caching, and
     * itemId goes into the ID extra.
     */
    public static Intent newInstance(Context context, String action, int itemId) {
        Intent intent = new Intent(context, DataCacheService.class);
        intent.setAction(action);
        intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, itemId);

        return intent;
    }

    public DataCacheService() {
        super("CacheService");
        Log.d(TAG, "DataDownloadService()");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Each new service instance replaces both lists, which drops any IDs recorded by an
        // earlier instance. The worker thread and the screens use them at once, so they are
        // synchronized.
        DataCacheService.runningActions.put(DataCacheService.ACTION_ROUTE_CACHE, Collections.synchronizedList(new ArrayList<Integer>()));
        DataCacheService.runningActions.put(DataCacheService.ACTION_GAME_CACHE, Collections.synchronizedList(new ArrayList<Integer>()));
    }


    /**
     * Returns true only when the action has a list and that list holds the ID, so an unknown
     * action or a map not yet filled by onCreate gives false. The int is autoboxed, so contains
     * compares by value, and id 7 matches a stored Integer 7.
     */
    public static boolean isDownloadRunning(String msgAction, int id) {
        Log.d(TAG, "isDownloadRunning() " + runningActions.toString());

        if (runningActions.containsKey(msgAction) && runningActions.get(msgAction).contains(id)) {
            Log.d(TAG, "Contains in action [" + msgAction + "] ID " + id);
            return true;
        }
        Log.d(TAG, "DOES NOT CONTAIN in action [" + msgAction + "] ID " + id);
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        // lets pick those data elements which were passed

        if (intent != null && intent.getAction() != null) {
            // A missing ID extra gives -1, which is still recorded and passed on to the DAO
            // lookup.
            id = intent.getIntExtra(BUNDLE_DOWNLOAD_ITEM_ID, -1);
            action = intent.getAction();

            // The ID is recorded before dispatch, so isDownloadRunning reports true for the whole
            // download.
            runningActions.get(action).add(id);
            Log.d(TAG, "PO PRIDEJIMA " + runningActions.toString());


            switch (action) {
                case ACTION_ROUTE_CACHE:
                    Log.d(TAG, "action: ACTION_ROUTE_CACHE ");
                    cacheRoute(id);
                    break;
                case ACTION_GAME_CACHE:
                    Log.d(TAG, "action: ACTION_GAME_CACHE ");
                    cacheGame(id);
                    break;
                default:
                    Log.d(TAG, "action unknown: " + intent.getAction());
            }

        }


    }

    /**
     * Looks up the game, then lets CacheController download all of its media. The callbacks update
     * the notification, broadcast per-file progress and the final status, and mark the game cached
     * on success.
     */
    private void cacheGame(int gameId) {
        Log.d(TAG, "cacheGame()");

        // One Intent object is reused for every progress broadcast and for the final one, so
        // extras build up, and the final broadcast still carries the last PROGRESS value.
        final Intent intent = new Intent(ACTION_GAME_CACHE);
        intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, gameId);

        GameDao dao = new GameDao();
        final GameModel model = dao.get(gameId);

        if (model == null) {
            Log.e(TAG, "ERROR: icon_game.xml not found gameId: " + gameId);
            // Status 4 is above zero, so the failure toast is shown. The ID is removed at once
            // because no download will start.
            broadCastFinishedTask(intent, 4);
            // removeAll with a singleton list drops every copy of the ID, so an item queued twice
            // is cleared fully, whereas remove(Object) would drop only one copy.
            runningActions.get(action).removeAll(Collections.singletonList(id));
            return;
        }

        CacheNotifyManager manager = new CacheNotifyManager();

        new CacheController.Builder(model.getAllMedia())
                .setStartedCallback(() -> {
                    manager.create(model.getName());
                })
                .setProgressCallback((finishedCount, percentDone) -> {
                    // add payload to the Intent
                    intent.putExtra(BUNDLE_PROGRESS, finishedCount);

                    // send Broadcast with some data (count of finished files) to the Activity
                    LocalBroadcastManager
                            .getInstance(getApplicationContext())
                            .sendBroadcast(intent);
                    // percentDone is cast to int for the notification bar, whose maximum is 100.
                    manager.changeProgress((int) percentDone);
                })
                .setFinishCallback(errorCode -> {
                    // setFinished pauses about a second, so the result broadcast and the ID
                    // removal happen after that delay.
                    manager.setFinished();
                    broadCastFinishedTask(intent, errorCode);
                    runningActions.get(action).removeAll(Collections.singletonList(id));
                })
                .setSuccessCallback(cachedUrls -> {
                    // The cached flag is stored through the DAO only on the success path.
                    model.setIsCached(true);
                    dao.updateCachedStatus(model);
                })
                .build()
                .cache();
    }

    /**
     * Sends the final local broadcast with IS_FINISHED and the status, then shows a toast. Any
     * status above zero means failure, and zero or below means the download is complete.
     */
    private void broadCastFinishedTask(Intent intent, int finishStatus) {
        intent.putExtra(BUNDLE_IS_FINISHED, true);
        intent.putExtra(BUNDLE_ERROR_CODE, finishStatus);

        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .sendBroadcast(intent);

        int msgId = finishStatus > 0 ? R.string.error_download_unsuccesfull : R.string.msg_download_complete;


        // Toasts need a looper thread, so show it on the main thread
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(getBaseContext(), getString(msgId), Toast.LENGTH_SHORT).show());
    }

    /**
     * Starts the map download for the route's bounds, then caches the route's media through
     * CacheController. Unlike games, progress goes only to the notification, and the finish
     * broadcast carries ERROR_CODE but not IS_FINISHED or PROGRESS.
     */
    private void cacheRoute(int routeId) {
        Log.d(TAG, "cacheRoute()");

        RouteDao dao = new RouteDao();
        final RouteModel model = dao.get(routeId);
        // A missing route is reported as status 4, as a missing game is.
        if (model == null) {
            broadCastFinishedTask(new Intent(ACTION_ROUTE_CACHE).putExtra(BUNDLE_DOWNLOAD_ITEM_ID, routeId), 4);
            runningActions.get(action).removeAll(Collections.singletonList(id));
            return;
        }


        CacheNotifyManager manager = new CacheNotifyManager();


        // Requests the map region for the route bounds at zoom 8 to 14, tagged with the route ID.
        // Media caching below starts as soon as downloadMapRegion returns.
        LatLngBounds mapboxRouteBounds = model.getMapboxRouteBounds();

        MapDownloadManager.downloadMapRegion(
                getApplicationContext(),
                mapboxRouteBounds,
                8,
                14, routeId);


        new CacheController.Builder(model.getAllMedia())
                .setStartedCallback(() -> {
                    manager.create(model.getName());
                })
                .setSuccessCallback(urls -> {
                    Log.d(TAG, "setSuccessCallback()");

                    model.setIsCached(true);
                    // The route is saved through a new RouteDao with update, whereas games use
                    // updateCachedStatus.
                    new RouteDao().update(model);


                    Toast.makeText(getApplicationContext(), getString(R.string.route_downloaded_succesfully), Toast.LENGTH_SHORT).show();
                })
                .setProgressCallback((finishedCount, percentDone) -> {
                    manager.changeProgress((int) percentDone);
                })
                .setErrorCallback(() -> Toast.makeText(getApplicationContext(), getString(R.string.error_download_unsuccesfull), Toast.LENGTH_SHORT).show())
                .setFinishCallback((finishStatus) -> {
                    Log.d(TAG, "onFinish()");

                    manager.setFinished();


                    Log.d(TAG, "broadcastinu RouteClick su id: " + routeId);
                    // A fresh Intent is built here, because for routes no Intent is shared with
                    // the progress callback.
                    final Intent intent = new Intent(ACTION_ROUTE_CACHE);
                    intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, routeId);
                    intent.putExtra(BUNDLE_ERROR_CODE, finishStatus);
                    LocalBroadcastManager
                            .getInstance(getApplicationContext())
                            .sendBroadcast(intent);


                    Log.d(TAG, "Removed  from action " + action + " id " + id);
                    runningActions.get(action).removeAll(Collections.singletonList(id));
                })
                .build()
                .cache();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return null;
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        Log.d(TAG, "Dabar listas " + runningActions.toString());
        super.onDestroy();
    }


    /**
     * Wraps one progress notification per caching task. create must run before changeProgress,
     * because changeProgress uses mBuilder and mNotificationManager, which only create sets;
     * setFinished checks both for null and logs an error instead of posting.
     */
    class CacheNotifyManager {
        private NotificationManager mNotificationManager;
        private NotificationCompat.Builder mBuilder;
        private int id;

        protected void create(String title) {
            Log.d(TAG, "CacheNotifyManager-> create()");

            LAST_NOTIFICATION_ID++;

            id = LAST_NOTIFICATION_ID;
            // Each task gets its own channel: the third task, for example, uses notification ID 3
            // and channel "stuff_3". On Android O and later, the channel is created with the task
            // title as its name.
            final String channelId = "stuff_" + LAST_NOTIFICATION_ID;


            mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(title)
                    .setContentText(getString(R.string.msg_download_in_progress))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_download);


            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channelId, title, importance);
                // With no sound and no badge, the repeated progress updates on this
                // high-importance channel play no sound.
                mChannel.setSound(null, null);
                mChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Issue the initial notification with zero progress
            int PROGRESS_MAX = 100;
            int PROGRESS_CURRENT = 0;
            mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);

            // Displays the progress bar for the first time.
            mNotificationManager.notify(id, mBuilder.build());
        }

        public void changeProgress(int progress) {
            // Re-posting with the same ID replaces the earlier notification instead of adding a
            // new one.
            mBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(id, mBuilder.build());

        }

        public void setFinished() {
            Log.d(TAG, "CacheNotifyManager-> setFinished()");


            if (mBuilder != null && mNotificationManager != null) {
                try {
                    // Delays the finished state by one second on the calling thread.
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // When the loop is finished, updates the notification
                mBuilder.setContentText(getString(R.string.msg_download_complete));
                // Removes progress bar
                mBuilder.setAutoCancel(true).setOngoing(false).setProgress(0, 0, false);
                // With auto-cancel on and ongoing off, the user can dismiss the finished
                // notification.
                mNotificationManager
                        .notify(id, mBuilder.build());
            } else {
                Log.e(TAG, "SOMETHING WENT WRONG, mBuilder or mNotificationManager is null");
            }
        }
    }


}
