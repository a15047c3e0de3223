/*
 * Click callback for a list item identified by group and child position.
 */
package com.meltadex.interface_

import android.content.Context

interface RecyclerViewClickListenter2 {
    fun onItemClick(context: Context, groupPosition:Int,  childPosition: Int)
}
