// Stand-in for the Mapbox Maps SDK OfflineRegionError (the real SDK downloads natively): reason and message of a failed
// download. The stand-in's downloads do not fail, so none is ever made.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
    private String reason;
    private String message;

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
