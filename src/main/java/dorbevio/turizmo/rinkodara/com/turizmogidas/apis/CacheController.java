package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CacheListCallback;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A helper class for caching and managing media files (images, video, audio)
 * Allows caching of a single or multiple files at the same time.
 */
public class CacheController {
    private final static String TAG = CacheController.class.getSimpleName();
    List<MediaModel> mediaList;
    private final int noInternetMsg, noReadPermissionMsg, errorLoadingFileMsg;

    private SuccessListener successCallback;
    private Listener errorCallback;
    private ProgressListener progressCallback;
    private Listener refusePermissionCallback;
    private Listener startedCallback;
    private FinishListener finishCallback;
    private boolean displayDialogs;
    private BaseActivity mBaseActivity;
    private MediaDao mDao;

    /**
     * Only Builder creates instances. The list is kept by reference, so cacheList() removes nulls
     * from the caller's own list, and that list must support removal.
     */
    private CacheController(List<MediaModel> items, int noInternetMsg, int noReadPermissionMsg,
                            int errorLoadingFileMsg, SuccessListener successCallback,
                            Listener errorCallback, ProgressListener progressCallback,
                            Listener refusePermissionCallback, Listener startedCallback,
                            FinishListener finishCallback, boolean displayDialogs, BaseActivity mBaseActivity) {
        this.mediaList = items;
        this.noInternetMsg = noInternetMsg;
        this.noReadPermissionMsg = noReadPermissionMsg;
        this.errorLoadingFileMsg = errorLoadingFileMsg;

        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.progressCallback = progressCallback;
        this.refusePermissionCallback = refusePermissionCallback;
        this.startedCallback = startedCallback;
        this.finishCallback = finishCallback;
        this.displayDialogs = displayDialogs;
        this.mBaseActivity = mBaseActivity;

        mDao = new MediaDao();
    }

    public void cache() {
        cacheList();
    }

    /**
     * The codes match isCachingPossible(): 1 offers a retry dialog, 2 asks for permission and
     * retries on grant, and any other value shows the generic error toast. This is only reached
     * when displayDialogs is true, which Builder sets together with a non-null activity.
     */
    private void displayErrorDialogs(int error) {
        Log.d(TAG, "displayErrorDialogs(): " + error);
        switch (error) {
            default:
                Log.e(TAG, "Unknown error [" + error + "]while caching file.");
                Toast.makeText(mBaseActivity, errorLoadingFileMsg, Toast.LENGTH_LONG).show();
                break;
            case 1: // no internet
                // A retry re-runs the whole cacheList(), including the connectivity and permission
                // checks. It can therefore fire the error and finish callbacks again.
                NoInternetDialog.newInstance(noInternetMsg, () -> {
                    cacheList();
                }, () -> {
                    Toast.makeText(mBaseActivity, errorLoadingFileMsg, Toast.LENGTH_LONG).show();
                }).show(mBaseActivity.getFragmentManager(), "NoInternetDialog");
                break;
            case 2: // no permissions
                Log.d(TAG, "No permissions");
                // On grant the full caching pass restarts. On refusal the generic toast is shown
                // and refusePermissionCallback is fired.
                mBaseActivity.openFileReadPermissionDialog((isGranted) -> {
                    if (isGranted) {
                        Log.d(TAG, "PERMISSION GRANTED");
                        cacheList();
                    } else {
                        Toast.makeText(mBaseActivity, errorLoadingFileMsg, Toast.LENGTH_LONG).show();
                        if (refusePermissionCallback != null) refusePermissionCallback.onEvent();
                    }
                });
                break;
        }
    }

