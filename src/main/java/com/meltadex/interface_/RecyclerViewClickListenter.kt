/*
 * Callback for clicks and long clicks on a list item, identified by position.
 */
package com.meltadex.interface_

import android.content.Context

/**
 *@description: 列表点击事件
 */
interface RecyclerViewClickListenter {
    fun onItemClick(context: Context, position: Int)

    fun onItemLongClick(context: Context, position: Int)
}
