package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (a renderer; only AndroidX builds are served):
 * the callback that SupportMapFragment.getMapAsync calls.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
