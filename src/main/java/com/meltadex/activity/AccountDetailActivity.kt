/*
 * Shows one account's records and its header (share label, details, expiry date), loading the
 * account row and the records from LitePal by the accountId passed in the intent. onCreate reads
 * the intent extras, fills the header and wires the listeners; onResume re-reads the row and the
 * list each time the screen comes back and swaps in a new adapter. The top-right menu edits the
 * account, opens the list style screen, saves an image of the scroll view or shares an Excel
 * export. editorAccount's dialog callback re-reads the row and redraws the header with the same
 * empty_view rule that onCreate uses.
 */
package com.meltadex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.meltadex.R
import com.meltadex.adapter.AccountDeAdapter
import com.meltadex.base.AccountChildNameDialog
import com.meltadex.base.BaseActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.SneakerUtil
import com.meltadex.bean.AccountDetail
import com.meltadex.bean.db.C_Account
import com.meltadex.custom.BounceScrollView
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.interface_.PermissionListener
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.AccountUtil
import com.meltadex.util.DateUtil
import com.meltadex.util.ExcelUtil
import com.yanzhenjie.permission.Permission

import org.jetbrains.anko.find
import org.litepal.crud.DataSupport

class AccountDetailActivity : BaseActivity() {
    /**
     * The lazy lookups run on first access, so they must not be touched before setContentView in
     * onCreate.
     */
    private val topNavigation: CustomTopNavigation by lazy { find<CustomTopNavigation>(R.id.account_de_ctn) }
    private val recyclerView: RecyclerView by lazy { find<RecyclerView>(R.id.account_de_recyclerview) }
    /**
     * Assigned in onCreate and replaced with a new instance on every onResume, so callers must not
     * keep a reference to an old adapter.
     */
    private lateinit var accountDeAdapter: AccountDeAdapter
    /**
     * Read from the intent and only passed on to CalculateActivity.
     */
    var moneyType = 0
    var list = ArrayList<AccountDetail>()
    var accountId = ""
    /**
     * The intent value replaces this default, and editorAccount updates it after an edit. It feeds
     * the title, the image header, the Excel file name argument and CalculateActivity.
     */
    var name = "新银行"
    /**
     * When this is "1" the share label shows and empty_view is hidden, both here and in
     * editorAccount.
     */
    var reamark7 = "0"
    var details = ""
    var expireDate = ""
    var account = C_Account()
    /**
     * The adapter calls this to show the no-data label. It never hides the label; onResume does
     * that.
     */
    val notification = object : AccountDeAdapter.Notification {
        override fun dataSizeNotification() {
            find<TextView>(R.id.nodata).visibility = View.VISIBLE
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_detail_list)
        // Each string extra is stored in a non-null String, so the caller must supply all five.
        // Only moneyType has a fallback, which is 0.
        accountId = intent.getStringExtra("accountId")
        name = intent.getStringExtra("name")
        moneyType = intent.getIntExtra("moneyType", 0)
        details = intent.getStringExtra("details")
        reamark7 = intent.getStringExtra("reamark7")
        expireDate = intent.getStringExtra("expireDate")
        // This row backs the menu extras and the edit dialog, so it must be loaded before any menu
        // or header click.
        account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)
        // empty_view is a placeholder that stays visible only when none of the share label, the
        // details or the expiry date is shown.
        if (reamark7 == "1") {
            find<TextView>(R.id.isshare).visibility = View.VISIBLE
            find<View>(R.id.empty_view).visibility = View.GONE
        }
        if (details.isNotEmpty()) {
            find<TextView>(R.id.account_de_details).visibility = View.VISIBLE
            find<TextView>(R.id.account_de_details).text = details
            find<View>(R.id.empty_view).visibility = View.GONE
        }
        if (expireDate.isNotEmpty()) {
            find<View>(R.id.empty_view).visibility = View.GONE
            find<TextView>(R.id.account_de_expireDate).visibility = View.VISIBLE
            find<TextView>(R.id.account_de_expireDate).text = expireDate
            // A result of 31 or less colors the date accountRed. For example, 31 gives red and 32
            // gives DarkGray.
            if (DateUtil.days(expireDate) <= 31) {
                find<TextView>(R.id.account_de_expireDate).setTextColor(getXmlColor(R.color.accountRed))
            } else {
                find<TextView>(R.id.account_de_expireDate).setTextColor(getXmlColor(R.color.DarkGray))
            }
        }
        topNavigation.setTitleText(name)
        find<TextView>(R.id.header_de_title).text = name
        find<BounceScrollView>(R.id.adsv).setTopScroll(true)
        initListener()
        // The list is still empty here, because onResume, which runs after onCreate, loads the
        // records and replaces this adapter.
        accountDeAdapter = AccountDeAdapter(this, list, accountId, notification)
        recyclerView.adapter = accountDeAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        accountDeAdapter.changeDataSet()

