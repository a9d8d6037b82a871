package com.zaltatro.common.entity;

/**
 * The app's version, the network type and the device id, as statistics report them.
 */
public class SoftInfo {

    private final String version;
    private final String netType;
    private final String imei;

    public SoftInfo(String version, String netType, String imei) {
        this.version = version;
        this.netType = netType;
        this.imei = imei;
    }

    public String getVersion() {
        return version;
    }

    public String getNetType() {
        return netType;
    }

    public String getImei() {
        return imei;
    }
}
