/*
 * Shows a draggable list of account types or accounts loaded through LitePal and writes the new
 * order back when the user leaves. The intent extra type picks the data: 0 loads C_Account_Type
 * rows under the given id into list1, 1 loads C_Account rows of that account type with states 0,
 * and 2 loads C_Account rows with states 1; both of the last two go into list2. Drags reorder the
 * in-memory list through the item touch helper, and onBackPressed renumbers and saves every entry.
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
import com.meltadex.base.recyclerView.SortBean
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.litepal.AccountUtil
import kotlinx.android.synthetic.main.activity_recyclerview_drop_sort.*
import kotlinx.android.synthetic.main.sort_item.view.*

import java.util.ArrayList
import java.util.Collections

import org.litepal.crud.DataSupport

//排序的界面
class SortRecyclerViewActivity : BaseActivity() {
    //type =0  账户类型 1  子账户 2 金融账户
    var type = 0
    var groups = arrayListOf<SortBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview_drop_sort)
        val title = intent.getStringExtra("title")
        type = intent.getIntExtra("type", 0)
        val accountOneId = intent.getStringExtra("id")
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
            0 -> {
                // Rows with updataStatus 3 are left out, and the rest arrive in ascending orderid,
                // so the list opens in the last saved order.
                val list = DataSupport.where("accountOneId = ? and updataStatus != ?", accountOneId, "3").order("orderid asc").find(C_Account_Type::class.java) as ArrayList<C_Account_Type>
                var bean = SortBean()
                bean.list1 = list
                groups.add(bean)
            }
            1,2->{
                // Type 1 filters by the account type id passed as the "id" extra, while type 2
                // does not use that extra.
                val query = if (type== 1){
                    DataSupport.where("states = ? and accountType = ? and updataStatus != ?", "0", accountOneId,"3")
                }else{
                    DataSupport.where("states = ? and updataStatus != ?","1","3")
                }
                val list = query.order("orderid asc").find(C_Account::class.java)as ArrayList<C_Account>
                var bean = SortBean()
                bean.list2 = list
                groups.add(bean)
            }
        }
        // The adapter gets the same groups list, so swaps made in onMove are exactly what it
        // binds.
        val sortAdapter = SortAdapter(groups)
        recyclew_sort.adapter = sortAdapter
        recyclew_sort.layoutManager = LinearLayoutManager(this)
        //实现数据拖拽变换顺序的接口
        val defaultItemTouchHelper = DefaultItemTouchHelper(
                object : DefaultItemTouchHelpCallback.OnItemTouchCallbackListener {
                    //拖动过程中数据的混动
                    override fun onMove(srcPosition: Int, targetPosition: Int): Boolean {

                        when (type) {
                            0 -> {
                                // The backing list is swapped before notifyItemMoved, so adapter
                                // positions stay in step with the data. Returning true tells the
                                // helper the move was accepted.
                                Collections.swap(groups[0].list1, srcPosition, targetPosition)
                                sortAdapter.notifyItemMoved(srcPosition, targetPosition)
                            }
                            1, 2 -> {
                                Collections.swap(groups[0].list2, srcPosition, targetPosition)
                                sortAdapter.notifyItemMoved(srcPosition, targetPosition)
                            }
                        }
                        return true
                    }
                })

        //把ItemTouchHelper和itemTouchHelperCallback 进行绑定
        defaultItemTouchHelper.attachToRecyclerView(recyclew_sort)
    }

    /**
     * Saving happens here, not on each drag, and the top bar's left button also routes here. Each
     * entry's orderId becomes its current index: after dragging the third of three items to the
     * top, that item is saved with 0 and the other two with 1 and 2. The superclass call comes
     * last, so the screen closes only after the writes.
     */
    override fun onBackPressed() {
        //保存数据
        when (type) {
            0 -> {
                var index = 0
                groups[0].list1.map {
                    it.orderId = index
                    AccountUtil.addAcountType(it)
                    index++
                }
            }

            1,2 -> {
                var index = 0
                groups[0].list2.map {
                    it.orderId = index
                    // Types 1 and 2 share this save call because both lists hold C_Account rows.
                    AccountUtil.addAcountChidl(it)
                    index++
                }
            }
        }
        super.onBackPressed()
    }

    /**
     * The constructor's groups property shadows the activity field but refers to the same list
     * that is passed in.
     */
    inner class SortAdapter(var groups: ArrayList<SortBean>) : RecyclerView.Adapter<SortAdapter.ViewH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewH {

            val v = LayoutInflater.from(this@SortRecyclerViewActivity).inflate(R.layout.sort_item, parent, false)
            return ViewH(v)
        }

        override fun onBindViewHolder(holder: ViewH, position: Int) {
            when (type) {
                0 -> holder.itemView.sort_name.text = groups[0].list1[position].name
                1,2 -> holder.itemView.sort_name.text = groups[0].list2[position].name
            }
        }

        override fun getItemCount(): Int {
            // Count and binding both read list1 for type 0 and list2 for types 1 and 2, so they
            // always look at the same list.
            return (if (type == 0) groups[0].list1 else groups[0].list2).size
        }

        inner class ViewH(view: View) : RecyclerView.ViewHolder(view) {

        }
    }
}
