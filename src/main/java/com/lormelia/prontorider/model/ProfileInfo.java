/*
 * Mutable holder for an order summary: pickup and drop-off areas and dates, sender and receiver
 * names, order number and delivery type. It has no explicit constructor, so every field is null
 * until its setter runs. Each of the nine fields has a plain getter and setter with no checks.
 */
package com.lormelia.prontorider.model;

public class ProfileInfo {

    /**
     * Order id and order number are kept separately, and nothing here links or validates them.
     */
    private String orderId;
    private String pickupArea;
    private String dropoffArea;
    private String receiverName;
    private String senderName;
    /**
     * Dates are plain strings stored as given. No format is parsed or checked.
     */
    private String dropoffDate;
    private String pickupDate;
    private String orderNumber;
    private String deliveryType;

    public String getDropoffArea() {
        return dropoffArea;
    }

    public void setDropoffArea(String dropoffArea) {
        this.dropoffArea = dropoffArea;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getPickupArea() {
        return pickupArea;
    }

    public void setPickupArea(String pickupArea) {
        this.pickupArea = pickupArea;
    }

    public String getDropoffDate() {
        return dropoffDate;
    }

    public void setDropoffDate(String dropoffDate) {
        this.dropoffDate = dropoffDate;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
