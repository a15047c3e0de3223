/*
 * Shows the accounts whose states is 1 and whose updataStatus is not 3, ordered by orderid, in a
 * RecyclerView, and lets the user open, rename, re-sort, delete or unarchive each one. The list is
 * queried from LitePal when the activity is constructed and queried again in onResume, which also
 * swaps the adapter's list and redraws everything. Each bound row's listeners capture that row's
 * account. Edits reload the account by accountId and replace its list entry. Delete and unarchive
 * change the database first, then remove the entry from groups and notify the adapter. Every row's
 * swipe layout goes into one shared list, so a swipe on one row can collapse the others.
 */
package com.meltadex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meltadex.R
import com.meltadex.base.AccountChildNameDialog
import com.meltadex.base.BaseActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.SneakerUtil
import com.meltadex.base.recyclerView.WrapContentLinearLayoutManager
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.AccountUtil
import com.meltadex.util.DateUtil

import kotlinx.android.synthetic.main.account_recyclerview_item.view.*

import org.litepal.crud.DataSupport

class AccountArchveActivity :BaseActivity(){
    /**
     * Rows with updataStatus 3 are the ones marked deleted by the delete action below, so this
     * query leaves them out; onResume repeats the same query.
     */
    var groups:ArrayList<C_Account> = DataSupport.where("states = 1 and updataStatus != 3").order("orderid asc").find(C_Account::class.java) as ArrayList<C_Account>
    /**
     * Built during construction so the field is never unset; onCreate replaces it with a new
     * adapter over the same list.
     */
    var adapter:SortAdapter = SortAdapter(groups)
    /**
     * Shared by every row: each bind appends its layout here without checking for an earlier
     * entry, and the swipe listener walks this list to collapse rows.
     */
    var swipeLinearLayouts:ArrayList<SwipeLinearLayout> =ArrayList()
    var  type =0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview_drop_sort)
        val about_ctn =findViewById(R.id.about_ctn) as CustomTopNavigation
        about_ctn.setTitleText(getXmlString(R.string.archive_account) )

        // Only the left button does anything; it leaves the screen as a back press would.
        about_ctn.setTopOnClickListener(object :CustomTopNavigation.TopOnClickListener{
            override fun RightOnClick() {

            }

            override fun TitleOnClick() {

            }

            override fun LeftOnClick() {
               onBackPressed()
            }

        })

        adapter = SortAdapter(groups)

        val mRecyclerView = findViewById(R.id.recyclew_sort) as RecyclerView
        mRecyclerView.adapter =adapter

        // The RecyclerView gets its adapter and layout manager only here, so the list stays empty
        // until onCreate has run.
        mRecyclerView.layoutManager = WrapContentLinearLayoutManager(this)
    }

    /**
     * The adapter keeps its own reference to the list; onResume assigns a fresh one, so item
     * changes must go through adapter.groups.
     */
    inner class SortAdapter(var groups:  ArrayList<C_Account>) : RecyclerView.Adapter<SortAdapter.ViewH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortAdapter.ViewH {
            return ViewH((LayoutInflater.from(this@AccountArchveActivity).inflate(R.layout.account_recyclerview_item, parent, false)))
        }

        override fun onBindViewHolder(holder: SortAdapter.ViewH, position: Int) {
            // The single account for this row; every listener below captures it.
            var rowAccount = groups[holder.adapterPosition]
            swipeLinearLayouts.add(holder.itemView.account_item_sll)
            holder.itemView.account_item_sll.setOnSwipeListener(object : SwipeLinearLayout.OnSwipeListener {
                // A swipe that is not to the left collapses every tracked row, including this one;
                // a left swipe collapses all the others and leaves this row free to open.
                override fun onDirectionJudged(layout: SwipeLinearLayout?, toLeft: Boolean) {
                    if (!toLeft){
                        swipeLinearLayouts.forEach {
                            it.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        }
                    }else{
                        swipeLinearLayouts.filter { x -> x != layout }.forEach{
                            it.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                        }
                    }
                }
            })
            // A reamark7 of exactly "1" adds an asterisk, so an account named Cash is shown as
            // Cash*.
            holder.itemView.account_item_name.text = rowAccount.name + if (rowAccount.reamark7 == "1") "*" else ""
            // With no expiry date the details text is shown instead. A reused row starts from the
            // plain colour.
            holder.itemView.account_item_details.setTextColor(this@AccountArchveActivity.getXmlColor(R.color.Silver))
            if ( rowAccount.expireDate.isEmpty()){
                holder.itemView.account_item_details.text = rowAccount.details
            }else{
                holder.itemView.account_item_details.text = rowAccount.expireDate
                // The date turns red when DateUtil.days returns 31 or less, so 31 gives red and 32
                // keeps silver.
                if (DateUtil.days(rowAccount.expireDate) <=31)
                    holder.itemView.account_item_details.setTextColor(this@AccountArchveActivity.getXmlColor(R.color.accountRed))

            }
            // The money value is turned into a string and passed through setNumber before it is
            // shown.
            holder.itemView.account_recyclerview_item_num.text = setNumber(rowAccount.money.toString())
            // Tapping the amount opens AccountDetailActivity with this account's fields as extras,
            // read from the account captured when the row was bound.
            holder.itemView.account_recyclerview_item_num_ll.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@AccountArchveActivity, AccountDetailActivity::class.java)
                    intent.putExtra("accountId", rowAccount.accountId)
                    intent.putExtra("name", rowAccount.name)
                    intent.putExtra("moneyType",rowAccount.moneyType)
                    intent.putExtra("details",rowAccount.details)
                    intent.putExtra("reamark7",rowAccount.reamark7)
                    intent.putExtra("expireDate",rowAccount.expireDate)
                    this@AccountArchveActivity.startActivity(intent)
                }
            })
            // Returning true consumes the long press, so it does nothing and no other handler sees
            // it.
            holder.itemView.account_recyclerview_item_num_ll.setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {

                    return true
                }

            })
            // Tapping here opens the name dialog for this account; when it reports an update, the
            // row is refreshed from the database.
            holder.itemView.child_re.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    var dialog = AccountChildNameDialog(this@AccountArchveActivity, rowAccount.accountId, rowAccount.name, rowAccount.details,rowAccount.expireDate)
            dialog.show()
            dialog.dialogl = (object : AccountChildNameDialog.dialogListener {

                override fun update() {
                    // The account is loaded again by accountId, because the dialog saves its
                    // changes itself and does not hand back an object.
                    var reloadedAccount = DataSupport.where("accountId = ?", rowAccount.accountId).findFirst(C_Account::class.java)
                    // adapterPosition is read when the callback fires, not at bind time, so the
                    // right entry is replaced even if rows above it were removed meanwhile.
                    this@SortAdapter.groups[holder.adapterPosition]=reloadedAccount
                    notifyItemChanged(holder.adapterPosition)
                }
            })

                }
            })
            holder.itemView.account_item_more_rl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.itemView.account_item_sll.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)
                    // The when block below handles positions 0, 1 and 2 in the order of these
                    // three labels: edit, sort and delete.
                    BaseBottomDialog(this@AccountArchveActivity,
                            arrayListOf(getXmlString(R.string.editor_account),getXmlString(R.string.sort),getXmlString(R.string.delete) ),
                            arrayListOf( 0,0,0,1),
                            object : RecyclerViewClickListenter {
                                override fun onItemLongClick(context: Context, position: Int) {
                                }

                                override fun onItemClick(context: Context, position: Int) {
                                    when (position) {
                                        0 -> {

                                            val dialog = AccountChildNameDialog(this@AccountArchveActivity, rowAccount.accountId, rowAccount.name, rowAccount.details,rowAccount.expireDate)
                                            dialog.show()
                                            dialog.dialogl = (object : AccountChildNameDialog.dialogListener {
                                                override fun update() {
                                                    var reloadedAccount = DataSupport.where("accountId = ?", rowAccount.accountId).findFirst(C_Account::class.java)
                                                    this@SortAdapter.groups[holder.adapterPosition]=reloadedAccount
                                                    notifyItemChanged(holder.adapterPosition)
                                                }
                                            })
                                        }
                                        1 -> {
                                            // Opens the sort screen in mode 2, scoped by passing
                                            // this account's accountType as the id.
                                            val intent = Intent(this@AccountArchveActivity, SortRecyclerViewActivity::class.java)
                                            intent.putExtra("title",this@AccountArchveActivity.getXmlString(R.string.account_sort))
                                            intent.putExtra("type", 2)
                                            intent.putExtra("id", rowAccount.accountType)
                                            this@AccountArchveActivity.startActivity(intent)
                                        }
                                        2 -> {
                                            // An account whose updataStatus is 1 is removed at
                                            // once along with its detail rows. Any other account
                                            // is marked 3 with a change time, which hides it from
                                            // the queries here.
                                            if ( rowAccount.updataStatus == 1) {
                                                DataSupport.deleteAll(C_Account::class.java, "accountId = ?", rowAccount.accountId)
                                                DataSupport.deleteAll(C_Account_Detail_1::class.java, "accountId = ?", rowAccount.accountId)
                                            } else {
                                                // The blank C_Account works as an update template:
                                                // updateAll writes its set fields onto every row
                                                // matching the accountId.
                                                var account = C_Account()
                                                account.updataStatus = 3
                                                account.changeTime =DateUtil.nowTime()
                                                account.updateAll("accountId = ?", rowAccount.accountId)

                                                var chidlList = DataSupport.where("accountId = ?", rowAccount.accountId).find(C_Account_Detail_1::class.java)
                                                // Each detail row follows the same rule as its
                                                // account: status 1 is deleted, anything else is
                                                // marked 3 and stamped with the current time.
                                                chidlList.map {
                                                    if (it.updataStatus == 1) {
                                                        DataSupport.deleteAll(C_Account_Detail_1::class.java, "detailId = ?", it.detailId)
                                                    } else {
                                                        it.updataStatus = 3
                                                        it.changeTime =DateUtil.nowTime()
                                                        it.save()
                                                        it.updateAll("detailId = ?", it.detailId)
                                                    }
                                                }

                                            }
                                            // The position is read once the database work is done.
                                            // notifyItemRangeChanged then rebinds the rows that
                                            // followed: with 5 accounts, deleting index 1 leaves 4
                                            // and rebinds from index 1 for a count of 3.
                                            val position = holder.adapterPosition
                                            this@SortAdapter.groups.removeAt(position)
                                            notifyItemRemoved(position)
                                            notifyItemRangeChanged(position, this@SortAdapter.groups.size - position)
                                            SneakerUtil.SneakerSuccess(this@AccountArchveActivity, this@AccountArchveActivity.getXmlString(R.string.deleted))
                                        }
                                    }
                                }

                            }).show()
                }
            })

            holder.itemView.account_item_archive.text =getXmlString(R.string.archivecancel)
            holder.itemView.account_item_archive.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.itemView.account_item_sll.scrollAuto(SwipeLinearLayout.DIRECTION_SHRINK)

                    // findLast takes the last unarchived account of the same accountType that the
                    // query returns, with no order clause. If its orderId is 4, the restored
                    // account gets 5; if there is none, it gets 0.
                    var acount = DataSupport.where("states = ? and accountType = ?","0",rowAccount.accountType).findLast(C_Account::class.java)
                    rowAccount.states = 0
                    rowAccount.orderId = if (acount != null)acount.orderId+1 else 0
                    // The account is changed in memory first (states 0, new orderId) and then
                    // handed to AccountUtil.addAcountChidl. Its row is removed here because states
                    // 0 no longer matches this screen's query.
                    AccountUtil.addAcountChidl(rowAccount)
                    val position = holder.adapterPosition
                    this@SortAdapter.groups.removeAt(position)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, this@SortAdapter.groups.size - position)
                    SneakerUtil.SneakerSuccess(this@AccountArchveActivity, getXmlString(R.string.archive_cancel))
                }
            })
        }

        /**
         * The count comes from the adapter's own list, which the remove actions and onResume
         * change.
         */
        override fun getItemCount(): Int {
            return groups.size
        }

        inner class ViewH(view: View) : RecyclerView.ViewHolder(view) {

        }
    }
    override fun onResume() {
        super.onResume()
        // The data is reloaded each time the screen comes back into view, so changes made on the
        // detail or sort screens appear here. The whole list is replaced, so every row is redrawn.
        adapter.groups = DataSupport.where("states = 1 and updataStatus != 3").order("orderid asc").find(C_Account::class.java) as ArrayList<C_Account>
        adapter.notifyDataSetChanged()
    }
}
