/*
 * Holds one delivery ticket within a shift: ids, statuses, parties, pickup and drop-off areas and
 * times, amount, and two integers named cod and cop. Most fields come from a 19-argument
 * constructor and are read back through getters. Distance, drop-off status and both late times are
 * not constructor arguments. They stay null until their setters run, and those setters return the
 * value they store.
 */
package com.lormelia.prontorider.model;

public class ShiftDetails {
    private String ticketId;
    private String orderId;
    private String status;
    private String clientName;
    private String senderName;
    private String amount;
    private String receiverName;
    private String pickupTimestamp;
    private String dropoffTimestamp;
    private String pickupArea;
    private String dropoffArea;
    private String fStatus;
    private String deliveryTypeName;
    private String pickedUpTime;
    private String deliveredTime;
    private String dropoffLateTime;
    private String distance;
    private String pickupLateTime;
    private String pickupStatus;
    private String dropoffStatus;
    /**
     * Both start at 0 and are always overwritten by the constructor.
     */
    private int cod=0;
    private int cop=0;

    /**
     * Takes nineteen positional arguments, mostly adjacent Strings, so swapped arguments still
     * compile. Callers must follow this exact order, which differs from the field order above.
     */
    public ShiftDetails(String ticketId, String orderId, String status, String clientName, String senderName, String receiverName, String pickupTimestamp, String dropoffTimestamp, String fStatus, String deliveryType, String deliveryTypeName, String pickupArea, String dropoffArea, String amount, String pickedUpTime, String deliveredTime, String pickupStatus, int cod, int cop) {
        this.ticketId = ticketId;
        this.orderId = orderId;
        this.status = status;
        this.clientName = clientName;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.pickupTimestamp = pickupTimestamp;
        this.dropoffTimestamp = dropoffTimestamp;
        this.fStatus = fStatus;
        this.deliveryTypeName = deliveryTypeName;
        this.pickupArea = pickupArea;
        this.dropoffArea = dropoffArea;
        this.amount = amount;
        this.pickedUpTime = pickedUpTime;
        this.deliveredTime = deliveredTime;
        this.pickupStatus = pickupStatus;
        this.cod = cod;
        this.cop = cop;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Returns the stored value; for example, setDistance("4") stores and returns "4".
     */
    public String setDistance(String distance) {
        this.distance = distance;
        return distance;
    }

    public int getCod() {
        return cod;
    }

    /**
     * pickupStatus comes from the constructor, and this setter can replace it later. Returns the
     * new value.
     */
    public String setPickupStatus(String pickupStatus) {
        this.pickupStatus = pickupStatus;
        return pickupStatus;
    }

    public int getCop() {
        return cop;
    }

    public String setDropoffStatus(String dropoffStatus) {
        this.dropoffStatus = dropoffStatus;
        return dropoffStatus;
    }

    public String getClientName() {
        return clientName;
    }

    public String setPickupLateTime(String pickupLateTime) {
        this.pickupLateTime = pickupLateTime;
        return pickupLateTime;
    }

    public String getDeliveryTypeName() {
        return deliveryTypeName;
    }

    public String setDropoffLateTime(String dropoffLateTime) {
        this.dropoffLateTime = dropoffLateTime;
        return dropoffLateTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getDropoffArea() {
        return dropoffArea;
    }

    public String getDropoffTimestamp() {
        return dropoffTimestamp;
    }

    /**
     * fStatus is a separate field from status and pickupStatus, and nothing here relates them.
     */
    public String getFStatus() {
        return fStatus;
    }

    public String getPickupStatus() {
        return pickupStatus;
    }

    public String getDropoffStatus() {
        return dropoffStatus;
    }

    /**
     * Null until setPickupLateTime runs, because the constructor does not set it.
     */
    public String getPickupLateTime() {
        return pickupLateTime;
    }

    public String getDropoffLateTime() {
        return dropoffLateTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPickupArea() {
        return pickupArea;
    }

    public String getPickupTimestamp() {
        return pickupTimestamp;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getDeliveredTime() {
        return deliveredTime;
    }

    public String getPickedUpTime() {
        return pickedUpTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getStatus() {
        return status;
    }

    public String getTicketId() {
        return ticketId;
    }
}
