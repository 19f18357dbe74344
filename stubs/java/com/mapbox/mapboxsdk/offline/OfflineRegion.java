// Stand-in for the Mapbox Maps SDK OfflineRegion (the real one downloads tiles natively): an active region "downloads" its
// tile pyramid by counting the tiles zoom level by zoom level and reporting the progress to its observer.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    private static final long TILE_COUNT_LIMIT = 6000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;
    private int state = STATE_INACTIVE;

    OfflineRegion(long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE) handler.post(this::download);
    }

    private void download() {
        OfflineRegionObserver o = observer;
        if (o == null || state != STATE_ACTIVE) return;
        int minZoom = (int) Math.floor(definition.getMinZoom());
        int maxZoom = (int) Math.ceil(definition.getMaxZoom());
        long required = 0;
        for (int z = minZoom; z <= maxZoom; z++) required += tileCount(definition.getBounds(), z);
        if (required > TILE_COUNT_LIMIT) {
            o.mapboxTileCountLimitExceeded(TILE_COUNT_LIMIT);
            return;
        }
        long completed = 0;
        for (int z = minZoom; z <= maxZoom && state == STATE_ACTIVE; z++) {
            completed += tileCount(definition.getBounds(), z);
            // No tile is fetched. Progress is reported once per zoom level, all in one pass on the
            // main thread, and the count is always marked precise. The Mapbox region reports each
            // downloaded resource, and its counts also include the style, sprite and glyph
            // resources.
            o.onStatusChanged(new OfflineRegionStatus(completed, required, true));
        }
    }

    /** Number of slippy-map tiles covering the bounds at one zoom level. */
    private static long tileCount(LatLngBounds bounds, int zoom) {
        long n = 1L << zoom;
        long xWest = tileX(bounds.getLonWest(), n), xEast = tileX(bounds.getLonEast(), n);
        long yNorth = tileY(bounds.getLatNorth(), n), ySouth = tileY(bounds.getLatSouth(), n);
        return (xEast - xWest + 1) * (ySouth - yNorth + 1);
    }

    private static long tileX(double longitude, long n) {
        return Math.min(n - 1, Math.max(0, (long) Math.floor((longitude + 180) / 360 * n)));
    }

    private static long tileY(double latitude, long n) {
        double lat = Math.toRadians(latitude);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n;
        return Math.min(n - 1, Math.max(0, (long) Math.floor(y)));
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }
}
