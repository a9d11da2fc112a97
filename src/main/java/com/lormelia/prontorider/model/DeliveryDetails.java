/*
 * Holds one delivery's order, customer, address and timing details as strings, plus two integers,
 * priority and distance. Most values come from an 18-argument constructor. Tracking id and
 * delivery code are final and fixed at construction. Reference, signature, cancel reason and
 * delivery note are not constructor arguments and stay null until their setters run. Most other
 * fields can only be read, and several setters return the value they just stored.
 */
package com.lormelia.prontorider.model;

public class DeliveryDetails {
    private String orderId;
    private String riderId;
    private String customerName;
    private String pickupAddress;
    private String dropAddress;
    private String stopName;
    private String customerPhone;
    private String paymentMode;
    private String serviceType;
    private String scheduledTime;
    private String completedTime;
    private String notes;
    private String city;
    private String reference;
    private final String trackingId;
    private final String deliveryCode;
    private String signature;
    private String status;
    private String cancelReason;
    private String deliveryNote;


    /**
     * Both start at 0, but the constructor always overwrites them.
     */
    private int priority = 0;
    private int distance = 0;


    /**
     * The argument order differs from the field order above, and most arguments are adjacent
     * Strings, so swapped arguments still compile. Callers must follow this exact order.
     */
    public DeliveryDetails(String orderId, String customerName, String pickupAddress, String stopName, String paymentMode, String city, String serviceType, String completedTime, String status, String riderId, String dropAddress, String customerPhone, String scheduledTime, String notes, String deliveryCode, String trackingId, int priority, int distance) {
        this.orderId = orderId;
        this.customerName = customerName;
        this.pickupAddress = pickupAddress;
        this.stopName = stopName;
        this.paymentMode = paymentMode;
        this.city = city;
        this.serviceType = serviceType;
        this.completedTime = completedTime;
        this.status = status;
        this.riderId = riderId;
        this.dropAddress = dropAddress;
        this.customerPhone = customerPhone;
        this.scheduledTime = scheduledTime;
        this.notes = notes;
        this.deliveryCode=deliveryCode;
        this.trackingId=trackingId;
        this.priority = priority;
        this.distance = distance;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the value just stored, so the call can be used inline; for example, x =
     * d.setRiderId(id) leaves x equal to id.
     */
    public String setRiderId(String riderId) {

        this.riderId = riderId;
        return riderId;
    }

    public int getDistance() {
        return distance;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    /**
     * Returns its argument, like the other String setters here. getCancelReason gives null until
     * this runs.
     */
    public String setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
        return cancelReason;
    }

    public String getRiderId() {

        return riderId;
    }

    public String setStopName(String stopName) {
        this.stopName = stopName;
        return stopName;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public String setNotes(String notes) {
        this.notes = notes;
        return notes;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    /**
     * Reference has no constructor argument, so this is the only way to set it; returns the stored
     * value.
     */
    public String setReference(String reference) {
        this.reference = reference;
        return reference;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Unlike the String setters above, returns nothing.
     */
    public void setDeliveryNote(String note) {
        deliveryNote = note;
    }


    public String getStatus() {
        return status;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getStopName() {
        return stopName;
    }

    public String getNotes() {
        return notes;
    }

    public String getReference() {
        return reference;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getDeliveryNote() {
        return deliveryNote;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getCity() {
        return city;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getDeliveryCode() {
        return deliveryCode;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getOrderId() {
        return orderId;
    }



}
