/*
 * Builds the drag helper around a DefaultItemTouchHelpCallback made from the listener, then keeps
 * that callback, cast back to its own type, through getCallback.
 */
package com.meltadex.base.recyclerView;

/**
 * 添加拖动条目的帮助类
 *
 */

public class DefaultItemTouchHelper extends YolandaItemTouchHelper {
    private DefaultItemTouchHelpCallback itemTouchHelpCallback;

    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener) {
        super(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
        itemTouchHelpCallback = (DefaultItemTouchHelpCallback) getCallback();
    }
}
