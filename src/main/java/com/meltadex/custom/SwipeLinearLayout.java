package com.meltadex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * List row that slides sideways. The first child fills the row's width and the other children
 * (the action buttons) lie to its right, out of view; dragging left scrolls them in, dragging right
 * scrolls them out again.
 */
public class SwipeLinearLayout extends LinearLayout {

    /** scrollAuto direction that opens the row, showing the buttons. */
    public static final int DIRECTION_EXPAND = 0;
    /** scrollAuto direction that closes the row, showing only the content. */
    public static final int DIRECTION_SHRINK = 1;

    private static final int MAX_DURATION = 250;

    /** Told once per drag, as soon as the drag is known to be sideways. */
    public interface OnSwipeListener {
        /**
         * @param toLeft true when the finger moves left, which opens the row; false when it moves
         *               right, which closes it.
         */
        void onDirectionJudged(SwipeLinearLayout layout, boolean toLeft);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private OnSwipeListener onSwipeListener;

    /** How far the row scrolls when open: the width of the children after the first. */
    private int maxScroll;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;

    public SwipeLinearLayout(Context context) {
        this(context, null);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    /**
     * Slides the row open (DIRECTION_EXPAND) or closed (DIRECTION_SHRINK). A row that is not on
     * screen jumps straight there.
     */
    public void scrollAuto(int direction) {
        int target = direction == DIRECTION_EXPAND ? maxScroll : 0;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int dx = target - getScrollX();
        if (dx == 0) {
            return;
        }
        if (!isAttachedToWindow() || getWidth() == 0) {
            scrollTo(target, 0);
            return;
        }
        int duration = maxScroll == 0 ? MAX_DURATION : MAX_DURATION * Math.abs(dx) / maxScroll;
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.max(duration, 1));
        removeCallbacks(settle);
        postOnAnimation(settle);
    }

    /** Moves the row one animation frame along the running scroll. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int maxHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginH = lp.leftMargin + lp.rightMargin;
            int childWidthSpec;
            if (first) {
                if (widthMode == MeasureSpec.UNSPECIFIED) {
                    childWidthSpec = getChildMeasureSpec(unspecified, paddingH + marginH, lp.width);
                } else {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(0, width - paddingH - marginH), MeasureSpec.EXACTLY);
                }
            } else {
                childWidthSpec = getChildMeasureSpec(unspecified, marginH, lp.width);
            }
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    paddingV + lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            if (first && widthMode == MeasureSpec.UNSPECIFIED) {
                width = child.getMeasuredWidth() + paddingH + marginH;
            }
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            first = false;
        }
        int height = resolveSize(Math.max(maxHeight + paddingV, getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Children asking to match the row's height get the height the row ended up with.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && lp.height == LayoutParams.MATCH_PARENT) {
                int childHeight = Math.max(0, height - paddingV - lp.topMargin - lp.bottomMargin);
                if (child.getMeasuredHeight() != childHeight) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            left += lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + lp.rightMargin;
        }
        maxScroll = Math.max(0, left + getPaddingRight() - (r - l));
        if (getScrollX() > maxScroll) {
            scrollTo(maxScroll, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && judgeDrag(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                super.onTouchEvent(ev);
                // Kept even when the row itself is not clickable, so the drag that follows arrives.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && judgeDrag(ev)) {
                    // Ends the press the row may have started, so the drag is no click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int target = downScrollX - (int) (ev.getX() - downX);
                    scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    scrollAuto(getScrollX() > maxScroll / 2 ? DIRECTION_EXPAND : DIRECTION_SHRINK);
                    return true;
                }
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        downScrollX = getScrollX();
    }

    /**
     * Starts a drag once the finger has moved sideways past the touch slop and more sideways than
     * up or down; the listener then learns its direction.
     */
    private boolean judgeDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Measured from the slop point, so the row does not jump by the slop distance.
        downX = ev.getX();
        downScrollX = getScrollX();
        if (onSwipeListener != null) {
            onSwipeListener.onDirectionJudged(this, dx < 0);
        }
        // The listener may have closed this row too; the finger takes over from here.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        downScrollX = getScrollX();
        return true;
    }
}
