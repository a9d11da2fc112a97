/*
 * Immutable location report. Its getters substitute 0.0 for a null coordinate and an empty string
 * for a null rider id or timestamp, and its type is always "location".
 */
package com.lormelia.prontorider.model;

public class LocationPayload {

    private final Double latitude;
    private final Double longitude;
    private final String riderId;
    private final String timestamp;

    public LocationPayload(Double latitude, Double longitude, String riderId, String timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.riderId = riderId;
        this.timestamp = timestamp;
    }

    /**
     * A null latitude reads as 0.0, which cannot be told apart from a real 0.0 reading.
     */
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

    public String getRiderId() {
        return (riderId==null)?"":riderId;
    }
}
