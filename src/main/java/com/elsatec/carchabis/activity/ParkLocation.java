/*
 * Shows the parked position stored in SharedPref on a Google Map and can launch Google Maps
 * navigation to it. Coordinates are strings under the keys "latitude" and "longitude", with "0.00"
 * standing for not set. onCreate requests the map asynchronously, and onMapReady then styles it,
 * centers it and places a custom marker built from a drawable. A connectivity check at start shows
 * a dialog whose button closes the screen. The activity also finishes whenever it is stopped.
 */
package com.elsatec.carchabis.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elsatec.carchabis.R;
import com.elsatec.carchabis.SharedPref;

public class ParkLocation extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Button btnNavigate;
    private Uri gmmIntentUri;
    /**
     * Keys shared by onMapReady and the navigate button, so both read the same stored coordinates.
     */
    private final String latitude = "latitude", longitude = "longitude";

    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_location);
        // sharedPref is created before getMapAsync because onMapReady reads from it.
        sharedPref = new SharedPref(getApplicationContext());
        btnNavigate = findViewById(R.id.btnNavigate);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.Black));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later with the map, not during this call.
        mapFragment.getMapAsync(this);
        // The map request is already made, so the dialog appears over a map that may still load.
        if (!isConnected(ParkLocation.this)){
            alertDialogNoInternet();
        }

        btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = sharedPref.readValue(latitude, "0.00");
                String lon = sharedPref.readValue(longitude, "0.00");
                // The check compares strings, so only an exact "0.00" in either coordinate skips
                // navigation; "0.0" or "0" would still launch it.
                if (!lat.equals("0.00") && !lon.equals("0.00")) {
                    // The google.navigation URI with q=lat,lon asks Google Maps for turn-by-turn
                    // directions to that point.
                    gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lon);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // setPackage restricts the intent to the Google Maps app rather than letting
                    // any map handler take it.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means any move away, including into the navigation app, closes this
        // screen, and returning rebuilds it from onCreate.
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        String lat = sharedPref.readValue(latitude, "0.00");
        String lon = sharedPref.readValue(longitude, "0.00");
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                this, R.raw.map_style));
        // With both defaults the marker sits at 0,0, and a stored value that is not numeric makes
        // parseDouble throw.
        LatLng parkPoint = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        // Zoom 15 is applied here; the later newLatLng move keeps that zoom and only re-centers on
        // the same point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(parkPoint, 15));
        mMap.addMarker(new MarkerOptions().position(parkPoint).title("Your Park Location")
                .icon(getBitmapDescriptor(R.drawable.ic_marker)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(parkPoint));
    }

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when there is no network, which falls to the false
        // branch.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The active network must also be Wi-Fi or mobile; a connection of another type alone
            // returns false.
            return (mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting());
        } else
            return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private BitmapDescriptor getBitmapDescriptor(int id) {
        // The drawable is rasterised at its intrinsic size, so createBitmap needs a positive
        // intrinsic width and height.
        Drawable vectorDrawable = getDrawable(id);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }
    public void alertDialogNoInternet() {
        // runOnUiThread runs the block at once when already on the UI thread, as it is from
        // onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ParkLocation.this);
                LayoutInflater inflater = getLayoutInflater();
                View viewInflated = inflater.inflate(R.layout.dialoge_nowifi, null);
                TextView title = viewInflated.findViewById(R.id.title_alert);
                TextView description = viewInflated.findViewById(R.id.discription);
                Button btn = viewInflated.findViewById(R.id.btn_oki);
                title.setText("Internet Error");
                description.setText("No Internet Available!");
                btn.setText("OK");
                builder.setView(viewInflated);
                final AlertDialog dialog = builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog box.
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.show();
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing and then finishing closes this screen, so the user cannot
                        // stay on the map without a connection.
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

}
