/*
 * Posts any object as an event on the default greenrobot EventBus.
 */
package com.bramenex.ad;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * @param o 要发布到默认EventBus的事件
     */
    public static void post2(Object o) {
        EventBus.getDefault().post(o);
    }

}
