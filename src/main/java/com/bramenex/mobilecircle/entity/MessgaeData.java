/*
 * Carries an integer success code and a message string as plain get/set properties with no checks.
 */
package com.bramenex.mobilecircle.entity;

public class MessgaeData {

    private int success;
    private String Message;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }
}
