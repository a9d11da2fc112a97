/*
 * Carries one earning record as four strings set once by the constructor and read through getters;
 * values are stored as given, with no parsing or null checks.
 */
package com.lormelia.prontorider.model;

public class EarningItem {
    private String price;
    private String amount;
    private String date;
    private String confirmation;

    public EarningItem(String price, String amount, String date, String confirmation) {
        this.price = price;
        this.amount = amount;
        this.date = date;
        this.confirmation = confirmation;
    }

    public String getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }

    public String getConfirmation() {
        return confirmation;
    }
}
