/*
 * Converts between date strings and millisecond timestamps using a SimpleDateFormat that the
 * caller supplies.
 */
package com.caltenia.fun.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	 /** 
     * @description 按指定格式将String型日期解析为时间戳,解析失败返回0. 
     */  
    public static long getTimeStamp(String timeStr,SimpleDateFormat simpleDateFormat) {  
        // 0 is both the failure result and the timestamp of the epoch instant itself.
        long timeStamp = 0;
        Date date = null;
        try {  
        	date = simpleDateFormat.parse(timeStr);
            timeStamp = date.getTime();
        } catch (ParseException e) {  
            e.printStackTrace();
        }  
         return timeStamp;  
    }  
    /** 
     * @description 将时间戳转为字符串 
     */  
    public static String timeDate(long timeStamp,SimpleDateFormat simpleDateFormat) {
        Date date = null;
        String time = "";
        // Formatted in whatever time zone and locale the passed formatter carries.
        date = new Date(timeStamp);
        time = simpleDateFormat.format(date);
        return time;
    }
}
