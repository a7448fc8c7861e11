package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (a renderer; only AndroidX builds are served):
 * draws nothing and keeps the style, camera and markers it is handed.
 */
public final class GoogleMap {
    private MapStyleOptions mapStyle;
    private CameraPosition cameraPosition = new CameraPosition(null, 0);
    private final List<MarkerOptions> markers = new ArrayList<>();

    GoogleMap() {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom != null ? update.zoom : cameraPosition.zoom);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
