/*
 * Holds one settled record as four strings fixed by the constructor and returned unchanged by
 * getters; the price stays text, so any arithmetic must parse it first.
 */
package com.lormelia.prontorider.model;

public class SettledItem {
    private String price;
    private String dateTime;
    private String riderName;
    private String voucherNumber;

    public SettledItem(String price, String dateTime, String riderName, String voucherNumber) {
        this.price = price;
        this.dateTime = dateTime;
        this.riderName = riderName;
        this.voucherNumber = voucherNumber;
    }

    public String getPrice() {
        return price;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getRiderName() {
        return riderName;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }
}
