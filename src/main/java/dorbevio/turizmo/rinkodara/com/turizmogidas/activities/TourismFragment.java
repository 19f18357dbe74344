/*
 * Holds string keys shared by tourism screens: action names for POI and route events and a
 * dual-pane flag; QRscannerActivity passes ACTION_ROUTE_DETAIL when it opens a route.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import androidx.fragment.app.Fragment;

/**
 * Shared constants for tourism fragments.
 */
public class TourismFragment extends Fragment {

  public static final String ACTION_POI_CLICK = "poiClick";
  public static final String ACTION_POI_FILTER = "poiFilter";
  public static final String ACTION_ROUTE_LIST = "routeList";
  public static final String ACTION_ROUTE_DETAIL = "routeClick";

  public static final String DUAL_PANE = "dualPane";

  private static final String TAG = TourismFragment.class.getSimpleName();
}
