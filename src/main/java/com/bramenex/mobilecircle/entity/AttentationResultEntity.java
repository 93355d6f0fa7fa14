/*
 * Holds a result made of an int success code and a FingerPrint string, with plain accessors.
 */
package com.bramenex.mobilecircle.entity;

public class AttentationResultEntity {

    private int success;

    private String FingerPrint;

    public String getFingerPrint() {
        return FingerPrint;
    }

    public int getSuccess() {
        return success;
    }

    public void setFingerPrint(String FingerPrint) {
        this.FingerPrint = FingerPrint;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
