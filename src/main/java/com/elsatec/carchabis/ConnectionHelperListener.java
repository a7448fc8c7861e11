package com.elsatec.carchabis;

import android.bluetooth.BluetoothDevice;

public interface ConnectionHelperListener {
    /**
     * ConnectionHelper also sends 0 when no saved or known device can be auto-connected.
     */
    void connectionHelperCallback(int connectionToBeEstablished, BikeDTO makingConnectionWith, BluetoothDevice device,boolean isNew,boolean isOwner);

    //Requestcode 1 = FOR NEW CAR
    //Requestcode 2 = FOR OLD CAR
    //Requestcode 3 Data collected

}
