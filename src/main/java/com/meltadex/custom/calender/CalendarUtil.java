package com.meltadex.custom.calender;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers of the calendar: year, month and day of a date, the lunar day's name and the day
 * cells of a month page.
 */
public class CalendarUtil {

    private static final String[] LUNAR_DIGITS =
            {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** Number of cells on a month page: 6 weeks of 7 days, weeks starting on Sunday. */
    static final int CELLS = 42;

    /** {year, month (1-12), day of month} of the date. */
    public static int[] getYMD(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** Name of a lunar day of month 1-30: 初一…初十, 十一…十九, 二十, 廿一…廿九, 三十. */
    static String lunarDayName(int day) {
        if (day <= 10) {
            return "初" + LUNAR_DIGITS[day - 1];
        } else if (day < 20) {
            return "十" + LUNAR_DIGITS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + LUNAR_DIGITS[day - 21];
        }
        return "三十";
    }

    /**
     * The 42 cells of the page of year/month (month 1-12): the month's days, preceded by the end
     * of the month before back to a Sunday and followed by the start of the month after.
     */
    static List<CalendarBean> getMonthOfDayList(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1, 12, 0, 0);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        ChineseCalendar lunar = new ChineseCalendar();
        List<CalendarBean> list = new ArrayList<>(CELLS);
        for (int i = 0; i < CELLS; i++) {
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int flag = y * 12 + m < year * 12 + month ? -1 : (y * 12 + m > year * 12 + month ? 1 : 0);
            lunar.setTime(c.getTime());
            String chinaDay = lunarDayName(lunar.get(android.icu.util.Calendar.DAY_OF_MONTH));
            list.add(new CalendarBean(y, m, c.get(Calendar.DAY_OF_MONTH), chinaDay, flag));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
