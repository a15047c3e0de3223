/*
 * Lets the user drag rows to reorder either project types or projects, then saves the new order on
 * leaving. The intent's type picks the data: 0 loads all project types into list1, while 1 and 2
 * load projects into list2. Either list is wrapped in a single bean at groups[0]. The adapter and
 * the drag callback both read groups[0] through the same type switch. The callback swaps items in
 * the list as rows move, and onBackPressed writes each item's position back as its orderId.
 */
package com.meltadex.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.recyclerView.DefaultItemTouchHelpCallback
import com.meltadex.base.recyclerView.DefaultItemTouchHelper
import com.meltadex.base.recyclerView.ProjectSortBean
import com.meltadex.bean.db.C_Project
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.litepal.ProjectUtil
import kotlinx.android.synthetic.main.activity_recyclerview_drop_sort.*
import kotlinx.android.synthetic.main.sort_item.view.*
import org.litepal.crud.DataSupport
import java.util.Collections

//拖动排序
class ProjectSortRecyclerViewActivity : BaseActivity() {

    /**
     * 0 sorts project types, 1 sorts the projects of one type, and 2 sorts projects with states 1.
     */
    var type = 0
    var groups: ArrayList<ProjectSortBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recyclerview_drop_sort)

        // The id extra is used only by the type 1 query.
        val title = intent.getStringExtra("title")
        type = intent.getIntExtra("type", 0)
        val typeId = intent.getStringExtra("id")
        about_ctn.setTitleText(title)
        about_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
                onBackPressed()
            }

            override fun RightOnClick() {

            }

            override fun TitleOnClick() {

            }

        })
        when (type) {
            1, 2 -> {
                val list: ArrayList<C_Project> = if (type == 1)
                    // Type 1 takes projects with states 0 under the given type id, and type 2
                    // takes all projects with states 1. Both skip rows whose updataStatus is 3 and
                    // start in stored orderid order.
                    DataSupport.where("states = ? and projectTypeId = ? and updataStatus != ?", "0", typeId, "3")
                            .order("orderid asc").find(C_Project::class.java) as ArrayList<C_Project>
                else
                    DataSupport.where("states = ? and updataStatus != ?", "1", "3")
                            .order("orderid asc").find(C_Project::class.java) as ArrayList<C_Project>
                val projectSortBean = ProjectSortBean()
                projectSortBean.list2 = list
                groups.add(projectSortBean)
            }

            0 -> {
                val list1 = ProjectUtil.getAllProjectType()
                val projectSortBean = ProjectSortBean()
                projectSortBean.list1 = list1
                groups.add(projectSortBean)
            }
        }
        var adapter = SortAdapter(groups)
        recyclew_sort.adapter = adapter
        //设置RecycleView为竖直布局
        recyclew_sort.layoutManager = LinearLayoutManager(this)
        //调用ItemTouchHelper
        val touchHelper = DefaultItemTouchHelper(object : DefaultItemTouchHelpCallback.OnItemTouchCallbackListener {
            // Swapping the backing list as well as notifying the adapter keeps the data in the
            // order shown on screen, and that order is what onBackPressed saves. Returning true
            // accepts the move.
            override fun onMove(srcPosition: Int, targetPosition: Int): Boolean {

                when (type) {
                    1, 2 -> {
                        //更换数据源中的数据Item的位置
                        Collections.swap(groups[0].list2, srcPosition, targetPosition)
                        //更新UI中的Item的位置
                        adapter.notifyItemMoved(srcPosition, targetPosition)
                    }
                    0 -> {
                        //更换数据源中的数据Item的位置
                        Collections.swap(groups[0].list1, srcPosition, targetPosition)
                        //更新UI中的Item的位置
                        adapter.notifyItemMoved(srcPosition, targetPosition)
                    }
                }


                return true
            }
        })
        touchHelper.attachToRecyclerView(recyclew_sort)
    }

    //适配器
    inner class SortAdapter(var groups: ArrayList<ProjectSortBean>) : RecyclerView.Adapter<SortAdapter.ViewH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewH {
            val view = LayoutInflater.from(this@ProjectSortRecyclerViewActivity).inflate(R.layout.sort_item, parent, false)
            return ViewH(view)
        }

        override fun onBindViewHolder(holder: ViewH, position: Int) {
            val view = holder.itemView
            when (type) {
                1, 2 -> {
                    view.sort_name.text = groups[0].list2.get(position).projectName
                }
                0 -> {
                    view.sort_name.text = groups[0].list1.get(position).projectTypeName
                }
            }

        }


        /**
         * Any type other than 0 counts rows from list2.
         */
        override fun getItemCount(): Int {
            when (type) {
                0 -> {
                    return groups[0].list1.size
                }
                else -> {
                    return groups[0].list2.size
                }
            }
        }

        inner class ViewH(view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Both the back key and the left top button land here, so both exits save the order. Projects
     * are numbered from 0 and types from 1, because count is raised before a type gets its
     * orderId. For example, three projects get 0, 1, 2, and three types get 1, 2, 3. map is used
     * only for its side effects.
     */
    override fun onBackPressed() {
        var count = 0
        when (type) {
            1, 2 -> {
                groups[0].list2.map {
                    it.orderId = count
                    ProjectUtil.addProjectChidl(it)
                    count++
                }
            }

            0 -> {
                groups[0].list1.map {
                    count++
                    it.orderId = count
                    ProjectUtil.addProjectType(it)
                }
            }
        }
        super.onBackPressed()
    }
}
