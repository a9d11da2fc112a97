package com.lormelia.prontorider.model;

public class ShiftDetails {
    private String orderId;
    private String orderStatus;
    private String customerName;
    private String pickupAddress;
    private String dropAddress;
    private String riderName;
    private String customerPhone;
    private String paymentMode;
    private String amount;
    private String notes;
    private String vehicle;
    private String distance;
    private String eta;
    private String shiftTitle;
    private String shiftDate;
    private String shiftStatus;
    private String startTime;
    private String endTime;
    private String zone;
    private String token;
    private int priority=0;
    private int rating=0;

    public ShiftDetails(String orderId, String orderStatus, String customerName, String pickupAddress, String dropAddress, String customerPhone, String paymentMode, String amount, String distance, String eta, String eta1, String notes, String vehicle, String riderName, String shiftTitle, String shiftDate, String zone, int priority, int rating) {
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.customerName = customerName;
        this.pickupAddress = pickupAddress;
        this.dropAddress = dropAddress;
        this.customerPhone = customerPhone;
        this.paymentMode = paymentMode;
        this.amount = amount;
        this.distance = distance;
        this.eta = eta1;
        this.notes = notes;
        this.vehicle = vehicle;
        this.riderName = riderName;
        this.shiftTitle = shiftTitle;
        this.shiftDate = shiftDate;
        this.zone = zone;
        this.priority = priority;
        this.rating = rating;
    }

    public String getRiderName() {
        return riderName;
    }

    public String setStartTime(String startTime) {
        this.startTime = startTime;
        return startTime;
    }

    public int getPriority() {
        return priority;
    }

    public String setZone(String zone) {
        this.zone = zone;
        return zone;
    }

    public int getRating() {
        return rating;
    }

    public String setToken(String token) {
        this.token = token;
        return token;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String setEndTime(String endTime) {
        this.endTime = endTime;
        return endTime;
    }

    public String getEta() {
        return eta;
    }

    public String setShiftStatus(String shiftStatus) {
        this.shiftStatus = shiftStatus;
        return shiftStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getAmount() {
        return amount;
    }

    public String getDistance() {
        return distance;
    }

    public String getZone() {
        return zone;
    }

    public String getToken() {
        return token;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getShiftStatus() {
        return shiftStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getNotes() {
        return notes;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public String getShiftTitle() {
        return shiftTitle;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOrderId() {
        return orderId;
    }
}
