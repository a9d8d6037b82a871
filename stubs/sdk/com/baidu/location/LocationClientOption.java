// Stand-in for the Baidu location SDK (com.baidu.location): request options, kept but unused.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String addrType;
    private String coorType;
    private int scanSpan;
    private int timeOut;
    private boolean cacheDisabled;
    private int priority;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * No periodic requests follow from a span here, unlike the SDK, where a span of 1000 ms or
     * more repeats requests.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void disableCache(boolean disabled) {
        this.cacheDisabled = disabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
