/*
 * Counts results reported through the CacheCallback methods and turns them into progress and
 * final-result events for subclasses. The total must be set, by the constructor or
 * setTotalCallbacks, before results arrive, because every result is compared against it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;

/**
 * Measures progress of a caching operation made up of multiple callbacks.
 */
public abstract class CacheListCallback implements CacheController.CacheCallback {
    private static final String TAG = "CacheListCallback";

    private int totalCallbacks = 0;
    private int finished = 0;
    private int success = 0;


    public abstract void onStarted();
    public abstract void onFinished(int failed, float percentSuccess);
    public abstract void onProgressChange(int finished, float percentDone);

    public CacheListCallback (){}
    public CacheListCallback (int total){
        this.totalCallbacks = total;
    }

    public void setTotalCallbacks(int total){
        Log.d(TAG, "setTotalCallbacks() : " + total);
        this.totalCallbacks = total;
    }

    @Override
    public void onSuccess() {
        finished ++;
        success ++;
        checkIfFinished();
    }

    @Override
    public void onFailure(int code) {
        finished ++;
        checkIfFinished();
    }

    /**
     * Runs after each result. Once finished reaches the total, onFinished gets the failure count
     * and the unrounded success percentage: total 4 with 3 successes gives (1, 75.0). Before that,
     * onProgressChange gets the rounded share finished: 1 of 3 gives 33.0.
     */
    private void checkIfFinished(){
        if(finished == totalCallbacks){
            Log.d(TAG, "ALL FINISHED");
            float percentDone = (float) success/ (float) totalCallbacks * 100;
            this.onFinished(finished - success, percentDone);
        } else {
            Log.d(TAG, "FINISHED: " + finished + " / " + totalCallbacks);
            float percentDone = Math.round((float) finished/ (float) totalCallbacks * 100);
            this.onProgressChange(finished, percentDone);
        }
    }
}