    /**
     * Steps: drop null entries, short-circuit when there is nothing to do, check preconditions,
     * then download every model that is not cached. All outcomes end in finishCallback.
     */
    private void cacheList() {
        Log.d(TAG, "cacheList()");
        int cachingProblem;
        boolean done = true;
        // clean list of null entries
        if (this.mediaList != null) this.mediaList.removeAll(Collections.singleton(null));

        // if mentioned list is NULL or EMPTY, then go to SUCCESS FINISH status
        if (this.mediaList == null || this.mediaList.size() == 0) {
            // A null or empty list counts as success. successCallback may receive null here, and
            // finish reports 0.
            if (successCallback != null) successCallback.onSuccess(this.mediaList);
            if (finishCallback != null) finishCallback.onFinish(0);
            Log.d(TAG, "nothing to cache, mediasize = 0");
            return;
        }

        Log.d(TAG, "mediasize = " + this.mediaList.size());
        for (MediaModel media : this.mediaList) {
            // Becomes false at the first uncached model. After that, && skips the remaining
            // isCached() calls.
            done = (done && media.isCached());
        }
        // if everything is cached, then launch success callback
        if (done) {
            if (successCallback != null) successCallback.onSuccess(this.mediaList);
            if (finishCallback != null) finishCallback.onFinish(0);
            return;
        } else Log.d(TAG, "not everything cached, continuing");

        // A value of 1 means no internet and 2 means missing permissions. errorCallback and
        // finish(0) fire at once, before the user answers any dialog. Finish also reports 0 on
        // this path, so errorCallback is what marks the failure.
        cachingProblem = isCachingPossible();
        if (cachingProblem > 0) { // there is a problem disabling caching
            if (displayDialogs) displayErrorDialogs(cachingProblem);
            if (errorCallback != null) errorCallback.onEvent();
            if (finishCallback != null) finishCallback.onFinish(0);
            return;
        }

        CacheListCallback cacheCallback = new CacheListCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressChange(int count, float size) {
                if (progressCallback != null) progressCallback.onChange(count, size);
            }

            @Override
            public void onFinished(int count, float size) {
                Log.d(TAG, "Cachlist().onFinished()");
                // finishCallback always fires first. A count of 0 then means success and a count
                // above 0 means error, so success and error never both fire for one pass.
                if (finishCallback != null) finishCallback.onFinish(count);
                // all completed ok
                if (count == 0 && successCallback != null) successCallback.onSuccess(mediaList);
                // not completed ok
                if (count > 0 && errorCallback != null) errorCallback.onEvent();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        };
        // The expected total is one per cached model and one per file of the others (at least one,
        // as a model with no files reports once). Cached models are counted immediately in the
        // loop below so the total can be reached.
        int total = 0;
        for (MediaModel media : this.mediaList) total += media.isCached() ? 1 : Math.max(1, media.getFiles().size());
        cacheCallback.setTotalCallbacks(total);

        Log.d(TAG, "will soon start caching");
        if (startedCallback != null) {
            Log.d(TAG, "report starting");
            startedCallback.onEvent();
        }
        for (MediaModel media : this.mediaList) {
            if (media.isCached()) {
                // Already cached models still report success, otherwise the total set above would
                // never be met.
                cacheCallback.onSuccess();
            } else {
                downloadFile(media, cacheCallback);
            }
        }
    }

    /**
     * Starts one FileDownloader per file of the model, and all of them share the list callback. A
     * model with no files starts nothing and reports one success.
     */
    private void downloadFile(MediaModel model, CacheCallback callback) {
        if (model == null) {
            Log.e(TAG, "downloadFile() media == null");
            return;
        }
        if (model.getFiles().isEmpty()) callback.onSuccess();
        final int[] filesLeft = {model.getFiles().size()};
        // download mentioned media
        for (MediaFileModel file : model.getFiles()) {
            FileDownloader task = new FileDownloader(new CacheCallback() {
                @Override
                public void onSuccess() {
                    // Once all its files are in, the model is flagged as cached (1) and saved
                    // before the success is forwarded, so listeners see the new state.
                    if (--filesLeft[0] == 0) {
                        model.setCached(1);
                        mDao.update(model);
                    }
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int error) {
                    callback.onFailure(error);
                }
            });
            task.execute(file);
        }
    }

