/*
 * Callback delivering a single rssi reading as an int.
 */
package com.example.carchabis;

public interface RssiResponseListner {
    void RssiResponse(int rssi);
}
