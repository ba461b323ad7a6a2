/*
 * A Serializable holder for one String-to-String map. getMap returns the same map object that was
 * given to setMap, or null before setMap is called.
 */
package com.caltenia.fun.manager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 用 Bundle 传 HashMap<String, String> 的包装。
 */
public class SerializableHashMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
