/*
 * Lays the cells out in a grid where cell i sits in column i % 7 and row i / 7. Column edges are
 * computed from the content width, so leftover pixels are spread across the columns. setData and
 * setAdapter both rebuild the cells through fillCells, which does nothing until both are set and
 * offers each existing child back to the adapter for reuse. Cell height is an even share of an
 * exact height, or otherwise the height the tallest cell asks for. Clicks and long clicks reach
 * the listener only for days of the page's own month.
 */
package com.meltadex.custom.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One month page: its day cells, made by a CaledarAdapter, laid out in 7 columns and as many rows
 * as needed (6 for the 42 cells of a page). Only the page's own days (mothFlag 0) answer clicks.
 */
public class CalendarView extends ViewGroup {

    private static final int COLUMNS = 7;

    public interface OnItemClickListener {
        /**
         * A page became current.
         *
         * @param position the page's position in the pager
         * @param view     the cell of the month's first day, or null when the page is not built yet
         * @param postion  that cell's index on the page
         * @param bean     the month's first day
         */
        void onPage(int position, View view, int postion, CalendarBean bean);

        void onItemClick(View view, int postion, CalendarBean bean);

        void onLongItemClick(View view, int postion, CalendarBean bean);
    }

    /**
     * Null until setData, which getFirstDayIndex and getBean both check for.
     */
    private List<CalendarBean> data;
    private CaledarAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CaledarAdapter adapter) {
        this.adapter = adapter;
        fillCells();
    }

    public void setData(List<CalendarBean> data) {
        this.data = data;
        fillCells();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Index of the first cell of the page's own month, or -1 without data. */
    public int getFirstDayIndex() {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).mothFlag == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CalendarBean getBean(int index) {
        // Returns null with no data or an index outside the list.
        return data == null || index < 0 || index >= data.size() ? null : data.get(index);
    }

    /** Asks the adapter for every cell, reusing the cells already shown. */
    private void fillCells() {
        if (adapter == null || data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            final CalendarBean bean = data.get(i);
            // Offers the cell already at this index to the adapter as convertView.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View cell = adapter.getView(old, this, bean);
            // A different view from the adapter replaces the old one at the same index, so child
            // order stays the same as data order.
            if (cell != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(cell, i);
            }
            // Set on each rebuild so that the captured index and bean match the new data; a reused
            // cell would otherwise report the day it showed before.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so a later
                    // setOnItemClickListener takes effect without a rebuild.
                    if (onItemClickListener != null && bean.mothFlag == 0) {
                        onItemClickListener.onItemClick(v, index, bean);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null && bean.mothFlag == 0) {
                        onItemClickListener.onLongItemClick(v, index, bean);
                        // True only when the listener handled the long press; otherwise false, so
                        // the event counts as not consumed.
                        return true;
                    }
                    return false;
                }
            });
        }
        // Drops the surplus cells when the new data is shorter than the cells shown.
        while (getChildCount() > data.size()) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
    }

    private int rows() {
        // Rounds up: 42 cells give 6 rows, 36 give 6, 35 give 5.
        return (getChildCount() + COLUMNS - 1) / COLUMNS;
    }

    private int columnLeft(int column, int innerWidth) {
        // Each edge is rounded down on its own; an inner width of 100 gives edges 0, 14, 28, 42,
        // 57, 71, 85, 100, so column widths 14, 14, 14, 15, 14, 14, 15 add up to exactly 100.
        return getPaddingLeft() + column * innerWidth / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingV = getPaddingTop() + getPaddingBottom();
        int rows = rows();

        int cellHeight;
        if (heightMode == MeasureSpec.EXACTLY && rows > 0) {
            // Rows share the exact height evenly, rounded down: 300 px over 6 rows gives 50 px
            // each; any remainder stays empty at the bottom.
            cellHeight = Math.max(0, heightSize - paddingV) / rows;
        } else {
            // As tall as the tallest cell wants to be.
            cellHeight = 0;
            // This first pass only learns the height each cell wants at its column width.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                int column = i % COLUMNS;
                int cellWidth = columnLeft(column + 1, innerWidth) - columnLeft(column, innerWidth);
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), unspecified);
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
            }
        }
        // Every cell, whichever branch ran, is now made exactly its column's width and the common
        // cell height.
        for (int i = 0; i < getChildCount(); i++) {
            int column = i % COLUMNS;
            int cellWidth = columnLeft(column + 1, innerWidth) - columnLeft(column, innerWidth);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // resolveSize caps the total at an AT_MOST limit; with no cells, rows is 0 and the height
        // is just the vertical padding.
        int height = heightMode == MeasureSpec.EXACTLY
                ? heightSize : resolveSize(cellHeight * rows + paddingV, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = Math.max(0, (r - l) - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = columnLeft(i % COLUMNS, innerWidth);
            // Uses the child's measured height as the row height, which is the same for every cell
            // after onMeasure.
            int top = getPaddingTop() + (i / COLUMNS) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
