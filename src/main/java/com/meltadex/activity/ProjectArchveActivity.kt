/*
 * Shows archived projects and lets the user open, edit, sort, delete or unarchive each one;
 * archived means states 1 and not marked updataStatus 3, listed in orderid order. The list is read
 * from LitePal when the activity object is built, and again in every onResume, which swaps it into
 * the adapter and redraws. SortAdapter binds each row and adds its swipe layout to
 * swipeLinearLayouts, so that swiping one row can close the others. Its click handlers write to
 * the database first and then patch the adapter's list in place with matching notify calls,
 * reading holder.adapterPosition when they run rather than when the row was bound.
 */
package com.meltadex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.ProjectChildNameDialog
import com.meltadex.base.SneakerUtil
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.recyclerView.WrapContentLinearLayoutManager
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.DateUtil

import org.litepal.crud.DataSupport

class ProjectArchveActivity : BaseActivity() {
    var type = 0
    /**
     * The query runs as soon as the activity object is constructed, before onCreate, so the first
     * draw already has data; rows whose updataStatus is 3 are the ones delete marks, so they drop
     * out of this list.
     */
    var groups: java.util.ArrayList<C_Project> = DataSupport.where("states = 1 and updataStatus != 3")
            .order("orderid asc").find(C_Project::class.java) as java.util.ArrayList<C_Project>
    var adapter: SortAdapter = SortAdapter(groups)
    /**
     * Gathers the swipe layout of every row bound so far; the swipe listener walks this list to
     * collapse rows, so a layout missing from it would stay open.
     */
    var swipeLinearLayouts = ArrayList<SwipeLinearLayout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview_drop_sort)
        findViewById<CustomTopNavigation>(R.id.about_ctn).setTitleText(getXmlString(R.string.archive_account))

        findViewById<CustomTopNavigation>(R.id.about_ctn).setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun TitleOnClick() {
            }

            override fun RightOnClick() {

            }

            override fun LeftOnClick() {
                onBackPressed()
            }
        })
        // Rebuilds the adapter over the groups field before it is attached, so the RecyclerView
        // gets this instance.
        adapter = SortAdapter(groups)



        findViewById<RecyclerView>(R.id.recyclew_sort).adapter = adapter

        // Without a layout manager the RecyclerView lays out no rows.
        findViewById<RecyclerView>(R.id.recyclew_sort).layoutManager = WrapContentLinearLayoutManager(this)

    }

    override fun onResume() {
        super.onResume()
        // Re-reads the archive on every return to this screen, so edits made in
        // ProjectDetailActivity or the sort screen show up. Only the adapter's list is replaced;
        // the activity's groups field keeps the first query.
        adapter.groups = DataSupport.where("states = 1 and updataStatus != 3")
                .order("orderid asc").find(C_Project::class.java) as java.util.ArrayList<C_Project>
        adapter.notifyDataSetChanged()
    }


    /**
     * Inside this class, groups means the adapter's own property, so every handler below edits the
     * list that onResume replaces.
     */
    inner class SortAdapter(var groups: ArrayList<C_Project>) : RecyclerView.Adapter<SortAdapter.ViewH>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewH {
            return ViewH(LayoutInflater.from(this@ProjectArchveActivity).inflate(R.layout.account_recyclerview_item, parent, false))
        }

        override fun getItemCount(): Int {
            return groups.size
        }

        override fun onBindViewHolder(holder: ViewH, position: Int) {
            // Reads the row by the holder's current adapter position rather than the position
            // argument.
            val item = groups.get(holder.adapterPosition)

            swipeLinearLayouts.add(holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll))
            // Several rows can be open at once unless this listener collapses the others when a
            // swipe direction is judged.
            holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).setOnSwipeListener(object : SwipeLinearLayout.OnSwipeListener {
                override fun onDirectionJudged(layout: SwipeLinearLayout?, isSameDirection: Boolean) {
                    // When the swipe is not in the same direction, every registered row shrinks,
                    // including the one being touched.
                    if (!isSameDirection) {
                        // The loop variable shadows the listener's layout parameter, so this
                        // branch never refers to the swiped row.
                        for (layout in swipeLinearLayouts) {

                            layout.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        }
                    } else {
                        // close every other row except the one being swiped
                        val list = ArrayList<SwipeLinearLayout>()
                        for (other in swipeLinearLayouts) {
                            if (other != layout) {
                                list.add(other)
                            }
                        }
                        for (other in list) {
                            other.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        }
                    }
                }
            })

            // A reamark7 of exactly "1" appends an asterisk to the name; any other value, null
            // included, shows the bare name.
            holder.itemView.findViewById<TextView>(R.id.account_item_name).text = item.projectName + if (item.reamark7 == "1") {
                "*"
            } else {
                ""
            }
            holder.itemView.findViewById<TextView>(R.id.account_item_details).text = item.details
            // Money is turned into a string and passed through setNumber before display.
            holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).text = setNumber(item.money.toString())

            // Only the number area opens the detail screen; the extras copy the row's fields so
            // that screen has them from the intent.
            holder.itemView.findViewById<LinearLayout>(R.id.account_recyclerview_item_num_ll).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    val intent = Intent(this@ProjectArchveActivity, ProjectDetailActivity::class.java)
                    intent.putExtra("projectId", item.projectId)
                    intent.putExtra("name", item.projectName)
                    intent.putExtra("moneyType", item.moneyType)
                    intent.putExtra("details", item.details)
                    intent.putExtra("reamark7", item.reamark7)
                    intent.putExtra("reamark3", item.reamark3)
                    intent.putExtra("reamark4", item.reamark4)
                    startActivity(intent)
                }
            })

            holder.itemView.findViewById<LinearLayout>(R.id.account_recyclerview_item_num_ll).setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    // Returning true marks the long press as handled, so no click fires after it.
                    return true
                }
            })

            holder.itemView.findViewById<RelativeLayout>(R.id.child_re).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val dialog = ProjectChildNameDialog(this@ProjectArchveActivity, item.projectId, item.projectName, item.details, item.reamark3, item.reamark4)
                    dialog.show()
                    dialog.dialogl = (object : ProjectChildNameDialog.dialogListener {
                        override fun update() {
                            // The position is read when the dialog reports an update, so the row
                            // that is replaced is the one this holder shows at that moment. The
                            // fresh row is read again from the database by projectId.
                            groups.set(holder.adapterPosition,
                                    DataSupport.where("projectId = ?", item.projectId).findFirst(C_Project::class.java))
                            notifyItemChanged(holder.adapterPosition)
                        }
                    })
                }
            })

            holder.itemView.findViewById<RelativeLayout>(R.id.account_item_more_rl).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Collapses this row's swipe layout before the bottom sheet opens.
                    holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)

                    // The labels are passed in the order edit, sort, delete, and onItemClick maps
                    // positions 0, 1 and 2 to them in that same order.
                    BaseBottomDialog(this@ProjectArchveActivity, arrayListOf(getXmlString(R.string.editor_project), getXmlString(R.string.sort), getXmlString(R.string.delete)), arrayListOf(0, 0, 0, 1), object : RecyclerViewClickListenter {
                        override fun onItemClick(context: Context, position: Int) {
                            when (position) {
                                0 -> {
                                    val dialog = ProjectChildNameDialog(this@ProjectArchveActivity, item.projectId, item.projectName, item.details, item.reamark3, item.reamark4)
                                    dialog.show()
                                    dialog.dialogl = (object : ProjectChildNameDialog.dialogListener {
                                        override fun update() {
                                            // Same refresh as the name dialog above: the project
                                            // is re-read by projectId and the row currently bound
                                            // to this holder is redrawn.
                                            groups.set(holder.adapterPosition,
                                                    DataSupport.where("projectId = ?", item.projectId).findFirst(C_Project::class.java))
                                            notifyItemChanged(holder.adapterPosition)
                                        }
                                    })
                                }
                                1 -> {
                                    val intent = Intent(this@ProjectArchveActivity, ProjectSortRecyclerViewActivity::class.java)
                                    intent.putExtra("title", getXmlString(R.string.project_sort))
                                    // Opens the sort screen for this project's projectTypeId,
                                    // passing type 2.
                                    intent.putExtra("type", 2)
                                    intent.putExtra("id", item.projectTypeId)
                                    startActivity(intent)
                                }
                                2 -> {
                                    // An updataStatus of 1 removes the project and all its details
                                    // outright. Any other status marks the project 3 with the
                                    // current change time and handles each detail the same way, so
                                    // marked rows stay in the database but drop out of this
                                    // screen's query.
                                    if (item.updataStatus == 1) {
                                        DataSupport.deleteAll(C_Project::class.java, "projectId = ?", item.projectId)
                                        DataSupport.deleteAll(C_Project_Detail_1::class.java, "projectId = ?", item.projectId)
                                    } else {
                                        val cProject = C_Project()
                                        cProject.updataStatus = 3
                                        cProject.changeTime = DateUtil.nowTime()
                                        // A new C_Project with only these fields set is used to
                                        // update every row matching the projectId.
                                        cProject.updateAll("projectId = ?", item.projectId)

                                        val details = DataSupport.where("projectId = ?", item.projectId).find(C_Project_Detail_1::class.java)
                                        details.map {
                                            // Each detail is decided on its own status, so one
                                            // project can end up with some details removed and
                                            // others marked 3.
                                            if (it.updataStatus == 1) {
                                                DataSupport.deleteAll(C_Project_Detail_1::class.java, "detailId = ?", it.detailId)
                                            } else {
                                                it.updataStatus = 3
                                                it.changeTime = DateUtil.nowTime()
                                                it.save()
                                                it.updateAll("detailId = ?", it.detailId)
                                            }
                                        }
                                    }
                                    // The position is captured before removal, because the later
                                    // notify calls need the index the row had.
                                    val position = holder.adapterPosition
                                    groups.removeAt(position)
                                    notifyItemRemoved(position)
                                    // Rebinds the rows that moved up. For example, with five rows
                                    // and position 1 removed, four remain, and rows 1 to 3 are
                                    // redrawn.
                                    notifyItemRangeChanged(position, groups.size - position)
                                    SneakerUtil.SneakerSuccess(this@ProjectArchveActivity, getXmlString(R.string.deleted))
                                }
                            }
                        }

                        override fun onItemLongClick(context: Context, position: Int) {

                        }
                    }).show()
                }
            })

            holder.itemView.findViewById<TextView>(R.id.account_item_archive).text = getXmlString(R.string.archivecancel)

            holder.itemView.findViewById<TextView>(R.id.account_item_archive).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)

                    // The new orderId comes from the last unarchived project of the same type. If
                    // that project has orderId 4, the item gets 5; if none exists, it gets 0.
                    val last = DataSupport.where("states = ? and projectTypeId = ?", "0", item.projectTypeId).findLast(C_Project::class.java)
                    item.states = 0 // 0-》未归档 1-》归档
                    item.orderId = if (null == last) {
                        0
                    } else {
                        last.orderId + 1
                    }
                    // The item already carries the changed state and order when it is handed to
                    // ProjectUtil.addProjectChidl; after that the row is removed here just as a
                    // delete removes it.
                    ProjectUtil.addProjectChidl(item)

                    val position = holder.adapterPosition
                    groups.removeAt(position)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, groups.size - position)
                    SneakerUtil.SneakerSuccess(this@ProjectArchveActivity, getXmlString(R.string.archive_cancel))
                }
            })
        }

        /**
         * A bare holder with no cached views, so onBindViewHolder looks up every child view with
         * findViewById on each bind.
         */
        inner class ViewH(view: View) : RecyclerView.ViewHolder(view)
    }
}
