// Stand-in for the Mapbox Maps SDK MapboxMap (the real one drives a native renderer): keeps markers, polylines, camera and marker clicks.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    /** Web Mercator world size in dp at zoom 0. */
    private static final double WORLD_SIZE = 512;
    private static final double MAX_ZOOM = 25.5;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMarkerClickListener onMarkerClickListener;

    MapboxMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        marker.setMapboxMap(this);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void updateMarker(Marker marker) {
        view.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** A tap on the marker: hands it to the click listener, returns whether the listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
        view.invalidate();
    }

    /**
     * The camera jumps at once, just as with moveCamera. The Mapbox map instead moves the camera
     * over an animation, with a default duration.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Camera centred on the bounds with the largest zoom that fits them in the view less padding (left, top, right, bottom px). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        float density = view.getResources().getDisplayMetrics().density;
        double width = (view.getWidth() - padding[0] - padding[2]) / density;
        double height = (view.getHeight() - padding[1] - padding[3]) / density;
        double zoom = cameraPosition.zoom;
        if (width > 0 && height > 0) {
            double dx = worldX(bounds.getLonEast()) - worldX(bounds.getLonWest());
            double dy = worldY(bounds.getLatSouth()) - worldY(bounds.getLatNorth());
            zoom = Math.max(0, Math.min(MAX_ZOOM, Math.log(Math.min(width / dx, height / dy)) / Math.log(2)));
        }
        return new CameraPosition(bounds.getCenter(), zoom);
    }

    PointF toScreenLocation(LatLng latLng) {
        double scale = Math.pow(2, cameraPosition.zoom) * view.getResources().getDisplayMetrics().density;
        LatLng target = cameraPosition.target;
        return new PointF(
                (float) ((worldX(latLng.getLongitude()) - worldX(target.getLongitude())) * scale + view.getWidth() / 2.0),
                (float) ((worldY(latLng.getLatitude()) - worldY(target.getLatitude())) * scale + view.getHeight() / 2.0));
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD_SIZE;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
