/*
 * Holds one not-yet-settled order as four strings set once by the constructor and returned
 * unchanged by getters; the order price and number are kept as text, so callers parse them if
 * needed.
 */
package com.lormelia.prontorider.model;

public class UnsettledItem {
    private String dropOffDate;
    private String orderPrice;
    private String dropOffArea;
    private String orderNum;

    public UnsettledItem(String dropOffDate, String orderPrice, String dropOffArea, String orderNum) {
        this.dropOffDate = dropOffDate;
        this.orderPrice = orderPrice;
        this.dropOffArea = dropOffArea;
        this.orderNum = orderNum;
    }

    public String getDropOffDate() {
        return dropOffDate;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getDropOffArea() {
        return dropOffArea;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
