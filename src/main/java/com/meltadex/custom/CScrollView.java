/*
 * Scroll view that lets its content be pulled up to 300 px past its vertical edges and reports
 * every change in scroll position to an optional listener.
 */
package com.meltadex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CScrollView extends ScrollView {

    public CScrollView(Context c, AttributeSet a) {
        super(c, a);
    }
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent){
        // The base class clamps scrolling to the scroll range plus this limit, so 300 px is the
        // furthest the content moves past either end.
        int tempMaxOverScrollY = 300;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, tempMaxOverScrollY, isTouchEvent);
    }

    ScrollViewListener scrollViewListener;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after the base update with the new and old offsets; with no listener set, changes
        // go unreported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * 设置滚动接口
     * @param scrollViewListener
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * 滚动监听接口
     */
    public interface ScrollViewListener {
        void onScrollChanged(CScrollView scrollView, int x, int y,
                             int oldx, int oldy);
    }
}
