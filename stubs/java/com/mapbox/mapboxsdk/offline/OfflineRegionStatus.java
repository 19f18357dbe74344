// Stand-in for the Mapbox Maps SDK OfflineRegionStatus (the real SDK downloads natively): progress of a region download.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final long completedResourceCount;
    private final long requiredResourceCount;
    private final boolean requiredResourceCountIsPrecise;

    /**
     * This status has no download state, byte sizes or tile counts, all of which the Mapbox status
     * also carries.
     */
    OfflineRegionStatus(long completedResourceCount, long requiredResourceCount, boolean requiredResourceCountIsPrecise) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
        this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isRequiredResourceCountPrecise() {
        return requiredResourceCountIsPrecise;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
