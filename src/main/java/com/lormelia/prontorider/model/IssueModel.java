/*
 * Describes one issue tied to an order: an id, date, message and delay, plus three strings for the
 * pick side and three for the drop side, each set once by the constructor and read back unchanged
 * through its getter.
 */
package com.lormelia.prontorider.model;

public class IssueModel {
    private String id;
    private String date;
    private String message;
    private String delay;
    private String pickArea;
    private String pickName;
    private String pickDate;
    private String dropArea;
    private String dropName;
    private String dropDate;

    /**
     * Ten positional String parameters with paired pick and drop fields make argument order easy
     * to get wrong, and the compiler cannot catch a swapped area and name.
     */
    public IssueModel(String id, String date, String message, String delay, String pickArea, String pickName, String pickDate, String dropArea, String dropName, String dropDate) {
        this.id = id;
        this.date = date;
        this.message = message;
        this.delay = delay;
        this.pickArea = pickArea;
        this.pickName = pickName;
        this.pickDate = pickDate;
        this.dropArea = dropArea;
        this.dropName = dropName;
        this.dropDate = dropDate;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getDelay() {
        return delay;
    }

    public String getPickArea() {
        return pickArea;
    }

    public String getPickName() {
        return pickName;
    }

    public String getPickDate() {
        return pickDate;
    }

    public String getDropArea() {
        return dropArea;
    }

    public String getDropName() {
        return dropName;
    }

    public String getDropDate() {
        return dropDate;
    }
}
