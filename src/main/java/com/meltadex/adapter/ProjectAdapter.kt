/*
 * Shows project types as sections of a grouped list, with a header, the type's projects as
 * children and a footer of sums. It also applies changes made from the row menus to the LitePal
 * database. Header actions add, rename, sort or delete a type; child actions edit, move, copy,
 * colour, delete or archive a project. Each change updates the in-memory groups list and then
 * calls the base class's insert, change or remove method so the affected rows redraw. Deletion
 * removes rows outright when updataStatus is 1 and otherwise keeps them marked 3, and the queries
 * here that load rows for display skip status 3.
 */
package com.meltadex.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.activity.ProjectDetailActivity
import com.meltadex.activity.ProjectSortRecyclerViewActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.BaseTypeBottomDialog
import com.meltadex.base.LabelColorDialog
import com.meltadex.base.ProjectChildNameDialog
import com.meltadex.base.ProjectTypeNameDialog
import com.meltadex.base.SharePrefrens
import com.meltadex.base.SneakerUtil
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.DateUtil
import kotlinx.android.synthetic.main.project_recyclerview_item.view.*
import kotlinx.android.synthetic.main.project_recyclerview_item_foolter.view.*
import kotlinx.android.synthetic.main.project_recyclerview_item_header.view.*

import org.litepal.crud.DataSupport

/**
 * 项目记编辑adapter
 */
