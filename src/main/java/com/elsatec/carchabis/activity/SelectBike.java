/*
 * Scans for nearby devices through ScanCCS, lists the results and, on a tap, hands the chosen
 * BluetoothDevice to MainActivity through its static deviceHolder before closing. Results arrive
 * through ScanResponse, which restores the refresh button and fills the lists. showScanResults
 * also lists MainActivity.connectedWith, the device already connected, when there is one. Labels
 * use a name stored in SharedPref under the MAC address plus "_Name", with "0" meaning no stored
 * name. The refresh button either turns Bluetooth on or clears the lists and starts a new scan.
 */
package com.elsatec.carchabis.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carchabis.ScanCCS;
import com.example.carchabis.ScanResponseListner;
import com.elsatec.carchabis.R;
import com.elsatec.carchabis.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class SelectBike extends AppCompatActivity implements ScanResponseListner {
    ArrayAdapter<String> scanAdapter, connectedAdapter;
    List<String> scanList, connectedList;
    ScanCCS scanBikeKey;
    ListView scanView, connectedView;
    BluetoothAdapter adapter;
    Button RefreshList;
    String tag = "SelectBike";
    /**
     * Period passed to every ScanMKDevice call, both at start and on refresh.
     */
    final int TIME_PERIOD = 2500;
    /**
     * After a successful scan this refers to the list handed to ScanResponse, and list positions
     * index into it.
     */
    List<ScanResult> DeviceList;
    SharedPref sharedPref;
    TextView toolbarTitle;
    LinearLayout layoutScan, layoutConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The result is ignored, so the scan below starts whether or not permission was already
        // granted.
        requestPermission();
        init();


        if (adapter.isEnabled()) {
            scanBikeKey.ScanMKDevice(TIME_PERIOD);
        } else {
            App.writeBugLogI(tag, "Bluetooth is off");
            // The button label also serves as the status line, and the tap handler below reads the
            // adapter state again to decide what to do.
            RefreshList.setText("Bluetooth is off. Tap here to turn On");
        }

        RefreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adapter.isEnabled()) {
                    // Enabling is not immediate, so this tap only turns Bluetooth on and a further
                    // tap starts the scan.
                    adapter.enable();
                    RefreshList.setText("Scan Car Chabi Security");
                } else {
                    RefreshList.setText("Scanning...");
                    // The button stays unclickable until ScanResponse reports 0x00 or 0x01.
                    RefreshList.setClickable(false);
                    // Clearing first keeps showScanResults from appending to the previous scan's
                    // entries.
                    resetList();
                    scanBikeKey.ScanMKDevice(TIME_PERIOD);
                }

            }
        });
        scanView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches DeviceList because showScanResults adds one row per result, in
                // the same order.
                if (DeviceList != null && !DeviceList.isEmpty()) {
                    // Handed over through a static field on MainActivity, then this screen closes.
                    MainActivity.deviceHolder = DeviceList.get(position).getDevice();
                    finish();
                } else {
                    App.writeBugLogE(tag, "DeviceList is Empty!");
                }
            }
        });

    }

    private void init() {
        scanView = findViewById(R.id.devicesList);
        connectedView = findViewById(R.id.connectedList);
        layoutScan = findViewById(R.id.layoutScan);
        layoutConnected = findViewById(R.id.layoutConnected);
        Toolbar toolbar = findViewById(R.id.Toolbar_Top);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Select Car Chabi Security");
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.Black));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.ThemeColor));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ThemeColor));
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        sharedPref = new SharedPref(this);
        RefreshList = findViewById(R.id.refresh_list);
        scanList = new ArrayList<>();
        connectedList = new ArrayList<>();
        DeviceList = new ArrayList<>();
        DeviceList.clear();
        // The activity is passed as the listener, so scan outcomes come back through ScanResponse.
        scanBikeKey = new ScanCCS(this);
        // The adapters wrap the list objects themselves, so later add and clear calls show after
        // notifyDataSetChanged.
        scanAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, scanList);
        connectedAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, connectedList);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void ScanResponse(int success, List<ScanResult> Devices) {
        // 0x00 means nothing found and 0x01 means results; any other value changes nothing,
        // leaving the button on "Scanning..." and unclickable.
        if (success == 0x00) {
            App.writeBugLogI(tag, "No BCS found.");
            RefreshList.setText("Scan Car Chabi Security");
            RefreshList.setClickable(true);
            // Still called with no results so the connected device, if any, is shown.
            showScanResults();
            Snackbar.make(findViewById(android.R.id.content), "No Car Found!", Snackbar.LENGTH_SHORT).show();
        } else if (success == 0x01) {
            App.writeBugLogI(tag, "BCS Found.");
            RefreshList.setText("Scan Car Chabi Security");
            RefreshList.setClickable(true);
            // This is the same list object, not a copy, so resetList's clear later empties it.
            DeviceList = Devices;
            showScanResults();
        }

    }

    private void showScanResults() {
        // connectedList is appended to here and only emptied by resetList, so the first scan
        // relies on the list starting empty.
        if (MainActivity.connectedWith != null) {
            String name = sharedPref.readValue(MainActivity.connectedWith.getMac() + "_Name", "0");
            // "0" is the default for a missing stored name, so a device saved with the literal
            // name "0" falls back to its reported name.
            if (!name.equals("0")) {
                connectedList.add(name + "   " + MainActivity.connectedWith.getMac());
            } else {
                connectedList.add(MainActivity.connectedWith.getName() + "   " + MainActivity.connectedWith.getMac());
            }

            connectedView.setAdapter(connectedAdapter);
            connectedAdapter.notifyDataSetChanged();
            layoutConnected.setVisibility(View.VISIBLE);
        }
        // With no results layoutScan stays hidden as resetList left it.
        if (!DeviceList.isEmpty()) {
            for (ScanResult result : DeviceList) {
                String name = sharedPref.readValue(result.getDevice().getAddress() + "_Name", "0");
                if (!name.equals("0")) {
                    scanList.add(name + "   " + result.getDevice().getAddress());
                } else {
                    // Devices without a stored name get a fixed label plus their address, so they
                    // differ only by MAC.
                    scanList.add("Car Chabi Security " + result.getDevice().getAddress());
                }
            }
            scanView.setAdapter(scanAdapter);
            scanAdapter.notifyDataSetChanged();
            layoutScan.setVisibility(View.VISIBLE);
        }
    }

    private void resetList() {
        // Both sections stay hidden until showScanResults finds something to show.
        layoutScan.setVisibility(View.GONE);
        layoutConnected.setVisibility(View.GONE);
        scanList.clear();
        connectedList.clear();
        DeviceList.clear();
    }

    public boolean requestPermission() {

        // Either fine or coarse location counts as granted. Only fine location is requested.
        boolean permissionGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // Returns true when a request was made, that is, when neither location permission was
        // already held.
        return !permissionGranted;
    }

}
