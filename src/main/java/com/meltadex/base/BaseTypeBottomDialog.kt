/*
 * Shows a bottom sheet with one flat list of caller-supplied items and reports the tapped position
 * through a RecyclerViewClickListenter. The inner ItemAdapter chooses each row's text by the
 * item's runtime type: a MoneyTypes shows its symbol, a C_Account_Type its name, and a
 * C_Project_Type its projectTypeName. show() slides the content in and dismiss() slides it out,
 * and the real close is left to the end of the hide animation. onCreate pins the window to the
 * bottom edge at full width.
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
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.meltadex.R
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.interface_.RecyclerViewClickListenter

import kotlinx.android.synthetic.main.base_type_bottom_dialog.*

import java.util.ArrayList

/**
 * T is unconstrained, but only the three types checked in onBindViewHolder get any text.
 */
class BaseTypeBottomDialog<T>(context: Context, itemsList: ArrayList<T>, recyclerViewClickListenter: RecyclerViewClickListenter) : Dialog(context) {
    var view: View
    /**
     * The caller's list instance is kept as it is. The adapter reads it for both the row count and
     * each binding.
     */
    var items: ArrayList<T> = itemsList
    private val showAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F)
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F)
    private val recyclerViewClickListenter: RecyclerViewClickListenter = recyclerViewClickListenter


    init {
        showAnimation.duration = 100
        hideAnimation.duration = 100
        setCanceledOnTouchOutside(true)
        // This must come before the synthetic lookups of dialog_recyclerview and
        // dialog_bounceScrollView, which search the dialog's content.
        view = LayoutInflater.from(context).inflate(R.layout.base_type_bottom_dialog, null)
        setContentView(view)
        dialog_recyclerview.layoutManager = LinearLayoutManager(context)
        dialog_recyclerview.adapter = ItemAdapter()
        dialog_recyclerview.addItemDecoration(SimpleDividerDecoration(context))

        // scroll back to the top once the content has been laid out
        dialog_bounceScrollView.post(Runnable {
            dialog_bounceScrollView.scrollTo(0, 0)
        })
        // The title is decided by the first item alone. An empty list or a MoneyTypes list keeps
        // the layout's title, while a list that starts with, for example, a C_Account_Type gets
        // the fixed category label.
        if(!itemsList.isEmpty() && !(itemsList[0] is MoneyTypes)){
            findViewById<TextView>(R.id.type_name).text = "选择分类"
        }

    }
    fun getRecyclerViewClickListenter(): RecyclerViewClickListenter {
        return recyclerViewClickListenter
    }

    /**
     * Goes straight to the base dismiss and skips the animation, so it is safe to call from the
     * animation's end.
     */
    private fun dismisses() {
        super.dismiss()
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    /**
     * Starts the 100 ms slide-out, and the window closes only when the animation ends and
     * dismisses() runs. Each call replaces the previous listener.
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
        window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // A fixed 1500-pixel height, regardless of screen size or item count.
        params.height = 1500
        window.attributes = params
        window.setBackgroundDrawableResource(R.drawable.translate)
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemAdapterHolder>() {

        /**
         * layoutInflater here is the dialog's own inflater, reached from the inner class.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAdapterHolder {
            val view = layoutInflater.inflate(R.layout.base_type_bottom_dialog_item, parent, false)
            return ItemAdapterHolder(view)
        }

        override fun onBindViewHolder(holder: ItemAdapterHolder, position: Int) {
            // Inside run, findViewById and context resolve against itemView, so the callback
            // receives the row view's context.
            holder.itemView.run {
                // The check is on the runtime type because T is erased at runtime. An item outside
                // these three branches falls through with no text set.
                when (items[position]) {
                    is MoneyTypes -> findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = (items[position] as MoneyTypes).symbol
                    is C_Account_Type -> findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = (items[position] as C_Account_Type).name
                    is C_Project_Type -> findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).text = (items[position] as C_Project_Type).projectTypeName
                }

                findViewById<TextView>(R.id.base_type_bottom_dialog_item_text).setOnClickListener(View.OnClickListener {
                    dismiss()
                    // adapterPosition is read at tap time rather than at bind time, so it reflects
                    // the row's current place. RecyclerView returns -1 if the row is no longer in
                    // the adapter.
                    recyclerViewClickListenter.onItemClick(context, holder.adapterPosition)
                })
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ItemAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }


}
