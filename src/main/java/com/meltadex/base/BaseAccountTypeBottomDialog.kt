/*
 * Shows a dialog anchored to the bottom of the screen that lists items of one of three entity
 * types in a RecyclerView and reports the tapped position to a listener. The constructor inflates
 * the layout, sets up the list and picks the title. show and dismiss wrap the window in slide-in
 * and slide-out animations, and the real dismissal waits until the slide-out ends. A row tap
 * dismisses the dialog first and then passes the adapter position to the listener, so the caller
 * maps that position back into its own list.
 */
package com.meltadex.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.meltadex.R
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.custom.BounceScrollView
import com.meltadex.interface_.RecyclerViewClickListenter

import kotlinx.android.synthetic.main.base_type_bottom_dialog.*

class BaseAccountTypeBottomDialog<T> (context: Context, itemsList: ArrayList<T>, val recyclerViewClickListenter: RecyclerViewClickListenter) : Dialog(context) {
    var view: View
    var items = itemsList
    // Moves from one full own-height below the resting place (Y fraction 1) up to rest (0), so the
    // sheet slides up from the bottom edge.
    private val showAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f)
    // The reverse of showAnimation: it runs from rest down to one own-height below, sliding the
    // sheet out through the bottom edge.
    private val hideAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1f)

    init {

        // Inflated with no parent, so its size comes from the window attributes set in onCreate
        // rather than from a container.
        view = LayoutInflater.from(context).inflate(R.layout.base_type_bottom_dialog,null)

        showAnimation.duration = 100
        hideAnimation.duration = 100

        setCanceledOnTouchOutside(true)
        // The synthetic view references below resolve through the dialog's content view, so
        // setContentView must run before them.
        setContentView(view)

        dialog_recyclerview.layoutManager = LinearLayoutManager(context)
        dialog_recyclerview.adapter = ItemAdapter()
        dialog_recyclerview.addItemDecoration(SimpleDividerDecoration(context))

        // The reset is posted, so it runs on a later pass of the UI thread's queue instead of
        // during construction.
        dialog_bounceScrollView.post {
            kotlin.run {
                dialog_bounceScrollView.scrollTo(0, 0)
            }
        }

        // Only the first element is checked. A list that starts with anything other than
        // MoneyTypes gets the replacement title, and an empty list keeps the layout's default
        // text.
        if (itemsList.size > 0 && itemsList[0] !is MoneyTypes)
            type_name.text = "选择分类"

    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    // Calls Dialog.dismiss directly and skips the animated override, so onAnimationEnd closes the
    // window instead of starting the slide-out again.
    private fun dismisses() {
        super.dismiss()
    }

    override fun dismiss() {

        // Close only after the slide-out animation has finished
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                dismisses()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // The listener set just above replaces any earlier one, so each call closes the window
        // through a single callback.
        view.startAnimation(hideAnimation)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        val params = window.attributes
        // Anchors the window to the bottom at full width, which matches the animations that move
        // the view by its own height.
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = 1500
        window.attributes = params
        window.setBackgroundDrawableResource(R.drawable.translate)
    }


    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemAdapterHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAdapterHolder {
            // layoutInflater is the dialog's inflater, reachable here because ItemAdapter is an
            // inner class.
            val view = layoutInflater.inflate(R.layout.base_type_bottom_dialog_item, parent, false)
            return ItemAdapterHolder(view)
        }

        override fun onBindViewHolder(holder: ItemAdapterHolder, position: Int) {

            val v = holder.itemView

            // An item of any other type leaves the text as it was inflated, or as a previous bind
            // left it, because RecyclerView reuses holders.
            if(items[position] is MoneyTypes){
                v.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = (items[position] as MoneyTypes).ss
            }
            else if(items[position] is C_Account_Type){
                v.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = (items[position] as C_Account_Type).name
            }
            else if(items[position] is C_Project_Type){
                v.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = (items[position] as C_Project_Type).projectTypeName
            }


            // The listener sits on the text view, not on the whole row. adapterPosition is read at
            // click time, so it gives the holder's current position rather than the one it had at
            // bind.
            v.findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    dismiss()
                    recyclerViewClickListenter.onItemClick(v.context, holder.adapterPosition)
                }
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ItemAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }
    }
}
