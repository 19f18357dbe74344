package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

/**
 * Holds the upcoming events list so it outlives activity recreation.
 */
public class EventListViewModel extends ViewModel {
    private static final String TAG = EventListViewModel.class.getSimpleName();

    private MutableLiveData<EventListModel> eventList;

    /**
     * Loads at most limit events on the first call; later calls return the same LiveData.
     */
    public LiveData<EventListModel> getEventList(int limit) {
        if (eventList == null) {
            eventList = new MutableLiveData<>();
            FirestoreHandler.getEventList(limit, events -> {
                Log.d(TAG, "getEventList.onReceived()");
                eventList.setValue(events);
            });
        }
        return eventList;
    }
}
