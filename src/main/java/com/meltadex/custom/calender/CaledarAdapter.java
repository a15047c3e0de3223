package com.meltadex.custom.calender;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the view of one day cell of a CalendarView.
 */
public interface CaledarAdapter {
    /**
     * @param convertView the cell's previous view to reuse, or null
     * @param parentView  the month page the cell belongs to
     */
    View getView(View convertView, ViewGroup parentView, CalendarBean bean);
}
