/*
 * Shows account folders as a grouped RecyclerView. Each folder gets a header, one swipeable row
 * per account and a footer with its totals. Header and row actions work on LitePal rows, then
 * change the in-memory groups list and call the base adapter's insert, remove and change methods
 * so the list on screen matches. A row with updataStatus 1 is deleted outright. Any other row is
 * kept with updataStatus 3, which the queries here filter out. After changes that affect the
 * amounts or counts shown, Notification.dataSizeNotification tells the host so it can refresh.
 */
package com.meltadex.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.meltadex.R
import com.meltadex.activity.AccountDetailActivity
import com.meltadex.activity.AccountTotalDetailActivity
import com.meltadex.activity.SortRecyclerViewActivity
import com.meltadex.base.AccountChildNameDialog
import com.meltadex.base.AccountTypeNameDialog
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.BaseTypeBottomDialog
import com.meltadex.base.LabelColorDialog
import com.meltadex.base.SharePrefrens
import com.meltadex.base.SneakerUtil
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.AccountUtil
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil

import org.litepal.crud.DataSupport

/**
 * The adapter holds groups by reference and edits it in place. Each C_Account_Type in it carries
 * its visible accounts in list, so every child position is an index into
 * groups[groupPosition].list.
 */
class AccountAdapter(private var activity: Activity, private var groups: ArrayList<C_Account_Type>, var notification: Notification) : BaseGroupedRecyclerViewAdapter(activity) {

    /**
     * Collects the swipe layout of every bound row, so one swipe gesture can close the rows that
     * are already open.
     */
    var swipeLinearLayouts: ArrayList<SwipeLinearLayout> = ArrayList()
    /**
     * Read on each header, child and footer bind for ACCOUNT_LIST_TYPE. The value 1 switches all
     * three to the layout that shows the reamark3 and reamark4 figures.
     */
    var sp = SharePrefrens(activity)
    //更新全部数据
    fun setAllData(newgroups: ArrayList<C_Account_Type>) {
        // The caller's list is copied into the existing groups instance rather than replacing it,
        // because the listeners bound earlier index into this same object.
        groups.clear()
        groups.addAll(newgroups)
        changeDataSet()
    }

