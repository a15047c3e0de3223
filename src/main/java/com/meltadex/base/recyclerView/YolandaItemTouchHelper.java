/*
 * Keeps the callback given to the ItemTouchHelper constructor in its own field and returns it from
 * getCallback for subclasses and callers.
 */
package com.meltadex.base.recyclerView;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 修改mCallback可见
 *
 */
public class YolandaItemTouchHelper extends ItemTouchHelper {
    Callback mCallback;
    public YolandaItemTouchHelper(Callback callback) {
        super(callback);
        mCallback = callback;
    }
    public Callback getCallback() {
        return mCallback;
    }
}