    /**
     * Check if caching is possible (internet availability, read and write storage permissions)
     *
     * @return 0 if caching is possible, 1 if there is no internet or 2 if permissions are missing
     */
    public static int isCachingPossible() {
        // Connectivity is checked first, so when offline this returns 1 even if permissions are
        // also missing. A return of 0 needs both read and write storage permission.
        int result;
        // check internet availability
        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            Log.e(TAG, "No internet");
            return 1;
        } else {
            // check user permissions
            int grantedRead = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int grantedWrite = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (grantedRead == PackageManager.PERMISSION_GRANTED && grantedWrite == PackageManager.PERMISSION_GRANTED) {
                // everything is ok, can cache!
                return 0;
            } else {
                Log.d(TAG, "Permissions not granted");
                // user not granted permissions
                return 2;
            }
        }
    }

    /**
     * Checks the status and removes cached items
     *
     * @return always true
     */
    public boolean removeCache() {
        Log.d(TAG, "removeCache()");
        int count = 0;
        // check if list is initialized
        if (this.mediaList == null) return true;
        // execute all tasks
        for (MediaModel media : this.mediaList) {
            // check if model exists
            if (media == null) continue;
            // delete item if exists
            boolean removed = executeRemoveCache(media);
            // executeRemoveCache always returns true, so count ends up as the number of non-null
            // models, not files deleted.
            if (removed) count++;
        }
        Log.d(TAG, "removeCache Deleted " + count + " files from " + this.mediaList.size() + " objects");
        return true;
    }

    /**
     * deletes cached items from storage or, if not available, ignores (returns as true)
     *
     * @param model cached item to delete
     * @return always true
     */
    private boolean executeRemoveCache(MediaModel model) {
        // Uncached models are left untouched. No file is deleted and no state is saved.
        if (!model.isCached()) {
            Log.d(TAG, "removeCache() not deleting because not cached ID " + model.getId());
            return true;
        }

        for (MediaFileModel file : model.getFiles()) {
            // The delete result is only logged. The model is still flagged as 2 and saved once per
            // file, whether or not the file existed.
            boolean deleted = new File(file.getLocalPath()).delete();
            model.setCached(2);
            mDao.update(model);
            Log.d(TAG, "removeCache(): " + deleted + " for " + file.getLocalPath());
        }
        return true;
    }

    /**
     * Listener called on task success code=0
     */
    public interface SuccessListener {
        void onSuccess(List<MediaModel> mList);
    }

    public interface CacheCallback {
        void onSuccess();

        void onFailure(int code);
    }

    /**
     * Base interface listener, called when an event occured
     */
    public interface Listener {
        public abstract void onEvent();
    }

    public interface ProgressListener {
        public abstract void onChange(int finishedCount, float percentDone);
    }

    public interface FinishListener {
        public abstract void onFinish(int errorCount);
    }

    /**
     * Defaults: dialogs off, all callbacks null, and message ids taken from app string resources.
     */
    public static class Builder {
        private final String TAG = CacheController.class.getSimpleName() + "_" + Builder.class.getSimpleName();
        private List<MediaModel> mediaList;
        int noInternetMsg, noReadPermissionMsg, errorLoadingFileMsg;
        private SuccessListener successCallback = null;
        private Listener errorCallback = null, refusePermissionCallback = null, startedCallback = null;
        private ProgressListener progressCallback = null;
        private FinishListener finishCallback;
        private boolean displayDialogs = false;
        private BaseActivity mBaseActivity = null;

        /**
         * A null item yields an empty list, so cache() reports success at once without
         * downloading.
         */
        public Builder(MediaModel item) {
            noInternetMsg = R.string.error_no_internet_connection;
            noReadPermissionMsg = R.string.error_no_permission_read_storage;
            errorLoadingFileMsg = R.string.error_error;

            this.mediaList = new ArrayList<>();
            if (item != null) this.mediaList.add(item);
        }

        /**
         * The caller's list is kept as is, not copied. A null list is allowed and treated as
         * nothing to cache.
         */
        public Builder(List<MediaModel> itemList) {
            noInternetMsg = R.string.error_no_internet_connection;
            noReadPermissionMsg = R.string.error_no_permission_read_storage;
            errorLoadingFileMsg = R.string.error_error;

            this.mediaList = itemList;
        }

        public Builder setRefusePermissionCallback(Listener callback) {
            this.refusePermissionCallback = callback;
            return this;
        }

        public Builder setSuccessCallback(SuccessListener callback) {
            this.successCallback = callback;
            return this;
        }

        public Builder setErrorCallback(Listener callback) {
            this.errorCallback = callback;
            return this;
        }

        public Builder setProgressCallback(ProgressListener callback) {
            this.progressCallback = callback;
            return this;
        }

        public Builder setStartedCallback(Listener callback) {
            this.startedCallback = callback;
            return this;
        }

        public Builder setFinishCallback(FinishListener callback) {
            this.finishCallback = callback;
            return this;
        }

        public Builder setNoInternetMsg(int id) {
            this.noInternetMsg = id;
            return this;
        }

        public Builder setNoReadPermissionMsg(int id) {
            this.noReadPermissionMsg = id;
            return this;
        }

        public Builder setErrorMsg(int id) {
            this.errorLoadingFileMsg = id;
            return this;
        }

        /**
         * Automatically displays error dialogs and handles user interaction using base activity params and error messages
         */
        public Builder displayErrorDialogs(BaseActivity mBaseActivity) {
            Log.d(TAG, "Builder.displayErrorDialogs()");
            this.displayDialogs = true;
            this.mBaseActivity = mBaseActivity;
            return this;
        }

        public CacheController build() {
            return new CacheController(mediaList, noInternetMsg, noReadPermissionMsg, errorLoadingFileMsg,
                    successCallback, errorCallback, progressCallback, refusePermissionCallback, startedCallback,
                    finishCallback, displayDialogs, mBaseActivity);
        }
    }
}
