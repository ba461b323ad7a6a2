package com.caltenia.fun.dialog.city;

/**
 * 一个地区：代码（省 2 位、市 4 位、县 6 位）和名称。按代码排序。
 */
public class Cityinfo implements Comparable<Cityinfo> {
    private String id;
    private String city_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public int compareTo(Cityinfo another) {
        return id.compareTo(another.id);
    }
}
