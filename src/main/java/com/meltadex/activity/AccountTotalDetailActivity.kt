/*
 * Shows the ledger detail for one account type. On every resume it sums income and outgo from
 * C_Account rows into three summary labels, then binds a two-level expandable list.
 * AExpandListViewAdapter gives one group per AccountDetailYear in detailTotals, each with a single
 * child row. That child row hosts a nested CustomExpandableListView driven by ChildExpandAdapter,
 * whose groups are days and whose children are single entries. openExpand keeps every level open,
 * and entry rows query the database on each bind to turn account ids into names.
 */
package com.meltadex.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.bean.AccountDetailMonth
import com.meltadex.bean.AccountDetailYear
import com.meltadex.bean.ProjectDetail
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Project
import com.meltadex.custom.BounceScrollView
import com.meltadex.custom.CustomExpandableListView
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.litepal.AccountUtil

import org.litepal.crud.DataSupport

/**
 * Both adapters are inner classes, so they read the activity's current detailTotals and resources
 * rather than holding their own copies.
 */
class AccountTotalDetailActivity : BaseActivity() {

    private val topNavigation: CustomTopNavigation by lazy { findViewById<CustomTopNavigation>(R.id.account_total_de_ctn) }
    private val expandableListView: CustomExpandableListView by lazy { findViewById<CustomExpandableListView>(R.id.account_total_de_expandListView) }
    var list = arrayListOf<ProjectDetail>()
    var project = C_Project()
    var accountTypeId = ""
    var name = ""
    /**
     * Reassigned on every onResume. AExpandListViewAdapter reads this property each time it is
     * asked for a view, so it sees the new list without being recreated.
     */
    var detailTotals = arrayListOf<AccountDetailYear>()   //读取到的账户数据（分段）
    /**
     * Created once and handed to setAdapter again on every resume, which makes the list rebuild
     * its rows from the reloaded detailTotals.
     */
    var aexpandListViewAdapter = AExpandListViewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.file_total_detail_list)
        // The starting intent must carry both extras. accountTypeId also selects which C_Account
        // rows onResume sums.
        accountTypeId = intent.getStringExtra("accountTypeId")   //按钮总账id
        name = intent.getStringExtra("name")    //表头文字

        topNavigation.setTitleText(name)
        // Only the left button does anything: it closes the screen. The right button and the title
        // are left as no-ops.
        topNavigation.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
                this@AccountTotalDetailActivity.finish()
            }

            override fun RightOnClick() {}
            override fun TitleOnClick() {}
        })
    }


    //    从数据库将detail读取出来，并刷新
    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // The data is reloaded here rather than in onCreate, so coming back to this screen shows
        // the current database state.
        detailTotals = AccountUtil.getAllAccountDetailTotal(accountTypeId)   //读取到的总账并显示
        // Only rows with states "0", the given accountType and an updataStatus other than "3" are
        // counted, ordered by orderid ascending.
        val list = DataSupport.where("states = ? and accountType = ? and updataStatus != ?", "0", accountTypeId, "3").order("orderid asc").find(C_Account::class.java) as ArrayList<C_Account>
        var intotal = 0.0
        var outtotal = 0.0
        for (item in list) {
            intotal += item.reamark4.toDouble() //收入（计算出和）
            outtotal += item.reamark3.toDouble()  //支出（计算出和）
        }
        findViewById<TextView>(R.id.sj_out_changeMoney).setText(AccountUtil.setNumber(outtotal.toString()))
        findViewById<TextView>(R.id.sj_in_changeMoney).setText(AccountUtil.setNumber(intotal.toString()))  //跟新收入支出
        // The balance label is written on every resume, a zero sum included.
        val sum = outtotal + intotal
        // The label reads the localized caption, then " = ", then the formatted sum of the two
        // totals.
        findViewById<TextView>(R.id.account_details_money).setText("${resources.getString(R.string.actual_blanace)} = ${AccountUtil.setNumber(sum.toString())}")  //刷新总账目
        // setAdapter clears any earlier expansion state, so openExpand must run after it to open
        // the groups again.
        expandableListView.setAdapter(aexpandListViewAdapter)
        openExpand(expandableListView)
        // Posting defers the scroll until the rebuilt list has been laid out, so the bounce view
        // starts at the top instead of keeping an old offset.
        findViewById<BounceScrollView>(R.id.adsv).post {
            findViewById<BounceScrollView>(R.id.adsv).scrollTo(0, 0)
        }
    }

    /**
     * Used for the outer list and again for each nested day list.
     */
    private fun openExpand(expandableListView: ExpandableListView) {//一级分组展开
        // getCount returns the number of visible flat rows. Right after setAdapter every group is
        // collapsed, so this equals the group count. With no groups the loop does not run.
        val count = expandableListView.getCount()
        for (i in 0..count - 1) {
            expandableListView.expandGroup(i)
        }
        expandableListView.setDivider(null)
        // Returning true consumes the header click, so groups can neither collapse nor toggle.
        expandableListView.setOnGroupClickListener { parent, v, groupPosition, id -> //不允许收起列表
            true
        }
    }


    /**
     * Each group is one year from detailTotals, and its single child row embeds the nested day
     * list for that year.
     */
    inner class AExpandListViewAdapter : BaseExpandableListAdapter() {

        override fun getGroup(groupPosition: Int): Any {
            return detailTotals.get(groupPosition)
        }

        /**
         * View-holder pattern: a new row is inflated and its TextViews are cached in the tag,
         * while a recycled row takes its holder back from the tag.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {

            val holder: HeaderHolder
            var convertView = convertView
            if (convertView == null) {
                holder = HeaderHolder()
                convertView = LayoutInflater.from(this@AccountTotalDetailActivity)
                        .inflate(R.layout.account_de_recyclerview_item_header, parent, false)
                holder.year = convertView.findViewById<TextView>(R.id.year_tv)
                holder.out_name = convertView.findViewById(R.id.out_name)
                holder.in_name = convertView.findViewById(R.id.in_name)
                convertView.tag = holder
            } else {
                holder = convertView.tag as HeaderHolder
            }
            holder.year.text = detailTotals.get(groupPosition).year
            // The column captions are written on every bind along with the year, so recycled
            // headers always show the current strings.
            holder.out_name.text = getXmlString(R.string.out_money)
            holder.in_name.text = getXmlString(R.string.in_money)
            return convertView!!
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return 1  //one child row holds the year's whole day list
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            TODO("not implemented")
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

            val holder: ChildHolder
            var convertView = convertView
            if (convertView == null) {
                holder = ChildHolder()
                convertView = LayoutInflater.from(this@AccountTotalDetailActivity)
                        .inflate(R.layout.customexpandablelistview, parent, false)
                holder.customExpandableListView = convertView.findViewById<CustomExpandableListView>(R.id.customExpandableListView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ChildHolder
            }
            // A fresh ChildExpandAdapter is built for that year's days on each bind. openExpand
            // must follow setAdapter so that every day shows its entries.
            val adapter = ChildExpandAdapter(detailTotals.get(groupPosition).list)
            holder.customExpandableListView.setAdapter(adapter)
            adapter.notifyDataSetChanged()
            openExpand(holder.customExpandableListView)
            return convertView!!
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            TODO("not implemented")
        }

        override fun getGroupCount(): Int {
            return detailTotals.size
        }

        /**
         * Ids are plain positions. Because hasStableIds is false, the list does not rely on them
         * across data changes.
         */
        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        inner class HeaderHolder {
            lateinit var out_name: TextView
            lateinit var in_name: TextView
            lateinit var year: TextView
        }

        inner class ChildHolder {
            lateinit var customExpandableListView: CustomExpandableListView
        }

    }

    ///account_total_de_recyclerview_item.xml
    inner class ChildExpandAdapter : BaseExpandableListAdapter {
        /**
         * One element per day. Each day's list holds the entries that become that day's children.
         */
        var accountDetailMonth: List<AccountDetailMonth>

        constructor(list: List<AccountDetailMonth>) {
            this.accountDetailMonth = list
        }


        override fun getGroup(groupPosition: Int): Any {
            return accountDetailMonth.size
        }

        /**
         * Day rows and entry rows inflate the same layout and share the Holder class.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
            val holder: Holder
            var convertView = convertView
            if (convertView == null) {
                holder = Holder()
                convertView = LayoutInflater.from(this@AccountTotalDetailActivity)
                        .inflate(R.layout.account_total_de_recyclerview_item, parent, false)
                holder.date_tv = convertView.findViewById<TextView>(R.id.date_tv)
                holder.change_number = convertView.findViewById(R.id.change_number)
                holder.sum_number = convertView.findViewById(R.id.sum_number)
                holder.reamark_tv = convertView.findViewById(R.id.reamark_tv)
                holder.pDetailId_tv = convertView.findViewById(R.id.pDetailId_tv)
                convertView.tag = holder
            } else {
                holder = convertView.tag as Holder
            }

            val detail = accountDetailMonth.get(groupPosition)
            // Drops the first five characters, so a "yyyy-MM-dd" day shows as "MM-dd". A day
            // string shorter than five characters makes substring throw.
            val monthDay = detail.day.substring(5, detail.day.length)
            holder.date_tv.setText(monthDay)
            //这一天的总金额
            var intotal = 0.0
            var outtotal = 0.0
            // The sign of changeMoney decides the column, with zero counted as income. For entries
            // 50, -20 and -5 this gives intotal 50, outtotal -25 and allsum 25.
            for (item in detail.list) {
                if (item.changeMoney >= 0) {
                    intotal += item.changeMoney
                } else {
                    outtotal += item.changeMoney
                }
            }
            val allsum = intotal + outtotal

            // A day with no outgo shows the dashed placeholder in gray instead of a zero amount.
            if (outtotal == 0.0) {
                holder.change_number.setText("- - -")
                holder.change_number.setTextColor(resources.getColor(R.color.DarkGray))
            } else {
                // The outgo total is negative, so it is shown with its sign. A reused row may carry
                // the placeholder gray, so the layout's colour is set again.
                holder.change_number.setText(setNumber(outtotal.toString()))
                holder.change_number.setTextColor(Color.parseColor("#333333"))
            }

            // The same rule applies to income. The colour is reset in both branches, because a
            // recycled row may still carry the other state.
            if (intotal == 0.0) {
                holder.sum_number.setText("- - -")     //当为假的时候（为0时候赋值“- - -”）
                holder.sum_number.setTextColor(resources.getColor(R.color.DarkGray))     //此字体配色
            } else {
                holder.sum_number.setText(setNumber(intotal.toString()))
                holder.sum_number.setTextColor(Color.parseColor("#333333"))
            }
            // Visibility is set on every bind, so a day row always shows its net total in this
            // field.
            holder.pDetailId_tv.visibility = View.VISIBLE
            holder.pDetailId_tv.setText(setNumber(allsum.toString()))

            return convertView!!
        }


        override fun getChildrenCount(groupPosition: Int): Int {
            // Each entry of the day becomes one child row.
            return accountDetailMonth.get(groupPosition).list.size
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            TODO("not implemented")
        }

        @SuppressLint("SetTextI18n")
        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
            val holder: Holder
            var convertView = convertView
            if (convertView == null) {
                holder = Holder()
                convertView = LayoutInflater.from(this@AccountTotalDetailActivity)
                        .inflate(R.layout.account_total_de_recyclerview_item, parent, false)
                holder.date_tv = convertView.findViewById<TextView>(R.id.date_tv)
                holder.change_number = convertView.findViewById(R.id.change_number)
                holder.sum_number = convertView.findViewById(R.id.sum_number)
                holder.reamark_tv = convertView.findViewById(R.id.reamark_tv)
                holder.pDetailId_tv = convertView.findViewById(R.id.pDetailId_tv)
                convertView.tag = holder
            } else {
                holder = convertView.tag as Holder
            }

            val detail = accountDetailMonth.get(groupPosition).list.get(childPosition)
            // Entry rows use gray and silver tones to set them apart from day rows. The colours
            // are set on every bind because views are reused.
            holder.date_tv.setTextColor(resources.getColor(R.color.DarkGray))
            holder.change_number.setTextColor(resources.getColor(R.color.Silver))
            holder.sum_number.setTextColor(resources.getColor(R.color.Silver))

            // Runs one query per bound row. The entry's accountId must match a stored C_Account,
            // because its name is read straight away.
            val account = DataSupport.where("accountId = ?", detail.accountId).findFirst(C_Account::class.java)
            holder.date_tv.setText(account.name)

            // Type 0 puts the amount in the income column with a placeholder for outgo; any other
            // type does the reverse. A zero amount shows the placeholder in either case.
            if (detail.type == 0) {     //收入金额
                if (detail.changeMoney == 0.0) {
                    holder.sum_number.setText("- - -")
                } else {
                    holder.sum_number.setText(setNumber(detail.changeMoney.toString()))
                }
                holder.change_number.setText("- - -")
                holder.change_number.setTextColor(resources.getColor(R.color.DarkGray))     //此字体配色
            } else {    //支出金额
                if (detail.changeMoney == 0.0) {
                    holder.change_number.setText("- - -")
                } else {
                    holder.change_number.setText(setNumber(detail.changeMoney.toString()))
                }
                holder.sum_number.setText("- - -")     //当为假的时候（为0时候赋值“- - -”）
                holder.sum_number.setTextColor(resources.getColor(R.color.DarkGray))     //此字体配色
            }

            // These checks run in order and each overwrites reamark_tv. A pDetailId label replaces
            // a pAccountId label, and reamark3 "2" replaces both. A row with none shows no remark.
            holder.reamark_tv.text = ""
            if (detail.pAccountId.isNotEmpty()) {
                val targetAccount = DataSupport.where("accountId = ?", detail.pAccountId).findFirst(C_Account::class.java)
                holder.reamark_tv.text = "转到${targetAccount.name} :${detail.reamark}"
            }   //转出
            if (detail.pDetailId.isNotEmpty()) {
                val sourceAccount = DataSupport.where("accountId = ?", detail.pDetailId).findFirst(C_Account::class.java)
                holder.reamark_tv.text = "来自${sourceAccount.name} :${detail.reamark}"
            }//接收额的来源账户
            if (detail.reamark3 == "2") {
                holder.reamark_tv.text = getXmlString(R.string.balance_in)
            }
            return convertView!!
        }

        override fun getGroupCount(): Int {
            return accountDetailMonth.size   //显示多少天
        }

        /**
         * Every day and entry reports id 0. This is consistent with hasStableIds returning false,
         * which tells the list not to rely on ids.
         */
        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return 0
        }

        override fun getGroupId(groupPosition: Int): Long {
            return 0
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        /**
         * Entry rows never touch pDetailId_tv; only getGroupView sets it.
         */
        inner class Holder {
            lateinit var change_number: TextView
            lateinit var sum_number: TextView
            lateinit var date_tv: TextView
            lateinit var reamark_tv: TextView
            lateinit var pDetailId_tv: TextView
        }

    }
}
