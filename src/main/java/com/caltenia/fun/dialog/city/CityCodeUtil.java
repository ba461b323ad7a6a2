package com.caltenia.fun.dialog.city;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 把解析好的地区数据转成三列选择器用的名称表和对应的代码表，并记住最近一次算出的表。
 */
public class CityCodeUtil {

    private static CityCodeUtil model;

    private ArrayList<String> province_list = new ArrayList<String>();
    private ArrayList<String> province_list_code = new ArrayList<String>();
    private ArrayList<String> city_list = new ArrayList<String>();
    private ArrayList<String> city_list_code = new ArrayList<String>();
    private ArrayList<String> county_list = new ArrayList<String>();
    private ArrayList<String> county_list_code = new ArrayList<String>();

    private CityCodeUtil() {
    }

    public static CityCodeUtil getSingleton() {
        if (model == null) {
            model = new CityCodeUtil();
        }
        return model;
    }

    public ArrayList<String> getProvince_list() {
        return province_list;
    }

    public ArrayList<String> getProvince_list_code() {
        return province_list_code;
    }

    public ArrayList<String> getCity_list() {
        return city_list;
    }

    public ArrayList<String> getCity_list_code() {
        return city_list_code;
    }

    public ArrayList<String> getCounty_list() {
        return county_list;
    }

    public ArrayList<String> getCounty_list_code() {
        return county_list_code;
    }

    /**
     * 填好省的名称表和代码表，返回名称表。
     */
    public ArrayList<String> getProvince(List<Cityinfo> provinceList) {
        province_list = names(provinceList);
        province_list_code = codes(provinceList);
        return province_list;
    }

    /**
     * 该省的市：换上新的市名称表和代码表，返回名称表（省代码没有市时为空表）。
     */
    public ArrayList<String> getCity(HashMap<String, List<Cityinfo>> cityMap, String provinceCode) {
        List<Cityinfo> infos = cityMap.get(provinceCode);
        city_list = names(infos);
        city_list_code = codes(infos);
        return city_list;
    }

    /**
     * 该市的县区：换上新的县区名称表和代码表，返回名称表（市代码没有县区时为空表）。
     */
    public ArrayList<String> getCounty(HashMap<String, List<Cityinfo>> countyMap, String cityCode) {
        List<Cityinfo> infos = countyMap.get(cityCode);
        county_list = names(infos);
        county_list_code = codes(infos);
        return county_list;
    }

    private static ArrayList<String> names(List<Cityinfo> infos) {
        ArrayList<String> names = new ArrayList<String>();
        if (infos != null) {
            for (Cityinfo info : infos) {
                names.add(info.getCity_name());
            }
        }
        return names;
    }

    private static ArrayList<String> codes(List<Cityinfo> infos) {
        ArrayList<String> codes = new ArrayList<String>();
        if (infos != null) {
            for (Cityinfo info : infos) {
                codes.add(info.getId());
            }
        }
        return codes;
    }
}
