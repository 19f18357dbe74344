/*
 * Holds the POI screen's state as LiveData: the filtered POI list, the available category IDs, the
 * active POI and the current filter type. The base list is read once from PoiDao and then reused.
 * Filtering reruns whenever the PoisnewFilter reports a change, the user location changes or the
 * trip list is replaced. Before each filtered list is published, every POI is flagged by whether
 * its ID is in the trip list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels;

import android.location.Location;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

import java.util.ArrayList;
import java.util.List;

public class PoisViewModel extends ViewModel {

    private static final String TAG = dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel.class.getSimpleName();

    // presented (filtered) list
    private MutableLiveData<List<PoiModel2>> filteredPois = null;

    /**
     * Category IDs reported as available by the filter; created lazily, either on first access or
     * by the first filter change.
     */
    private MutableLiveData<List<Integer>> filteredCats = null;

    private MutableLiveData<PoiModel2> activePoi;

    private MutableLiveData<String> filterType;

    private PoisnewFilter filter;

    private List<PoiModel2> basePoiList = null; // keeps updated distance, but to present triggere update first
    private boolean isDetailOnlyWindow;

    public PoisViewModel() {
        activePoi = new MutableLiveData<>();
        filterType = new MutableLiveData<>();

        // Every filter change rebuilds both the POI list and the category list, in that order.
        filter = new PoisnewFilter(filter -> {
            Log.d(TAG, "filter updated()");
            updateFilteredList();
            updateFilteredCats();
        });

        isDetailOnlyWindow = false;
    }

    /**
     * filteredPois is assigned before updateFilteredList runs, so that method's own call back into
     * this getter returns the new instance instead of recursing.
     */
    public MutableLiveData<List<PoiModel2>> getFilteredPoiList() {
        if (filteredPois == null) {
            filteredPois = new MutableLiveData<>();
            // force update filterType on creating list.
            updateFilteredList();
        }
        return filteredPois;
    }

    // public cats thats can be used
    public MutableLiveData<List<Integer>> getFilteredCatList() {
        if (filteredCats == null) {
            filteredCats = new MutableLiveData<>();
            // force update cats on creating list.
            updateFilteredCats();
        }
        return filteredCats;
    }

    public MutableLiveData<PoiModel2> getActivePoi() {
        return activePoi;
    }

    public MutableLiveData<String> getType() {
        return filterType;
    }

    // return filtered poi
    public PoiModel2 getFilteredPoiAt(int pos) {
        // Because the list is delivered with postValue, this can still return null right after the
        // first access; pos must lie within the list, or get throws.
        return this.getFilteredPoiList().getValue() == null ? null : this.getFilteredPoiList().getValue().get(pos);
    }

    private List<PoiModel2> getBasePoiList() {
        PoiDao dao = new PoiDao();
        // The DAO is read only on the first call; later calls return the same objects, which
        // setLocation updates in place.
        if (basePoiList == null) {
            basePoiList = dao.getAll();
        }
        return basePoiList;
    }

    public PoisnewFilter getFilter() {
        return filter;
    }

    public void setLocation(Location usersLocation) {
        Log.d(TAG, "updateDistances()");
        // The return value is discarded; the list is filtered again afterwards so observers
        // receive the updated objects.
        for (PoiModel2 poi : this.getBasePoiList()) {
            poi.getDistanceToUser(usersLocation);
        }

        updateFilteredList();
    }

    /**
     * The POI list is sent with postValue, so its delivery is asynchronous, while filterType uses
     * setValue, which LiveData requires to be called on the main thread.
     */
    private void updateFilteredList() {
        Log.d(TAG, "updateFilteredList()");

        // filter the base list
        List<PoiModel2> poiList = filter.filterList(this.getBasePoiList());

        // contains is a linear search, so this pass is proportional to the filtered count times
        // the number of trip IDs.
        for (PoiModel2 poi: poiList){
            poi.setIsUserInTrips(addedPois.contains(poi.getId()));
        }

        // set + trigger observer onChanged
        getFilteredPoiList().postValue(poiList);

        // update filter type
        this.filterType.setValue(filter.getFilterType());
    }

    /**
     * Creates the LiveData itself because the filter callback can run before getFilteredCatList
     * has ever been called.
     */
    private void updateFilteredCats() {
        if (filteredCats == null) {
            filteredCats = new MutableLiveData<>();
        }
        ArrayList<Integer> cats = this.getFilter().getAvailableCats();
        this.filteredCats.setValue(cats);
    }

    // public manipulation methods

    public void setActivePoi(Integer poiId) {
        Log.d(TAG, "setActivePoi(): " + poiId);
        // poiId is unboxed here, so it must not be null; 0 clears the active POI.
        if (poiId == 0) {
            activePoi.postValue(null);
            return;
        }

        PoiDao dao = new PoiDao();
        activePoi.postValue(dao.get(poiId));
    }

    public void setIsDetailOnlyWindow(boolean isDetailOnlyWindow) {
        Log.d(TAG, "setIsDetailOnlyWindow: " + isDetailOnlyWindow);
        this.isDetailOnlyWindow = isDetailOnlyWindow;
    }

    public boolean isDetailOnlyWindow() {
        return this.isDetailOnlyWindow;
    }

    /**
     * Starts empty, so every POI is marked as not in trips until setPoisWithTrips is called.
     */
    private List<Integer> addedPois = new ArrayList<>();
    public void setPoisWithTrips(List<Integer> added_pois) {
        Log.d(TAG, "setPoisWithTrips size: " + added_pois.size());
        // Stored as given, without copying, and every POI's flag is recalculated immediately.
        addedPois = added_pois;
        updateFilteredList();
    }
}
