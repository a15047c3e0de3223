/*
 * Shows StarBean groups as sections with a header, the group's list1 entries as children, and a
 * footer. Every bound child's swipe layout joins one shared list, so a swipe on one row can close
 * the others. A more button on each child opens a bottom dialog. A stored list-type preference
 * decides whether the number row appears in children and footers.
 */
package com.meltadex.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.StarBean
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter

import java.util.ArrayList

class StarAdapter(
    activity: Activity, groups: ArrayList<StarBean>
) :
    GroupedRecyclerViewAdapter(
        activity
    ) {

    private var activity = activity;
    private val groups = groups;
    /**
     * Filled from onBindChildViewHolder, and walked by the swipe listener to shrink rows other
     * than the one being swiped.
     */
    var swipeLinearLayouts = ArrayList<SwipeLinearLayout>()
    private val sp = SharePrefrens(activity);

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {

    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return groups.get(groupPosition).list1.size
    }


    /**
     * Header and footer both return true, so every group renders as one header, its list1 children
     * and one footer; a group with three children takes five rows.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true;
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        swipeLinearLayouts.add(holder.itemView.findViewById(R.id.star_item_ssl))
        holder.itemView.findViewById<SwipeLinearLayout>(R.id.star_item_ssl)
            .setOnSwipeListener(SwipeLinearLayout.OnSwipeListener { layout, toLeft ->
                if (!toLeft) {
                    for (item in swipeLinearLayouts) {
                        item.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                } else {
                    for (item in swipeLinearLayouts.filter { it != layout }) {
                        item.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                }
            })
        // A stored value of 1 shows the number row, and any other value, including the default 0
        // when nothing is stored, hides it. Both branches set visibility because a recycled holder
        // keeps its previous state.
        if (sp.getInt(SharePrefrens.EMAIL_LIST_TYPE, 0) == 1) {
            holder.itemView.findViewById<LinearLayout>(R.id.star_item_botton_num_ll).visibility =
                View.VISIBLE;
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.star_item_botton_num_ll).visibility =
                View.GONE;
        }
        holder.itemView.findViewById<LinearLayout>(R.id.more).setOnClickListener {
            BaseBottomDialog(activity, arrayListOf("修改分组"), arrayListOf(0),
                object : RecyclerViewClickListenter {
                    override fun onItemClick(context: Context, position: Int) {

                    }

                    override fun onItemLongClick(context: Context, position: Int) {

                    }
                }).show()
        }
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.star_recyclerview_item_header;
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.star_recyclerview_item;
    }

    override fun getGroupCount(): Int {
        return groups.size;
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return true;
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.star_recyclerview_item_foolter;
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        // Footers follow the same preference rule as child rows, so the number rows of a group's
        // children and its footer are shown or hidden together.
        if (sp.getInt(SharePrefrens.EMAIL_LIST_TYPE, 0) == 1) {
            holder.itemView.findViewById<LinearLayout>(R.id.star_foolter_botton_num_ll).visibility =
                View.VISIBLE;
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.star_foolter_botton_num_ll).visibility =
                View.GONE;
        }
    }
}
