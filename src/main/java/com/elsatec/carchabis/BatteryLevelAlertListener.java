/*
 * Callback through which BatteryLevelbroadcast reports battery alert code 0 or 1.
 */
package com.elsatec.carchabis;

public interface BatteryLevelAlertListener {
    void batteryLevelAlert(int response);
}
