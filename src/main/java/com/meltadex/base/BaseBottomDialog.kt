/*
 * A dialog pinned to the bottom of the screen that lists the caller's strings in a RecyclerView,
 * with a cancel row added at the end. The init block builds the parallel items and colors lists,
 * and ItemAdapter reads both by row position. Tapping any row starts the dismiss and passes that
 * row's position to the listener. show() slides the view up. dismiss() only starts the slide-down,
 * and the real close runs when that animation ends, through dismisses().
 */
package com.meltadex.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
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
import com.meltadex.interface_.RecyclerViewClickListenter

class BaseBottomDialog(context: Context, itemsList: List<String>, color: List<Int>, val recyclerViewClickListenter: RecyclerViewClickListenter) : Dialog(context) {
    /**
     * Moves from one full view height below its resting place (Y from 1f to 0f, relative to
     * itself) up into place over 100 ms.
     */
    private val showAnimation: TranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f)
    /**
     * The reverse of showAnimation: slides the view down by its own height.
     */
    private val hideAnimation: TranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,1f)
    var view: View
    var items: ArrayList<String>
    var colors: ArrayList<Int>

    init {
        items = arrayListOf(context.resources.getString(R.string.cancel))
        colors = arrayListOf(0)
        // Inserting at index 0 keeps the cancel entry last; for example, itemsList ["A","B"] with
        // color [1,0] gives items ["A","B",cancel] and colors [1,0,0]. Rows are looked up by index
        // in both lists, so color needs the same length as itemsList.
        items.addAll(0, itemsList)
        colors.addAll(0, color)
        showAnimation.duration = 100
        hideAnimation.duration = 100

        setCanceledOnTouchOutside(true)
        view = LayoutInflater.from(context).inflate(R.layout.base_bottom_dialog, null)
        setContentView(view)
        // Works only after setContentView, since findViewById searches the inflated layout.
        findViewById<RecyclerView>(R.id.dialog_recyclerview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.dialog_recyclerview).adapter = ItemAdapter()
        findViewById<RecyclerView>(R.id.dialog_recyclerview).addItemDecoration(SimpleDividerDecoration(context))
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    /**
     * Calls Dialog.dismiss directly, skipping the animated override below.
     */
    private fun dismisses(){
        super.dismiss()
    }

    /**
     * Returns at once while the dialog stays on screen; it actually closes only from
     * onAnimationEnd.
     */
    override fun dismiss() {
        hideAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                dismisses()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        view.startAnimation(hideAnimation)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the animated dismiss so the back key also slides the view out.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full width and content height, anchored at the bottom center of the screen.
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        dialogWindow.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        dialogWindow.setBackgroundDrawableResource(R.drawable.translate)
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemAdapterHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAdapterHolder {
            val view = layoutInflater.inflate(R.layout.base_bottom_dialog_item, parent, false)
            return ItemAdapterHolder(view)
        }

        override fun onBindViewHolder(holder: ItemAdapterHolder, position: Int) {
            with(holder.itemView){
                findViewById<TextView>(R.id.base_bottom_dialog_item_text).text = items[position]
                // Only the value 1 turns a row red; any other value keeps the text color from the
                // layout.
                if (colors[position] == 1){
                    findViewById<TextView>(R.id.base_bottom_dialog_item_text).setTextColor(Color.RED)
                }
                findViewById<TextView>(R.id.base_bottom_dialog_item_text).setOnClickListener {
                    dismiss()
                    // Reads adapterPosition at click time, so the cancel row reports the last
                    // index, items.size - 1.
                    recyclerViewClickListenter.onItemClick(context, holder.adapterPosition)
                }
            }
        }

        inner class ItemAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
