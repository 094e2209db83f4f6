package com.prirotor.app.model;

/**
 * One WiFi network as WIFIChoiceAdapter lists it: its name and how far away it seems.
 */
public class WIFIClass {
    private String mSSID;
    private int mDistance;

    public WIFIClass(String ssid, int distance) {
        this.mSSID = ssid;
        this.mDistance = distance;
    }

    public String getSSID() {
        return mSSID;
    }

    public int getDistance() {
        return mDistance;
    }
}
