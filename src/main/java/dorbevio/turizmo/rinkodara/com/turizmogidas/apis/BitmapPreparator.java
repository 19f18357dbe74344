/*
 * Loads a bitmap for one media model off the main thread, reading the local file when the model is
 * marked cached and otherwise downloading its external URL. prepare starts the task. The bitmap,
 * or the error code that doInBackground may set, reaches the listener from onPostExecute on the
 * main thread.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetch image from the internet or directly read from cache
 */
public class BitmapPreparator extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = BitmapPreparator.class.getSimpleName();
    private MediaModel media;
    private OnBitmapPreparedListener prepareListener;
    private int errorCode = 4;

    public BitmapPreparator(MediaModel media, OnBitmapPreparedListener listener) {
        this.media = media;
        prepareListener = listener;
    }

    public void prepare() {
        // AsyncTask.execute throws IllegalStateException on a second call for the same instance,
        // so each load needs a new preparator.
        this.execute();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Cached media is read from disk without checking the network, so it works offline. A
        // missing or unreadable file makes decodeFile return null, which ends as an error.
        if (media.isCached()) {
            try {
                Log.d(TAG, "preparing local file: " + media.getLocalPath());
                return BitmapFactory.decodeFile(media.getLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            if (!InternetState.isNetworkAvailable(App.getAppContext())) {
                Log.d(TAG, "No internet");
                // This runs on the background thread, so onPostExecute reports the code.
                errorCode = 1;
                return null;
            }

            HttpURLConnection connection = null;
            try {
                // The return expression decodes the whole stream before the finally block
                // disconnects, so closing the connection cannot cut the download short.
                connection = (HttpURLConnection) new URL(media.getExternalUrl()).openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Every path that yields no bitmap ends up here: code 1 for no network, else code 4
        // (decode failure, IOException).
        if (bitmap == null) prepareListener.onError(errorCode);
        else prepareListener.onPrepared(bitmap);
    }

    /**
     * One of these two methods is called per completed run, on the main thread.
     */
    public interface OnBitmapPreparedListener {
        public void onPrepared(Bitmap bitmap);

        public void onError(int code);
    }
}
