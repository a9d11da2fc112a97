package com.lormelia.prontorider.model;

public class LocationPayload {

    private final Double latitude;
    private final Double longitude;
    private final String source;
    private final String timestamp;

    public LocationPayload(Double latitude, Double longitude, String source, String timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
        this.timestamp = timestamp;
    }

    public Double getLatitude() {
        return latitude!=null?latitude:0.0;
    }

    public Double getLongitude() {
        return longitude!=null?longitude:0.0;
    }

    public String getType() {
        return "location";
    }

    public String getTimestamp() {
        return (timestamp==null)?"":timestamp;
    }

    public String getSource() {
        return (source==null)?"":source;
    }
}
