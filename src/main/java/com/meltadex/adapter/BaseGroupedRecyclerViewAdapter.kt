/*
 * Gives grouped RecyclerView adapters a shared base that holds the hosting activity. It uses that
 * activity to read string and color resources, to preload a list of background drawables and to
 * turn numeric strings into two-decimal display text, falling back to zero when that fails.
 */
package com.meltadex.adapter

import android.app.Activity
import android.graphics.drawable.Drawable

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.base.NumberToUppercase

open class BaseGroupedRecyclerViewAdapter(activity: Activity) :
    GroupedRecyclerViewAdapter(activity) {

    /**
     * Held as a property so the resource helpers below can still reach the activity after
     * construction.
     */
    private val activity = activity;

    /**
     * Open, so a subclass may change how string resources are resolved.
     */
    open fun getXmlString(id: Int): String {
        return activity.resources.getString(id);
    }

    open fun getXmlColor(id: Int): Int {
        return activity.resources.getColor(id);
    }

    /**
     * Empty input returns "0.00", and "-0.00" is returned unchanged without parsing. Any other
     * string is padded, parsed to a Double and formatted, and any exception on the way, such as
     * "abc" failing to parse, also yields "0.00".
     */
    fun setNumber(s: String): String {
        if (s.length == 0) {
            return "0.00";
        } else if (s.equals("-0.00")) {
            return "-0.00";
        } else {
            var data = ""
            try {
                data =
                    NumberToUppercase.formatThousands(NumberToUppercase.padTwoDecimals(s).toDouble())
                // A formatted result of ".00" gets its missing leading zero restored.
                if (data.equals(".00")) {
                    data = "0.00";
                }
            } catch (e: Exception) {
                data = "0.00"
            }
            return data;
        }
    }

    /**
     * Seven background drawables are loaded once at construction, and the first two entries come
     * from the same resource.
     */
    var colors =
        arrayListOf(
            activity.resources.getDrawable(R.drawable.rcolor3_bg),
            activity.resources.getDrawable(R.drawable.rcolor3_bg),
            activity.resources.getDrawable(R.drawable.rcolor1_bg),
            activity.resources.getDrawable(R.drawable.rcolor6_bg),
            activity.resources.getDrawable(R.drawable.rcolor2_bg),
            activity.resources.getDrawable(R.drawable.rcolor4_bg),
            activity.resources.getDrawable(R.drawable.rcolor5_bg)
        );

    override fun getChildrenCount(groupPosition: Int): Int {
        TODO("not implemented")
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        TODO("not implemented")
    }

    override fun getFooterLayout(viewType: Int): Int {
        TODO("not implemented")
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        TODO("not implemented")
    }

    override fun getChildLayout(viewType: Int): Int {
        TODO("not implemented")
    }

    override fun getGroupCount(): Int {
        TODO("not implemented")
    }

    override fun getHeaderLayout(viewType: Int): Int {
        TODO("not implemented")
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        TODO("not implemented")
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        TODO("not implemented")
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        TODO("not implemented")
    }
}
