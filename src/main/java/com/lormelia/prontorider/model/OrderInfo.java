/*
 * Carries a shift summary for display: date, times, duration, order counts, payout, statuses and
 * an earnings message. All are strings except the integer earningsPublished. Every field is set
 * once by the constructor and read back through getters. None has a setter, so an instance does
 * not change after construction.
 */
package com.lormelia.prontorider.model;

public class OrderInfo {
    private String shiftDate;
    private String completedOrders;
    private String id;
    private String status;
    private String totalPayout;
    private String duration;
    private String endTime;
    private String startTime;
    private String lateOrders;
    private String superLateOrders;
    private String confirmStatus;
    private final String earningMessage;
    private final int earningsPublished;


    /**
     * Counts and payout are taken as strings and stored unchanged, so any number parsing happens
     * in the caller. Arguments are positional with many adjacent Strings; for example, swapping
     * startTime and endTime still compiles.
     */
    public OrderInfo(String id, String rawStatus, String status, String penalty, String totalPayout, String duration, String startTime, String endTime, String shiftDate, String completedOrders, String superLateOrders, String lateOrders, String earningMessage, String confirmStatus, int earningsPublished) {
        this.id = id;
        this.status = status;
        this.totalPayout = totalPayout;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.shiftDate = shiftDate;
        this.completedOrders = completedOrders;
        this.superLateOrders = superLateOrders;
        this.lateOrders = lateOrders;
        this.earningMessage = earningMessage;
        this.confirmStatus = confirmStatus;
        this.earningsPublished = earningsPublished;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }



    public String getDuration() {
        return duration;
    }

    public String getEarningMessage() {
        return earningMessage;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getLateOrders() {
        return lateOrders;
    }

    public String getCompletedOrders() {
        return completedOrders;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSuperLateOrders() {
        return superLateOrders;
    }

    public String getTotalPayout() {
        return totalPayout;
    }

    /**
     * Returned as the int that was passed in. No meaning is assigned to its values here.
     */
    public int getEarningsPublished() {
        return earningsPublished;
    }
}
