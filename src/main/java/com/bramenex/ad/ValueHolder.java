/*
 * Holds one value of type T, set only by the two-argument constructor.
 */
package com.bramenex.ad;

public class ValueHolder<T> {

    private T value;

    public ValueHolder(int nullValue) {
    }

    public ValueHolder(int nullValue, T val) {
        this.value = val;
    }

}
