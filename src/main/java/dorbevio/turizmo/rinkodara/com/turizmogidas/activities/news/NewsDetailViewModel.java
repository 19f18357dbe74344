/*
 * Holds the loaded news entry and an error code as LiveData, each created lazily by its getter,
 * and fetches one entry by id through FirestoreHandler. A null result publishes
 * ERROR_NEWS_NOT_FOUND to the error LiveData; any other result becomes the news entry.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

public class NewsDetailViewModel extends ViewModel {
    private static final String TAG = NewsDetailViewModel.class.getSimpleName();


    public MutableLiveData<NewsModel> newsModel;
    public MutableLiveData<Integer> error;

    private Integer ERROR_NEWS_NOT_FOUND = 1;

    public LiveData<NewsModel> getNewsModel() {
        if (newsModel == null) {
            newsModel = new MutableLiveData<>();
        }
        return newsModel;
    }


    public LiveData<Integer> getError() {
        if (error == null) {
            error = new MutableLiveData<>();
        }
        return error;
    }


    /**
     * The callback writes to the fields that getNewsModel and getError create, so both getters
     * must be called before a result arrives.
     */
    public void loadEntry(String newsId) {

        FirestoreHandler.getNewsEntry(newsId, news -> {
            Log.d(TAG, "loadNews.onReceived()");

            if (news == null) {
                error.setValue(ERROR_NEWS_NOT_FOUND);
            } else {
                newsModel.setValue(news);
            }
        });
    }
}
