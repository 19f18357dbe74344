/*
 * Runs a list of API functions at once, each through a new BaseRequest that shares one language
 * code and timestamp. After every request has answered, it hands a single summary to the listener.
 * Requests and settings must be registered before executeMultiRequest. The counters and the queue
 * are never reset, so an instance serves a single run. Successful responses are optionally saved,
 * and when several requests fail only the last ErrorModel is reported.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;

import java.util.ArrayList;
import java.util.List;

public class MultiRequest {

    private static final String TAG = MultiRequest.class.getSimpleName();

    /**
     * Duplicate names are kept, and each runs as its own request.
     */
    private List<String> requestQue = new ArrayList<>();
    private boolean executeSave = false;
    private int results = 0;
    /**
     * Passed to every BaseRequest, replacing that request's own default language, so set it before
     * executing.
     */
    private String requestLangCode = "";
    private Long requestTimestamp = 0L;

    private MultiRequestListener listener;
    private ErrorModel errorResponse;

    private int resultOK = 0;
    private int resultAlreadyUpToDate = 0;
    private int resultUpdated = 0;
    private int resultError = 0;

    public void setRequestLangCode(String code){
        Log.d(TAG, "setRequestLangCode(): " + code);
        this.requestLangCode = code;
    }

    public void setRequestUpdatedTimestamp(Long timestamp) {
        this.requestTimestamp = timestamp;
    }

    public void setExecuteSave(boolean executeSave) {
        this.executeSave = executeSave;
    }

    public void registerRequest(String requestName){
        requestQue.add(requestName);
    }

    /**
     * With an empty queue no request runs, so reportIfAllFinished is never reached and the
     * listener is never called.
     */
    public void executeMultiRequest(final MultiRequestListener listener) throws Exception{
        Log.d(TAG, "onFinished() request quantity: " + requestQue.size() + "=====================");
        this.listener = listener;

        for (final String requestName : requestQue) {
            Log.d(TAG, "Executing: " + requestName);
            final BaseRequest request = new BaseRequest();
            request.setRequestLangCode(requestLangCode);
            request.setRequestUpdatedTimestamp(requestTimestamp);

            request.execute(requestName, new BaseRequest.onAPICallCallback(){

                @Override
                public void onSuccess(BaseResponse response) {

                    // Only responses without an error object are saved, so soft code-500 replies
                    // are counted but not stored.
                    if(executeSave && response.getErrorObject()==null){
                        // SAVE LOCALLY
                        Log.d(TAG, "SAVING for " + requestName);
                        response.save();
                    }

                    results++;
                    resultOK++;

                    // For example, three requests that return data, a code-500 soft error and a
                    // network failure report total 3, resultOK 2, resultUpdated 1,
                    // resultAlreadyUpToDate 1 and resultError 1.
                    if (response.getErrorObject() != null &&
                            response.getErrorObject().getErrorCode() == 500) {
                        resultAlreadyUpToDate++;
                    } else {
                        resultUpdated++;
                    }

                    reportIfAllFinished(requestName);
                }

                @Override
                public void onFailure(ErrorModel error) {
                    Log.d(TAG, "onError: " + requestName + ": " + error.getHumanMessage());
                    errorResponse = error;

                    results++;
                    resultError++;

                    reportIfAllFinished(requestName);
                }
            });
        }

    }

    private void reportIfAllFinished(String requestName){
        // Report to the caller once all requests have finished
        Log.d(TAG, "Finished: " + results + " of " + requestQue.size() + " requests");
        // Synchronous failures inside execute are counted immediately, so if every request fails
        // that way the listener fires before executeMultiRequest returns.
        if(results >= requestQue.size() && listener != null){
            Log.d(TAG, "SUMMARY: total=" + results + ", resultOK=" + resultOK +
                    ", resultUpdated=" + resultUpdated +
                    ", resultAlreadyUpToDate=" + resultAlreadyUpToDate);
            listener.onFinished(results, resultOK, resultUpdated, resultAlreadyUpToDate, resultError, errorResponse);
        }
    }


    public interface MultiRequestListener {
        public void onFinished(int total, int resultOK, int resultUpdated, int resultAlreadyUpToDate, int resultError, ErrorModel errResponse);
    }
}
