/*
 * A plain holder filled through setters, one object per device found by discovery, so a list of
 * these can back the reader picker.
 */
package com.evvinex.model;

/**
 * A Bluetooth card reader found by discovery: name, MAC address, signal strength (RSSI from the
 * discovery broadcast), bond state and device type as BluetoothDevice reports them.
 */
public class BlueDevice {
    private String deviceName;
    private String deviceMac;
    /**
     * RSSI in dBm as a short, the type that the discovery broadcast's EXTRA_RSSI extra carries.
     */
    private short EXTRA_RSSI;
    /**
     * bondState and type hold BluetoothDevice constants, for example BOND_BONDED or
     * DEVICE_TYPE_LE, copied as reported.
     */
    private int bondState;
    private int type;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public short getEXTRA_RSSI() {
        return EXTRA_RSSI;
    }

    public void setEXTRA_RSSI(short EXTRA_RSSI) {
        this.EXTRA_RSSI = EXTRA_RSSI;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public void setType(int type) {
        this.type = type;
    }
}
