/*
 * Holds one upcoming shift as seven strings fixed by the constructor and read back through
 * getters; counts, amounts and duration are all text, so nothing here validates or computes them.
 */
package com.lormelia.prontorider.model;

public class UpcomingShift {
    private String instanceId;
    private String day;
    private String time;
    private String duration;
    private String totalOrders;
    private String amount;
    private String penaltyAmount;

    /**
     * Seven positional String parameters: amount and penaltyAmount sit side by side, so swapping
     * them compiles silently.
     */
    public UpcomingShift(String instanceId, String day, String time, String duration, String totalOrders, String amount, String penaltyAmount) {
        this.instanceId = instanceId;
        this.day = day;
        this.time = time;
        this.duration = duration;
        this.totalOrders = totalOrders;
        this.amount = amount;
        this.penaltyAmount = penaltyAmount;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public String getDuration() {
        return duration;
    }

    public String getTotalOrders() {
        return totalOrders;
    }

    public String getAmount() {
        return amount;
    }

    public String getPenaltyAmount() {
        return penaltyAmount;
    }
}
