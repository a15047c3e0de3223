package com.meltadex.base.recyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 条目拖动帮助类
 *
 */
public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {
    private OnItemTouchCallbackListener onItemTouchCallbackListener;

    /**
     * 构造方法
     *
     * @param onItemTouchCallbackListener 拖动/滑动监听
     */
    public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    /**
     * 是否可以长按拖动
     *
     * @return
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any item starts a drag. No handle view is needed.
        return true;
    }

    /**
     * Rows are sorted by dragging only. onSwiped has no action, so a swiped row would leave a gap.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * 拖动动作的类型
     *
     * @param recyclerView
     * @param viewHolder
     * @return
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // A grid can be dragged in all four directions. Swiping is turned off with a swipe
            // flag of 0.
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Orientation picks the axes: items are dragged along the list direction, and the swipe
            // flags across it go unused while isItemViewSwipeEnabled is false.
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            int dragFlags = 0;
            int swipeFlags = 0;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no flags, so its items can be neither dragged nor swiped.
        return 0;
    }

    /**
     * 当Item被滑动的时候将要如何做
     *
     * @param viewHolder
     * @param i
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * 当Item被拖拽的时候被回调
     *
     * @param recyclerView
     * @param source       首次按住的viewHolder
     * @param target       拖动到目标位置的viewHolder
     * @return true表示成功拖动数据
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (onItemTouchCallbackListener != null) {
            // Adapter positions are passed on, not holders. The listener's return value tells
            // ItemTouchHelper whether the move was accepted.
            return onItemTouchCallbackListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // With no listener, every move is refused and items stay in place.
        return false;
    }

    /**
     * 触摸和条目的操作回调接口
     */
    public interface OnItemTouchCallbackListener {
        /**
         * 当用户拖拽或者滑动Item的时候
         *
         * @param oldPosition 老的position
         * @param newPosition 新的position
         * @return
         */
        boolean onMove(int oldPosition, int newPosition);
    }
}
