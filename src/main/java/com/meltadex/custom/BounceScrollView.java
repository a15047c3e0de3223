/*
 * Scroll view that, once scrolled to the end of its content, drags its single child along with the
 * finger at two thirds of the finger's travel, then animates the child back to its saved bounds
 * when the finger lifts. Each touch event goes through commonOnTouch before the base class
 * scrolls. The child's original bounds are kept in mRect, which is empty whenever no drag offset
 * is applied. A downward drag that pushes the child's top past half the view's height resets the
 * child and fires the registered Callback. Scroll changes are forwarded to an optional
 * ScrollViewListener, and vertical overscroll is allowed up to 300 px.
 */
package com.meltadex.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
    private View mView;
    /**
     * Child bounds saved at the start of a drag; resetPosition lays the child out at these bounds
     * and then empties the rect again.
     */
    private Rect mRect = new Rect();
    /**
     * Finger y from the previous move event, in view coordinates, used to compute each step's
     * delta.
     */
    private int y;
    /**
     * True until the first move of a gesture, whose delta is forced to 0 because y still holds the
     * last position from the previous gesture.
     */
    private boolean isFirst = true;
    private Callback mCallback;
    private boolean isCalled;
    Context context;

    public interface Callback {
        public void callback();
    }

    public BounceScrollView(Context c, AttributeSet a) {
        super(c, a);
        context = c;
    }

    @Override
    protected void onFinishInflate() {
        if(getChildCount() > 0) {
            // A ScrollView holds at most one direct child, so the first child is the content that
            // gets dragged.
            this.mView = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no child the drag logic is skipped; super always runs, so normal scrolling
        // continues alongside the drag.
        if(this.mView != null) {
            commonOnTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void commonOnTouch(MotionEvent ev) {
        int action = ev.getAction();
        int eventY = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int deltaY = eventY - this.y;
                if(this.isFirst) {
                    this.isFirst = false;
                    deltaY = 0;
                }
                this.y = eventY;
                // The child is dragged only at the exact end of the content, by two thirds of the
                // finger delta in integer math, so 10 px moves it 6 and -10 moves it -6.
                if(isNeedMove()) {
                    if(this.mRect.isEmpty()) {
                        // Bounds are saved once per drag, before the first offset moves the child,
                        // so the reset target is the undragged layout.
                        this.mRect.set(this.mView.getLeft(), this.mView.getTop(),
                                this.mView.getRight(), this.mView.getBottom());
                    }
                    // 开始移动控件
                    this.mView.layout(this.mView.getLeft(), this.mView.getTop() + deltaY * 2 / 3,
                            this.mView.getRight(), this.mView.getBottom() + deltaY * 2 / 3);
                    if(shouldCallBack(deltaY)) {
                        // The child is reset before the callback runs, so it is already back in
                        // place when the callback fires.
                        if(this.mCallback != null && !this.isCalled) {
                            this.isCalled = true;
                            resetPosition();
                            this.mCallback.callback();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if(!this.mRect.isEmpty()) {
                    resetPosition();
                }
                // A gesture that never dragged the child still ends here, so the next one starts
                // from a zero delta too.
                this.isFirst = true;
                break;
            }
        }
    }

    /**
     * With a view height of 1000, a downward step triggers only once the child's top has passed
     * 500.
     */
    private boolean shouldCallBack(int deltaY) {
        // 返回一个boolean标识是否需要回调.如果下拉并且位置到达一半高度时,直接判断为下拉刷新.下拉的位置可以自行调节
        return deltaY > 0 && this.mView.getTop() > (this.getHeight() / 2);
    }

    /**
     * Animates from the current top to the saved top over 200 ms, keeping the end state, then lays
     * the child out at the saved bounds and clears the per-gesture flags so the next move starts a
     * fresh drag; both callers reach it only with mRect filled.
     */
    private void resetPosition() {
        Animation anim = new TranslateAnimation(0, 0, this.mView.getTop(),
                this.mRect.top);
        anim.setDuration(200);
        anim.setFillAfter(true);
        this.mView.startAnimation(anim);
        this.mView.layout(this.mRect.left, this.mRect.top, this.mRect.right,
                this.mRect.bottom);
        this.mRect.setEmpty();

        this.isFirst = true;
        this.isCalled = false;
    }

    public boolean isNeedMove() {
        // offset is the largest scroll position, content height minus view height; with content
        // 1500 and view 1000 it is 500, so this is true only at scrollY 500.
        int offset = this.mView.getMeasuredHeight() - this.getHeight();
        int scrollY = this.getScrollY();
        return scrollY == offset;
    }

    boolean topScroll = false;
    public void setTopScroll(boolean topScroll) {
        this.topScroll = topScroll;
    }
    public void setCallBack(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent){
        // A fixed 300 px vertical limit replaces whatever limit the base class passed in.
        int tempMaxOverScrollY = 300;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, tempMaxOverScrollY, isTouchEvent);
    }

    ScrollViewListener scrollViewListener;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base update runs first; the listener then gets the new and old scroll positions.
        super.onScrollChanged(l, t, oldl, oldt);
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
        void onScrollChanged(BounceScrollView scrollView, int x, int y,
                             int oldx, int oldy);
    }
}
