/*
 * Shows the user's account groups in a RecyclerView inside a bouncing scroll view, with a money
 * total above them and a top bar whose menu opens the archive, sort and list-type screens. The
 * list field is loaded from AccountUtil when the fragment is built, while the user id and the
 * account_one record are read only in lazyLoad. lazyLoad runs once the view exists and the
 * fragment is visible. onResume refreshes the adapter and the total only after lazyLoad has built
 * the adapter. The adapter calls back through notification, so the total is recomputed there as
 * well.
 */
package com.meltadex.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.meltadex.R
import com.meltadex.activity.AccountArchveActivity
import com.meltadex.activity.ListTypeActivity
import com.meltadex.activity.SortRecyclerViewActivity
import com.meltadex.adapter.AccountAdapter
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.BaseFragment
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Account_One
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.custom.BounceScrollView
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.AccountUtil

class AccountFragment : BaseFragment() {
    /**
     * Views are looked up on the activity, not on view_acc, on each access, so a recreated view is
     * the one found.
     */
    private val topNavigation: CustomTopNavigation get() =
        activity!!.findViewById<CustomTopNavigation>(R.id.account_ctn)
    private val account_recy: RecyclerView get() =
        activity!!.findViewById(R.id.account_recy) as RecyclerView
    private val add_account: TextView get() =
        activity!!.findViewById(R.id.add_account) as TextView
    private val moneytype_sum: TextView get() =
        activity!!.findViewById(R.id.moneytype_sum) as TextView
    private val account_scrollview: BounceScrollView get() =
        activity!!.findViewById<BounceScrollView>(R.id.account_scrollview)
    /**
     * lazyLoad does nothing until this is true, because the views it looks up do not exist before
     * onViewCreated.
     */
    private var isPrepared = false
    /**
     * Handed to the adapter in lazyLoad; the add-account click appends to this same list, and
     * insertGroup is given the index of that new entry.
     */
    var list: ArrayList<C_Account_Type> = AccountUtil.getAllAccount()
    lateinit var sp: SharePrefrens
    /**
     * Stays 0 until lazyLoad reads it from preferences, and 0 is also the result when no user id
     * is stored.
     */
    var uid: Int = 0
    /**
     * A blank instance until lazyLoad replaces it with the record for uid, so the total, the sort
     * screen and new accounts only get the real id after lazyLoad ran.
     */
    var account_one = C_Account_One()
    var accountAdapter: AccountAdapter? = null
    lateinit var view_acc : View
    /**
     * Passed to the adapter; each time it reports a data size change, the header total is
     * recomputed from account_one's id.
     */
    val notification = object : AccountAdapter.Notification {
        override fun dataSizeNotification() {
            moneytype_sum.text = AccountUtil.getTitleMoneyTypeToMoneySum(account_one.accountOneId, activity!!)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so layout params from the container are not applied.
        view_acc = inflater.inflate(R.layout.fragment_account, null)
        return view_acc
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPrepared = true
        lazyLoad()
        // Posted so the scroll runs after layout, putting the view back at the top once the list
        // has filled it.
        account_scrollview.post {
            account_scrollview.scrollTo(0, 0)
        }

    }

    override fun onResume() {
        super.onResume()
        // The adapter is null until lazyLoad ran, so a resume before the fragment became visible
        // skips this; otherwise the adapter gets the result of a new query, for example after
        // coming back from the archive screen.
        if (accountAdapter != null) {
            accountAdapter!!.setAllData(AccountUtil.getAllAccount())
            moneytype_sum.text = AccountUtil.getTitleMoneyTypeToMoneySum(account_one.accountOneId, activity!!)
        }

    }

    override fun lazyLoad() {
        // isVisible is the Fragment's own visibility; both flags must hold because the views are
        // looked up on the activity.
        if (isPrepared && isVisible) {
            sp = SharePrefrens(activity!!)
            uid = sp.getInt(SharePrefrens.USERID, 0)

            account_one = AccountUtil.getAccountOne(uid)

            // Each pass builds a new adapter and sets a new layout manager, replacing the previous
            // ones rather than adding to them.
            accountAdapter = AccountAdapter(activity!!, list, notification)
            account_recy.adapter = accountAdapter
            account_recy.layoutManager = LinearLayoutManager(activity)
            account_recy.itemAnimator = DefaultItemAnimator()
            accountAdapter!!.changeDataSet()

            initListener()
        }

    }

    private fun initListener() {

        topNavigation.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {

            }

            override fun TitleOnClick() {

            }

            override fun RightOnClick() {
                // Three menu entries, each paired with 0 in the second list; the click position
                // picks the screen below in the same order.
                BaseBottomDialog(activity!!, arrayListOf(getXmlString(R.string.archive_account), getXmlString(R.string.sorting_sort), getXmlString(R.string.list_type)), arrayListOf(0, 0, 0),
                        object : RecyclerViewClickListenter {
                            override fun onItemLongClick(context: Context, position: Int) {
                            }

                            override fun onItemClick(context: Context, position: Int) {
                                when (position) {
                                    0 -> {
                                        startActivity(Intent(activity, AccountArchveActivity::class.java))
                                    }
                                    1 -> {
                                        var intent: Intent = Intent(activity, SortRecyclerViewActivity::class.java)
                                        intent.putExtra("title", getXmlString(R.string.sorting_sort))
                                        intent.putExtra("type", 0)
                                        intent.putExtra("id", account_one.accountOneId)
                                        startActivity(intent)

                                    }
                                    2 -> {
                                        var intent: Intent = Intent(activity, ListTypeActivity::class.java)
                                        // The list-type screen gets the preference key for this
                                        // list's display type, not a stored value.
                                        intent.putExtra("type_key", SharePrefrens.ACCOUNT_LIST_TYPE)

                                        startActivity(intent)
                                    }
                                }
                            }

                        }).show()

            }

        })

        //添加账户
        add_account.setOnClickListener({
            // The parent id is the current user's account_one.
            var acc = AccountUtil.addAccountType(uid, account_one.accountOneId)
            list.add(acc)
            // With three groups already shown, the new group is at list.size - 1, which is index
            // 3.
            accountAdapter!!.insertGroup(list.size - 1)
        })

        // Hide the right button and switch the title once the list is scrolled down
        account_scrollview.setScrollViewListener(object : BounceScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: BounceScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                // A y of 11 hides the button and shows my_assets; a y of 10 or less brings back
                // the button and my_assets_a.
                if (y > 10) {
                    topNavigation.setRightVisibility(View.GONE)
                    topNavigation.setTitleText(getXmlString(R.string.my_assets))
                } else {
                    topNavigation.setRightVisibility(View.VISIBLE)
                    topNavigation.setTitleText(getXmlString(R.string.my_assets_a))
                }
            }

        })

    }


}
