/*
 * Keeps an in-memory Hashtable copy of the private "config" SharedPreferences file. loadAll copies
 * every stored entry into it, and the put methods update the map and then commit the same key to
 * the file. The getters read only the map, so values already stored in the file stay invisible to
 * them until loadAll has run.
 */
package com.ixvaria;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.Map;

public class ConfigCache {
    /**
     * Shared by all callers. Hashtable rejects null, so a null value makes putString throw before
     * anything is written to the file.
     */
    public static Hashtable<String, Object> cache=new Hashtable<>();

    public static void loadAll(Context context){
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Map<String, ?> entries = prefs.getAll();
        for(Map.Entry<String, ?> entry:entries.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            cache.put(key,value);
        }
    }

    public static void putString(Context context,String key,String value){
        cache.put(key,value);
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static void putLong(Context context,String key,long value){
        cache.put(key,value);
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    public static String getString(Context context,String key){
        return getStringOrDefault(context,key,"");
    }

    public static String getStringOrDefault(Context context,String key,String def){
        String result=def;
        // The null check matters because Hashtable.containsKey(null) throws NullPointerException.
        if(key!=null&&cache.containsKey(key)){
            result=(String)cache.get(key);
        }
        return result;
    }
    public static long getLongOrDefault(Context context,String key,long def){
        long result=def;
        if(key!=null&&cache.containsKey(key)){
            // A key holding a String here throws ClassCastException when unboxed.
            result=(long)cache.get(key);
        }
        return result;
    }

}
