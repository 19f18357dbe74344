/*
 * Refreshes the app's local database from the server in the background and reports the outcome in
 * a local broadcast. newInstance builds an Intent carrying a language code and the time the
 * database was last updated, and onHandleIntent, on the IntentService worker thread, sends
 * ACTION_UPDATE to processUpdate. processUpdate deletes the database when the timestamp is unset
 * or the language differs from the app's current one. It then runs one MultiRequest for the
 * general data and the games list, with saving enabled. The result callback, or a thrown
 * exception, picks one of three status codes, sent with ACTION_UPDATE_PROCESSED.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class DataUpdateService extends IntentService {
    private final static String TAG = DataUpdateService.class.getSimpleName();


    /**
     * Extra keys: language and last-update timestamp in the start Intent, and the status in the
     * result broadcast.
     */
    public static final String BUNDLE_LANG = "lang";
    public static final String BUNDLE_UPDATED_TIMESTAMP = "update_timestamp";

    public static final String BUNDLE_UPDATE_STATUS = "update_status";

    private String action;
    private int id;




    /**
     * Takes the context from Utils, so callers pass no Context. A timestamp of 0 or less means the
     * database has never been filled.
     */
    public static Intent newInstance(String localeLang, long dbUpdatedTimestamp) {
        Intent intent = new Intent(Utils.getContext(), DataUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(BUNDLE_LANG, localeLang);
        intent.putExtra(BUNDLE_UPDATED_TIMESTAMP, dbUpdatedTimestamp);

        return intent;
    }

    public DataUpdateService() {
        super("UpdateService");
        Log.d(TAG, "Constructor()");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        if (intent != null && intent.getAction() != null) {
            final String localeLang = intent.getStringExtra(BUNDLE_LANG);
            // A missing timestamp extra reads as 0, which processUpdate treats as an empty
            // database, so it forces a full reload.
            Long dbUpdatedTimestamp = intent.getLongExtra(BUNDLE_UPDATED_TIMESTAMP, 0);
            action = intent.getAction();

            Log.d(TAG, "action: " + action);

            switch (action) {
                case ACTION_UPDATE:
                    processUpdate(localeLang, dbUpdatedTimestamp);
                    break;
                default:
                    Log.e(TAG, "action unknown: " + intent.getAction());
            }
        }
    }

    /**
     * Requests the general data and games list and broadcasts the update status
     */
    private void processUpdate(String localeLang, Long dbUpdatedTimestamp) {
        Log.d(TAG, "processUpdate() " +
                "lang=" + localeLang +
                ", localeLang=" + LocaleHelper.getLanguage(getApplicationContext()) +
                ", updated=" + dbUpdatedTimestamp
        );

        //Language has changed or DB is empty, we need to reload data.
        if (
                dbUpdatedTimestamp <= 0 ||
                !localeLang.equals(LocaleHelper.getLanguage(getApplicationContext()))
        ) {
            Log.d(TAG, "Reseting DB because language has changed or DB is empty");
            DbHelper.deleteDatabase(getApplicationContext());
            // After the reset, the request carries timestamp 0, matching the emptied database.
            dbUpdatedTimestamp = 0L;
        }

        MultiRequest multiRequest = new MultiRequest();
        multiRequest.setRequestLangCode(localeLang);
        multiRequest.setRequestUpdatedTimestamp(dbUpdatedTimestamp);
        multiRequest.setExecuteSave(true);

        // Both functions are registered on one MultiRequest, so a single callback reports combined
        // counts for the two of them.
        multiRequest.registerRequest(BaseRequest.FUNCTION_GET_GENERAL_DATA);
        multiRequest.registerRequest(BaseRequest.FUNCTION_GET_GAMES_LIST);


        try {
            multiRequest.executeMultiRequest((int resTotal, int resOk, int resUpdated, int resUpToDate, int resOther, ErrorModel errorModel) -> {
                Log.d(TAG, "onFinished() resTotal=" + resTotal + ", resOk=" + resOk + ", resUpToDate=" + resUpToDate);

                // The status is chosen in order: any updated result gives STATUS_UPDATED,
                // otherwise all results OK gives already up to date, otherwise failed. For
                // example, resTotal 2, resOk 2 and resUpdated 0 give STATUS_ALREADY_UPTODATE,
                // while resTotal 2, resOk 1 and resUpdated 0 give STATUS_FAILED.
                if (resUpdated > 0) {
                    Log.d(TAG, "UPDATED");

                    // On new data, stores the current time as the database timestamp and resets
                    // App's data holders before the locale switch and the broadcast.
                    App.user.setDbTimestamp(Utils.getTimestamp());
                    App.resetPermanentDataHolders();

                    // Apply the requested language to the app
                    LocaleHelper.setLocale(Utils.getContext(), localeLang);

                    broadcastFinishedUpdate(STATUS_UPDATED);
                } else if (resTotal == resOk) {
                    Log.d(TAG, "STATUS_ALREADY_UPTODATE");
                    broadcastFinishedUpdate(STATUS_ALREADY_UPTODATE);
                } else {
                    Log.d(TAG, "STATUS_FAILED");
                    broadcastFinishedUpdate(STATUS_FAILED);

                }
            });

        } catch (Exception e) {
            // An exception from the request is reported as STATUS_FAILED, so listeners still
            // receive a result.
            e.printStackTrace();
            broadcastFinishedUpdate(STATUS_FAILED);
        }
    }

    /**
     * Result codes carried in the BUNDLE_UPDATE_STATUS extra of the ACTION_UPDATE_PROCESSED
     * broadcast.
     */
    public static final int STATUS_ALREADY_UPTODATE = 1;
    public static final int STATUS_UPDATED = 2;
    public static final int STATUS_FAILED = 3;
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_UPDATE_PROCESSED = "update_processed";

    /**
     * Broadcasts only within the app through LocalBroadcastManager; receivers register for
     * ACTION_UPDATE_PROCESSED and read the status extra.
     */
    private void broadcastFinishedUpdate(int status) {
        Log.d(TAG, "broadCastFinishedTask()");

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_UPDATE_PROCESSED );
        broadcastIntent.putExtra(BUNDLE_UPDATE_STATUS, status);

        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .sendBroadcast(broadcastIntent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return null;
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }


}