class ProjectAdapter(private var activity: Activity,
                     private var groups: ArrayList<C_Project_Type>,
                     var notification: Notification)
    :
        BaseGroupedRecyclerViewAdapter(activity) {

    /**
     * Replaces the contents of groups in place, so the list passed to the constructor changes too,
     * then redraws everything. Passing groups itself leaves it empty, since clear runs before
     * addAll.
     */
    fun setAllData(newgroups: ArrayList<C_Project_Type>) {
        groups.clear()
        groups.addAll(newgroups)
        changeDataSet()
    }

    /**
     * Swipe layouts of bound rows, shared by every row's swipe listener so that opening one row
     * can collapse the others. Each bind appends a layout, and nothing here removes entries.
     */
    private var swipeLinearLayouts = ArrayList<SwipeLinearLayout>()
    /**
     * Preferences are read on every bind, so a change to PROJECT_LIST_TYPE shows once rows are
     * rebound.
     */
    var sp = SharePrefrens(activity)

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.project_recyclerview_item
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.project_recyclerview_item_header
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.project_recyclerview_item_foolter
    }

    /**
     * Every group gets a header and a footer, even one whose header content is hidden because its
     * orderId is 0.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    /**
     * Children are the projects held in the group's in-memory list, not a database count, so that
     * list must match every insert or remove call made on the adapter.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return groups[groupPosition].list.size
    }

    /**
     * Binds a type's header; the add, rename, sort and delete actions all work on groups at the
     * groupPosition captured here.
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        //隐藏2级分类消息
        if (groups[groupPosition].orderId == 0) {
            holder.itemView.project_recycler_header_ll.visibility = View.GONE
        } else holder.itemView.project_recycler_header_ll.visibility = View.VISIBLE
        val type = groups[groupPosition]

        holder.itemView.project_recycler_header_name.text = type.projectTypeName
        //添加
        holder.itemView.project_recycler_header_add.setOnClickListener {
            // ProjectUtil creates and stores a new project under this type. It is appended before
            // insertChild runs, so the child count already includes it at the last index.
            var project =
                    ProjectUtil.addRightProject(type.uId,
                            type.projectOneId, type.projectTypeId)
            groups[groupPosition].list.add(project)

            insertChild(groupPosition, groups[groupPosition].list.size - 1)

        }
        holder.itemView.project_recycler_header_name.setOnClickListener {
            // Header menu: index 0 edits, 1 sorts, 2 saves a long image and 3 deletes; the
            // parallel list flags only the last entry with 1.
            BaseBottomDialog(activity, arrayListOf(activity.resources.getString(R.string.editor),
                    activity.resources.getString(R.string.project_sorting),activity.resources.getString(R.string.save_long_image),
                    activity.resources.getString(R.string.delete)),
                    arrayListOf(0, 0,0, 1), object : RecyclerViewClickListenter {
                override fun onItemClick(context: Context, position: Int) {
                    when (position) {
                        0 -> {
                            //编辑大类
                            var dialog = ProjectTypeNameDialog(activity, type)
                            dialog.show()
                            // The listener is set after show(); update runs later, from the
                            // dialog, and reloads the type and its projects from the database.
                            dialog.dialogl = (object : ProjectTypeNameDialog.dialogListener {
                                override fun update() {
                                    // Replaces the in-memory type with the stored row. Its list is
                                    // then rebuilt from active projects (states 0) not marked 3,
                                    // so archived projects stay out of it.
                                    groups.set(groupPosition, DataSupport.where("projectTypeId = ?", type.projectTypeId).findFirst(C_Project_Type::class.java))

                                    var newlist = DataSupport.where("states = ? and projectTypeId = ? and updataStatus != ?",
                                            "0", type.projectTypeId, "3").find(C_Project::class.java)
                                    groups[groupPosition].list = newlist as ArrayList<C_Project>
                                    changeGroup(groupPosition)
                                    notification.dataSizeNotification()
                                }

                            })
                        }
                        1 -> {
                            // Opens the sort screen for this type's projects, passing type 1 and
                            // the projectTypeId as extras.
                            var intent = Intent(activity, ProjectSortRecyclerViewActivity::class.java)
                            intent.putExtra("title", getXmlString(R.string.project_sort))
                            intent.putExtra("type",1)
                            intent.putExtra("id", type.projectTypeId)
                            activity.startActivity(intent)
                        }
                        // Deletion only proceeds when the in-memory list is empty. The archive
                        // handler takes projects out of that list, so archived ones can still
                        // exist in the database; the cascade below therefore queries by
                        // projectTypeId instead of walking the list.
                        3 -> {
                            //删除
                            if (type.list.isEmpty()) {
                                //判断是否提交
                                if (type.updataStatus == 1) {
                                    //删除大类
                                    DataSupport.deleteAll(C_Project_Type::class.java, "projectTypeId = ?", type.projectTypeId)
                                    //删除项目
                                    val projects = DataSupport.where("projectTypeId = ?", type.projectTypeId).find(C_Project::class.java)
                                    // Details are reached through each project of the type,
                                    // because they are keyed by projectId.
                                    for (project in projects) {
                                        //删除明细
                                        DataSupport.deleteAll(C_Project_Detail_1::class.java, "projectId = ?", project.projectId)
                                    }
                                    //删除项目
                                    DataSupport.deleteAll(C_Project::class.java, "projectTypeId = ?", type.projectTypeId)
                                } else {
                                    //删除分类
                                    type.updataStatus = 3
                                    // The row is kept with status 3 instead of being deleted, so
                                    // the display queries here that skip status 3 no longer return
                                    // it; updateAll then writes the same values to every row with
                                    // this projectTypeId.
                                    type.changeTime = (DateUtil.nowTime())
                                    type.save()
                                    type.updateAll("projectTypeId = ?", type.projectTypeId)
                                    //删除项目
                                    val projects = DataSupport.where("projectTypeId = ?", type.projectTypeId).find(C_Project::class.java)
                                    for (project in projects) {

                                        // Each project is judged by its own status: a project with
                                        // status 1 goes at once together with its details, while
                                        // any other project is marked 3 and its details are split
                                        // the same way.
                                        if (project.updataStatus == 1) {
                                            //删除项目
                                            DataSupport.deleteAll(C_Project_Detail_1::class.java, "projectId = ?", project.projectId)
                                            DataSupport.deleteAll(C_Project::class.java, "projectId = ?", project.projectId)
                                        } else {
                                            //删除项目
                                            project.updataStatus = 3
                                            project.changeTime = (DateUtil.nowTime())
                                            project.save()
                                            project.updateAll("projectId = ?", project.projectId)
                                            //删除明细
                                            val details = DataSupport.where("projectId = ?", project.projectId).find(C_Project_Detail_1::class.java)
                                            // Details follow the same rule: a detail with status 1
                                            // is deleted, any other detail is kept and marked 3
                                            // with a new changeTime.
                                            for (detail in details) {
                                                //判断是否提交
                                                if (detail.updataStatus == 1) {
                                                    DataSupport.deleteAll(C_Project_Detail_1::class.java, "detailId = ?", detail.detailId)
                                                } else {
                                                    //删除明细
                                                    detail.updataStatus = 3
                                                    detail.changeTime = (DateUtil.nowTime())
                                                    detail.save()
                                                    detail.updateAll("detailId = ?", detail.detailId)
                                                }

                                            }

                                        }

                                    }
                                }

                                //移除大类
                                removeGroup(groupPosition)
                                // Once the group is gone, later groups shift down by one index,
                                // while listeners bound earlier still hold their old
                                // groupPosition.
                                groups.removeAt(groupPosition)
                            } else {
                                // A type with projects still in its list is never deleted; they
                                // must be removed or moved first.
                                SneakerUtil.SneakerWarn(activity, "该项目下还有子项!")
                            }

                        }
                    }
                }

                override fun onItemLongClick(context: Context, position: Int) {

                }

            }).show()
        }

    }

    /**
     * Footer的更新
     */
    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        // Footer sums show only in list type 1, the same switch that gives child rows their _sj
        // amount layout.
        if (sp.getInt(SharePrefrens.PROJECT_LIST_TYPE, 0) == 1) {
            holder.itemView.project_foolter_botton_num_ll.visibility = View.VISIBLE
        } else {
            holder.itemView.project_foolter_botton_num_ll.visibility = View.GONE
        }
        val type = groups[groupPosition]
        // Each footer value is a per-type sum from ProjectUtil over one column: money for the main
        // figure, reamark6 for inmoney and reamark5 for outmoney. These are the same columns the
        // child rows show in their _sj fields.
        holder.itemView.project_foolter_num.text =
                setNumber(ProjectUtil.getOneProjectSum(type.projectTypeId, "money").toString())

        holder.itemView.project_foolter_inmoney.text =
                setNumber(ProjectUtil.getOneProjectSum(type.projectTypeId, "reamark6").toString())
        holder.itemView.project_foolter_outmoney.text =
                setNumber(ProjectUtil.getOneProjectSum(type.projectTypeId, "reamark5").toString())

    }


    /**
     * Binds one project row: it registers swipe tracking, picks the layout for the list type,
     * fills the name and amounts, and attaches the edit, detail, menu and archive handlers. The
     * listeners capture project, groupPosition and childPosition from this bind.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val project = groups[groupPosition].list[childPosition]

        swipeLinearLayouts.add(holder.itemView.project_item_sll)
        // Once a swipe direction is decided, a right swipe collapses every tracked row, this one
        // included, and a left swipe collapses all rows except this one, so only this row can stay
        // open.
        holder.itemView.project_item_sll.setOnSwipeListener(object : SwipeLinearLayout.OnSwipeListener {
            override fun onDirectionJudged(slayout: SwipeLinearLayout, isLeft: Boolean) {
                if (!isLeft) {
                    for (swipeLayout in swipeLinearLayouts) {
                        swipeLayout.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                } else {
                    var newList = ArrayList<SwipeLinearLayout>()
                    for (swipeLayout in swipeLinearLayouts) {
                        if (swipeLayout != slayout)
                            newList.add(swipeLayout)
                    }
                    for (swipeLayout in newList) {
                        swipeLayout.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }

                }

            }
        })

        // In list type 1 the row shows two amount figures in place of the details text.
        if (sp.getInt(SharePrefrens.PROJECT_LIST_TYPE, 0) == 1) {

            holder.itemView.project_item_botton_num_ll_sj.visibility = View.VISIBLE
            holder.itemView.project_item_details.visibility = View.GONE

            //判断两个金额是否为零
            if (project.reamark3.isEmpty() && project.reamark4.isEmpty()) {
                holder.itemView.project_item_botton_num_ll.visibility = View.GONE
            } else {
                holder.itemView.project_item_botton_num_ll.visibility = View.VISIBLE
                // An empty amount is replaced by "0.00" on the in-memory project only, without
                // saving; that value then reaches the edit dialog and the detail screen extras.
                // Example: reamark3 "12" and reamark4 "" show outmoney from "12" and inmoney from
                // "0.00".
                if (project.reamark4.isEmpty()) {
                    project.reamark4 = "0.00"
                }

                holder.itemView.project_inmoney.text = setNumber(project.reamark4)
                if (project.reamark3.isEmpty()) {
                    project.reamark3 = "0.00"
                }

                holder.itemView.project_outmoney.text = setNumber(project.reamark3)
            }
        } else {
            holder.itemView.project_item_botton_num_ll_sj.visibility = View.GONE
            holder.itemView.project_item_details.visibility = View.VISIBLE
        }


        holder.itemView.project_item_details.text = project.details
        // Only a reamark9 of "1" adds a trailing asterisk; any other value shows the bare name.
        holder.itemView.project_item_name.text = project.projectName + if (project.reamark9 == "1") "*" else ""
        holder.itemView.project_item_num.text = setNumber(project.money.toString())
        // reamark8 is used as an index into colors; when it is empty, the background is left as it
        // was.
        if (!project.reamark8.isEmpty()) holder.itemView.project_item_num.background = colors[project.reamark8.toInt()]

        // Empty _sj amounts show the literal 0.00 without going through setNumber.
        holder.itemView.project_inmoney_sj.text = if (project.reamark6.isEmpty())"0.00" else  setNumber(project.reamark6)
        holder.itemView.project_outmoney_sj.text = if (project.reamark5.isEmpty())"0.00" else  setNumber(project.reamark5)
        //子类单击事件
        holder.itemView.project_item_name.setOnClickListener {

            // Edits the name, details, reamark3 and reamark4 of this project. On update, the
            // stored row replaces the list entry at the bound position and only that child
            // redraws.
            var dialog =
                    ProjectChildNameDialog(activity, project.projectId,
                            project.projectName, project.details, project.reamark3, project.reamark4)
            dialog.show()

            dialog.dialogl = (object : ProjectChildNameDialog.dialogListener {
                override fun update() {
                    groups[groupPosition].list.set(childPosition,
                            DataSupport.where("projectId = ?", project.projectId).findFirst(C_Project::class.java))
                    changeChild(groupPosition, childPosition)
                }

            })
        }
        holder.itemView.project_recyclerview_item_num_ll.setOnClickListener {
            // Opens the detail screen with the project's id and display values as extras; reamark3
            // and reamark4 may hold the "0.00" set during binding.
            var intent = Intent(activity, ProjectDetailActivity::class.java)
            intent.putExtra("projectId", project.projectId)
            intent.putExtra("name", project.projectName)
            intent.putExtra("moneyType", project.moneyType)
            intent.putExtra("details", project.details)
            intent.putExtra("reamark7", project.reamark7)
            intent.putExtra("reamark3", project.reamark3)
            intent.putExtra("reamark4", project.reamark4)
            activity.startActivity(intent)
        }

        //更多操作
        holder.itemView.more.setOnClickListener {

            // Collapses this row's swipe layout before the menu opens.
            holder.itemView.project_item_sll.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)

            // Child menu: index 0 edits, 1 moves to another type, 2 copies, 3 sets the label
            // colour and 4 deletes; only the delete entry is flagged with 1.
            BaseBottomDialog(activity,
                    arrayListOf(activity.resources.getString(R.string.edit_project),
                            activity.resources.getString(R.string.update_sorting),
                            activity.resources.getString(R.string.copy),
                            activity.resources.getString(R.string.label_color),
                            activity.resources.getString(R.string.delete)),
                    arrayListOf(0, 0, 0, 0, 1), object : RecyclerViewClickListenter {
                override fun onItemClick(context: Context, position: Int) {
                    when (position) {
                        0 -> {
                            var dialog =
                                    ProjectChildNameDialog(activity, project.projectId,
                                            project.projectName, project.details, project.reamark3, project.reamark4)
                            dialog.show()

                            dialog.dialogl = (object : ProjectChildNameDialog.dialogListener {
                                override fun update() {
                                    groups[groupPosition].list.set(childPosition,
                                            DataSupport.where("projectId = ?", project.projectId).findFirst(C_Project::class.java))
                                    changeChild(groupPosition, childPosition)
                                }

                            })
                        }
                        1 -> {
                            // Candidate types share this project's projectOneId and are not marked
                            // 3. They are ordered by orderId, so a position picked in the dialog
                            // indexes projectTypes directly.
                            var projectTypes = DataSupport.where("projectOneId = ? and updataStatus != ?", project.projectOneId, "3").order("orderId asc").find(C_Project_Type::class.java) as ArrayList<C_Project_Type>

                            var listenter = object : RecyclerViewClickListenter {

                                //转移
                                override fun onItemClick(context: Context, position: Int) {
                                    // Picking the type the project already belongs to does
                                    // nothing.
                                    if ((projectTypes[position].projectTypeId !=
                                                    groups[groupPosition].projectTypeId)) {
                                        // Places the project after the last one in the target
                                        // type. findLast over ascending orderId gives the highest
                                        // value, plus 1, so 4 becomes 5; an empty type gives null
                                        // and therefore 0.
                                        var orderId = DataSupport.where("projectTypeId = ?", projectTypes[position].projectTypeId).order("orderId asc").findLast(C_Project::class.java)?.orderId?.plus(1)
                                                ?: 0

                                        project.orderId = orderId
                                        project.projectTypeId = projectTypes[position].projectTypeId
                                        // A status of 1 stays 1 and any other status becomes 2,
                                        // the same rule the other updates here follow.
                                        project.updataStatus = if (project.updataStatus == 1) 1 else 2
                                        project.changeTime = (DateUtil.nowTime())
                                        project.save()
                                        project.updateAll("projectId = ?", project.projectId)
                                        // groups itself is not edited here; dataSizeNotification
                                        // is the only signal sent.
                                        notification.dataSizeNotification()
                                    }
                                }

                                override fun onItemLongClick(context: Context, position: Int) {
                                }
                            }

                            BaseTypeBottomDialog(context, projectTypes, listenter).show()

                        }

                        2 -> {
                            //复制项目
                            var newproject = ProjectUtil.copyProject(project)
                            // The copy is appended to the end of the group, matching the index
                            // passed to insertChild.
                            groups[groupPosition].list.add(newproject)
                            insertChild(groupPosition, groups[groupPosition].list.size - 1)
                        }

                        3 -> {
                            // reamark8 must hold an integer string, because toInt throws on
                            // anything else. An empty one, which binding allows, is no colour yet.
                            var dialog = LabelColorDialog(mContext, if (project.reamark8.isEmpty()) 0 else project.reamark8.toInt())
                            dialog.show()
                            //标签颜色
                            dialog.colorClick = (object : LabelColorDialog.ColorClick {
                                override fun onColorSelected(drawable: Drawable, index: Int) {
                                    // The colour shows at once on this row and on the in-memory
                                    // project; the database receives it through a separate update.
                                    holder.itemView.project_item_num.background = drawable
                                    project.reamark8 = index.toString()

                                    // A fresh C_Project carries only the fields to change.
                                    // LitePal's updateAll writes the fields set away from their
                                    // defaults to every row with this projectId and leaves the
                                    // other columns as they are.
                                    var updates = C_Project().apply {
                                        reamark8 = index.toString()
                                        updataStatus = if (project.updataStatus == 1) 1 else 2
                                        changeTime = (DateUtil.nowTime())
                                    }

                                    updates.updateAll("projectId = ?", project.projectId)

                                }

                            })
                        }
                        4 -> {
                            // Deletion is refused while the project has any detail not marked 3;
                            // return leaves onItemClick with nothing changed.
                            if (DataSupport.where("projectId = ? and updataStatus != ?", project.projectId, "3").find(C_Project_Detail_1::class.java).size > 0) {
                                SneakerUtil.SneakerError(activity, "该项目下还有明细")
                                return
                            }
                            //判断是否提交
                            if (project.updataStatus == 1) {
                                //删除项目
                                DataSupport.deleteAll(C_Project::class.java, "projectId = ?", project.projectId)
                                DataSupport.deleteAll(C_Project_Detail_1::class.java, "projectId = ?", project.projectId)
                            } else {
                                //删除项目
                                C_Project().apply {
                                    // The fresh object carries only status 3 and changeTime into
                                    // updateAll by projectId, so the in-memory project keeps its
                                    // old status.
                                    updataStatus = 3
                                    changeTime = (DateUtil.nowTime())
                                    updateAll("projectId = ?", project.projectId)
                                }

                                //删除明细
                                val details = DataSupport.where("projectId = ?", project.projectId).find(C_Project_Detail_1::class.java)
                                for (detail in details) {
                                    //判断是否提交
                                    if (detail.updataStatus == 1) {
                                        DataSupport.deleteAll(C_Project_Detail_1::class.java, "detailId = ?", detail.detailId)
                                    } else {
                                        //删除明细
                                        detail.updataStatus = 3
                                        detail.changeTime = (DateUtil.nowTime())
                                        detail.save()
                                        detail.updateAll("detailId = ?", detail.detailId)
                                    }

                                }
                            }

                            //删除项目
                            groups[groupPosition].list.removeAt(childPosition)
                            // The list entry is removed first, so the child count already matches
                            // when removeChild runs.
                            removeChild(groupPosition, childPosition)
                            SneakerUtil.SneakerSuccess(activity, mContext.resources.getString(R.string.deleted))
                            //判断是否移除该大类
                            if (groups[groupPosition].list.size == 0) {
                                removeGroup(groupPosition)//移除大类
                                groups.removeAt(groupPosition)//大类集合
                                notification.dataSizeNotification()//判断是否显示无记录图片信息
                            }
                            // This runs whether or not the group was removed; after a removal the
                            // index names the group that moved into that slot.
                            changeGroup(groupPosition)
                        }
                    }
                }

                override fun onItemLongClick(context: Context, position: Int) {
                }
            }).show()
        }

        //归档
        holder.itemView.tv_gd.setOnClickListener {

            holder.itemView.project_item_sll.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
            // The next archive position is the orderId of the last row with states 1, as findLast
            // returns it, plus 1, or 0 when no such row exists.
            var orderId = DataSupport.where("states = ?", "1").findLast(C_Project::class.java)?.orderId?.plus(1)
                    ?: 0
            // this.orderId is needed inside apply because the local orderId shadows the property.
            var updates = C_Project().apply {
                // states 1 takes the project out of the active set (states 0) that the type edit
                // reload lists.
                states = 1
                updataStatus = if (project.updataStatus == 1) 1 else 2
                this.orderId = orderId
                changeTime = (DateUtil.nowTime())
            }
            updates.updateAll("projectId = ?", project.projectId)

            groups[groupPosition].list.removeAt(childPosition)
            removeChild(groupPosition, childPosition)

            // The emptied group is not removed here; its header and footer remain, and only the
            // owner is notified.
            if (groups[groupPosition].list.size == 0) {
                notification.dataSizeNotification()//判断是否显示无记录图片信息
            }
            SneakerUtil.SneakerSuccess(activity, mContext.resources.getString(R.string.archive_ed))

        }
    }

    /**
     * Callback to the adapter's owner. It fires after a type edit or a project move, or when
     * deleting or archiving empties a group, so the owner can check how much data is left.
     */
    interface Notification {
        fun dataSizeNotification()
    }
}
