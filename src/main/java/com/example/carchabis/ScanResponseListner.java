/*
 * Callback delivering a scan response code with the BLE scan results.
 */
package com.example.carchabis;

import android.bluetooth.le.ScanResult;

import java.util.List;

public interface ScanResponseListner {
    void ScanResponse(int response, List<ScanResult> results);
}
