/*
 * Shows months as pager pages with the current month on the middle page; a page's month is the
 * start month plus the page's distance from that middle page. MonthPagerAdapter builds each page
 * or reuses one it dropped earlier, fills it from CalendarUtil, and records the live pages by
 * position so that later adapter and listener changes reach them. When a page is selected and a
 * listener is set, onPage receives the first day of that page's month. Without a fixed height, the
 * pager takes the height of its tallest page.
 */
package com.meltadex.custom.calender;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;

/**
 * Pager of month pages (CalendarView), one month per page, starting at the current month in the
 * middle of a range of a hundred years each way. As tall as its pages unless given a fixed height.
 */
public class CalendarDateView extends ViewPager {

    /**
     * 2400 months is 200 years, 1200 on each side of the start page.
     */
    private static final int PAGE_COUNT = 2400;
    private static final int START_PAGE = PAGE_COUNT / 2;

    /** Year and month (0-11) of the start page. */
    private final int startYear;
    private final int startMonth;

    private final SparseArray<CalendarView> pages = new SparseArray<>();
    private final Deque<CalendarView> recycled = new ArrayDeque<>();
    private CaledarAdapter caledarAdapter;
    private CalendarView.OnItemClickListener onItemClickListener;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH);
        // Uses ViewPager's own setAdapter; this class's setAdapter takes a CaledarAdapter.
        super.setAdapter(new MonthPagerAdapter());
        // Called before the page listener is added, so the first month shown raises no onPage.
        setCurrentItem(START_PAGE, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dispatchPage(position);
            }
        });
    }

    /** Sets what draws the day cells, on the pages shown now and on all later ones. */
    public void setAdapter(CaledarAdapter adapter) {
        this.caledarAdapter = adapter;
        // pages holds only the live pages; recycled and new pages get the adapter in
        // instantiateItem.
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setOnItemClickListener(listener);
        }
    }

    /** {year, month (1-12)} shown on the page at position. */
    private int[] monthOf(int position) {
        // Example: start March 2024 (startMonth 2), position 1199 gives 24288 + 2 - 1 = 24289,
        // which is year 2024, month 1 + 1 = 2, so February 2024.
        int months = startYear * 12 + startMonth + (position - START_PAGE);
        return new int[]{Math.floorDiv(months, 12), Math.floorMod(months, 12) + 1};
    }

    private void dispatchPage(int position) {
        if (onItemClickListener == null) {
            return;
        }
        CalendarView page = pages.get(position);
        // A live page with data supplies its own cell. Otherwise the cells are computed afresh and
        // onPage gets a null view.
        if (page != null && page.getFirstDayIndex() >= 0) {
            int index = page.getFirstDayIndex();
            onItemClickListener.onPage(position, page.getChildAt(index), index, page.getBean(index));
        } else {
            int[] ym = monthOf(position);
            java.util.List<CalendarBean> days = CalendarUtil.getMonthOfDayList(ym[0], ym[1]);
            for (int i = 0; i < days.size(); i++) {
                // The first cell of the page's own month is day 1 of that month.
                if (days.get(i).mothFlag == 0) {
                    onItemClickListener.onPage(position, null, i, days.get(i));
                    return;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only when the height is not fixed: measures once to create the pages, then turns their
        // height into an exact spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Lets the pager create its pages, then asks them how tall they want to be.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child gets the full content width and an unbounded height, so the tallest
                // child decides the pager's height.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            // An AT_MOST limit caps the height; with UNSPECIFIED the pages' height is kept.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // With an exact height the pager lays its pages out at that height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Properties are set again on a reused page because the adapter or listener may have
            // changed while it waited in recycled.
            CalendarView page = recycled.poll();
            if (page == null) {
                page = new CalendarView(container.getContext());
            }
            int[] ym = monthOf(position);
            page.setOnItemClickListener(onItemClickListener);
            page.setAdapter(caledarAdapter);
            page.setData(CalendarUtil.getMonthOfDayList(ym[0], ym[1]));
            container.addView(page);
            // Keyed by position so that dispatchPage and the setters can find this page while it
            // exists.
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            CalendarView page = (CalendarView) object;
            container.removeView(page);
            pages.remove(position);
            // A recycled page keeps its cells, which fillCells later offers back to the adapter as
            // convertView.
            recycled.push(page);
        }
    }
}
