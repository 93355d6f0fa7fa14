/*
 * Presenter contract for a view of type T, with a start hook.
 */
package com.bramenex.task;

public interface Presenter<T> {
    void attachView(T mvpView);

    void start();
}
