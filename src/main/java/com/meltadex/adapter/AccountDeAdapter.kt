/*
 * Shows an account's transaction rows in a grouped RecyclerView, each group headed by its year,
 * and lets the user edit, copy, recolour or delete a row. Binding reads each row from groups. When
 * the account's reamark8, reamark9 and reamark10 flags are "1", it also fills day, month and year
 * summary rows from sums over the group's rows. Row actions load the C_Account from the database,
 * adjust its money and the income or expense totals kept as text, and save it. They then rewrite
 * the stored running balances, reload groups through AccountUtil and call changeDataSet. Swipe
 * layouts of bound rows are collected so a swipe on one row can close the others, and the
 * Notification passed in is told when a delete leaves no groups.
 */
package com.meltadex.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.activity.SumEndActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.DateDialog
import com.meltadex.base.LabelColorDialog
import com.meltadex.base.SharePrefrens
import com.meltadex.base.SneakerUtil
import com.meltadex.bean.AccountDetail
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.AccountUtil
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil
import com.meltadex.util.Utils

import java.util.ArrayList
import java.util.Date

import org.litepal.crud.DataSupport

/**
 * Holds the list of groups it shows by reference. setAllData refills that same list, but the row
 * actions replace the reference with a freshly loaded list.
 */
class AccountDeAdapter(activity: Activity, private var groups: ArrayList<AccountDetail>, accountId: String, var notification : Notification) : BaseGroupedRecyclerViewAdapter(activity)
{

