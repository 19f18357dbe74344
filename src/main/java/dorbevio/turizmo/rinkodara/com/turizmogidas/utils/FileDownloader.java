/*
 * Performs one HTTP GET off the main thread for the first MediaFileModel given and writes the body
 * to its local path. doInBackground returns OK, the HTTP status of an answer other than 200, or
 * ERROR_IO; onPostExecute runs on the main thread and turns OK into onSuccess and every other
 * value into onFailure with that code.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.os.AsyncTask;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Downloads a media file from its external URL to its local path. The callback gets onSuccess(),
 * or onFailure(code) with the HTTP status of an unsuccessful answer or ERROR_IO.
 */
public class FileDownloader extends AsyncTask<MediaFileModel, Void, Integer> {
    private static final String TAG = FileDownloader.class.getSimpleName();
    /**
     * These share the result int with HTTP statuses, which are three-digit numbers and so cannot
     * collide with 0 or 1.
     */
    private static final int OK = 0;
    private static final int ERROR_IO = 1;

    private final CacheController.CacheCallback callback;

    public FileDownloader(CacheController.CacheCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(MediaFileModel... files) {
        // Only the first argument is downloaded; any further files are ignored.
        MediaFileModel file = files[0];
        File target = new File(file.getLocalPath());
        Log.d(TAG, "download " + file.getExternalUrl() + " -> " + target);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(file.getExternalUrl()).openConnection();
            int status = connection.getResponseCode();
            // No file is written for such an answer, e.g. a 404 reaches the callback as
            // onFailure(404).
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + status + " for " + file.getExternalUrl());
                return status;
            }
            // Creates missing parent folders; if this fails, opening the FileOutputStream throws
            // and the catch below handles it.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                IOUtils.copy(in, out);
            }
            return OK;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + file.getExternalUrl(), e);
            // Drops a partly written file so no broken copy stays at the target path.
            target.delete();
            return ERROR_IO;
        } finally {
            // Runs on every path, the early status return included.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == OK) {
            callback.onSuccess();
        } else {
            callback.onFailure(result);
        }
    }
}
