/*
 * Runs one timed Bluetooth LE scan, keeping each device whose advertised name equals the
 * DeviceName string resource once per address, then stops the scanner on the main looper after the
 * period and hands the list to the listener. The context given to the constructor or initListener
 * must implement ScanResponseListner, or the cast throws ClassCastException.
 */
package com.example.carchabis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for keys advertising R.string.DeviceName for a given period and reports them through
 * ScanResponseListner (1 = found, 0 = none found). The context is the listener.
 */
public class ScanCCS {
    private Context context;
    private ScanResponseListner scanResponseListner;
    private List<ScanResult> scanResults;

    public ScanCCS(Context context) {
        initListener(context);
    }

    public void initListener(Context context) {
        this.context = context;
        scanResponseListner = (ScanResponseListner) context;
    }

    /**
     * Called for every advertisement, so one device is reported many times during a scan; results
     * are deduplicated by MAC address, keeping the first ScanResult seen.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            String name = result.getDevice().getName();
            // Devices that advertise no name are dropped, as well as those with another name.
            if (name == null || !name.equals(context.getResources().getString(R.string.DeviceName))) {
                return;
            }
            for (ScanResult found : scanResults) {
                if (found.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                    return;
                }
            }
            scanResults.add(result);
        }
    };

    public void ScanMKDevice(int period) {
        // A new list every scan: the caller keeps the list it is handed and clears it later.
        scanResults = new ArrayList<>();
        // Bluetooth must be on: getBluetoothLeScanner returns null while the adapter is off.
        final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // No ScanFilter is given, so every advertisement in range reaches the callback and the
        // name check does the filtering.
        scanner.startScan(scanCallback);
        // period is in milliseconds, so 2500 gives a 2.5 s scan; the stop and the listener call
        // both run on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(scanCallback);
                // Status 1 goes with a non-empty list and 0 with an empty one; the list itself is
                // passed along as well.
                scanResponseListner.ScanResponse(scanResults.isEmpty() ? 0 : 1, scanResults);
            }
        }, period);
    }
}
