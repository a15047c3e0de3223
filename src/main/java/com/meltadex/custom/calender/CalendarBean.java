package com.meltadex.custom.calender;

/**
 * One day cell of a month page. moth and day count from 1; mothFlag is 0 for a day of the page's
 * own month, -1 for the trailing days of the month before and 1 for the leading days of the month
 * after that fill the grid.
 */
public class CalendarBean {

    public int year;
    public int moth;
    public int day;
    /** The lunar day's name, e.g. "初一", "十五", "廿三". */
    public String chinaDay;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day, String chinaDay, int mothFlag) {
        this.year = year;
        this.moth = moth;
        this.day = day;
        this.chinaDay = chinaDay;
        this.mothFlag = mothFlag;
    }
}
