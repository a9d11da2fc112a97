package com.lormelia.prontorider.model;

public class OrderInfo {
    private String merchantId;
    private String merchantName;
    private String vendorName;
    private String vendorPhone;
    private String orderNumber;
    private String deliveryAddress;
    private String customerAddress;
    private String customerEmail;
    private String deliveryFee;
    private String totalAmount;
    private String orderTime;
    private final String orderType;
    private final int priority;


    public OrderInfo(String vendorName, String secondaryName, String vendorPhone, String secondaryPhone, String orderNumber, String deliveryAddress, String customerEmail, String customerAddress, String merchantId, String merchantName, String totalAmount, String deliveryFee, String orderType, String orderTime, int priority) {
        this.vendorName = vendorName;
        this.vendorPhone = vendorPhone;
        this.orderNumber = orderNumber;
        this.deliveryAddress = deliveryAddress;
        this.customerEmail = customerEmail;
        this.customerAddress = customerAddress;
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.totalAmount = totalAmount;
        this.deliveryFee = deliveryFee;
        this.orderType = orderType;
        this.orderTime = orderTime;
        this.priority = priority;
    }

    public String getOrderTime() {
        return orderTime;
    }



    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getVendorPhone() {
        return vendorPhone;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getPriority() {
        return priority;
    }
}
