/*
 * Shows the user's accounts in a RecyclerView and keeps two header texts in step with it: a money
 * sum per money type and an archive button labelled with a row count. The list loaded from
 * AccountUtil is shared with AccountAdapter, so the add button appends to it and then tells the
 * adapter where the new row went. Whenever the adapter reports a change in data size, and on each
 * onResume after the list is reloaded, both header texts are recomputed. onCreate must set uid and
 * accountOne before the listeners use them. The top bar leads to the profile screen and to a sort
 * or list-type dialog.
 */
package com.meltadex

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import com.meltadex.activity.AccountArchveActivity
import com.meltadex.activity.ListTypeActivity
import com.meltadex.activity.MyActivity
import com.meltadex.activity.SortRecyclerViewActivity
import com.meltadex.adapter.AccountAdapter
import com.meltadex.base.BaseActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_One
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.AccountUtil
import com.meltadex.util.ActivityManager

import kotlinx.android.synthetic.main.fragment_account.*

import org.litepal.crud.DataSupport

class AccountActivity : BaseActivity() {
    /**
     * Same list instance is handed to the adapter and appended to by the add button, so list
     * indexes match adapter positions.
     */
    var list = AccountUtil.getAllAccount()
    private var accountAdapter: AccountAdapter? = null
    /**
     * Evaluated once at construction and queried again in setArchiveText; holds rows with states 1
     * and updataStatus other than 3, ordered by orderid.
     */
    var groups = DataSupport.where("states = 1 and updataStatus != 3").order("orderid asc").find(C_Account::class.java) as ArrayList<C_Account>
    /**
     * Empty instance until onCreate loads the one for the current uid; the sort intent and money
     * sum read its accountOneId.
     */
    var accountOne = C_Account_One()

    /**
     * Adapter callback fired when its data size changes, refreshing the sum and the archive count.
     */
    private val notification = object : AccountAdapter.Notification {
        @SuppressLint("SetTextI18n")
        override fun dataSizeNotification() {
            setMoneyTypeSum()
            setArchiveText()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
        setContentView(R.layout.fragment_account)
        // Posted so the reset to the top runs after the first layout pass rather than before the
        // content has size.
        account_scrollview.post {
            account_scrollview.scrollTo(0, 0)
        }
        // Falls back to 0 when no user id is stored.
        uid = sharePrefrens.getInt(SharePrefrens.USERID, 0)
        accountOne = AccountUtil.getAccountOne(uid)
        setArchiveText()
        accountAdapter = AccountAdapter(this, list, notification)
        account_recy.adapter = accountAdapter
        account_recy.layoutManager = LinearLayoutManager(this)
        account_recy.itemAnimator = DefaultItemAnimator()
        accountAdapter!!.changeDataSet()
        initListener()
    }

    private fun initListener() {
        account_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {

            override fun LeftOnClick() {
                val intent = Intent(this@AccountActivity, MyActivity::class.java)
                startActivity(intent)
            }

            override fun TitleOnClick() {}

            override fun RightOnClick() {
                BaseBottomDialog(this@AccountActivity, arrayListOf(getXmlString(R.string.sorting_sort), getXmlString(R.string.list_type)),
                        arrayListOf(0, 0), object : RecyclerViewClickListenter {
                    override fun onItemClick(context: Context, position: Int) {
                        when (position) {
                            0 -> {
                                val intent1 = Intent(this@AccountActivity, SortRecyclerViewActivity::class.java)
                                intent1.putExtra("title", getXmlString(R.string.sorting_sort))
                                intent1.putExtra("type", 0)
                                intent1.putExtra("id", accountOne.accountOneId)
                                startActivity(intent1)
                            }
                            1 -> {
                                val intent = Intent(this@AccountActivity, ListTypeActivity::class.java)
                                intent.putExtra("type_key", SharePrefrens.ACCOUNT_LIST_TYPE)
                                startActivity(intent)
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onItemLongClick(context: Context, position: Int) {}
                }).show()
            }

        })

        add_account.setOnClickListener {
            // The new type is attached to the first C_Account_One row in the database, not to
            // accountOne.
            val accountType = AccountUtil.addAccountType(uid, DataSupport.findFirst(C_Account_One::class.java).accountOneId)
            list.add(accountType)
            // After the append the new item is last, e.g. 4 items become 5 and position 4 is
            // inserted.
            accountAdapter!!.insertGroup(list.size - 1)
        }

        archive_account.setOnClickListener {
            startActivity(Intent(this, AccountArchveActivity::class.java))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // The null check skips the refresh until onCreate has built the adapter; the reload picks
        // up changes made in the sort, list-type or archive screens.
        if (accountAdapter != null) {
            accountAdapter?.setAllData(AccountUtil.getAllAccount())
            setMoneyTypeSum()
            setArchiveText()
        }
    }

    private fun setMoneyTypeSum() {
        moneytype_sum.text = AccountUtil.getTitleMoneyTypeToMoneySum(accountOne.accountOneId, this)
    }

    @SuppressLint("SetTextI18n")
    private fun setArchiveText() {
        // Queried again on every call so the count follows archive changes made elsewhere.
        groups = DataSupport.where("states = 1 and updataStatus != 3").order("orderid asc").find(C_Account::class.java) as ArrayList<C_Account>
        // The label is the archive string plus the count in brackets, e.g. 3 rows give "… (3)".
        archive_account.text = getXmlString(R.string.archive_account) + " (" + groups.size + ")"
    }
}
