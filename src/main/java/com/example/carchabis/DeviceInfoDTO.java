/*
 * Holder for three strings (model, firmware and device code) with a getter and setter each; the
 * fields stay null until set, and nothing is validated.
 */
package com.example.carchabis;

/**
 * The key's device information, filled from its device-info characteristics by BKStatus.
 */
public class DeviceInfoDTO {
    private String model, firmware, deviceCode;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
