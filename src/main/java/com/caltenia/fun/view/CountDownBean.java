/*
 * Shows the time left until a target timestamp as days, hours, minutes and seconds in four
 * TextViews. update(long) stores a new target and redraws, while update() recomputes from the
 * current clock and can be called again and again. Each unit is cached in a field, and its
 * TextView is written only when the value changes. Because the cached fields start at 0, a unit
 * whose first computed value is 0 leaves its TextView's existing text untouched.
 */
package com.caltenia.fun.view;

import android.widget.TextView;

public class CountDownBean {
    private TextView tvCountDownDay;
    private TextView tv_hour_unit;
    private TextView tv_min_unit;
    private TextView tv_sec_unit;
    private long targetTimestamp=0;
    private int days = 0;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    public long getTargetTimestamp(){
        return targetTimestamp;
    }

    public void update(long targetTimestamp){
        this.targetTimestamp=targetTimestamp;
        update();
    }
    public void update(){
        // Seconds left. A target at or before now clamps to 0, so every unit reads zero rather
        // than going negative.
        long left_time=(targetTimestamp-System.currentTimeMillis())/1000;
        if(0>=left_time){
            left_time=0;
        }
        // Example: 90061 seconds gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
        int  new_days = (int) (left_time / 60 / 60 / 24);
        int  new_hours = (int) (left_time / 60 / 60 % 24);
        int  new_minutes = (int) (left_time  /60% 60);
        int  new_seconds = (int) (left_time  %60);
        if(days!=new_days){
            days=new_days;
            tvCountDownDay.setText(String.valueOf(days));
        }
        if(hours!=new_hours){
            hours=new_hours;
            // Hours, minutes and seconds are zero-padded to two digits; days are shown unpadded.
            if(hours<10){
                tv_hour_unit.setText("0"+String.valueOf(hours));
            }else{
                tv_hour_unit.setText(String.valueOf(hours));
            }
        }
        if(minutes!=new_minutes){
            minutes=new_minutes;
            if(minutes<10){
                tv_min_unit.setText("0"+String.valueOf(minutes));
            }else{
                tv_min_unit.setText(String.valueOf(minutes));
            }
        }
        if(seconds!=new_seconds){
            seconds=new_seconds;
            if(seconds<10){
                tv_sec_unit.setText("0"+String.valueOf(seconds));
            }else{
                tv_sec_unit.setText(String.valueOf(seconds));
            }
        }

    }
    /**
     * All four views must be non-null, because update may write to any of them.
     */
    public CountDownBean(TextView tvCountDownDay, TextView tv_hour_unit, TextView tv_min_unit, TextView tv_sec_unit) {
        this.tvCountDownDay = tvCountDownDay;
        this.tv_hour_unit = tv_hour_unit;
        this.tv_min_unit = tv_min_unit;
        this.tv_sec_unit = tv_sec_unit;
    }

}
