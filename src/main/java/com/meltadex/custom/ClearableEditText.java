/*
 * Keeps a clear icon in the right compound drawable slot while the field holds text and takes it
 * out when the field is empty. A text watcher updates the icon on every edit, and a touch released
 * over the icon's area empties the text, which hides the icon again through that same watcher.
 */
package com.meltadex.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end. The icon shows while there is text, and a touch
 * released on it empties the field.
 */
public class ClearableEditText extends EditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Context.getDrawable with a resource id needs API level 21 or later.
        clearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // 24 dp in pixels, rounded to nearest: density 2.0 gives 48.5, cast down to 48.
            // setCompoundDrawables draws with these bounds, so without them the icon would have no
            // size.
            int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the icon for any text present before the watcher was attached, such as text set by
        // the superclass constructor.
        updateClearIcon();
    }

    /** Shows the icon when there is text and hides it otherwise, keeping the other drawables. */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearDrawable : null;
        // Changes the drawables only when the slot really changes, not on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    private boolean isOnClearIcon(MotionEvent event) {
        if (clearDrawable == null || getCompoundDrawables()[2] != clearDrawable) {
            return false;
        }
        // The hit area runs from the icon's left edge to the view's right edge, right padding
        // included: width 600, padding 20, icon 48 gives x from 532 to 600.
        int iconLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
        return event.getX() >= iconLeft && event.getX() <= getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isOnClearIcon(event)) {
            setText("");
        }
        // The release still reaches EditText, so its usual touch handling runs after the text is
        // cleared.
        return super.onTouchEvent(event);
    }
}
