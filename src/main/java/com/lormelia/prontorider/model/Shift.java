/*
 * A value object for one shift, with 21 String fields that are all set by the single constructor.
 * There are no setters and nothing in the class changes a field afterwards, so a Shift keeps the
 * values it was built with. Every value, including counts, prices, earnings, deductions and
 * penalties, is kept as a String exactly as given. Any caller that does arithmetic has to parse it
 * and deal with text that is not a number. Nothing is checked or defaulted, so a null argument
 * comes back as null from its getter.
 */
package com.lormelia.prontorider.model;

public class Shift {
    /**
     * The identifier of this shift instance, returned unchanged by getInstanceId.
     */
    private String instanceId;
    private String shiftDate;
    private String timings;
    private String duration;
    private String area;
    /**
     * Numeric-looking fields such as this one and price are Strings, so comparing or sorting them
     * as text orders "10" before "9".
     */
    private String numOfOrders;
    private String price;
    private String oneWeekEarning;
    /**
     * The three earning fields are independent values. The class does not derive one from another
     * or check that they agree.
     */
    private String twoWeekEarning;
    private String fourWeekEarning;
    private String abbreviatedName;
    private String shiftName;
    private String minOrder;
    private String deadDistanceComp;
    private String liveDistanceComp;
    private String perOrder;
    private String avgEarning;
    private String lateOrderDeduction;
    private String superLateOrderDeduction;
    private String uninformedCancellationPenalty;
    private String informedCancellationPenalty;

    /**
     * Arguments are positional and all are Strings, so swapping two of them still compiles and
     * silently stores each value under the wrong getter. Callers must keep this exact order of 21
     * parameters.
     */
    public Shift(String instanceId, String shiftDate, String timings, String duration, String area, String numOfOrders, String price, String oneWeekEarning, String twoWeekEarning, String fourWeekEarning, String abbreviatedName, String shiftName, String minOrder, String deadDistanceComp, String liveDistanceComp, String perOrder, String avgEarning, String lateOrderDeduction, String superLateOrderDeduction, String uninformedCancellationPenalty, String informedCancellationPenalty) {
        this.instanceId = instanceId;
        this.shiftDate = shiftDate;
        this.timings = timings;
        this.duration = duration;
        this.area = area;
        this.numOfOrders = numOfOrders;
        this.price = price;
        this.oneWeekEarning = oneWeekEarning;
        this.twoWeekEarning = twoWeekEarning;
        this.fourWeekEarning = fourWeekEarning;
        this.abbreviatedName = abbreviatedName;
        this.shiftName = shiftName;
        this.minOrder = minOrder;
        this.deadDistanceComp = deadDistanceComp;
        this.liveDistanceComp = liveDistanceComp;
        this.perOrder = perOrder;
        this.avgEarning = avgEarning;
        this.lateOrderDeduction = lateOrderDeduction;
        this.superLateOrderDeduction = superLateOrderDeduction;
        this.uninformedCancellationPenalty = uninformedCancellationPenalty;
        this.informedCancellationPenalty = informedCancellationPenalty;
    }

    /**
     * The getters return the stored references directly and do no formatting or null handling.
     */
    public String getInstanceId() {
        return instanceId;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public String getTimings() {
        return timings;
    }

    public String getDuration() {
        return duration;
    }

    public String getArea() {
        return area;
    }

    public String getNumOfOrders() {
        return numOfOrders;
    }

    public String getPrice() {
        return price;
    }

    public String getOneWeekEarning() {
        return oneWeekEarning;
    }

    public String getTwoWeekEarning() {
        return twoWeekEarning;
    }

    public String getFourWeekEarning() {
        return fourWeekEarning;
    }

    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    public String getShiftName() {
        return shiftName;
    }

    public String getMinOrder() {
        return minOrder;
    }

    public String getDeadDistanceComp() {
        return deadDistanceComp;
    }

    public String getLiveDistanceComp() {
        return liveDistanceComp;
    }

    public String getPerOrder() {
        return perOrder;
    }

    public String getAvgEarning() {
        return avgEarning;
    }

    public String getLateOrderDeduction() {
        return lateOrderDeduction;
    }

    public String getSuperLateOrderDeduction() {
        return superLateOrderDeduction;
    }

    public String getUninformedCancellationPenalty() {
        return uninformedCancellationPenalty;
    }

    public String getInformedCancellationPenalty() {
        return informedCancellationPenalty;
    }
}
