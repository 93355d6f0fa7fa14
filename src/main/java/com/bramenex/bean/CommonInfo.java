/*
 * Plain holder that pairs a message string with an integer success value, read and written only
 * through its getters and setters.
 */
package com.bramenex.bean;

public class CommonInfo {

    private String Message;
    private int success;


    public String getMessage() {
        return Message;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
