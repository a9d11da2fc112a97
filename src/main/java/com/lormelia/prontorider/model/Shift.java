package com.lormelia.prontorider.model;

public class Shift {
    private String instanceId;
    private String shiftDate;
    private String timings;
    private String duration;
    private String area;
    private String numOfOrders;
    private String price;
    private String oneWeekEarning;
    private String twoWeekEarning;
    private String fourWeekEarning;
    private String abbreviatedName;
    private String shiftName;
    private String minOrder;
    private String deathDiscon;
    private String liveDistanceCons;
    private String perOrder;
    private String avgEarning;
    private String lateOrdered;
    private String slateOrdered;
    private String uninfoCan;
    private String infoCan;

    public Shift(String instanceId, String shiftDate, String timings, String duration, String area, String numOfOrders, String price, String oneWeekEarning, String twoWeekEarning, String fourWeekEarning, String abbreviatedName, String shiftName, String minOrder, String deathDiscon, String liveDistanceCons, String perOrder, String avgEarning, String lateOrdered, String slateOrdered, String uninfoCan, String infoCan) {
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
        this.deathDiscon = deathDiscon;
        this.liveDistanceCons = liveDistanceCons;
        this.perOrder = perOrder;
        this.avgEarning = avgEarning;
        this.lateOrdered = lateOrdered;
        this.slateOrdered = slateOrdered;
        this.uninfoCan = uninfoCan;
        this.infoCan = infoCan;
    }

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

    public String getDeathDiscon() {
        return deathDiscon;
    }

    public String getLiveDistanceCons() {
        return liveDistanceCons;
    }

    public String getPerOrder() {
        return perOrder;
    }

    public String getAvgEarning() {
        return avgEarning;
    }

    public String getLateOrdered() {
        return lateOrdered;
    }

    public String getSlateOrdered() {
        return slateOrdered;
    }

    public String getUninfoCan() {
        return uninfoCan;
    }

    public String getInfoCan() {
        return infoCan;
    }
}
