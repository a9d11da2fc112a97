/*
 * Holds one account row as four strings fixed by the constructor and read back through getters;
 * nothing is parsed, so amounts and dates keep whatever text format the caller passed.
 */
package com.lormelia.prontorider.model;

public class AccountEntry {
    private String status;
    private String paymentDate;
    private String rollingBalance;
    private String paymentAmount;

    /**
     * Arguments are stored as given, including null.
     */
    public AccountEntry(String status, String paymentDate, String rollingBalance, String paymentAmount) {
        this.status = status;
        this.paymentDate = paymentDate;
        this.rollingBalance = rollingBalance;
        this.paymentAmount = paymentAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getRollingBalance() {
        return rollingBalance;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }
}
