package com.caltenia.fun.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import org.simple.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择。初始日期是 "yyyy-MM-dd"（空或解析不了时用今天），选定后把同样格式的日期字符串
 * 用 EventBus 按调用方给的 tag 发出去。
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_DATE = "ARG_DATE";
    private static final String ARG_EVENT_TAG = "ARG_EVENT_TAG";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public DatePickerDialogFragment() {
        // Required empty public constructor
    }

    public static DatePickerDialogFragment newInstance(String date, String tag) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        args.putString(ARG_EVENT_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String date = getArguments().getString(ARG_DATE);
        if (date != null && !date.isEmpty()) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month 从 0 开始
        String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        EventBus.getDefault().post(date, getArguments().getString(ARG_EVENT_TAG));
    }
}
