/*
 * Base presenter holding a CompositeSubscription; start unsubscribes any existing one, skipping
 * null, and attachView does nothing here.
 */
package com.bramenex.task;

import rx.subscriptions.CompositeSubscription;

public class BasePresenter<T extends Marker> implements Presenter<T> {
    protected CompositeSubscription subscriptions;

    protected void unsubscribe() {
        if (subscriptions != null)
            subscriptions.unsubscribe();
    }

    @Override
    public void start() {
        unsubscribe();
    }

    @Override
    public void attachView(T view) {

    }
}
