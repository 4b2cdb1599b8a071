/*
 * Holds a location as latitude and longitude doubles plus an address string, each filled by its
 * own setter.
 */
package com.telvolia.mcsappframework.entity;

/**
 * 定位信息
 */
public class GPSInfo {
    private double lat;
    private double lng;
    private String address;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
