/*
 * Callback carrying a connection request code and the device MAC address.
 */
package com.example.carchabis;

public interface ConnectionResponseListener {
    void ConnectionResponse(int requestCode, String macAddress);
}
