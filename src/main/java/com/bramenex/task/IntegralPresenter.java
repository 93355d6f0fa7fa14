/*
 * Presenter for the task page; its injected context is not kept.
 */
package com.bramenex.task;

import android.content.Context;

import javax.inject.Inject;

public class IntegralPresenter extends BasePresenter<TaskComponent> {

    @Inject
    public IntegralPresenter(Context context) {
    }
}
