/*
 * Turns battery broadcasts into low-battery alerts sent to the receiving context: code 0 for
 * levels 11 to 19 and code 1 below 10, each at most once per receiver instance.
 */
package com.elsatec.carchabis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryLevelbroadcast extends BroadcastReceiver {
    private BatteryLevelAlertListener batteryLevelAlertListener;
    private boolean under20,under10;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context must implement BatteryLevelAlertListener, or this cast throws
        // ClassCastException.
        batteryLevelAlertListener = (BatteryLevelAlertListener)context;
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
        if(batteryLevel<20&&batteryLevel>10&&(!under20)) {
            batteryLevelAlertListener.batteryLevelAlert(0);
            under20=true;
        }
        // A broadcast without a level extra reads as 0, so it takes this branch.
        if(batteryLevel<10&&(!under10)) {
            batteryLevelAlertListener.batteryLevelAlert(1);
            under10 =true;
        }
    }
}
