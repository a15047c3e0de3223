/*
 * Shows a project's detail rows, grouped under year headers, in a grouped RecyclerView, and lets
 * the user edit, copy, colour-label and delete each row. Each group gives a header from its year
 * and one child per entry in its list, and no group has a footer. Tapping a row opens a bottom
 * menu. Its choices either start ProjectSumEndActivity or change the project record and detail
 * rows in the LitePal database, then rebuild running balances, reload the groups through
 * ProjectUtil and call changeDataSet. Swiping a row shows a delete button that runs the same
 * delete steps after a confirmation dialog. After a delete, the activity is told through
 * Notification.
 */
package com.meltadex.adapter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.activity.ProjectSumEndActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.DateDialog
import com.meltadex.base.LabelColorDialog
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.ProjectDetail
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.DateUtil

import java.util.ArrayList
import java.util.Date

import org.litepal.crud.DataSupport

/**
 * groups is the list read by every count and bind method. setAllData refills it in place. The copy
 * and delete actions replace it with a new list from ProjectUtil.getAllProjectDetail.
 */
class ProjectDeAdapter(private var activity: Activity,
                      private var groups: ArrayList<ProjectDetail>, var notification: Notification):
        BaseGroupedRecyclerViewAdapter(activity) {

    var  sp: SharePrefrens
    /**
     * Each swipe row seen by onBindChildViewHolder is added here so the swipe listener can close
     * the other rows. The list is only ever appended to, and a row listed twice just gets
     * scrollAuto twice.
     */
    var swipeLinearLayouts: ArrayList<SwipeLinearLayout>

    init {
        swipeLinearLayouts=ArrayList<SwipeLinearLayout>()
        sp= SharePrefrens(activity)
    }


    /**
     * Callback to the hosting screen after a delete. The adapter passes no count, so the receiver
     * must work out the list size itself.
     */
    interface Notification{
        fun dataSizeNotification()
    }

    /**
     * Clears and refills the list object currently held in groups. That is the constructor's list
     * until a copy or delete action replaces it. It then redraws through the base adapter's
     * changeDataSet.
     */
    fun setAllData(newgroups: ArrayList<ProjectDetail>){
        groups.clear()
        groups.addAll(newgroups)
        changeDataSet()
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    /**
     * An empty list in a group gives a header with no rows under it, because hasHeader is true for
     * every group.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return groups.get(groupPosition).list.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.account_de_recyclerview_item_header
    }

    /**
     * No footer layout is given because hasFooter is false for every group.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.account_de_recyclerview_item
    }

    /**
     * The header shows the group's year and the two column titles, money in and money out.
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
       holder.itemView.findViewById<TextView>(R.id.year_tv).text= groups.get(groupPosition).year
        holder.itemView.findViewById<TextView>(R.id.in_name).text= getXmlString(R.string.in_money)
        holder.itemView.findViewById<TextView>(R.id.out_name).text= getXmlString(R.string.out_money)
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
    }

    /**
     * Fills one detail row and wires its swipe, tap and delete-button listeners. The listeners
     * hold on to this detail object and holder, so each action works on the row as it was read at
     * bind time until the list is rebound.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val detail=groups.get(groupPosition).list.get(childPosition)
        // Added on every bind, before the swipe listener is set, so this row takes part in closing
        // the others.
        swipeLinearLayouts.add(holder.itemView.findViewById(R.id.account_de_item_sll))
       holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_de_item_sll).setOnSwipeListener(object: SwipeLinearLayout.OnSwipeListener{
            override fun onDirectionJudged(swipeLinearLayout: SwipeLinearLayout?, toLeft: Boolean) {
                // A swipe that is not to the left closes every known row. A left swipe closes all
                // rows except the swiped one. This is the same scrollAuto(1) call the delete
                // button makes on its own row.
                if(!toLeft){
                    for(i in swipeLinearLayouts){
                        i.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                }else{
                    // close every other item
                    for(i in swipeLinearLayouts.filter{it!=swipeLinearLayout}){
                        i.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                }
            }
        })

       // Shows cdate without its first five characters. A cdate shorter than five characters makes
       // substring throw.
       holder.itemView.findViewById<TextView>(R.id.date_tv).text= detail.cdate.substring(5,detail.cdate.length)
        // type 0 puts the amount in the sum column and greys the change column, and any other type
        // does the reverse. The "- - -" placeholder later marks which column is empty for the
        // colour code.
        if(detail.type==0)  {
            holder.itemView.findViewById<TextView>(R.id.sum_number).text=  if(detail.changeMoney.toString()=="0.00") "- - -" else setNumber(detail.changeMoney.toString())
            holder.itemView.findViewById<TextView>(R.id.change_number).text="- - -"
            holder.itemView.findViewById<TextView>(R.id.change_number).setTextColor(activity.resources.getColor(R.color.DarkGray))
        }else{
            holder.itemView.findViewById<TextView>(R.id.change_number).text= if(detail.changeMoney.toString()=="0.00") "- - -" else setNumber(detail.changeMoney.toString())
            holder.itemView.findViewById<TextView>(R.id.sum_number).text="- - -"
            holder.itemView.findViewById<TextView>(R.id.sum_number).setTextColor(activity.resources.getColor(R.color.DarkGray))
        }
        // Shows the stored balanceMoney, which the copy and delete actions recompute for every
        // counted row.
        holder.itemView.findViewById<TextView>(R.id.pDetailId_tv).text=   setNumber(detail.balanceMoney.toString())
        holder.itemView.findViewById<TextView>(R.id.reamark_tv).text= detail.reamark

        // When reamark3 is "2", the stored remark is hidden and the balance_in string is shown
        // instead.
        if(detail.reamark3=="2"){/*// 收支余额*/
            holder.itemView.findViewById<TextView>(R.id.reamark_tv).text= getXmlString(R.string.balance_in)
        }

        // reamark4 holds an index into colors. A non-empty value that is not an integer makes
        // toInt throw.
        if(detail.reamark4.isNotEmpty()){
            // Only a column that holds an amount gets the colour background. The placeholder text
            // is the only test used to tell the columns apart.
            if(holder.itemView.findViewById<TextView>(R.id.sum_number).text.toString()!="- - -"){
                holder.itemView.findViewById<TextView>(R.id.sum_number)
                        .background=colors.get(detail.reamark4.toInt())
            }
            if(holder.itemView.findViewById<TextView>(R.id.change_number).text.toString()!="- - -"){
                holder.itemView.findViewById<TextView>(R.id.change_number)
                        .background=colors.get(detail.reamark4.toInt())
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.account_de_item)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The five labels and the matching flag list share one order: edit, copy
                        // to today, copy to a chosen date, label colour, delete. Only delete is
                        // flagged 1. onItemClick receives the index into that order.
                        BaseBottomDialog(mContext,
                                arrayListOf(getXmlString(R.string.editor),
                                        getXmlString(R.string.copy_item_today),
                                        getXmlString(R.string.copy_item_to_date),
                                        getXmlString(R.string.label_color),
                                        getXmlString(R.string.delete)),
                                arrayListOf(0,0,0,0,1),
                                object: RecyclerViewClickListenter {
                                    override fun onItemClick(context: Context, position: Int) {

                                        // Any position other than 0 to 4 does nothing.
                                        when(position){
                                            // Edit writes nothing here. It only opens
                                            // ProjectSumEndActivity with isEditor true and the
                                            // row's amount, ids and type.
                                            0-> {
                                                var intent=Intent(activity,ProjectSumEndActivity::class.java)
                                                // The project must exist, since its moneyType is
                                                // read below.
                                                var project=DataSupport.where("projectId = ?",
                                                        detail.projectId).findFirst(C_Project::class.java)

                                                // nums carries the signed amount as text, so a
                                                // money-out row sends a negative value.
                                                intent.putExtra("nums",detail.changeMoney.toString())
                                                var  type= detail.reamark3
                                                var  type_title=""
                                                // A negative amount overrides reamark3 with "3", so
                                                // the screen opens as money out whatever type was
                                                // saved. For example, changeMoney -50 with reamark3
                                                // "1" sends "3" and the out_money title.
                                                if(detail.changeMoney<0){
                                                    type="3"
                                                }
                                                // A type other than "0" to "3" leaves type_title
                                                // empty.
                                                when(type){
                                                    "0"->{
                                                        type_title=getXmlString(R.string.in_money)
                                                    }
                                                    "1"->{
                                                        type_title=getXmlString(R.string.transfers)
                                                    }
                                                    "2"->{
                                                        type_title=getXmlString(R.string.balance)
                                                    }
                                                    "3"->{
                                                        type_title=getXmlString(R.string.out_money)
                                                    }
                                                }
                                                intent.putExtra("reamark3",type)
                                                intent.putExtra("type_title",type_title)
                                                intent.putExtra("projectId",detail.projectId)
                                                intent.putExtra("moneyType",project.moneyType)
                                                intent.putExtra("detailId",detail.detailId)
                                                intent.putExtra("isEditor",true)
                                                activity.startActivity(intent)
                                            }
                                            // Copies the row as a new entry dated today and adds
                                            // its amount to the project totals. A zero or positive
                                            // amount adds to reamark6 and money. A negative one
                                            // enlarges the size stored in reamark5 and lowers
                                            // money.
                                            1-> {/*// 复制到今日*/
                                                var project=DataSupport.where("projectId = ?",
                                                        detail.projectId).findFirst(C_Project::class.java)
                                                var changemoney: Double = 0.0

                                                if(detail.changeMoney>=0){
                                                    project.reamark6 = (Math.abs(project.reamark6.toDouble())+ detail.changeMoney).toString()
                                                    changemoney=project.money+detail.changeMoney
                                                }else  if(detail.changeMoney<0){
                                                    // reamark5 is kept as a minus sign before the summed
                                                    // sizes. For example, a stored "-30.0" and a change
                                                    // of -20 give "-50.0".
                                                    project.reamark5 = "-"+(Math.abs(Math.abs(project.reamark5.toDouble())+Math.abs(detail.changeMoney))).toString()
                                                    changemoney=project.money-Math.abs(detail.changeMoney)
                                                }

                                                // For example, money 100 and a change of -20 give
                                                // 80, which is written to both money and outMoney.
                                                project.money = changemoney
                                                project.outMoney = changemoney // 总额
                                                project.changeTime=DateUtil.nowTime()
                                                // Every write in this adapter uses this status rule:
                                                // 1 stays 1 and any other value becomes 2. Deletes
                                                // instead set 3, which the balance queries here
                                                // leave out.
                                                project.updataStatus = if(project.updataStatus==1) 1 else 2 // 本地新增状态
                                                // The record is saved and then written again with
                                                // updateAll on projectId, which applies the changes
                                                // to each project row with that id.
                                                project.save()
                                                project.updateAll("projectId = ?",detail.projectId)

                                                // The new detail copies the tapped row and takes the
                                                // project's new total as its balance. The rebuild
                                                // below then recomputes the balances from the sorted
                                                // rows.
                                                ProjectUtil.addProjectDetail(
                                                        cad = detail,
                                                        balanceMoney = changemoney,
                                                        date = DateUtil.formatDate(Date())
                                                )
                                                // Rows with status 3 are left out. Rows on the same
                                                // cdate are ordered by createTime, so the newest
                                                // copy on a date comes last among them.
                                                var sortedDetails = DataSupport.where("projectId = ? and updataStatus != ?",
                                                        project.projectId, "3").order("cdate asc, createTime asc")
                                                        .find(C_Project_Detail_1::class.java)
                                                // Rebuilds the running balance in date order: each
                                                // row's balance becomes its own change plus the
                                                // previous row's balance. The first row is skipped
                                                // and keeps its stored balance as the starting
                                                // point. Because row.balanceMoney is also set in
                                                // memory, the next pass reads the new value rather
                                                // than the old one. For example, with a first
                                                // balance of 100 and changes +20 and -5, the
                                                // balances become 120 and 115.
                                                sortedDetails.mapIndexed { k, row ->
                                                    if (k > 0) {
                                                        // A fresh object is used, so updateAll writes only
                                                        // the fields set on it to the row with this detailId
                                                        // and leaves the others alone.
                                                        var balanceUpdate = C_Project_Detail_1()
                                                        balanceUpdate.balanceMoney = row.changeMoney + sortedDetails.get(k - 1).balanceMoney
                                                        row.balanceMoney = row.changeMoney + sortedDetails.get(k - 1).balanceMoney
                                                        balanceUpdate.changeTime = DateUtil.nowTime()
                                                        // The status rule reads the fetched row, because the
                                                        // fresh object holds no status of its own.
                                                        balanceUpdate.updataStatus = if (row.updataStatus == 1) 1 else 2
                                                        balanceUpdate.updateAll("detailId = ?", row.detailId)
                                                    }
                                                }

                                                // groups now refers to the list from ProjectUtil
                                                // instead of the constructor's list, so a later
                                                // setAllData refills this new list.
                                                groups=(ProjectUtil.getAllProjectDetail(project.projectId))
                                                changeDataSet()

                                            }
                                            // Works like copy to today, except that the date comes
                                            // from DateDialog. The copy may then sort before every
                                            // other row, so its balance may have to be set before
                                            // the rebuild.
                                            2->{ /*// 复制在其它日期*/
                                                DateDialog(context,null,object: DateDialog.DateDialogListener{
                                                    override fun dateDialogClick(date: String) {
                                                        var project=DataSupport.where("projectId = ?",
                                                                detail.projectId).findFirst(C_Project::class.java)
                                                        var changemoney: Double

                                                        if(detail.changeMoney>=0){
                                                            project.reamark6 = (Math.abs(project.reamark6.toDouble())+ detail.changeMoney).toString()
                                                            changemoney=project.money+detail.changeMoney
                                                        }else  if(detail.changeMoney<0){
                                                            project.reamark5 = "-"+(Math.abs(Math.abs(project.reamark5.toDouble())+Math.abs(detail.changeMoney))).toString()
                                                            changemoney=project.money-Math.abs(detail.changeMoney)
                                                        }else{
                                                            changemoney=0.0
                                                        }

                                                        project.money = changemoney
                                                        project.outMoney = changemoney // 总额
                                                        project.changeTime=DateUtil.nowTime()
                                                        project.updataStatus = if(project.updataStatus==1) 1 else 2 // 本地新增状态
                                                        project.save()
                                                        project.updateAll("projectId = ?",detail.projectId)

                                                        var item=ProjectUtil.addProjectDetail(
                                                                cad=detail,
                                                                balanceMoney = changemoney,
                                                                date = date
                                                        )

                                                        // Finds the earliest counted row, which can be the
                                                        // copy just added.
                                                        var firstDetail=DataSupport
                                                                .where("projectId = ? and updataStatus != ?",
                                                                        project.projectId, "3")
                                                                .order("cdate asc, createTime asc").findFirst(C_Project_Detail_1::class.java)

                                                        if(firstDetail!=null){
                                                            // The loop below never touches the first row, so a
                                                            // copy that sorts first must carry its own amount as
                                                            // its balance. This applies when daysAfter gives zero or
                                                            // less against the earliest remaining row.
                                                            if((DateUtil.daysAfter(item.cdate,firstDetail.cdate)<=0)){
                                                                var  detailItem=C_Project_Detail_1()
                                                                // For example, a +40 copy dated before every other
                                                                // row gets balance 40, and the loop then builds the
                                                                // later rows on top of it.
                                                                detailItem.balanceMoney =item.changeMoney
                                                                detailItem.updateAll("detailId = ?", item.detailId)
                                                            }
                                                        }else{
                                                            // If the lookup finds no row, the copy is still
                                                            // given its own amount as its balance.
                                                            var  detailItem=C_Project_Detail_1()
                                                            detailItem.balanceMoney =item.changeMoney
                                                            detailItem.updateAll("detailId = ?", item.detailId)
                                                        }

                                                       var sortedDetails = DataSupport.where("projectId = ? and updataStatus != ?", project.projectId, "3").order("cdate asc, createTime asc").find(C_Project_Detail_1::class.java)
                                                        // The same chained rebuild as for copy to today, now
                                                        // starting from whichever row sorts first.
                                                        sortedDetails.mapIndexed { k, row ->
                                                            if (k > 0) {
                                                                var balanceUpdate = C_Project_Detail_1()
                                                                balanceUpdate.balanceMoney = row.changeMoney + sortedDetails.get(k - 1).balanceMoney
                                                                row.balanceMoney = row.changeMoney + sortedDetails.get(k - 1).balanceMoney
                                                                balanceUpdate.changeTime = DateUtil.nowTime()
                                                                balanceUpdate.updataStatus = if (row.updataStatus == 1) 1 else 2
                                                                balanceUpdate.updateAll("detailId = ?", row.detailId)
                                                            }
                                                        }

                                                        groups=(ProjectUtil.getAllProjectDetail(project.projectId))
                                                        changeDataSet()

                                                    }
                                                }).show()
                                            }
                                            3-> {/*// 标签*/
                                                // As in the bind step, an empty reamark4 is no
                                                // colour yet; any other must hold an integer index.
                                                var   labelColorDialog= LabelColorDialog(mContext!!,if (detail.reamark4.isEmpty()) 0 else detail.reamark4.toInt())
                                                labelColorDialog.show()
                                                labelColorDialog.colorClick = (object:LabelColorDialog.ColorClick{
                                                    // The chosen drawable appears at once on the same
                                                    // columns the bind step colours. index is saved as
                                                    // text in reamark4, so a later bind uses the same
                                                    // colors entry.
                                                    override fun onColorSelected(drawable: Drawable, index: Int) {
                                                        if(holder.itemView
                                                                        .findViewById<TextView>(R.id.change_number).text.toString()!="- - -"){
                                                            holder.itemView.findViewById<TextView>(R.id.change_number)
                                                                    .background=drawable
                                                        }

                                                        if(holder.itemView.findViewById<TextView>(R.id.sum_number).text.toString()!="- - -"){
                                                            holder.itemView.findViewById<TextView>(R.id.sum_number)
                                                                    .background=drawable
                                                        }

                                                        // Only reamark4, changeTime and updataStatus are
                                                        // written. The in-memory detail keeps its old
                                                        // reamark4 until the list is rebound.
                                                        var colorUpdate=C_Project_Detail_1()
                                                        colorUpdate.reamark4=index.toString()
                                                        colorUpdate.changeTime=DateUtil.nowTime()
                                                        colorUpdate.updataStatus = if(detail.updataStatus==1) 1 else 2 // 本地新增状态
                                                        colorUpdate.updateAll("detailId = ?",
                                                                detail.detailId)

                                                    }
                                                })

                                            }
                                            // Takes the row's effect back out of the project
                                            // totals, then removes or marks the row, rebuilds
                                            // balances and reloads the list.
                                            4->{
                                                /*// 删除*/
                                                var project=DataSupport.where("projectId = ?",
                                                        detail.projectId).findFirst(C_Project::class.java)
                                                var changemoney: Double = 0.0
                                                if(detail.changeMoney>=0){
                                                    // The amount is subtracted here. For example,
                                                    // reamark6 "250.0" and a change of 50 give "200.0",
                                                    // and money falls by 50.
                                                    project.reamark6 = (Math.abs(project.reamark6.toDouble())-detail.changeMoney).toString()
                                                    changemoney=project.money-detail.changeMoney
                                                }else  if(detail.changeMoney<0){
                                                    // For a negative row the stored size shrinks. For
                                                    // example, "-50.0" and a change of -20 give "-30.0",
                                                    // and money rises by 20.
                                                    project.reamark5 = "-"+(Math.abs(Math.abs(project.reamark5.toDouble()) - Math.abs(detail.changeMoney))).toString()
                                                    changemoney=project.money+Math.abs(detail.changeMoney)
                                                }

                                                project.money = changemoney
                                                project.outMoney = changemoney // 总额
                                                project.updataStatus = if(project.updataStatus==1) 1 else 2 // 本地新增状态
                                                project.changeTime=DateUtil.nowTime()
                                                project.save()
                                                project.updateAll("projectId = ?",detail.projectId)

                                                // A row with status 1 is removed from the table. Any
                                                // other row is kept but marked 3, so the balance
                                                // queries stop counting it.
                                                if(detail.updataStatus == 1){
                                                    DataSupport.deleteAll(C_Project_Detail_1::class.java,
                                                            "detailId = ?",detail.detailId)
                                                }else{
                                                    detail.updataStatus = 3
                                                    detail.changeTime=DateUtil.nowTime()
                                                    detail.save()
                                                    detail.updateAll("detailId = ?",detail.detailId)
                                                }

                                                // Running balances are rebuilt after the delete, the first
                                                // row included, so no row includes the removed amount.
                                                rebuildBalances(project.projectId)

                                                groups=(ProjectUtil.getAllProjectDetail(project.projectId))
                                                changeDataSet()

                                                // Unlike the swipe delete button, this path tells
                                                // the activity only when no groups remain.
                                                if(groups.size==0) notification.dataSizeNotification()

                                            }
                                        }

                                    }

                                    // Long presses on the menu entries do nothing.
                                    override fun onItemLongClick(context: Context, position: Int) {

                                    }
                                }).show()
                    }
                })


       // The button shown by a swipe first closes its own row. It then asks for confirmation
       // before running the same delete steps as menu position 4.
       holder.itemView.findViewById<TextView>(R.id.account_de_item_archive)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {

                        holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_de_item_sll).scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        AlertDialog
                                .Builder(mContext)
                                .setMessage(mContext!!.resources.getString(R.string.delete_account_de_item))
                                .setPositiveButton(mContext!!.resources.getString(R.string.sure), object : DialogInterface.OnClickListener{
                                    override fun onClick(p0: DialogInterface?, p1: Int) {

                                        // Same total adjustment as the menu delete. The amount
                                        // comes back out of reamark6 or reamark5, and money moves
                                        // the other way.
                                        var project=DataSupport.where("projectId = ?",
                                                detail.projectId).findFirst(C_Project::class.java)
                                        var changemoney: Double = 0.0
                                        if(detail.changeMoney>=0){
                                            project.reamark6 = (Math.abs(project.reamark6.toDouble())-detail.changeMoney).toString()
                                            changemoney=project.money-detail.changeMoney
                                        }else  if(detail.changeMoney<0){
                                            project.reamark5 = "-"+(Math.abs(Math.abs(project.reamark5.toDouble()) - Math.abs(detail.changeMoney))).toString()
                                            changemoney=project.money+Math.abs(detail.changeMoney)
                                        }

                                        project.money = changemoney
                                        project.outMoney = changemoney // 总额
                                        project.updataStatus = if(project.updataStatus==1) 1 else 2 // 本地新增状态
                                        project.changeTime=DateUtil.nowTime()
                                        project.save()
                                        project.updateAll("projectId = ?",detail.projectId)

                                        // Same rule as the menu delete: status 1 rows are removed,
                                        // and others are marked 3 and kept.
                                        if(detail.updataStatus == 1){
                                            DataSupport.deleteAll(C_Project_Detail_1::class.java,
                                                    "detailId = ?",detail.detailId)
                                        }else{
                                            detail.updataStatus = 3
                                            detail.changeTime=DateUtil.nowTime()
                                            detail.save()
                                            detail.updateAll("detailId = ?",detail.detailId)
                                        }

                                        rebuildBalances(project.projectId)

                                        groups=(ProjectUtil.getAllProjectDetail(project.projectId))
                                        changeDataSet()

                                        // On this path the activity is told after every confirmed
                                        // delete, whatever size the list now has.
                                        notification.dataSizeNotification() // 通知Activity 列表记录是否为零
                                        p0!!.dismiss()
                                    }
                                })
                                .setNegativeButton(mContext!!.resources.getString(R.string.cancel), object: DialogInterface.OnClickListener{
                                    override fun onClick(p0: DialogInterface?, p1: Int) {
                                        p0!!.dismiss()
                                    }
                                })
                                .show()



                    }
                })
    }

    /**
     * After a delete, rebuilds the running balances of the project's rows not marked 3, ordered by
     * cdate, then createTime: each row, the first included, is the sum of the changes up to it.
     */
    private fun rebuildBalances(projectId: String) {
        // before starts at zero. For example, changes of +100, -30 and +10 give balances of 100,
        // 70 and 80.
        var before = 0.0
        DataSupport.where("projectId = ? and updataStatus != ?", projectId, "3").order("cdate asc, createTime asc").find(C_Project_Detail_1::class.java).forEach { row ->
            row.balanceMoney = row.changeMoney + before
            before = row.balanceMoney
            row.changeTime = DateUtil.nowTime()
            // Every counted row gets a new changeTime and the status rule, even when its balance
            // does not change.
            row.updataStatus = if (row.updataStatus == 1) 1 else 2
            // Saved whole, because updateAll skips a balance of 0.
            row.save()
        }
    }
}
