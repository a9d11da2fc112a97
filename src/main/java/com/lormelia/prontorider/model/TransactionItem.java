/*
 * Holds one transaction line as three strings, set once by the constructor and read through
 * getters; amount and balance stay text exactly as supplied.
 */
package com.lormelia.prontorider.model;

public class TransactionItem {
    private String details;
    private String amount;
    private String balance;

    public TransactionItem(String details, String amount, String balance) {
        this.details = details;
        this.amount = amount;
        this.balance = balance;
    }

    public String getDetails() {
        return details;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }
}
