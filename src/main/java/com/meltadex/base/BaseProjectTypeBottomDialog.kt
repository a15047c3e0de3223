/*
 * Shows a bottom sheet that lists project types as group headers with their projects beneath them,
 * and reports the tapped entry through a RecyclerViewClickListenter2 callback. The data is read
 * once from ProjectUtil.getAllProject() when the dialog is built. The inner ItemAdapter reads that
 * same items list for its group counts, child counts and bindings. Opening and closing use a pair
 * of slide animations: show() slides the content in after the window appears, while dismiss() only
 * starts the slide-out and leaves the real close to the end of that animation.
 */
package com.meltadex.base

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.adapter.BaseGroupedRecyclerViewAdapter
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.interface_.RecyclerViewClickListenter2
import com.meltadex.litepal.ProjectUtil

import kotlinx.android.synthetic.main.base_type_bottom_dialog.*

import java.util.ArrayList

class BaseProjectTypeBottomDialog(activity: Activity, private val recyclerViewClickListenter: RecyclerViewClickListenter2) : Dialog(activity) {
    var view: View
    /**
     * Loaded once at construction. ItemAdapter indexes this list by group position, and each
     * entry's own list supplies that group's children.
     */
    var items: ArrayList<C_Project_Type> = ProjectUtil.getAllProject()
    /**
     * The Y offsets are fractions of the view's own height, so going from 1 to 0 slides the
     * content up from one full height below into place. hideAnimation runs the reverse, from 0 to
     * 1.
     */
    private val showAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F)
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F)
    var activity = activity


    init {
        showAnimation.duration = 100
        hideAnimation.duration = 100
        setCanceledOnTouchOutside(true)

        // The content must be set before the synthetic view references below, because they look
        // their views up inside the dialog's content.
        view = LayoutInflater.from(context).inflate(R.layout.base_type_bottom_dialog, null)
        setContentView(view)

        dialog_recyclerview.layoutManager = LinearLayoutManager(context)
        dialog_recyclerview.adapter = ItemAdapter()
        dialog_recyclerview.addItemDecoration(SimpleDividerDecoration(context))

        // scroll back to the top once the content has been laid out
        dialog_bounceScrollView.post(Runnable {
            dialog_bounceScrollView.scrollTo(0, 0)
        })

        // The top label works as an extra entry outside the list. Tapping it closes the dialog at
        // once without the slide-out and reports -1 for both positions, so the listener can tell
        // it apart from a real project.
        var type_name = findViewById<TextView>(R.id.type_name)
        type_name.text = "无"
        findViewById<TextView>(R.id.type_name).setBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.type_name).setOnClickListener(View.OnClickListener {
            dismisses()
            recyclerViewClickListenter.onItemClick(context, -1, -1)
        })


    }

    fun getRecyclerViewClickListenter(): RecyclerViewClickListenter2 {
        return recyclerViewClickListenter
    }

    /**
     * Calls the base dismiss and skips the animated override. It is the final step after the hide
     * animation, and the top label also uses it directly.
     */
    private fun dismisses() {
        super.dismiss()
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    /**
     * Only starts the slide-out; the window stays up until onAnimationEnd calls dismisses(), about
     * 100 ms later. Each call sets the listener again, replacing the previous one.
     */
    override fun dismiss() {
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                dismisses()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
        })
        view.startAnimation(hideAnimation)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var window = window
        var params = window.attributes
        // Anchors the window to the bottom edge at full width. Window layout params are in pixels,
        // so the height is a fixed 1500 pixels whatever the screen size.
        window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = 1500
        window.attributes = params
        window.setBackgroundDrawableResource(R.drawable.translate)
    }

    /**
     * Groups map one to one onto items: each C_Project_Type gives a header, its list gives the
     * children, and no group has a footer.
     */
    inner class ItemAdapter : BaseGroupedRecyclerViewAdapter(activity) {

        override fun getChildrenCount(groupPosition: Int): Int {
            return items[groupPosition].list.size
        }

        override fun getHeaderLayout(viewType: Int): Int {
            return R.layout.base_type_bottom_dialog_item
        }

        /**
         * The 0 is never inflated, since hasFooter returns false for every group.
         */
        override fun getFooterLayout(viewType: Int): Int {
            return 0
        }

        override fun getChildLayout(viewType: Int): Int {
            return R.layout.base_type_bottom_dialog_item
        }

        override fun hasHeader(groupPosition: Int): Boolean {
            return true
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            return false
        }

        override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
            var type: C_Project_Type = items[groupPosition]
            holder.itemView.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = type.projectTypeName


            // Headers share the child layout, so this background and a fixed 100-pixel height are
            // applied here to set them apart. No click listener is attached, so a header cannot be
            // chosen.
            holder.itemView.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).setBackgroundColor(activity.resources.getColor(R.color.WhiteSmoke))
            holder.itemView.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)

        }

        override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {

        }


        override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
            var project: C_Project = items[groupPosition].list[childPosition]
            holder.itemView.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).setTextColor(Color.BLACK)
            holder.itemView.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = project.projectName

            // Uses the animated dismiss() and then reports the group and child index captured at
            // bind time; for example, the third project of the second type arrives as (1, 2).
            holder.itemView.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).setOnClickListener(View.OnClickListener {
                dismiss()
                recyclerViewClickListenter.onItemClick(context, groupPosition, childPosition)
            })

        }

        override fun getGroupCount(): Int {
            return items.size
        }


    }


}
