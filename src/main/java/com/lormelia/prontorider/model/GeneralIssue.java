/*
 * Holds one reported issue as six strings set once by the constructor and read through one getter
 * each; there are no setters, so an updated response or status means building a new instance.
 */
package com.lormelia.prontorider.model;

public class GeneralIssue {
    private String dateTime;
    private String message;
    private String delayTime;
    private String reason;
    private String response;
    private String status;

    /**
     * Argument order matters: all six are strings, so swapped values compile without error.
     */
    public GeneralIssue(String dateTime, String message, String delayTime, String reason, String response, String status) {
        this.dateTime = dateTime;
        this.message = message;
        this.delayTime = delayTime;
        this.reason = reason;
        this.response = response;
        this.status = status;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMessage() {
        return message;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public String getReason() {
        return reason;
    }

    public String getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }
}
