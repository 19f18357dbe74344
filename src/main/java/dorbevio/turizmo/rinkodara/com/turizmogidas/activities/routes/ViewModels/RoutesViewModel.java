/*
 * Holds the route screens' shared state: the selected route, the lazily loaded route list and the
 * active POI id. Each change is published as an UpdateAction through one LiveData that the
 * fragments observe. setArguments picks the starting state from an Intent, and later taps call the
 * setters. moveStackUp re-publishes the current action after stepping it one level back.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.List;

/**
 * RoutesViewModel holds route detail and provides view update actions
 * to Fragments and Adapters.
 */
public class RoutesViewModel extends ViewModel {

    private static final String TAG = RoutesViewModel.class.getSimpleName();

    /**
     * One channel for all view changes; observers only ever see the latest UpdateAction.
     */
    private MutableLiveData<UpdateAction> action;
    private RouteModel routeDetail;
    private List<RouteModel> routeList;
    private RouteDao rDao;

    /**
     * Zero means no POI is active; setActiveRouteId resets it to zero whenever a new route is
     * chosen.
     */
    private int activePoiId;

    public RoutesViewModel(){
        action = new MutableLiveData<>();
        routeDetail = null;
        routeList = null;
        rDao = new RouteDao();

        activePoiId=0;
    }

    public void setArguments(Intent intent) {
        Log.d(TAG, "setArguments(intent)");
        // A missing intent, missing extras or the "routeList" action each fall back to the list
        // view, even when route extras are present.
        if(intent == null
                || intent.getExtras()==null
                || "routeList".equals(intent.getAction())) {
            setRouteList();
            return;
        }
        // Missing keys default to -1, and the checks below skip anything not above zero, so 0 is
        // ignored too. Example: routeId=5 and poiId=12 first set "routeClick" at once, then post
        // "poiClick", which observers get afterwards.
        int routeId = intent.getExtras().getInt("routeId", -1),
            poiId = intent.getExtras().getInt("poiId", -1);

        Log.d(TAG, "routeId="+routeId+", poiId="+poiId);

        if (routeId > 0)
            setActiveRouteId(routeId);
        if ( poiId > 0)
            setActiveRoutePoiId(poiId);
    }

    public void setActiveRouteId(int id) {
        Log.d(TAG, "setActiveRouteId("+id+")");
        routeDetail = rDao.get(id);
        activePoiId = 0;
        // setValue notifies observers immediately and must be called on the main thread.
        this.action.setValue( new UpdateAction("routeClick") );
    }

    /**
     * Pažymi aktyvų dabartinio maršruto POI ir praneša "poiClick" veiksmą
     */
    public void setActiveRoutePoiId(int id) {
        Log.d(TAG, "setActiveRoutePoiId("+id+")");

        if (getRouteDetail()==null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }
        activePoiId = id;
        // postValue hands the value to the main thread for later delivery, so it may be called
        // from any thread; several posts before delivery keep only the last.
        this.action.postValue( new UpdateAction("poiClick") );
    }

    public void setActiveRoutePoiPosition(int position) {
        if (getRouteDetail()==null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }
        try {
            // A position outside the POI list throws and is caught below, leaving activePoiId and
            // the action unchanged.
            activePoiId = getRouteDetail().getPoiList().get(position).getId();
            this.action.postValue( new UpdateAction("poiClick") );
        } catch (Exception e) {
            Log.e(TAG, "setActiveRoutePoiPosition() POI not found by position: "+position   );
        }
    }

    private void setRouteList() {
        Log.d(TAG, "setRouteList()");
        this.action.setValue( new UpdateAction("routeList") );
    }

    public LiveData<UpdateAction> getAction() {
        return action;
    }

    public List<RouteModel> getRouteList() {
        if (routeList==null) {
            // Read from the database on the first call only; every later call returns the same
            // list.
            routeList = rDao.getAll();
        }
        return routeList;
    }

    public RouteModel getRouteDetail() {
        Log.d(TAG, "getRouteDetail()");
        return routeDetail;
    }

    public void setRouteDetail(RouteModel rm) {
        Log.d(TAG, "setRouteDetail()");
        this.routeDetail = rm;
    }

    public int getActivePoiId() {
        return activePoiId;
    }

    /**
     * What happens after onBack is pressed: moves the current action one step up
     */
    public void moveStackUp() {
        UpdateAction action = this.action.getValue();

        if (action == null) {
            Log.e(TAG, "action can't be null");
            return;
        }
        Log.d(TAG, "moveStackUp() starting from: "+ action.getAction() );
        action.setOnBackPressed( true );
        action.moveActionUp();
        // The same object was changed in place, so it is set again to notify observers with the
        // stepped-up action.
        this.action.setValue(action);
    }
}