        // The base activity calls this after a storage permission request. On grant it saves the
        // image at once, without the confirm dialog or the header and footer views.
        permissionListener = (object : PermissionListener {
            override fun onGranted() {
                savePic(shotScrollView(find<BounceScrollView>(R.id.adsv)), true)
            }

            override fun onDenied() {
                SneakerUtil.SneakerError(this@AccountDetailActivity, getXmlString(R.string.rpf))
            }

        })
        // Posting waits until layout is done, so the scroll really starts at the top.
        find<BounceScrollView>(R.id.adsv).post { find<BounceScrollView>(R.id.adsv).scrollTo(0, 0) }
    }

    override fun onResume() {
        super.onResume()
        // Re-read so that changes saved by other screens, such as the list style fields, reach the
        // menu extras.
        account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)
        // This replaces the list object rather than filling it, which is why a new adapter is
        // built around it.
        list = AccountUtil.getAllAccountDetail(accountId)
        accountDeAdapter = AccountDeAdapter(this, list, accountId, notification)
        recyclerView.adapter = accountDeAdapter
        accountDeAdapter.changeDataSet()
        // The adapter's notification only shows the no-data label when its last record is deleted,
        // so the label is set here on each load.
        if (list.size == 0) {
            find<TextView>(R.id.nodata).visibility = View.VISIBLE
        } else {
            find<TextView>(R.id.nodata).visibility = View.GONE
        }

    }

    private fun initListener() {
        topNavigation.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
                finish()
            }

            override fun RightOnClick() {
                // The label list and the int list line up by index. onItemClick reads the position
                // in that same order: edit, list style, long image, Excel.
                BaseBottomDialog(this@AccountDetailActivity
                        , arrayListOf(getXmlString(R.string.edit_account_info), getXmlString(R.string.set_list_style), getXmlString(R.string.save_long_image),getXmlString(R.string.total_excel))
                        , arrayListOf(0, 0, 0, 0), object :RecyclerViewClickListenter{
                    override fun onItemLongClick(context: Context, position: Int) {

                    }
                    override fun onItemClick(context: Context, position: Int) {
                        when (position) {
                            0 -> editorAccount()
                            1 -> {
                                val intent = Intent(this@AccountDetailActivity, AccountDeListStyleActivity::class.java).apply {
                                    // The style screen gets the three stored remark fields of the
                                    // current row and the accountId.
                                    putExtra("remark8", account.reamark8)
                                    putExtra("remark9", account.reamark9)
                                    putExtra("remark10", account.reamark10)
                                    putExtra("accountId", account.accountId)
                                }
                                startActivity(intent)
                            }
                            2 -> {
                                // Without the permission, only a request is made. A later grant
                                // goes to permissionListener.onGranted, which skips this dialog.
                                if (isPermission(Permission.Group.STORAGE)) {
                                    AlertDialog.Builder(this@AccountDetailActivity).apply {
                                        setTitle(getXmlString(R.string.tips))
                                                .setMessage(getXmlString(R.string.islongimage))
                                        setPositiveButton(getXmlString(R.string.sure)) { d, _ ->
                                            find<TextView>(R.id.header_de_title).visibility = View.VISIBLE
                                            find<LinearLayout>(R.id.foot_shot_l).visibility = View.VISIBLE
                                            // let the header and footer lay out before taking the screenshot
                                            Handler().postDelayed({
                                                // An empty return from savePic counts as failure and
                                                // shows an error.
                                                if (savePic(shotScrollView(find<BounceScrollView>(R.id.adsv)), true).isEmpty()) {
                                                    SneakerError("生成长图失败")
                                                }
                                                // Both views are hidden again after the capture, so
                                                // they appear only in the saved image.
                                                find<TextView>(R.id.header_de_title).visibility = View.GONE
                                                find<LinearLayout>(R.id.foot_shot_l).visibility = View.GONE
                                                d.dismiss()
                                            }, 500L)
                                        }
                                        setNegativeButton(getXmlString(R.string.cancel)) { d, _ ->
                                            d.dismiss()
                                        }
                                    }.show()
                                } else {
                                    getPermission(Permission.Group.STORAGE)
                                }
                            }
                            3 -> {
                                // WriteExcel builds the file from this account's records, and the
                                // returned path goes straight to shareFile.
                                var filePath=ExcelUtil.WriteExcel(this@AccountDetailActivity, accountId, name)
                               shareFile(this@AccountDetailActivity,filePath)
                            }
                        }
                    }
                }).show()
            }

            override fun TitleOnClick() {
                editorAccount()
            }
        })
        // The four number buttons pass codes 0 to 3 to CalculateActivity as reamark3.
        find<TextView>(R.id.add_number).setOnClickListener { intentSum(0) }
        find<TextView>(R.id.transfers_number).setOnClickListener { intentSum(1) }
        find<TextView>(R.id.blance_number).setOnClickListener { intentSum(2) }
        find<TextView>(R.id.j_number).setOnClickListener { intentSum(3) }
        find<TextView>(R.id.account_de_details).setOnClickListener { editorAccount() }
        find<TextView>(R.id.account_de_expireDate).setOnClickListener { editorAccount() }
    }

    fun editorAccount() {
        // The dialog starts from the account row loaded most recently, not from the intent extras.
        val dialog = AccountChildNameDialog(this, account.accountId, account.name, account.details, account.expireDate)
        dialog.show()
        // The listener is set after show. update() runs once the dialog saves.
        dialog.dialogl = (object : AccountChildNameDialog.dialogListener {
            override fun update() {
                // Re-reading the row picks up what the dialog wrote, rather than relying on the
                // dialog's fields.
                account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)
                if (account.details.isNotEmpty()) {
                    find<TextView>(R.id.account_de_details).visibility = View.VISIBLE
                    find<TextView>(R.id.account_de_details).text = account.details
                    find<View>(R.id.empty_view).visibility = View.GONE
                } else {
                    find<TextView>(R.id.account_de_details).visibility = View.GONE
                    // Example: with no details and reamark7 "0", empty_view shows, though the
                    // expiry branch below may still hide it.
                    find<View>(R.id.empty_view).visibility = if (reamark7 == "1") View.GONE else View.VISIBLE
                }
                // This branch runs after the details branch and keeps the onCreate rule: empty_view
                // shows only when no share label, details or expiry date is shown.
                if (account.expireDate.isNotEmpty()) {
                    find<TextView>(R.id.account_de_expireDate).visibility = View.VISIBLE
                    find<TextView>(R.id.account_de_expireDate).text = account.expireDate
                    find<View>(R.id.empty_view).visibility = View.GONE
                    if (DateUtil.days(account.expireDate) <= 31) {
                        find<TextView>(R.id.account_de_expireDate).setTextColor(getXmlColor(R.color.accountRed))
                    } else {
                        find<TextView>(R.id.account_de_expireDate).setTextColor(getXmlColor(R.color.DarkGray))
                    }
                } else {
                    find<TextView>(R.id.account_de_expireDate).visibility = View.GONE
                    // empty_view shows only when the share flag is off and the details are empty.
                    // For example, reamark7 "1" keeps it hidden even with no details or date.
                    find<View>(R.id.empty_view).visibility = if (reamark7 != "1" && account.details.isEmpty()) View.VISIBLE else View.GONE
                }
                // The name also goes to the long image header, the Excel file and the calculator.
                name = account.name
                topNavigation.setTitleText(name)
                find<TextView>(R.id.header_de_title).text = name
            }
        })
    }

    /**
     * Each tap opens CalculateActivity for this account. The code goes as a String, the ids are
     * empty strings and isEditor is false.
     */
    fun intentSum(reamark3: Int) {
        val intent = Intent(this, CalculateActivity::class.java).apply {
            putExtra("name", name)
            putExtra("reamark3", reamark3.toString())
            putExtra("accountId", accountId)
            putExtra("moneyType", moneyType)
            putExtra("detailId", "")
            putExtra("projectId", "")
            putExtra("pDetailId", "")
            putExtra("nums", "")
            putExtra("isEditor", false)
            putExtra("pAccountId", "")
        }
        startActivity(intent)
    }
}
