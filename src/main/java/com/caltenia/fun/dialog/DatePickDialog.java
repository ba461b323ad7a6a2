/*
 * Bottom-docked picker for year, month, day and optionally hour and minute on wheel views, which
 * reports the choice as one string of joined labels. initDate reads the start instant and year
 * range when the dialog is first shown, so options belong before show(). In from-now mode, set by
 * flag or by a positive limitDate, the years begin at the start year and each finer wheel begins
 * at its start value only while every coarser wheel sits on its own start value. One shared
 * listener drives updateYear, the month trimming, updateDayLimit, updateHourLimit and
 * updateMinuteLimit in turn, rebuilding adapters as the selection changes.
 */
package com.caltenia.fun.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.view.wheel.DateArrayAdapter;
import com.caltenia.fun.view.wheel.DateNumericAdapter;
import com.caltenia.fun.view.wheel.DateNumericAdapter.TYPE;
import com.caltenia.fun.view.wheel.OnWheelChangedListener;
import com.caltenia.fun.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class DatePickDialog extends AlertDialog implements
        android.view.View.OnClickListener {
    /**
     * The limit methods read a month number back by stripping 月, so each label must stay a number
     * followed by 月.
     */
    public static final String[] MONTH_ARRAY = new String[]{"1月", "2月", "3月",
            "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};

    private WheelView wheel_Year, wheel_Month, wheel_Day, wheel_Hour,
            wheel_Minute;
    /**
     * Start values read once in initDate; curMonth is 0-based as in Calendar.
     */
    private int curYear, curMonth, curDay;
    private int curHour, curMinute;

    private int fromYear = 1900, toYear = 2100;
    private boolean needHour = false;
    private boolean fromNow = false;
    private String titleStr = "";

    private Context context;
    private DatePickCallback callback;


    /**
     * Either MONTH_ARRAY itself or a trimmed copy that starts at curMonth. The code tests cList ==
     * MONTH_ARRAY by reference to tell whether the list is untrimmed, so a restore must assign
     * MONTH_ARRAY and not a copy.
     */
    private String cList[] = MONTH_ARRAY;
    /**
     * Start instant in milliseconds; any value above 0 turns on from-now mode in initDate and is
     * used instead of the current time.
     */
    private long limitDate;

    protected DatePickDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
    }


    public void setCallback(DatePickCallback callback) {
        this.callback = callback;
    }


    public void setNeedHour(boolean needHour) {
        this.needHour = needHour;
    }


    public void setFromNow(boolean fromNow) {
        this.fromNow = fromNow;
    }

    public void setFromYear(int fromYear) {
        // Ignored when it would exceed the current toYear; with the defaults 1900..2100, a range
        // of 2150..2200 needs setToYear(2200) before setFromYear(2150).
        if (toYear >= fromYear)
            this.fromYear = fromYear;
    }

    public void setToYear(int toYear) {
        // A toYear below the current fromYear is dropped, not swapped as setYearRange does.
        if (toYear >= fromYear) {
            this.toYear = toYear;
        }
    }

    public void setLimitDate(long limitDate) {
        this.limitDate = limitDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_pick_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        initView();
    }

    /**
     * A positive limitDate later forces from-now mode with limitDate as the start; 0 or less gives
     * an ordinary picker that starts from the current time.
     */
    public static DatePickDialog makeDialog(Context context, @NonNull DatePickCallback callback, boolean needHour, String title, long limitDate) {
        DatePickDialog tipDialog = new DatePickDialog(context);
        tipDialog.setLimitDate(limitDate);
        tipDialog.setCallback(callback);
        tipDialog.setNeedHour(needHour);
        tipDialog.setTitleStr(title);
        return tipDialog;
    }

    public static DatePickDialog makeDialog(Context context, int from, int to, @NonNull DatePickCallback callback, boolean needHour, String title) {
        DatePickDialog tipDialog = new DatePickDialog(context);
        tipDialog.setYearRange(from, to);

        tipDialog.setCallback(callback);
        tipDialog.setNeedHour(needHour);
        tipDialog.setTitleStr(title);
        return tipDialog;
    }

    public static DatePickDialog makeDialog(Context context, boolean fromNow, @NonNull DatePickCallback callback, boolean needHour, String title) {
        DatePickDialog tipDialog = new DatePickDialog(context);
        tipDialog.setCallback(callback);
        tipDialog.setFromNow(fromNow);
        tipDialog.setNeedHour(needHour);
        tipDialog.setTitleStr(title);
        return tipDialog;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    /**
     * A 0 bound keeps its default and a reversed pair is swapped, so (2030, 2000) gives 2000..2030
     * and (0, 1990) gives 1900..1990.
     */
    private void setYearRange(int f, int t) {
        if (f != 0)
            fromYear = f;

        if (t != 0)
            toYear = t;

        if (fromYear > toYear) {
            int temp = fromYear;
            fromYear = toYear;
            toYear = temp;
        }
    }

    private void initView() {

        wheel_Year = (WheelView) findViewById(R.id.wheel_year);
        wheel_Month = (WheelView) findViewById(R.id.wheel_month);
        wheel_Day = (WheelView) findViewById(R.id.wheel_day);
        wheel_Hour = (WheelView) findViewById(R.id.wheel_hour);
        wheel_Minute = (WheelView) findViewById(R.id.wheel_second);

        TextView wheel_title = (TextView) findViewById(R.id.wheel_title);
        TextView wheel_btn = (TextView) findViewById(R.id.wheel_btn);
        wheel_btn.setOnClickListener(this);

        initDate();
        wheel_title.setText(titleStr);
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        // A positive limitDate overrides the fromNow flag and replaces the current time as the
        // start.
        if (limitDate > 0) {
            fromNow = true;
            calendar.setTimeInMillis(limitDate);
        }

        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DAY_OF_MONTH);

        curHour = calendar.get(Calendar.HOUR_OF_DAY);
        curMinute = calendar.get(Calendar.MINUTE);

        // From-now mode makes the start year the first selectable year, discarding any other
        // fromYear.
        if (fromNow) {
            fromYear = curYear;
        }

        wheel_Year.setViewAdapter(new DateNumericAdapter(context, fromYear,
                toYear, curYear, TYPE.YEAR));

        // set current year,of current year does not exist,set default date
        if (curYear <= toYear && curYear >= fromYear) {
            // The index is the offset from fromYear, so a year 30 above fromYear sits at item 30.
            wheel_Year.setCurrentItem(curYear - fromYear);
        } else {
            calendar.set(Calendar.YEAR, fromYear);
        }
        wheel_Year.addChangingListener(listener);

        wheel_Month.setViewAdapter(new DateArrayAdapter(context, cList,
                curMonth));
        wheel_Month.setCurrentItem(curMonth);
        wheel_Month.addChangingListener(listener);

        if (needHour) {
            wheel_Hour.setVisibility(View.VISIBLE);
            wheel_Minute.setVisibility(View.VISIBLE);
        }
        // updateYear installs the day adapter, and the hour and minute adapters when needed, so it
        // must run before the day index is set below.
        updateYear();

        if (!fromNow) {//从现在开始，不需要设置初始天
            // Index is day minus 1, so curDay 15 selects item 14.
            wheel_Day.setCurrentItem(curDay - 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Labels are joined with no separators in year, month, day, hour, minute order, which
            // is the form parseDate expects.
            StringBuilder sBuilder = new StringBuilder();
            CharSequence year = ((DateNumericAdapter) wheel_Year
                    .getViewAdapter()).getItemText(wheel_Year.getCurrentItem());
            CharSequence month = ((DateArrayAdapter) wheel_Month
                    .getViewAdapter())
                    .getItemText(wheel_Month.getCurrentItem());
            CharSequence day = ((DateNumericAdapter) wheel_Day.getViewAdapter())
                    .getItemText(wheel_Day.getCurrentItem());
            sBuilder.append(year).append(month).append(day);
            if (needHour) {
                CharSequence hour = ((DateNumericAdapter) wheel_Hour
                        .getViewAdapter()).getItemText(wheel_Hour
                        .getCurrentItem());
                CharSequence minute = ((DateNumericAdapter) wheel_Minute
                        .getViewAdapter()).getItemText(wheel_Minute
                        .getCurrentItem());
                sBuilder.append(hour).append(minute);

            }
            callback.pickCallback(sBuilder.toString());
        }
        dismiss();
    }

    /**
     * Always attached to the year and month wheels, and to the day and hour wheels only while they
     * sit on the start day or hour in from-now mode. Any wheel not matched here, in practice the
     * year wheel, runs updateYear, and the minute wheel never gets this listener.
     */
    OnWheelChangedListener listener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == wheel_Month) {
                updateDayLimit();
            } else if (wheel == wheel_Day) {
                updateHourLimit();
            } else if (wheel == wheel_Hour) {
                updateMinuteLimit();
            } else {
                updateYear();
            }
        }
    };


    /**
     * Uses the month wheel index directly as a Calendar month, which holds only while cList is the
     * full MONTH_ARRAY; both callers ensure that before calling.
     */
    private void updateTimeNormal() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());

        // Day 1, so today's 29th-31st can't roll a shorter month over into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, wheel_Month.getCurrentItem());
        int curMonth = calendar.get(Calendar.MONTH);
        wheel_Month.setCurrentItem(curMonth);
        int maxDays = calendar
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        wheel_Day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays,
                calendar.get(Calendar.DAY_OF_MONTH) - 1, TYPE.DAY));
        // Keeps the chosen day where it fits and clamps it otherwise: index 30 (the 31st) in a
        // 28-day month becomes index 27, the 28th.
        int curDay = wheel_Day.getCurrentItem();
        wheel_Day.setCurrentItem(Math.min(maxDays - 1, curDay));

        if (needHour) {
            // Hour and minute go back to the start time on every call, so each year change resets
            // them.
            wheel_Hour.setViewAdapter(new DateNumericAdapter(context, 0, 23,
                    curHour, TYPE.HOUR));
            wheel_Hour.setCurrentItem(curHour);
            wheel_Minute.setViewAdapter(new DateNumericAdapter(context, 0, 59,
                    curMinute, TYPE.MINUTE));
            wheel_Minute.setCurrentItem(curMinute);
        }
    }

    private void updateYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
        if (fromNow) {//当前年限制从现在开始起
            if (fromYear == calendar.get(Calendar.YEAR)) {
                updateMonthLimit();
            } else {
                // Restores the full month list after the start year is left; the reference test
                // skips the rebuild when the list is already full.
                if (cList != MONTH_ARRAY) {
                    cList = MONTH_ARRAY;
                    wheel_Month.setViewAdapter(new DateArrayAdapter(context, cList,
                            curMonth));
                }
                updateTimeNormal();
            }
        } else {
            updateTimeNormal();
        }
    }

    private void updateMonthLimit() {
        if (cList == MONTH_ARRAY) {
            // Keeps the labels from curMonth on, so curMonth 9 leaves the last three labels, with
            // item 0 being the start month.
            cList = Arrays.copyOfRange(MONTH_ARRAY, curMonth, MONTH_ARRAY.length);
            wheel_Month.setViewAdapter(new DateArrayAdapter(context, cList,
                    curMonth));
            wheel_Month.setCurrentItem(0);
        }
        updateDayLimit();
    }

    private void updateDayLimit() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
        // Read from the label, not the index, because a trimmed list is offset: with curMonth 9,
        // item 0 shows 10月, which gives 10 and so Calendar month 9.
        int curSelectMonth = Integer.parseInt(cList[wheel_Month.getCurrentItem()]
                .replace("月", ""));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, (curSelectMonth - 1));
        int curDayStart = 1;

        // Days start at curDay only in from-now mode, in the start year and month. The day listener
        // is attached only then, so a day change recomputes the hour limit.
        if (fromNow && fromYear == calendar.get(Calendar.YEAR) && curMonth == (curSelectMonth - 1)) {
            curDayStart = curDay;
            wheel_Day.addChangingListener(listener);
        } else {
            wheel_Day.removeChangingListener(listener);
        }
        int maxDays = calendar
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        // The calendar day is 1 here, so the adapter's third argument is always 0.
        wheel_Day.setViewAdapter(new DateNumericAdapter(context, curDayStart, maxDays,
                calendar.get(Calendar.DAY_OF_MONTH) - 1, TYPE.DAY));
        // In the start month item 0 is curDay; elsewhere the old index is kept, clamped to the
        // month length. When curDay is 1, curDayStart stays 1, so the start month also takes the
        // clamping branch.
        if (curDayStart != 1) {
            wheel_Day.setCurrentItem(0);
        } else {
            int curDay = wheel_Day.getCurrentItem();
            wheel_Day.setCurrentItem(Math.min(maxDays - 1, curDay));
        }
        updateHourLimit();
    }

    private void updateHourLimit() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
        // The day number comes from the label with 日 stripped, since in the start month index 0
        // stands for curDay, not day 1.
        String dayText = ((DateNumericAdapter) wheel_Day.getViewAdapter())
                .getItemText(wheel_Day.getCurrentItem()).toString().replace("日", "");
        int curSelectDay = Integer.parseInt(dayText);
        int curSelectMonth = Integer.parseInt(cList[wheel_Month.getCurrentItem()]
                .replace("月", ""));

        if (needHour) {
            int curHourStart = 0;
            // Hours start at curHour only on the exact start day in from-now mode. Elsewhere the full
            // 0..23 range applies.
            if (fromNow && fromYear == calendar.get(Calendar.YEAR) && curMonth == (curSelectMonth - 1) && curDay == curSelectDay) {
                curHourStart = curHour;
                wheel_Hour.addChangingListener(listener);
            } else {
                wheel_Hour.removeChangingListener(listener);
            }
            wheel_Hour.setViewAdapter(new DateNumericAdapter(context, curHourStart, 23,
                    curHourStart, TYPE.HOUR));
            // On the start day item 0 is curHour; otherwise the current index is applied to the
            // new 0..23 adapter, where the index equals the hour.
            if (curHourStart != 0) {
                wheel_Hour.setCurrentItem(0);
            } else {
                wheel_Hour.setCurrentItem(wheel_Hour.getCurrentItem());
            }
            updateMinuteLimit();
        }
    }

    private void updateMinuteLimit() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
        String dayText = ((DateNumericAdapter) wheel_Day.getViewAdapter())
                .getItemText(wheel_Day.getCurrentItem()).toString().replace("日", "");
        int curSelectDay = Integer.parseInt(dayText);
        int curSelectMonth = Integer.parseInt(cList[wheel_Month.getCurrentItem()]
                .replace("月", ""));
        // The hour comes from the label with 时 stripped, because the hour list may start at
        // curHour.
        int curSelectHour = Integer.parseInt((((DateNumericAdapter) wheel_Hour.getViewAdapter())
                .getItemText(wheel_Hour.getCurrentItem()).toString().replace("时", "")));

        int curMinuteStart = 0;
        // Minutes start at curMinute only on the start day and hour in from-now mode.
        if (fromNow && fromYear == calendar.get(Calendar.YEAR) && curMonth == (curSelectMonth - 1) && curDay == curSelectDay && curHour == curSelectHour) {
            curMinuteStart = curMinute;
        }

        wheel_Minute.setViewAdapter(new DateNumericAdapter(context, curMinuteStart, 59,
                curMinuteStart, TYPE.MINUTE));
        // Item 0 is curMinute on the start hour; otherwise the index carries over into the full
        // 0..59 list.
        if (curMinuteStart != 0) {
            wheel_Minute.setCurrentItem(0);
        } else {
            wheel_Minute.setCurrentItem(wheel_Minute.getCurrentItem());
        }
    }


    /**
     * 转换时间格式
     *
     * @param date 选择的日期字符串
     * @param sdf  转换后的格式
     */
    public String parseDate(String date, SimpleDateFormat sdf) {
        // On a ParseException the input comes back unchanged, so callers receive the raw joined
        // labels.
        String dateStr = date;
        try {

            if (needHour) {
                // The pattern follows needHour because onClick appends hour and minute labels only
                // when it is set.
                dateStr = sdf.format(Constant.yMdHmParse.parse(date));
            } else {
                dateStr = sdf.format(Constant.yMdParse.parse(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }


    public interface DatePickCallback {
        void pickCallback(String date);
    }
}
