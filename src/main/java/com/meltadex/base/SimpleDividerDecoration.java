/*
 * Draws a flat divider under list rows. The constructor reads a colour and a pixel height from
 * resources. getItemOffsets reserves that height below every child, and onDraw paints a rectangle
 * into each reserved gap except the last visible one.
 */
package com.meltadex.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meltadex.R;

/**
 * 分割线处理
 *
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private Paint dividerPaint = new Paint();

    public SimpleDividerDecoration(Context context) {
        dividerPaint.setColor(context.getResources().getColor(R.color.Gainsboro));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserving the space here is what keeps the painted rectangle from covering the next row.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops at childCount - 1, so the last laid-out child gets no line; with zero or one child
        // nothing is drawn.
        for (int index = 0; index < childCount - 1; index++) {
            View view = parent.getChildAt(index);//获取每一个child
            int top = view.getBottom();
            canvas.drawRect(left, top, right, top + dividerHeight, dividerPaint);
        }
    }
}
