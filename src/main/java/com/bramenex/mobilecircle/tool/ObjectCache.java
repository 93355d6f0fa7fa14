package com.bramenex.mobilecircle.tool;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象缓存：按名字放下最近一次得到的对象 (如游戏的开放时间 GameDateList)
 */
public class ObjectCache {
    private static ObjectCache instance;
    private final Map<String, Object> objects = new HashMap<String, Object>();

    public static synchronized ObjectCache get(Context context) {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }

    /**
     * 按名字存放对象，value 为 null 时去掉该名字
     */
    public synchronized void put(String key, Object value) {
        if (value == null) {
            objects.remove(key);
        } else {
            objects.put(key, value);
        }
    }
}
