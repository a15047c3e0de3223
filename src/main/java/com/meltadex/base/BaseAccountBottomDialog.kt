/*
 * Shows all accounts grouped under their account types in a bottom sheet, so the user can pick a
 * target account. A tap on an account reports its name and accountId to baseListener, unless it is
 * the account given as accountid, which only shows a warning. Either way, the tap closes the
 * dialog at once without animation. Any other dismiss plays the 100 ms slide-down first and closes
 * when it ends.
 */
package com.meltadex.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.adapter.BaseGroupedRecyclerViewAdapter
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.litepal.AccountUtil

/**
 * accountid is the account the user is moving from, and the click handler refuses it as a target.
 */
class BaseAccountBottomDialog(activity: Activity, accountid: String) : Dialog(activity) {
    val activity = activity
    private val showAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)

    var view: View
    /**
     * The groups are loaded once, when the dialog is built, so accounts changed while it is open
     * don't show.
     */
    var items = AccountUtil.getAllAccount()
    val accountid = accountid
    var baseListener: BaseAccountBottomDialogListener? = null

    init {
        showAnimation.duration = 100
        hideAnimation.duration = 100
        setCanceledOnTouchOutside(true)
        view = LayoutInflater.from(context).inflate(R.layout.base_account_bottom_dialog, null)
        setContentView(view)
        findViewById<RecyclerView>(R.id.dialog_recyclerview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.dialog_recyclerview).adapter = AccountAdapter(activity, items)
        findViewById<RecyclerView>(R.id.dialog_recyclerview).addItemDecoration(SimpleDividerDecoration(context))
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)

    }

    /**
     * Closes right away, skipping the hide animation that the overriding dismiss() plays.
     */
    internal fun dismisses() {
        super.dismiss()
    }

    override fun dismiss() {
        // The real dismiss waits for onAnimationEnd, so the sheet stays on screen for the 100 ms
        // slide.
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                dismisses()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        view.startAnimation(hideAnimation)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attributes = window.attributes
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        // The height is a fixed 1500 pixels rather than wrapping the list, so it doesn't change
        // with the number of accounts.
        attributes.height = 1500
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.drawable.translate)
    }

    /**
     * Each C_Account_Type is one group, with a header showing its name and one child row per entry
     * in its list. Groups never have footers.
     */
    inner class AccountAdapter(activity: Activity, groups: ArrayList<C_Account_Type>) : BaseGroupedRecyclerViewAdapter(activity) {
        private var groups = groups
        override fun getGroupCount(): Int = groups.size

        override fun hasFooter(groupPosition: Int): Boolean = false

        override fun getFooterLayout(viewType: Int): Int = R.layout.recycler_empty

        override fun getChildLayout(viewType: Int): Int = R.layout.base_account_bottom_dialog_item

        override fun hasHeader(groupPosition: Int): Boolean = true

        override fun getHeaderLayout(viewType: Int): Int = R.layout.base_account_bottom_dialog_header

        override fun getChildrenCount(groupPosition: Int): Int {
            return groups[groupPosition].list.size
        }

        override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
            val account_Type = groups[groupPosition]
            holder.itemView.findViewById<TextView>(R.id.base_account_bottom_dialog_header_text).text = account_Type.name
            // The spacer view is hidden for group 0 and shown for groups 1 and after.
            holder.itemView.findViewById<View>(R.id.header_empty).visibility = if (groupPosition > 0) View.VISIBLE else View.GONE
        }

        override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        }

        @SuppressLint("SetTextI18n")
        override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
            val account = groups[groupPosition].list[childPosition]
            // An account whose reamark7 is "1" gets a star, so "Cash" shows as "Cash*".
            holder.itemView.findViewById<TextView>(R.id.base_account_bottom_dialog_item_text).text = account.name + if (account.reamark7 == "1") "*" else ""
            holder.itemView.setOnClickListener {
                // baseListener is dereferenced with !!, so it must be set before the user taps any
                // account other than the current one.
                if (accountid == account.accountId) {
                    SneakerUtil.SneakerWarn(activity, "不能转到当前账户")
                } else {
                    baseListener!!.onItemClick(account.name, account.accountId)
                }
                // Runs in both branches, so even the refused tap closes the sheet, without the
                // hide animation.
                dismisses()
            }
        }
    }

    interface BaseAccountBottomDialogListener {
        fun onItemClick(name: String, accountId: String)
    }
}