    /**
     * Binds a folder header: a name of at most eight characters, the add-account button and the
     * folder settings menu. All three share the captured group and groupPosition.
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val group = groups[groupPosition]
        //判断一下如果超过八个字 只显示八个
        var name=""
        // Only the first eight characters are kept. For example, a ten-character name "ABCDEFGHIJ"
        // is shown as "ABCDEFGH".
        name = if (group.name.length > 8) {
            group.name.subSequence(0, 8) as String
        } else {
            group.name
        }
        // The footer and the child rows check the same preference, so header, rows and footer
        // always switch layout together.
        if (sp.getInt(SharePrefrens.ACCOUNT_LIST_TYPE, 0) == 1) {
            holder.itemView.findViewById<LinearLayout>(R.id.account_header_bottom_ll).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.account_header_bottom_ll).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.account_type).text = name

        //点击增加账户
        holder.itemView.findViewById<ImageView>(R.id.add_bank).setOnClickListener {
            // The new account's default name comes from the shown, possibly truncated, folder
            // name. The literal placeholder folder name maps to its own default. Otherwise, in
            // Chinese the folder name gets the literal prefix, and in any other language it is
            // used as is.
            var accountName = ""
            accountName = if (name == "新分类") {
                "新账户"
            } else {
                (if (AppManager.getLanguage() == "zh") "新" else "") + name
            }
            // The returned account is appended to the in-memory list. Its index, size - 1, is then
            // passed to insertChild, and changeGroup refreshes the rest of the group.
            val accountChild = AccountUtil.addAccountChild(group.uId, group.accountOneId, group.accountTypeId, accountName, true)
            group.list.add(accountChild)
            insertChild(groupPosition, group.list.size - 1)
            changeGroup(groupPosition)
        }

        //点击弹出账户设置
        holder.itemView.findViewById<LinearLayout>(R.id.type_ll).setOnClickListener {
            // There is one flag per menu entry, and only the delete entry is flagged with 1.
            BaseBottomDialog(activity, arrayListOf<String>(getXmlString(R.string.edit_folder), getXmlString(R.string.sort_accounts_in_this_folder), getXmlString(R.string.delete_folder)), arrayListOf(0, 0, 1), object : RecyclerViewClickListenter {
                override fun onItemLongClick(context: Context, position: Int) {
                }

                override fun onItemClick(context: Context, position: Int) {
                    when (position) {
                        0 -> {
                            //修改文件夹
                            val accountTypeNameDialog = AccountTypeNameDialog(activity, group)
                            accountTypeNameDialog.show()
                            accountTypeNameDialog.dialogl = (object : AccountTypeNameDialog.dialogListener {
                                override fun update() {
                                    //重新读取文件夹及其账户
                                    groups[groupPosition] = DataSupport.where("accountTypeId = ?", group.accountTypeId).findFirst(C_Account_Type::class.java)
                                    val lists = DataSupport.where("states = ? and accountType = ? and updataStatus != ?", "0", group.accountTypeId, "3").find(C_Account::class.java)
                                    groups[groupPosition].list = lists as ArrayList<C_Account>
                                    changeGroup(groupPosition)
                                    notification.dataSizeNotification()
                                }
                            })
                        }
                        // Sorting happens in SortRecyclerViewActivity. It receives type 1 and the
                        // folder's accountTypeId.
                        1 -> {
                            //跳转至排序页面
                            val intent = Intent(activity, SortRecyclerViewActivity::class.java)
                            intent.putExtra("title", getXmlString(R.string.account_sort))
                            intent.putExtra("type", 1)
                            intent.putExtra("id", group.accountTypeId)
                            activity.startActivity(intent)
                        }
                        // A folder can be deleted only while its in-memory list is empty. The
                        // database query below still covers every account of this type, including
                        // ones with states other than 0, and those accounts go with the folder.
                        2 -> {
                            //删除文件夹
                            if (groups[groupPosition].list.isEmpty()) {
                                //如果目录登陆状态为本地 那么删除文件夹和子划分
                                if (group.updataStatus == 1) {
                                    //删除data账户目录
                                    DataSupport.deleteAll(C_Account_Type::class.java, "accountTypeId = ?", groups[groupPosition].accountTypeId)
                                    //删除statementdetails子数据
                                    val list = DataSupport.where("accountType = ?", groups[groupPosition].accountTypeId).find(C_Account::class.java)
                                    // For a folder with updataStatus 1, the details of each
                                    // account are deleted before the accounts, because the
                                    // accounts are needed to find the details.
                                    list.map {
                                        DataSupport.deleteAll(C_Account_Detail_1::class.java, "accountId = ?", it.accountId)
                                    }
                                    //删除statementdetail子数据
                                    DataSupport.deleteAll(C_Account::class.java, "accountType = ?", groups[groupPosition].accountTypeId)
                                } else {
                                    //也删除 但是状态改为3
                                    group.updataStatus = 3
                                    // Each of the folder's accounts gets the same choice: status 1
                                    // is deleted with its details, and any other status is marked
                                    // 3. A marked account's details get the same choice one by
                                    // one.
                                    group.changeTime = DateUtil.nowTime()
                                    // The entity is written twice: once by save and once by
                                    // updateAll matched on its business id.
                                    group.save()
                                    group.updateAll("accountTypeId = ?", groups[groupPosition].accountTypeId)
                                    val lists = DataSupport.where("accountType = ?", groups[groupPosition].accountTypeId).find(C_Account::class.java)
                                    lists.map {
                                        if (it.updataStatus == 1) {
                                            //删除data账户目录
                                            DataSupport.deleteAll(C_Account_Detail_1::class.java, "accountId = ?", it.accountId)
                                            //删除statementdetail子数据
                                            DataSupport.deleteAll(C_Account::class.java, "accountId = ?", it.accountId)
                                        } else {
                                            //也删除 但是状态改为3
                                            it.updataStatus = 3
                                            it.changeTime = DateUtil.nowTime()
                                            it.save()
                                            it.updateAll("accountId = ?", it.accountId)
                                            val detailss = DataSupport.where("accountId = ?", it.accountId).find(C_Account_Detail_1::class.java)
                                            detailss.map {
                                                if (it.updataStatus == 1) {
                                                    //删除明细
                                                    DataSupport.deleteAll(C_Account_Detail_1::class.java, "detailId = ?", it.detailId)
                                                } else {
                                                    //也删除 但是状态改为3
                                                    it.updataStatus = 3
                                                    it.changeTime = DateUtil.nowTime()
                                                    it.save()
                                                    it.updateAll("detailId = ?", it.detailId)
                                                }
                                            }
                                        }
                                    }
                                }
                                //更改页面数据
                                removeGroup(groupPosition)
                                // The position is removed from the adapter first and then from the
                                // backing list. Every later group index moves down by one.
                                groups.removeAt(groupPosition)
                                notification.dataSizeNotification()
                            } else {
                                // The warning is shown when the folder still holds visible
                                // accounts. Nothing is changed in that case.
                                SneakerUtil.SneakerWarn(activity, "该项目下还有子项!")
                            }
                        }
                    }
                }
            }).show()
        }
    }

    /**
     * Child count equals the size of the folder's in-memory list. Every list edit in this class is
     * therefore paired with an insertChild or removeChild call.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return groups[groupPosition].list.size
    }

    /**
     * Binds one account row: highlight, name, expiry or details, amounts, label colour, layout
     * mode, and the click, swipe and menu actions. Each listener captures the groupPosition and
     * childPosition of this bind.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        // Every bind, including a rebind of a reused view, appends its layout to
        // swipeLinearLayouts.
        val childAccount = groups[groupPosition].list[childPosition]
        //放入这个里面
        swipeLinearLayouts.add(holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll))
        //设置当一个滑动后其他的取消
        holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).setOnSwipeListener(object : SwipeLinearLayout.OnSwipeListener {
            // A swipe to the right closes every collected row. A swipe to the left closes all rows
            // except the one being swiped, so at most one row stays open.
            override fun onDirectionJudged(v: SwipeLinearLayout?, gotoLeft: Boolean) {
                if (!gotoLeft) {
                    //如果不是向左 那么取消全部
                    for (layout in swipeLinearLayouts) {
                        layout.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                } else {
                    //向左 如果等于当前 那么不取消当前
                    for (s in swipeLinearLayouts.filter { it != v }) {
                        s.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    }
                }
            }
        })
        // A reamark11 of "1" gives the row the bg_color highlight. Opening the account sets it
        // back to "0".
        if (childAccount.reamark11 == "1") {
            holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).setBackgroundColor(mContext.resources.getColor(R.color.bg_color))
            holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).setBackgroundColor(mContext.resources.getColor(R.color.bg_color))
        } else {
            holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).setBackgroundColor(mContext.resources.getColor(R.color.white))
            holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).setBackgroundColor(mContext.resources.getColor(R.color.white))
        }
        // A reamark7 of "1" adds an asterisk to the name. The same value is passed to
        // AccountDetailActivity.
        holder.itemView.findViewById<TextView>(R.id.account_item_name).text = childAccount.name + if (childAccount.reamark7 == "1") "*" else ""
        //判断是否到期日期有值 如果有值那么显示到期日期
        if (childAccount.expireDate.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.account_item_details).text = childAccount.details
            // A reused row may still carry the red of a near expiry date.
            holder.itemView.findViewById<TextView>(R.id.account_item_details).setTextColor(activity.resources.getColor(R.color.Silver))
        } else {
            holder.itemView.findViewById<TextView>(R.id.account_item_details).text = childAccount.expireDate
            //将其变成小于一个月就提醒的情况下 如果小于一个月那么字体颜色会变化
            if (DateUtil.days(childAccount.expireDate) <= 31) {
                holder.itemView.findViewById<TextView>(R.id.account_item_details).setTextColor(activity.resources.getColor(R.color.accountRed))
            } else {
                holder.itemView.findViewById<TextView>(R.id.account_item_details).setTextColor(activity.resources.getColor(R.color.Silver))
            }
        }
        // The amount is formatted by the base class's setNumber from the string form of money. The
        // sign check below reads that same string.
        holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).text = setNumber(childAccount.money.toString())
        // A negative amount is detected by its leading "-". For example, "-12.5" is shown in red;
        // any other amount gets the layout's own colour back, as the row may be a reused one.
        if (childAccount.money.toString().isNotEmpty() && childAccount.money.toString().subSequence(0, 1) == "-") {
            holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).setTextColor(getXmlColor(R.color.accountRed))
        } else {
            holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).setTextColor(Color.parseColor("#333333"))
        }

        // An empty reamark3 or reamark4 shows the literal "0.00" and is not passed to setNumber.
        holder.itemView.findViewById<TextView>(R.id.remark3).text = if (childAccount.reamark3.isEmpty()) {
            "0.00"
        } else {
            setNumber(childAccount.reamark3)
        }
        holder.itemView.findViewById<TextView>(R.id.remark4).text = if (childAccount.reamark4.isEmpty()) {
            "0.00"
        } else {
            setNumber(childAccount.reamark4)
        }
        //设置账户背景颜色
        if (!childAccount.reamark6.isEmpty()) {
            //设置背景色
            holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).background = colors[Integer.parseInt(childAccount.reamark6)]
        }

        // Mode 1 hides the details text and shows the reamark3 and reamark4 line instead. Any
        // other value does the reverse.
        if (sp.getInt(SharePrefrens.ACCOUNT_LIST_TYPE, 0) == 1) {
            //账户
            holder.itemView.findViewById<TextView>(R.id.account_item_details).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.account_item_bottom_num_ll).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.account_item_details).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.account_item_bottom_num_ll).visibility = View.GONE
        }

        //点击后跳转到此账户
        holder.itemView.findViewById<LinearLayout>(R.id.account_recyclerview_item_num_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The highlight flag is cleared and saved before the detail screen opens, and
                // changeChild redraws the row without the highlight.
                childAccount.reamark11 = "0"
                childAccount.save()
                childAccount.updateAll("accountId = ?", childAccount.accountId)
                changeChild(groupPosition, childPosition)
                val intent = Intent(activity, AccountDetailActivity::class.java)
                intent.putExtra("accountId", childAccount.accountId)
                intent.putExtra("name", childAccount.name)
                intent.putExtra("moneyType", childAccount.moneyType)
                intent.putExtra("details", childAccount.details)
                intent.putExtra("reamark7", childAccount.reamark7)
                intent.putExtra("expireDate", childAccount.expireDate)
                activity.startActivity(intent)
            }
        })
        //长按
        holder.itemView.findViewById<LinearLayout>(R.id.account_recyclerview_item_num_ll).setOnLongClickListener {
            true
        }

        // Opens the same edit dialog as the first menu entry. This update path rebinds the row but
        // does not call dataSizeNotification.
        holder.itemView.findViewById<RelativeLayout>(R.id.child_re).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //调用账户详细修改弹出框（名称修改 到期提醒 明细注释修改）
                val accountDetailDialog = AccountChildNameDialog(activity, childAccount.accountId, childAccount.name, childAccount.details, childAccount.expireDate)
                accountDetailDialog.show()
                accountDetailDialog.dialogl = (object : AccountChildNameDialog.dialogListener {
                    override fun update() {
                        // The reloaded row replaces the entry in the list by position, so the next
                        // bind shows the edited fields.
                        groups[groupPosition].list[childPosition] = DataSupport.where("accountId = ?", childAccount.accountId).findFirst(C_Account::class.java)
                        changeChild(groupPosition, childPosition)
                    }
                })
            }
        })

        //点击更多
        holder.itemView.findViewById<RelativeLayout>(R.id.account_item_more_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The row's swipe is closed before the menu opens.
                holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                // The menu entries are edit, re-sort into a folder, label colour and archive. All
                // four flags are 0.
                BaseBottomDialog(activity, arrayListOf(activity.resources.getString(R.string.editor_account), activity.resources.getString(R.string.update_sorting), activity.resources.getString(R.string.label_color), activity.resources.getString(R.string.archive)), arrayListOf(0, 0, 0, 0), object : RecyclerViewClickListenter {
                    override fun onItemLongClick(context: Context, position: Int) {
                    }

                    override fun onItemClick(context: Context, position: Int) {
                        when (position) {
                        //编辑账户
                            0 -> {
                                //调用账户详细修改弹出框（名称修改 到期提醒 明细注释修改）
                                val accountDetailDialog = AccountChildNameDialog(activity, childAccount.accountId, childAccount.name, childAccount.details, childAccount.expireDate)
                                accountDetailDialog.show()
                                accountDetailDialog.dialogl = (object : AccountChildNameDialog.dialogListener {
                                    override fun update() {
                                        // The edited account is read back by accountId and
                                        // replaces the list entry, then the host is notified.
                                        groups[groupPosition].list[childPosition] = DataSupport.where("accountId = ?", childAccount.accountId).findFirst(C_Account::class.java)
                                        changeChild(groupPosition, childPosition)
                                        notification.dataSizeNotification()
                                    }
                                })
                            }
                        //更新排序
                            1 -> {
                                //弹出分类选择框 列出同一账户下未删除的分类
                                val lists = DataSupport.where("accountOneId = ? and updataStatus != ?", childAccount.accountOneId, "3").find(C_Account_Type::class.java)
                                BaseTypeBottomDialog(context, lists as ArrayList<C_Account_Type>, object : RecyclerViewClickListenter {
                                    override fun onItemLongClick(context: Context, position: Int) {
                                    }

                                    override fun onItemClick(context: Context, position: Int) {
                                        // Choosing the folder the account is already in does
                                        // nothing.
                                        if (position != groupPosition) {
                                            //添加到正确路径下
                                            val lastAccount = DataSupport.where("accountType = ?", groups[position].accountTypeId).order("orderId asc").findLast(C_Account::class.java)
                                            val orderId = if (lastAccount == null) {
                                                0
                                            } else {
                                                lastAccount.orderId + 1
                                            }
                                            childAccount.orderId = orderId
                                            childAccount.accountType = groups[position].accountTypeId
                                            // The account takes the target folder's currency from
                                            // reamark1, which must be an integer string.
                                            childAccount.moneyType = groups[position].reamark1.toInt()
                                            // A status of 1 stays 1. Any other visible status, 0
                                            // or 2, becomes 2.
                                            childAccount.updataStatus = if (childAccount.updataStatus == 1) {
                                                //说明是本地分类 不用改
                                                1
                                            } else {
                                                //说明是服务器的分类 标记为已修改
                                                2
                                            }
                                            childAccount.changeTime = DateUtil.nowTime()
                                            childAccount.save()
                                            childAccount.updateAll("accountId = ?", childAccount.accountId)
                                            // The account is added to the target folder first and
                                            // removed from the source afterwards. Both groups are
                                            // refreshed so their footer totals are recomputed.
                                            groups[position].list.add(childAccount)
                                            insertChild(position, groups[position].list.size - 1)
                                            changeGroup(position)
                                            //然后动态删除此数据
                                            groups[groupPosition].list.removeAt(childPosition)
                                            removeChild(groupPosition, childPosition)
                                            changeGroup(groupPosition)
                                        }
                                    }
                                }
                                ).show()
                            }
                        //标签颜色
                            2 -> {
                                // An empty reamark6, which binding allows, is no colour yet.
                                val colorDialog = LabelColorDialog(mContext, if (childAccount.reamark6.isEmpty()) 0 else childAccount.reamark6.toInt())
                                colorDialog.show()
                                colorDialog.colorClick = (object : LabelColorDialog.ColorClick {
                                    override fun onColorSelected(data: Drawable, position: Int) {
                                        // The new colour is shown at once from the chosen
                                        // drawable. The stored index is the position the dialog
                                        // returns.
                                        holder.itemView.findViewById<TextView>(R.id.account_recyclerview_item_num).background = data
                                        // A blank C_Account carries only the fields being changed.
                                        // updateAll writes them to the row matching accountId and
                                        // leaves its other columns alone.
                                        val account = C_Account()
                                        account.reamark6 = position.toString()
                                        account.updataStatus = if (childAccount.updataStatus == 1) {
                                            1
                                        } else {
                                            2
                                        }
                                        account.changeTime = DateUtil.nowTime()
                                        account.updateAll("accountId = ?", childAccount.accountId)
                                    }
                                })
                            }
                        //归档
                            3 -> {
                                //改为已归档状态 排序号接在最后一个已归档账户之后
                                val lastComplete = DataSupport.where("states = ?", "1").findLast(C_Account::class.java)
                                // states 1 moves the account out of this list, which the reload in
                                // the header menu shows, since that reload asks for states 0.
                                C_Account().apply {
                                    this.states = 1
                                    this.updataStatus = if (childAccount.updataStatus == 1) {
                                        1
                                    } else {
                                        2
                                    }
                                    this.orderId = if (lastComplete == null) {
                                        0
                                    } else {
                                        lastComplete.orderId + 1
                                    }
                                    this.changeTime = DateUtil.nowTime()
                                }.updateAll("accountId = ?", childAccount.accountId)

                                //动态删除此数据
                                groups[groupPosition].list.removeAt(childPosition)
                                removeChild(groupPosition, childPosition)
                                changeGroup(groupPosition)
                                SneakerUtil.SneakerSuccess(activity, mContext.resources.getString(R.string.archive_ed))
                                notification.dataSizeNotification()
                            }
                        }
                    }
                }).show()
            }
        })

        //点击删除
        holder.itemView.findViewById<TextView>(R.id.account_item_archive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                holder.itemView.findViewById<SwipeLinearLayout>(R.id.account_item_sll).scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                // The account's details that are not marked 3 are loaded before anything is
                // deleted. They are needed only in the branch that marks the account 3.
                val lists = DataSupport.where("accountId = ? and updataStatus != ?", childAccount.accountId, "3").find(C_Account_Detail_1::class.java)
                //如果是1 那么直接删除
                if (childAccount.updataStatus == 1) {
                    DataSupport.deleteAll(C_Account::class.java, "accountId = ?", childAccount.accountId)
                    DataSupport.deleteAll(C_Account_Detail_1::class.java, "accountId = ?", childAccount.accountId)
                } else {
                    //如果不是那么直接把删除状态改为3
                    C_Account().apply {
                        this.updataStatus = 3
                        this.changeTime = DateUtil.nowTime()
                    }.updateAll("accountId = ?", childAccount.accountId)
                    //删除statementdetail子数据
                    lists.map {
                        if (it.updataStatus == 1) {
                            //删除明细
                            DataSupport.deleteAll(C_Account_Detail_1::class.java, "detailId = ?", it.detailId)
                        } else {
                            it.updataStatus = 3
                            it.changeTime = DateUtil.nowTime()
                            it.save()
                            it.updateAll("detailId = ?", it.detailId)
                        }
                    }
                }
                // Removing from the list and then calling removeChild keeps getChildrenCount in
                // line with the rows the adapter shows.
                groups[groupPosition].list.removeAt(childPosition)
                //动态删除此数据
                removeChild(groupPosition, childPosition)
                SneakerUtil.SneakerSuccess(activity, mContext.resources.getString(R.string.deleted))
                changeGroup(groupPosition)
                notification.dataSizeNotification()
            }
        })

    }

    /**
     * Binds the folder footer: the money total, the currency symbol, the optional reamark3 and
     * reamark4 totals and a click into the folder's detail screen.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val group = groups[groupPosition]
        // The total comes from AccountUtil.getOneAccountSum over the money column of this folder's
        // accounts, and changeGroup refreshes it after every add or remove.
        holder.itemView.findViewById<TextView>(R.id.account_type_num).text = setNumber(AccountUtil.getOneAccountSum(group.accountTypeId, "money").toString())
       //获取币种符号
        val moneyTypes = DataSupport.where("id = ?", (groups[groupPosition].reamark1.toInt() + 1).toString()).findFirst(MoneyTypes::class.java)
        // If there is no matching MoneyTypes row, the symbol falls back by app language.
        val currencySymbol = moneyTypes?.ss ?: if (AppManager.getLanguage() == "zh") {  // 简体中文
            "¥"
        } else {// 其他语言
            "$"
        }
        holder.itemView.findViewById<TextView>(R.id.total).text = mContext.getString(R.string.typenum, currencySymbol)
        //如果列表类型为1 那么显示reamark3和reamark4的合计
        if (sp.getInt(SharePrefrens.ACCOUNT_LIST_TYPE, 0) == 1) {
            holder.itemView.findViewById<TextView>(R.id.account_reamrk3).text = setNumber(AccountUtil.getOneAccountSum(group.accountTypeId, "reamark3").toString())
            holder.itemView.findViewById<TextView>(R.id.account_reamrk4).text = setNumber(AccountUtil.getOneAccountSum(group.accountTypeId, "reamark4").toString())
        }else{
            holder.itemView.findViewById<TextView>(R.id.account_reamrk3).text = ""
            holder.itemView.findViewById<TextView>(R.id.account_reamrk4).text = ""
        }
        // The folder is passed to AccountTotalDetailActivity by accountTypeId and name.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //点击进入本项目下的账户明细
                val intent = Intent(mContext, AccountTotalDetailActivity::class.java)
                intent.putExtra("accountTypeId", group.accountTypeId)
                intent.putExtra("name", group.name)
                mContext.startActivity(intent)
            }
        })
    }

    /**
     * One group per folder, in the order of groups.
     */
    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.account_recyclerview_item
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.account_recyclerview_item_foolter
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.account_recyclerview_item_header
    }

    /**
     * Every group has a header and a footer, even when it has no accounts.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return true
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * The host implements this interface. It is called after folder edits, deletes and archives,
     * and after account edits from the menu, so the host can refresh figures that depend on the
     * data.
     */
    interface Notification {
        fun dataSizeNotification()
    }
}
