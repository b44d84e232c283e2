/*
 * Date picker that wraps a CalendarView and reports each chosen day to one listener.
 */
package com.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.LinearLayout;

/**
 *@描述：TF卡日期选择，月份为 1..12
 */
public class TFCalendarLayout extends LinearLayout {

    private OnSelectedDateListener onSelectedDateListener;

    public TFCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        CalendarView calendarView = new CalendarView(context);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are 0-based. Adding 1 turns January from 0 into 1, to match
                // selectDate.
                selectDate(year, month + 1, dayOfMonth);
            }
        });
        addView(calendarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnSelectedDateListener(OnSelectedDateListener onSelectedDateListener) {
        this.onSelectedDateListener = onSelectedDateListener;
    }

    /**
     * month is 1..12.
     */
    public void selectDate(int year, int month, int day) {
        // Without a listener the selection is dropped. Callers may also call selectDate directly
        // to report a date.
        if (onSelectedDateListener != null) {
            onSelectedDateListener.onSelectedDate(year, month, day);
        }
    }

    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int month, int day);
    }
}
