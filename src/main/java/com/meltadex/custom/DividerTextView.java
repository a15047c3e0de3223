/*
 * Text view that draws a horizontal divider across its top edge, its bottom edge or both, with the
 * line color, width and placement read from XML attributes.
 */
package com.meltadex.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meltadex.R;

public class DividerTextView extends AppCompatTextView {

    /**
     * Bit values, so ALL is 3; onDraw tests showStyle for equality, so any other value, such as 0,
     * draws no line.
     */
    public static final short TOP = 0X1;
    public static final short BOTTOM = 0X2;
    public static final short ALL = TOP | BOTTOM;
    private Paint paint;
    private int lineColor = 0xFFd0d0d0;
    private float lineWidth = 1;
    private int showStyle = ALL;

    public DividerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DividerTextView);
        lineColor = ta.getColor(R.styleable.DividerTextView_lineColor, 0xFFd0d0d0);
        // The width is in pixels, 1 px by default.
        lineWidth = ta.getDimensionPixelSize(R.styleable.DividerTextView_lineWidth, 1);
        showStyle = ta.getInt(R.styleable.DividerTextView_showStyle, ALL);
        ta.recycle();
        paint = new Paint();
        paint.setColor(lineColor);
        // The stroke width equals lineWidth, which the half-width offsets in onDraw rely on.
        paint.setStrokeWidth(lineWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn after the text, so they sit on top; each one is inset by half the stroke
        // so it stays inside the view, e.g. a 4 px line centered at y 2 covers 0 to 4.
        super.onDraw(canvas);
        if (showStyle == TOP) {
            canvas.drawLine(0, lineWidth / 2f, getWidth(), lineWidth / 2f, paint);
        } else if (showStyle == BOTTOM) {
            canvas.drawLine(0, getHeight() - lineWidth / 2f, getWidth(), getHeight() - lineWidth / 2f, paint);
        } else if (showStyle == ALL) {
            canvas.drawLine(0, lineWidth / 2f, getWidth(), lineWidth / 2f, paint);
            canvas.drawLine(0, getHeight() - lineWidth / 2f, getWidth(), getHeight() - lineWidth / 2f, paint);
        }
    }
}