        /**
         * Loaded once from accountId when the adapter is built, and read only for its summary
         * flags in onBindChildViewHolder. The row actions each load their own copy, so what they
         * save does not reach this field. If no account matches, findFirst gives null and the
         * first child bind throws.
         */
        var account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)
        private var activity: Activity
        /**
         * Grows by one on every child bind, including rebinds of a reused view. The swipe listener
         * walks it to close rows.
         */
        var swipeLinearLayouts= ArrayList<SwipeLinearLayout>()
        var sp: SharePrefrens

        /**
         * Suffixes appended to the date parts in the summary rows. The init block sets them by
         * language.
         */
        var monthTotal = "MonthTotal"
        var dayTotal = "DayTotal"
        var yearTotal = "YearTotal"

        init
        {
            this.activity = activity
            sp = SharePrefrens(activity)
            // Summary labels are Chinese only when AppManager.getLanguage() is "zh". Any other value
            // gives the English labels.
            if (AppManager.getLanguage() == "zh") {
                monthTotal = "月汇总"
                dayTotal = "汇总"
                yearTotal = "年汇总"
            } else {
                monthTotal = "MonthTotal"
                dayTotal = "DayTotal"
                yearTotal = "YearTotal"
            }
        }

    /**
     * Copies into the existing list rather than swapping the reference. Because clear runs before
     * addAll, passing the adapter's own list leaves it empty.
     */
    fun setAllData(newgroups: ArrayList<AccountDetail>)
    {
        groups.clear()
        groups.addAll(newgroups)
        changeDataSet()
    }

        override fun getGroupCount(): Int = groups.size

        /**
         * A group's rows are its list. A group with an empty list still shows its header, since
         * hasHeader is true for every group.
         */
        override fun getChildrenCount(groupPosition: Int): Int
        {
            return groups[groupPosition].list.size
        }

        override fun hasHeader(groupPosition: Int): Boolean = true

        /**
         * No group has a footer, which is why getFooterLayout returns 0 and onBindFooterViewHolder
         * does nothing.
         */
        override fun hasFooter(groupPosition: Int): Boolean = false

        override fun getHeaderLayout(viewType: Int): Int = R.layout.account_de_recyclerview_item_header

        override fun getFooterLayout(viewType: Int): Int = 0

        override fun getChildLayout(viewType: Int): Int = R.layout.account_de_recyclerview_item

        /**
         * Sets both the item and its inner header layout to white on each bind.
         */
        override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int)
        {
            (holder.itemView.findViewById(R.id.year_tv) as TextView).setText(groups[groupPosition].year)
            holder.itemView.setBackgroundColor(Color.WHITE)
            holder.itemView.findViewById<LinearLayout>(R.id.account_de_header_ll).setBackgroundColor(Color.WHITE)
        }

        override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int)
        {

        }

        var index = 0


        @SuppressLint("SetTextI18n")
        override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int)
        {
            // Every listener set below captures this detail, so each dialog acts on the row as it
            // was when this view was bound.
            val detail = groups[groupPosition].list[childPosition]

            // Registers this row's swipe layout so the listener below can close it when another
            // row is swiped.
            swipeLinearLayouts.add(holder.itemView.findViewById(R.id.account_de_item_sll))
            holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_de_item_sll).setOnSwipeListener(object : SwipeLinearLayout.OnSwipeListener
            {
                override fun onDirectionJudged(view: SwipeLinearLayout?, toLeft: Boolean)
                {
                    // A swipe that is not to the left closes every tracked row. A left swipe
                    // closes every row except the one being swiped.
                    if (!toLeft)
                    {
                        for (i in swipeLinearLayouts)
                        {
                            i.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        }
                    }
                    else
                    {
                        val arrayList = ArrayList<SwipeLinearLayout>()
                        for (i in swipeLinearLayouts)
                        {
                            if (i != view)
                            {
                                arrayList.add(i)
                            }
                        }
                        for (i in arrayList)
                        {
                            i.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        }
                    }
                }
            })



            ((holder.itemView.findViewById(R.id.date_tv)) as TextView).setText(detail.cdate.substring(5, detail.cdate.length))

            ((holder.itemView.findViewById(R.id.change_number)) as TextView).setText(setNumber("" + detail.changeMoney))

            val changeText = detail.changeMoney.toString()
            // The red colour depends only on the leading minus sign of the Double's text, so -0.0
            // is also shown red. Any other amount gets the layout's own colour back, as the view
            // may be a reused one.
            if (changeText.isNotEmpty() && changeText.subSequence(0, 1) == "-")
            {
                holder.itemView.findViewById<TextView>(R.id.change_number).setTextColor(getXmlColor(R.color.accountRed))
            }
            else
            {
                holder.itemView.findViewById<TextView>(R.id.change_number).setTextColor(Color.parseColor("#333333"))
            }

            ((holder.itemView.findViewById(R.id.sum_number)) as TextView).setText(setNumber("" + detail.balanceMoney))

            if (detail.reamark3 == "2")
            {
                ((holder.itemView.findViewById(R.id.reamark_tv)) as TextView).setText(getXmlString(R.string.balance_in))
            }
            ((holder.itemView.findViewById(R.id.reamark_tv)) as TextView).setText(detail.reamark)

            // Each check sets reamark_tv again, replacing the plain remark with a fixed prefix,
            // the linked account's name and the remark. When both ids are set, the pDetailId text
            // from the next check is the one left.
            if (detail.pAccountId.isNotEmpty())
            {
                ((holder.itemView.findViewById(R.id.reamark_tv)) as TextView).setText("转到" + DataSupport.where("accountId = ?", detail.pAccountId).findFirst(C_Account::class.java).name + " :" + detail.reamark)
            }
            if (detail.pDetailId.isNotEmpty())
            {
                ((holder.itemView.findViewById(R.id.reamark_tv)) as TextView).setText("来自" + DataSupport.where("accountId = ?", detail.pDetailId).findFirst(C_Account::class.java).name + " :" + detail.reamark)
            }

            // reamark4 holds an index into colors as text. Non-numeric text makes toInt()
            // throw NumberFormatException.
            if (detail.reamark4.isNotEmpty())
            {
                ((holder.itemView.findViewById(R.id.change_number)) as TextView).background = colors.get(detail.reamark4.toInt())
                ((holder.itemView.findViewById(R.id.sum_number)) as TextView).background = colors.get(detail.reamark4.toInt())
            }

            // The day, month and year sums and the first rows of the day and month runs are taken
            // from this group's rows up to this one: the day and month runs it ends and the year so
            // far, whatever order the rows are bound in.
            val rows = groups[groupPosition].list
            // indexOfLast finds the last row up to this one whose month-and-day part, from
            // character 5 on, differs from this row's. One past it is where this row's day run
            // starts, and -1 when none differs gives 0. For example, with day parts A, A, B, B and
            // childPosition 3, the last differing row is 1, so the run starts at 2.
            val blacncePosition = rows.subList(0, childPosition + 1).indexOfLast { it.cdate.substring(5) != detail.cdate.substring(5) } + 1
            // The same search on characters 5 and 6 only, giving where this row's month run starts
            // within the group.
            val monthblacncePosition = rows.subList(0, childPosition + 1).indexOfLast { it.cdate.substring(5, 7) != detail.cdate.substring(5, 7) } + 1
            // Sums the changes from the run's start to this row. With changes 10 and -4 in that
            // run, changemoney is 6.0.
            val changemoney = rows.subList(blacncePosition, childPosition + 1).sumByDouble { it.changeMoney }
            val monthchangemoney = rows.subList(monthblacncePosition, childPosition + 1).sumByDouble { it.changeMoney }
            // At the group's last row this is the sum of the whole group.
            val yearchangemoney = rows.subList(0, childPosition + 1).sumByDouble { it.changeMoney }

            // A reused view may still show the summaries of the row it held before.
            holder.itemView.findViewById<LinearLayout>(R.id.day_total_ll).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.year_total_ll).visibility = View.GONE

            // A row that is not the group's last shows a summary only where the next row starts a
            // new day or month, so each summary sits under the last row of its run in list order.
            // The group's last row always ends its runs, so the branch below shows every enabled
            // summary without comparing.
            if (groups[groupPosition].list.size - 1 > childPosition)
            {
                if (account.reamark8 == "1")
                {
                    // The next row's part is cut from character 5 to this row's cdate length
                    // before comparing.
                    if (detail.cdate.substring(5, detail.cdate.length) != groups[groupPosition].list[childPosition + 1].cdate.substring(5, detail.cdate.length))
                    {
                        holder.itemView.findViewById<LinearLayout>(R.id.day_total_ll).visibility = View.VISIBLE

                        ((holder.itemView.findViewById(R.id.day_ramark)) as TextView).setText(detail.cdate.substring(5, detail.cdate.length) + dayTotal)

                        ((holder.itemView.findViewById(R.id.day_change)) as TextView).setText(setNumber(changemoney.toString()))

                        ((holder.itemView.findViewById(R.id.day_blance)) as TextView).setText(setNumber(groups[groupPosition].list[blacncePosition].balanceMoney.toString()))
                    }
                }

                // Compares only characters 5 and 6, so a month summary appears where that pair
                // changes between this row and the next.
                if (account.reamark9 == "1")
                {
                    if (detail.cdate.substring(5, 7) != groups[groupPosition].list[childPosition + 1].cdate.substring(5, 7))
                    {
                        holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).visibility = View.VISIBLE

                        // When day summaries are on too, the month row loses its padding and the
                        // day row is given a fixed height of 23dp.
                        if (account.reamark8 == "1")
                        {
                            holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).setPadding(0, 0, 0, 0)
                            val margin = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipTopx(mContext, 23f))
                            holder.itemView.findViewById<LinearLayout>(R.id.day_total_ll).layoutParams = margin
                        }

                        ((holder.itemView.findViewById(R.id.month_ramark)) as TextView).setText(detail.cdate.substring(5, 7) + monthTotal)

                        ((holder.itemView.findViewById(R.id.month_change)) as TextView).setText(setNumber(monthchangemoney.toString()))

                        ((holder.itemView.findViewById(R.id.month_blance)) as TextView).setText(setNumber(groups[groupPosition].list[monthblacncePosition].balanceMoney.toString()))
                    }
                }
            }
            else if (groups[groupPosition].list.size - 1 == childPosition)
            {
                // At the group's last row, each enabled summary is shown with no comparison to a
                // next row.
                if (account.reamark8 == "1")
                {
                    holder.itemView.findViewById<LinearLayout>(R.id.day_total_ll).visibility = View.VISIBLE

                    ((holder.itemView.findViewById(R.id.day_ramark)) as TextView).setText(detail.cdate.substring(5, detail.cdate.length) + dayTotal)

                    ((holder.itemView.findViewById(R.id.day_change)) as TextView).setText(setNumber(changemoney.toString()))

                    ((holder.itemView.findViewById(R.id.day_blance)) as TextView).setText(setNumber(groups[groupPosition].list[blacncePosition].balanceMoney.toString()))
                }

                if (account.reamark9 == "1")
                {
                    holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).visibility = View.VISIBLE

                    ((holder.itemView.findViewById(R.id.month_ramark)) as TextView).setText(detail.cdate.substring(5, 7) + monthTotal)

                    ((holder.itemView.findViewById(R.id.month_change)) as TextView).setText(setNumber(monthchangemoney.toString()))

                    ((holder.itemView.findViewById(R.id.month_blance)) as TextView).setText(setNumber(groups[groupPosition].list[monthblacncePosition].balanceMoney.toString()))

                    // Same layout change as in the branch above when both day and month summaries
                    // show.
                    if (account.reamark8 == "1")
                    {
                        holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).setPadding(0, 0, 0, 0)
                        val margin = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipTopx(mContext, 23f))
                        holder.itemView.findViewById<LinearLayout>(R.id.day_total_ll).layoutParams = margin
                    }
                }

                // Either day or month summaries on sets the month row to 22dp high. Both on lets
                // the second block set it to 18dp, so flags 1, 1, 1 leave it at 18dp while 1, 0, 1
                // leave it at 22dp.
                if (account.reamark10 == "1")
                {
                    if (account.reamark8 == "1" || account.reamark9 == "1")
                    {
                        holder.itemView.findViewById<LinearLayout>(R.id.year_total_ll).setPadding(0, 0, 0, 0)
                        val margin = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipTopx(mContext, 22f))
                        margin.gravity = Gravity.CENTER_VERTICAL
                        holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).layoutParams = margin
                    }

                    if (account.reamark8 == "1" && account.reamark9 == "1")
                    {
                        holder.itemView.findViewById<LinearLayout>(R.id.year_total_ll).setPadding(0, 0, 0, 0)
                        val margin = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipTopx(mContext, 18f))
                        margin.gravity = Gravity.CENTER_VERTICAL
                        holder.itemView.findViewById<LinearLayout>(R.id.month_total_ll).layoutParams = margin
                    }

                    // The year balance shown is that of the group's first row, as the day and
                    // month summaries use the first row of their runs.
                    holder.itemView.findViewById<LinearLayout>(R.id.year_total_ll).visibility = View.VISIBLE

                    ((holder.itemView.findViewById(R.id.year_ramark)) as TextView).setText(detail.cdate.substring(0, 4) + yearTotal)

                    ((holder.itemView.findViewById(R.id.year_change)) as TextView).setText(setNumber(yearchangemoney.toString()))

                    ((holder.itemView.findViewById(R.id.year_blance)) as TextView).setText(setNumber(groups[groupPosition].list[0].balanceMoney.toString()))
                }

            }

            // A tap opens a bottom dialog of five actions. The position given to onItemClick is
            // the index in list below, from 0 for edit to 4 for delete.
            holder.itemView.findViewById<LinearLayout>(R.id.account_de_item).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View?)
                {
                    val list: ArrayList<String> = arrayListOf(getXmlString(R.string.editor), getXmlString(R.string.copy_item_today), getXmlString(R.string.copy_item_to_date), getXmlString(R.string.label_color), getXmlString(R.string.delete))
                    // Only the fifth entry, delete, is given style 1.
                    val styleList: ArrayList<Int> = arrayListOf(0, 0, 0, 0, 1)
                    val itemListenter = object : RecyclerViewClickListenter
                    {
                        override fun onItemClick(context: Context, position: Int)
                        {
                            when (position)
                            {
                                0 ->
                                {
                                    // Opens SumEndActivity for this row, with the amount, type,
                                    // ids and isEditor as extras.
                                    var intent = Intent(activity, SumEndActivity::class.java)
                                    val cAccount= DataSupport.where("accountId = ?", detail.accountId).findFirst(C_Account::class.java)
                                    intent.putExtra("nums", detail.changeMoney.toString())
                                    var reamark3 = detail.reamark3
                                    // A negative change is always sent as type "3" whatever
                                    // reamark3 holds. For example, a row with reamark3 "0" and
                                    // change -15 opens as "3" with the out_money title.
                                    if (detail.changeMoney < 0) {
                                        reamark3 = "3"
                                    }
                                    var text = ""
                                    // A reamark3 outside "0" to "3" leaves the title empty.
                                    when(reamark3){
                                        "0"->{text = getXmlString(R.string.in_money)}
                                        "1"->{ text = getXmlString(R.string.transfers)}
                                        "2"->{ text = getXmlString(R.string.balance)}
                                        "3"->{text = getXmlString(R.string.out_money)}
                                    }
                                    intent.putExtra("reamark3", reamark3)
                                    intent.putExtra("type_title", text)
                                    intent.putExtra("accountId", detail.accountId)
                                    intent.putExtra("moneyType", cAccount.moneyType)
                                    intent.putExtra("detailId", detail.detailId)
                                    intent.putExtra("pDetailId", detail.pDetailId)
                                    intent.putExtra("pAccountId", detail.pAccountId)
                                    intent.putExtra("isEditor" , true)

                                    activity.startActivity(intent)
                                }

                                // Copies the row to today. The account totals are updated first,
                                // then AccountUtil.addAcountDetail adds the new row, and then the
                                // chain of stored balances is rewritten.
                                1 ->
                                {
                                    // Loaded fresh here, shadowing the account field.
                                    val account = DataSupport.where("accountId = ?", detail.accountId).findFirst(C_Account::class.java)

                                    var cMoney = 0.0
                                    if (detail.changeMoney >= 0)
                                    {
                                        // Copying a positive change adds it to the income total
                                        // kept as text in reamark4. For example, "40" plus 25
                                        // gives "65.0". The balance becomes the stored money
                                        // plus the change, so 100 plus 25 gives 125.
                                        account.reamark4 = "" + (Math.abs(account.reamark4.toDouble()) + detail.changeMoney)
                                        cMoney = account.money + detail.changeMoney
                                    }
                                    else if (detail.changeMoney < 0)
                                    {
                                        // For a negative change, the expense total in reamark3
                                        // grows in size and keeps a leading minus. For example,
                                        // "-30" with a change of -20 becomes "-50.0", and money
                                        // 100 becomes 80.
                                        account.reamark3 = "-" + Math.abs((Math.abs(account.reamark3.toDouble()) + Math.abs(detail.changeMoney)))
                                        cMoney = account.money - Math.abs(detail.changeMoney)
                                    }

                                    // money and outMoney both take the new balance.
                                    account.money = cMoney
                                    account.outMoney = cMoney
                                    account.changeTime = DateUtil.nowTime()
                                    // A status of 1 stays 1 and any other becomes 2. Every account
                                    // and row write in this adapter except a delete follows this
                                    // rule.
                                    account.updataStatus = if (account.updataStatus == 1) 1 else 2
                                    account.save()

                                    account.updateAll("accountId = ?", detail.accountId)

                                    AccountUtil.addAcountDetail(detail, cMoney, DateUtil.formatDate (Date()))

                                    // Rows marked 3 are left out. Ordering by cdate, then
                                    // createTime, makes the chain follow date order, with ties
                                    // broken by creation.
                                    val finChildList = DataSupport.where("accountId = ? and updataStatus != ?", account.accountId, "3").order("cdate asc, createTime asc").find(C_Account_Detail_1::class.java)
                                    // The first row keeps its stored balance, and each later row
                                    // becomes its change plus the previous row's balance. Setting
                                    // item.balanceMoney as well makes the next row add onto the
                                    // new value rather than the stored one. For example, a first
                                    // balance of 100 and changes 25 and -5 give 125 and 120.
                                    finChildList.forEachIndexed { index, item ->
                                        if (index > 0)
                                        {
                                            // updateAll writes the fields set on this fresh object
                                            // to the row with the item's detailId.
                                            val detailok = C_Account_Detail_1()
                                            detailok.balanceMoney = item.changeMoney + finChildList.get(index - 1).balanceMoney
                                            item.balanceMoney = item.changeMoney + finChildList.get(index - 1).balanceMoney
                                            detailok.changeTime = DateUtil.nowTime()
                                            detailok.updataStatus = if (item.updataStatus == 1) 1 else 2
                                            detailok.updateAll("detailId = ?", item.detailId)
                                        }
                                    }

                                    // Replaces the groups reference with the reloaded list before
                                    // changeDataSet.
                                    groups = AccountUtil.getAllAccountDetail(account.accountId)
                                    changeDataSet()
                                }

                                // Works as the copy to today, but the new row takes the date text
                                // picked in DateDialog. All the work runs in the dialog's
                                // callback.
                                2 ->
                                {
                                    DateDialog(context, null, object : DateDialog.DateDialogListener
                                    {
                                        override fun dateDialogClick(text: String)
                                        {
                                            val account = DataSupport.where("accountId = ?", detail.accountId).findFirst(C_Account::class.java)

                                            var cMoney = 0.0
                                            if (detail.changeMoney >= 0)
                                            {
                                                account.reamark4 = "" + (Math.abs(account.reamark4.toDouble()) + detail.changeMoney)
                                                cMoney = account.money + detail.changeMoney
                                            }
                                            else if (detail.changeMoney < 0)
                                            {
                                                account.reamark3 = "-" + Math.abs((Math.abs(account.reamark3.toDouble()) + Math.abs(detail.changeMoney)))
                                                cMoney = account.money - Math.abs(detail.changeMoney)
                                            }

                                            account.money = cMoney
                                            account.outMoney = cMoney
                                            account.changeTime = DateUtil.nowTime()
                                            account.updataStatus = if (account.updataStatus == 1) 1 else 2
                                            account.save()

                                            account.updateAll("accountId = ?", detail.accountId)

                                            // The returned row's cdate, changeMoney and detailId
                                            // are used below to place it in the chain.
                                            val addAcountDetail = AccountUtil.addAcountDetail(detail, cMoney, text)
                                            // Finds the earliest remaining row by the same
                                            // ordering the rebuild uses.
                                            val fristChideDetail = DataSupport.where("accountId = ? and updataStatus != ?", account.accountId, "3").order("cdate asc, createTime asc").findFirst(C_Account_Detail_1::class.java)

                                            if (fristChideDetail != null) {
                                                // When DateUtil.daysAfter returns zero or less for the
                                                // new row against the first remaining row, the new
                                                // row's balance is set to its own change. This makes
                                                // it the start of the chain before the rebuild
                                                // below. The same happens when no row is found.
                                                if (DateUtil.daysAfter(addAcountDetail.cdate, fristChideDetail.cdate) <= 0) {
                                                    val cDE = C_Account_Detail_1()
                                                    cDE.balanceMoney = addAcountDetail.changeMoney
                                                    cDE.updateAll("detailId = ?", addAcountDetail.detailId)
                                                }
                                            } else {

                                                val cDE = C_Account_Detail_1()
                                                cDE.balanceMoney = addAcountDetail.changeMoney
                                                cDE.updateAll("detailId = ?", addAcountDetail.detailId)
                                            }

                                            // Reloaded after the new row's balance may have been
                                            // reset, then chained the same way as in the copy to
                                            // today.
                                            val finChildList = DataSupport.where("accountId = ? and updataStatus != ?", account.accountId, "3").order("cdate asc, createTime asc").find(C_Account_Detail_1::class.java)

                                            finChildList.forEachIndexed { index, item ->

                                                if (index > 0)
                                                {
                                                    val detailok = C_Account_Detail_1()
                                                    detailok.balanceMoney = item.changeMoney + finChildList.get(index - 1).balanceMoney
                                                    item.balanceMoney = item.changeMoney + finChildList.get(index - 1).balanceMoney

                                                    detailok.changeTime = DateUtil.nowTime()
                                                    detailok.updataStatus = if (item.updataStatus == 1) 1 else 2
                                                    detailok.updateAll("detailId = ?", item.detailId)
                                                }
                                            }

                                            groups = AccountUtil.getAllAccountDetail(account.accountId)

                                            changeDataSet()
                                        }
                                    }).show()
                                }
                                3 ->
                                {
                                    // Expects reamark4 to hold an integer. An empty one, which
                                    // binding allows too, is no colour yet.
                                    val labelColorDialog = LabelColorDialog(mContext, if (detail.reamark4.isEmpty()) 0 else detail.reamark4.toInt())
                                    labelColorDialog.show()
                                    labelColorDialog.colorClick = (object : LabelColorDialog.ColorClick
                                    {
                                        // Updates this view's backgrounds at once and stores the
                                        // index as text in reamark4, the form the bind reads back
                                        // through colors.
                                        override fun onColorSelected(drawable: Drawable, index: Int)
                                        {
                                            (holder.itemView.findViewById(R.id.change_number) as TextView).background = drawable
                                            (holder.itemView.findViewById(R.id.sum_number) as TextView).background = drawable

                                            val detailUpdate = C_Account_Detail_1()
                                            detailUpdate.reamark4 = "" + index
                                            detailUpdate.changeTime = DateUtil.nowTime()
                                            // The status rule follows this row's own status.
                                            detailUpdate.updataStatus = if (detail.updataStatus == 1) 1 else 2
                                            detailUpdate.updateAll("detailId = ?", detail.detailId)
                                        }
                                    })
                                }
                                // Delete reverses what a copy adds: the change comes off the
                                // income or expense total and off money.
                                4 ->
                                {

                                    val account = DataSupport.where("accountId = ?", detail.accountId).findFirst(C_Account::class.java)

                                    var cMoney = 0.0
                                    if (detail.changeMoney >= 0)
                                    {
                                        // For a positive change, reamark4 "65" and a change of 25
                                        // give "40.0", and money 125 gives 100.
                                        account.reamark4 = "" + (Math.abs(account.reamark4.toDouble()) - detail.changeMoney)

                                        cMoney = account.money - detail.changeMoney
                                    }
                                    else if (detail.changeMoney < 0)
                                    {
                                        // For a negative change, reamark3 "-50" and a change of
                                        // -20 give "-30.0", and money 80 gives 100.
                                        account.reamark3 = "-" + (Math.abs(Math.abs(account.reamark3.toDouble()) - Math.abs(detail.changeMoney))).toString()

                                        cMoney = account.money + Math.abs(detail.changeMoney)
                                    }

                                    account.money = cMoney
                                    account.outMoney = cMoney
                                    account.updataStatus = if (account.updataStatus == 1) 1 else 2
                                    account.changeTime = DateUtil.nowTime()
                                    account.save()

                                    account.updateAll("accountId = ?", detail.accountId)

                                    // A row with status 1 is removed from the table. Any other row
                                    // is kept and marked 3, which each query in this adapter
                                    // filters out.
                                    if (detail.updataStatus == 1)
                                    {
                                        DataSupport.deleteAll(C_Account_Detail_1::class.java, "detailId = ?", detail.detailId)
                                    }
                                    else
                                    {
                                        detail.updataStatus = 3
                                        detail.changeTime = DateUtil.nowTime()
                                        detail.save()

                                        detail.updateAll("detailId = ?", detail.detailId)
                                    }

                                    // Runs after the row is removed or marked, so the rebuilt
                                    // chain leaves it out.
                                    rebuildBalances(account.accountId)

                                    groups = AccountUtil.getAllAccountDetail(account.accountId)

                                    changeDataSet()

                                    SneakerUtil.SneakerSuccess(activity, mContext.resources.getString(R.string.deleted))
                                    // An empty list after the reload is reported through
                                    // notification.
                                    if (groups.size ==0){
                                        notification.dataSizeNotification()
                                    }
                                }
                            }
                        }

                        override fun onItemLongClick(context: Context, position: Int)
                        {

                        }
                    }

                    BaseBottomDialog(mContext, list, styleList, itemListenter).show()
                }
            })

            // The swipe archive button asks for confirmation, then deletes the row with the same
            // steps as the delete action in the bottom dialog.
            holder.itemView.findViewById<TextView>(R.id.account_de_item_archive).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View?)
                {

                    // Closes this row's swipe layout before the dialog appears.
                    holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_de_item_sll).scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)

                    AlertDialog.Builder(mContext)
                    .setMessage(mContext.resources.getString(R.string.delete_account_de_item))
                            .setPositiveButton(mContext.resources.getString(R.string.sure), object : DialogInterface.OnClickListener
                            {
                                override fun onClick(dialog: DialogInterface?, which: Int)
                                {

                                    // From here to the reload, the steps match the delete action:
                                    // reverse the totals, remove or mark the row, then rebuild the
                                    // balances.
                                    val account = DataSupport.where("accountId = ?", detail.accountId).findFirst(C_Account::class.java)

                                    var cMoney = 0.0
                                    if (detail.changeMoney >= 0)
                                    {
                                        account.reamark4 = "" + (Math.abs(account.reamark4.toDouble()) - detail.changeMoney)

                                        cMoney = account.money - detail.changeMoney
                                    }
                                    else if (detail.changeMoney < 0)
                                    {
                                        account.reamark3 = "-" + (Math.abs(Math.abs(account.reamark3.toDouble()) - Math.abs(detail.changeMoney))).toString()

                                        cMoney = account.money + Math.abs(detail.changeMoney)
                                    }

                                    account.money = cMoney
                                    account.outMoney = cMoney
                                    account.updataStatus = if (account.updataStatus == 1) 1 else 2
                                    account.changeTime = DateUtil.nowTime()
                                    account.save()

                                    account.updateAll("accountId = ?", detail.accountId)

                                    if (detail.updataStatus == 1)
                                    {
                                        DataSupport.deleteAll(C_Account_Detail_1::class.java, "detailId = ?", detail.detailId)
                                    }
                                    else
                                    {
                                        detail.updataStatus = 3

                                        detail.changeTime = DateUtil.nowTime()
                                        detail.save()

                                        detail.updateAll("detailId = ?", detail.detailId)
                                    }

                                    rebuildBalances(account.accountId)

                                    groups = AccountUtil.getAllAccountDetail(account.accountId)

                                    changeDataSet()

                                    SneakerUtil.SneakerSuccess(activity, mContext.resources.getString(R.string.deleted))
                                    if (groups.size == 0) {
                                        notification.dataSizeNotification()
                                    }

                                    // The dialog is dismissed only after the delete and the reload
                                    // have run.
                                    dialog!!.dismiss()
                                }
                            }).setNegativeButton(mContext.resources.getString(R.string.cancel), object : DialogInterface.OnClickListener
                    {
                        override fun onClick(dialog: DialogInterface?, which: Int)
                        {
                            // Cancel only closes the dialog. The swipe row was already closed when
                            // the button was tapped.
                            dialog!!.dismiss()
                        }
                    }).show()
                }
            })
        }

    /**
     * After a delete, rebuilds the running balances of the account's rows not marked 3, ordered by
     * cdate, then createTime: each row, the first included, is the sum of the changes up to it.
     */
    private fun rebuildBalances(accountId: String)
    {
        val finChildList = DataSupport.where("accountId = ? and updataStatus != ?", accountId, "3").order("cdate asc, createTime asc").find(C_Account_Detail_1::class.java)
        // Starting from 0 makes the first row's balance its own change, unlike the copy paths,
        // which keep the first stored balance. For example, changes 50, -20 and 10 give balances
        // 50, 30 and 40.
        var before = 0.0
        finChildList.forEach { item ->
            item.balanceMoney = item.changeMoney + before
            before = item.balanceMoney
            item.changeTime = DateUtil.nowTime()
            item.updataStatus = if (item.updataStatus == 1) 1 else 2
            // Saved whole, because updateAll skips a balance of 0.
            item.save()
        }
    }

    /**
     * Given to the constructor by the adapter's owner. dataSizeNotification is called after a
     * delete leaves groups empty.
     */
    interface Notification {
        fun dataSizeNotification()
    }
}
