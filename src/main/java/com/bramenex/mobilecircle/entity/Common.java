/*
 * Holds a generic result made of a Message string and an int success code, with plain accessors.
 */
package com.bramenex.mobilecircle.entity;

public class Common {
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
