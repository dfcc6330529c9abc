// Stand-in for Google Play services maps (play-services-maps is not served and renders only with
// Google Play services on a device): it keeps what the app gives it and draws no map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
