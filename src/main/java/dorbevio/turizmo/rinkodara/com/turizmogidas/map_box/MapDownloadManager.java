/*
 * Starts background downloads of Mapbox offline map regions and logs the stored regions.
 * downloadMapRegion checks connectivity, builds a tile pyramid definition for the outdoors style,
 * tags the region with a small JSON metadata holding the caller's region id and asks the
 * OfflineManager to create it. The work is asynchronous: the method returns at once and progress,
 * completion and errors arrive later through callbacks. On completion it marks the base map as
 * loaded on the shared App.user; errors are only logged.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;

import org.json.JSONObject;

public class MapDownloadManager {
    private static final String TAG = "MapDownloadManager";

    public MapDownloadManager(){
    }

    /**
     * Debug helper: asks the offline manager for every stored region and logs its id, definition
     * and metadata; the result arrives later in onList.
     */
    public static void printOfflineRegions(Context context){
        Log.d(TAG, "isBaseDownloaded()");
        OfflineManager offlineManager = OfflineManager.getInstance(context);
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                Log.d(TAG, "LISTAS: "+offlineRegions.length);
                for(OfflineRegion item : offlineRegions) {
                    Log.d(TAG, "ITEM: ID: "+item.getID()+", DEFINITION: "+item.getDefinition()+", " + item.getMetadata().toString());
                }
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "Nera listo");
            }
        });
    }


    /**
     * Returns without any callback when there is no network, when the manager or definition cannot
     * be built, or when metadata encoding fails; callers are not told which case happened.
     */
    public static void downloadMapRegion(Context context, LatLngBounds bounds, int minzoom, int maxzoom, int regionId) {
        Log.d(TAG, "downloadMapRegion()");

        if(!InternetState.isNetworkAvailable(context)){
            Log.d(TAG, "No internet connection");
            return;
        }

        OfflineManager offlineManager;
        OfflineTilePyramidRegionDefinition definition;
        try {
            offlineManager = OfflineManager.getInstance(context);
            // Create a bounding box for the offline region
            definition = new OfflineTilePyramidRegionDefinition(
                    "mapbox://styles/mapbox/outdoors-v10",
                    bounds,
                    minzoom,
                    maxzoom,
                    context.getResources().getDisplayMetrics().density);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // Build a JSONObject holding the region id,
        // convert it into string, and use it to create a metadata variable.
        // The metadata variable will later be passed to createOfflineRegion()
        byte[] metadata;
        try {
            JSONObject jsonObject = new JSONObject();
            // The caller's region id is stored in the region metadata, e.g. regionId 5 becomes the
            // JSON {"regionId":5}, turned into bytes with the platform default charset.
            jsonObject.put("regionId", regionId);

            String json = jsonObject.toString();
            metadata = json.getBytes();
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode metadata: " + e.getMessage());
            return;
        }

        // Create the offline region and launch the download
        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                // The new region does nothing until its state is set to active, which starts the
                // download.
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                    @Override
                    public void onStatusChanged(OfflineRegionStatus status) {
                        // The guard avoids dividing by zero before the required count is known.
                        double percentage = status.getRequiredResourceCount() > 0
                                ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                0.0;

                        // Rounds to one decimal: 37 of 120 resources gives 30.8333, times 10 is
                        // 308.333, rounded to 308, divided by 10 gives 30.8.
                        percentage = (double)Math.round(percentage *10 ) / 10;
                        if (status.isComplete()) {
                            Log.d(TAG, "Region downloaded successfully.");
                            // Only a completed download sets the flag; errors and the tile limit
                            // leave it as it was.
                            App.user.setBaseMapLoaded(true);
                        } else if (status.isRequiredResourceCountPrecise()) {
                            // Progress is logged only when the total resource count is precise, so
                            // early estimates are not reported.
                            Log.d(TAG, "percentage: " + percentage);
                        }
                    }

                    @Override
                    public void onError(OfflineRegionError error) {
                        Log.e(TAG, "onError reason: " + error.getReason());
                        Log.e(TAG, "onError message: " + error.getMessage());
                    }

                    @Override
                    public void mapboxTileCountLimitExceeded(long limit) {
                        Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }
}
