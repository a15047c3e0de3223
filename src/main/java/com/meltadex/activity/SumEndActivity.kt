/*
 * Confirms an amount handed over from the calculator screen and records it as an account entry,
 * either editing the entry named by detailId or adding a new one. onCreate reads the extras,
 * strips commas, sets the amount's sign from reamark3, and fills in the title, uppercase text and
 * amount colour. It also wires up the account, project and date dialogs, and those dialogs write
 * their choices into the activity's fields. Tapping the amount hands every field back to
 * CalculateActivity and closes this screen. Save goes through LitePal's DataSupport: it writes the
 * entry, chains balanceMoney over the account's entries in cdate then createTime order, and
 * adjusts the account's money, outMoney, reamark3 and reamark4.
 */
package com.meltadex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.meltadex.R
import com.meltadex.base.BaseAccountBottomDialog
import com.meltadex.base.BaseActivity
import com.meltadex.base.BaseProjectTypeBottomDialog
import com.meltadex.base.DateDialog
import com.meltadex.base.NumberToUppercase
import com.meltadex.base.SneakerUtil
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.interface_.RecyclerViewClickListenter2
import com.meltadex.litepal.AccountUtil
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil

import java.math.BigDecimal
import java.util.Date

import org.litepal.crud.DataSupport

class SumEndActivity : BaseActivity() {

    /**
     * Holds the extra plus one so that it matches a MoneyTypes row id, and it is reduced by one
     * again when passed back to CalculateActivity.
     */
    var moneyType: Int = 0
    /**
     * The amount text may carry thousands commas, so every numeric use strips them first, for
     * example "1,234.50" becomes 1234.5.
     */
    var nums = "0.00"
    /**
     * Mode string. "1" and "3" force the amount negative, "1" also shows the account picker and
     * needs pAccountId on save, and "2" hides the project picker and gives a new entry fixed
     * remark text instead of the typed one.
     */
    var reamark3: String = ""
    var accountId = ""
    var projectId = ""
    /**
     * Set only by the account dialog; a new entry on save needs it when reamark3 is "1".
     */
    var pAccountId = ""
    var pDetailId = ""
    var reamark4 = "0"
    /**
     * True makes save rewrite the entry with detailId; false adds a new entry.
     */
    var isEditor = true
    var detailId = ""
    var new_projectId = ""
    var typetitle = "收入"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sum_end)
        isEditor = intent.getBooleanExtra("isEditor", false)
        nums = intent.getStringExtra("nums")
        reamark3 = intent.getStringExtra("reamark3")
        detailId = intent.getStringExtra("detailId")
        pDetailId = intent.getStringExtra("pDetailId")
        pAccountId = intent.getStringExtra("pAccountId")
        accountId = intent.getStringExtra("accountId")
        moneyType = intent.getIntExtra("moneyType", 0) + 1
        typetitle = intent.getStringExtra("type_title")
        // The uppercase form of the amount is shown only when the language is "zh".
        if (AppManager.getLanguage() != "zh") {

            findViewById<View>(R.id.uppercase).visibility = View.GONE
        }
        findViewById<TextView>(R.id.type_title).text = typetitle
        // Only an exact zero after comma stripping is normalized, so "0" becomes "0.00" while
        // "0.0" stays as it is.
        if (nums.replace(",".toRegex(), "") == "0") {
            nums = "0.00"
        }
        // The digits are converted without their sign, so a leading minus is cut off first, and
        // "-1,200.00" is converted from "1200.00".
        if (nums .substring(0, 1)== "-") {

            findViewById<TextView>(R.id.uppercase).text =
                NumberToUppercase.digitUppercase(if (nums.substring(1, nums.length).replace(",".toRegex(), "") == "0") "0.00" else nums.substring(1, nums.length)
                    .replace(",".toRegex(), ""))//大写单纯显示
        } else {

            findViewById<TextView>(R.id.uppercase).text =
                NumberToUppercase.digitUppercase(if (nums.replace(",".toRegex(), "") == "0") "0.00" else nums.replace(",".toRegex(), ""))//大写单纯显示
        }
        if (isEditor) {
            findViewById<TextView>(R.id.project_name).visibility = View.GONE
        }
        if (reamark3 == "1") {
            findViewById<TextView>(R.id.account_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.project_name).visibility = View.GONE
        } else if (reamark3 == "2") {
            findViewById<TextView>(R.id.project_name).visibility = View.GONE
        }
        // Modes "1" and "3" prefix a minus when it is missing, so "25.00" becomes "-25.00"; in
        // other modes the sign as received stays.
        if (reamark3 == "3" || reamark3 == "1") {
            if (nums.substring(0, 1) != "-") {
                nums = "-$nums"
            }

            typetitle = getXmlString(R.string.out_money)
        } else {
            typetitle = getXmlString(R.string.in_money)

        }
        findViewById<TextView>(R.id.type_title).text =
            typetitle+ "(" + DataSupport.where("id = ?", moneyType.toString() + "").findFirst(MoneyTypes::class.java).ss + ")"
        findViewById<TextView>(R.id.num).text = nums
        // The colour follows the final sign: red for negative, green for everything else, zero
        // included.
        if (nums.substring(0, 1) == "-") {
            findViewById<TextView>(R.id.num).setTextColor(resources.getColor(R.color.accountRed))
        } else {
            findViewById<TextView>(R.id.num).setTextColor(resources.getColor(R.color.green))
        }
        findViewById<TextView>(R.id.account_name).setOnClickListener {
            //弹出账户选择器
            val dialog = BaseAccountBottomDialog(this, accountId)
            dialog.show()
            // A choice changes only pAccountId and the label; accountId, the account the entry is
            // booked on, stays as received.
            dialog.baseListener = (object : BaseAccountBottomDialog.BaseAccountBottomDialogListener {
                override fun onItemClick(name: String, accountId: String) {
                    pAccountId = accountId
                    findViewById<TextView>(R.id.account_name).text = name
                }
            })
        }

        findViewById<TextView>(R.id.date_tv).text = DateUtil.formatDate(Date())
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
        // Loaded once; the project dialog's group and child indices are looked up in this list.
        val projects = ProjectUtil.getAllProject()

        findViewById<TextView>(R.id.project_name).setOnClickListener {
            BaseProjectTypeBottomDialog(this, object : RecyclerViewClickListenter2 {
                override fun onItemClick(
                    context: Context,
                    groupPostion: Int,
                    childPostion: Int
                ) {
                    // The pair -1, -1 clears the project, so an empty projectId is saved.
                    if (groupPostion == -1 && childPostion == -1) {

                        findViewById<TextView>(R.id.project_name).text = ""
                        new_projectId = ""
                    } else {
                        findViewById<TextView>(R.id.project_name).text =
                            projects[groupPostion].list[childPostion]
                                .projectName
                        new_projectId = projects[groupPostion].list[childPostion]
                            .projectId
                    }
                    projectId = new_projectId
                }
            }).show()
        }
        // DateDialog is handed date_tv and the callback does nothing; save reads the date from
        // that view's text.
        findViewById<RelativeLayout>(R.id.select_date_ll).setOnClickListener {
            DateDialog(this, findViewById<TextView>(R.id.date_tv),
                object : DateDialog.DateDialogListener {
                    override fun dateDialogClick(date: String) {}
                }).show()
        }

        findViewById<TextView>(R.id.date_tv).setOnClickListener {
            DateDialog(this, findViewById<TextView>(R.id.date_tv),
                object : DateDialog.DateDialogListener {
                    override fun dateDialogClick(date: String) {}
                }).show()
        }

        // Every field goes back to the calculator, projectId included, and this screen finishes,
        // so the choices made here travel along.
        findViewById<TextView>(R.id.num).setOnClickListener {

            val intent = Intent(this@SumEndActivity, CalculateActivity::class.java)
            intent.putExtra("nums", nums)
            intent.putExtra("reamark3", reamark3)
            intent.putExtra("accountId", accountId)
            intent.putExtra("moneyType", moneyType - 1)
            intent.putExtra("detailId", detailId)
            intent.putExtra("pDetailId", pDetailId)
            intent.putExtra("isEditor", isEditor)
            intent.putExtra("pAccountId", pAccountId)
            intent.putExtra("projectId", projectId)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.save).setOnClickListener {
            // Edit path: rewrites the existing entry, re-chains every balance of the account, then
            // moves the old amount out of the account totals and the new one in.
            if (isEditor) {
                val account =
                    DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)
                val changeMoney = nums.replace(",".toRegex(), "").toDouble()
                // Zero counts as income (type 0); only a negative amount is type 1.
                val type = if (changeMoney >= 0) 0 else 1//收入还是支出
                val accountDetail =
                    DataSupport.where("detailId = ?", detailId).findFirst(C_Account_Detail_1::class.java)

                accountDetail.cdate = findViewById<TextView>(R.id.date_tv).text.toString() + ""
                //明细名称
                accountDetail.reamark = findViewById<EditText>(R.id.remark).text.toString() + ""
                // The previous change is kept so that it can be taken back out of the account
                // totals below.
                val oldChange = accountDetail.changeMoney
                accountDetail.changeMoney =
                    nums.replace(",".toRegex(), "").toDouble()//交易变化（操作）
                accountDetail.pDetailId = pDetailId
                accountDetail.projectId = projectId
                accountDetail.pAccountId = pAccountId
                accountDetail.changeTime = DateUtil.nowTime()
                // A status of 1 stays 1; any other value becomes 2.
                accountDetail.updataStatus = if (accountDetail.updataStatus == 1) 1 else 2
                accountDetail.save()
                accountDetail.updateAll("detailId = ?", detailId)
                // Entries with updataStatus "3" are left out of the chain, and the order decides
                // which entry is first.
                val details = DataSupport//条件查询
                        .where("accountId = ? and updataStatus != ?", accountId, "3")
                        .order("cdate asc, createTime asc")
                        .find(C_Account_Detail_1::class.java)

                details.mapIndexed { index, storedDetail ->
                    val detail = C_Account_Detail_1()

                    // Only when the edited entry is the earliest one does its balance become the
                    // new amount; otherwise the first row keeps its stored balance and seeds the
                    // chain.
                    if (index == 0 && storedDetail.detailId == detailId) {

                        detail.balanceMoney =
                            nums.replace(",".toRegex(), "").toDouble()//由于是第一个计算方式不同
                        storedDetail.balanceMoney =
                            nums.replace(",".toRegex(), "").toDouble()//由于是第一个计算方式不同

                    }
                    // Each later balance is its own change plus the previous row's balance, which
                    // this pass has already updated in place. Example: first 100, then -30 gives
                    // 70, then +50 gives 120.
                    if (index > 0) {

                        detail.balanceMoney = (storedDetail.changeMoney +details[index - 1]
                                .balanceMoney)//修改了收入支出的总和为balanceMoney
                        storedDetail.balanceMoney = (storedDetail.changeMoney +details[index - 1]
                                .balanceMoney)//修改了收入支出的总和为balanceMoney
                    }
                    detail.changeTime= DateUtil.nowTime()
                    detail.updataStatus = if (storedDetail.updataStatus == 1) 1 else 2
                    // updateAll skips a balance of 0, so the row, which holds the new balance, is
                    // saved whole first.
                    storedDetail.save()
                    detail.updateAll("detailId = ?", storedDetail.detailId)


                }

                // The account's money and outMoney both take the last entry's running balance.
                account.money =
                    (details.get(details.size - 1).balanceMoney)
                account.outMoney =
                    (details.get(details.size - 1).balanceMoney)

                // reamark4 accumulates income totals and reamark3 outgoing totals. The entry's old
                // change leaves the total it was counted in, then the new change joins its own.
                // Going through BigDecimal keeps the plain form: Double.toString(1.0E7) would be
                // stored as "10000000" instead of "1.0E7".
                if (oldChange >= 0) account.reamark4 = (account.reamark4.toDouble() - oldChange).toString().toBigDecimal().toPlainString() else account.reamark3 = (account.reamark3.toDouble() - oldChange).toString().toBigDecimal().toPlainString()
                // The type is worked out from the new amount, so a change from 50 to -20 takes 50
                // out of reamark4 and adds -20 to reamark3.
                if (type == 0) {
                    account.reamark4 =
                        ((account.reamark4.toDouble()+ nums.replace(",".toRegex(), "").toDouble()).toString()).toBigDecimal().toPlainString()

                } else if (type == 1) {

                    account.reamark3 =( ( account.reamark3.toDouble()+ nums.replace(",".toRegex(), "").toDouble()).toString()).toBigDecimal().toPlainString()



                }
                account.changeTime = DateUtil.nowTime()+""
                account.updataStatus = if (account.updataStatus == 1) 1 else 2
                account.save()
                account.updateAll("accountId = ?", accountId)


            } else {

                // In mode "1" with no account picked, a warning is shown and the listener returns
                // before anything is saved or the screen finishes.
                if (reamark3 == "1" && pAccountId.isEmpty()) {
                    SneakerUtil.SneakerWarn(
                        this, getXmlString(R.string.account_not_null))
                    return@setOnClickListener
                }
                // When the picked account equals the booking account, pAccountId is passed as an
                // empty string and no second entry is made.
                val isSame = pAccountId == accountId
                val account =
                    DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)
                // The new entry's balance is the sum of the changes of entries up to the chosen
                // date, with reamark2 not later than now, plus the signed amount.
                val details =
                    DataSupport.where(
                        "cdate <= ? and reamark2 <= ? and accountId = ?",
                        findViewById<TextView>(R.id.date_tv).text.toString(),
                        DateUtil.nowTime()+"",
                        accountId
                    )
                        .find(C_Account_Detail_1::class.java)
                // Example: entries with changes 100 and -30 up to the date, plus an amount of -20,
                // give a stored balance of 50.
                var sum = 0.0
                for (detail in details) {
                    sum =sum+ detail.changeMoney
                }
                sum = sum+ (nums.replace(",".toRegex(), "").toDouble())
                // Unlike sum, this uses the account's current money, so a back-dated entry still
                // adds its full amount to today's total.
                var newMoney = account.money+ nums.replace(",".toRegex(), "").toDouble()
                val type = if (nums.replace(",".toRegex(), "").toDouble() >= 0) 0 else 1//收入还是支出


                // Mode "2" stores this fixed text; every other mode uses the typed remark.
                var remardC = "余额输入"
                if (reamark3 != "2") {

                    remardC = findViewById<EditText>(R.id.remark).text.toString() + ""
                }
                /**
                 * 添加账户详情记录
                 */
                AccountUtil.addAccountDetail(
                    uid,
                    accountId,
                    projectId,
                    if (isSame) "" else pAccountId,
                    pDetailId,
                    type,
                    nums.replace(",".toRegex(), "").toDouble(),
                    sum,
                    remardC,
                    reamark3,
                    findViewById<TextView>(R.id.date_tv).text.toString()
                )

                account.money =newMoney
                account.outMoney =newMoney



                // Income adds to reamark4 and expense to reamark3, each kept in plain decimal form
                // through BigDecimal.
                if (type == 0) {
                    account.reamark4 =( (account.reamark4.toDouble()+nums.replace(",".toRegex(), "").toDouble()).toString()).toBigDecimal().toPlainString()

                } else if (type == 1) {
                    account.reamark3 =( (account.reamark3.toDouble() +nums.replace(",".toRegex(), "").toDouble()).toString()).toBigDecimal().toPlainString()



                }

                    account.changeTime = DateUtil.nowTime()+""
                    account.updataStatus = if (account.updataStatus == 1) 1 else 2
                    account.save()
                    account.updateAll("accountId = ?", accountId)

                // The second account receives the same amount as a positive income entry (type 0),
                // with accountId passed in the slot where pDetailId goes for the first entry.
                if (reamark3 == "1" && !isSame) {
                    val targetAccount =
                        DataSupport.where("accountId = ?", pAccountId)
                            .findFirst(C_Account::class.java)
                    // This shadows the outer sum. It is the target's money plus the absolute
                    // amount, so money 200 and "-25.00" give 225.
                    val sum = targetAccount.money + Math.abs(
                        nums.replace(
                            ",".toRegex(),
                            ""
                        ).toDouble()
                    )
                    val targetDetails =
                        DataSupport.where(
                            "cdate <= ? and reamark2 <= ? and accountId = ?",
                            findViewById<TextView>(R.id.date_tv).text.toString(),
                            DateUtil.nowTime()+"",
                            pAccountId
                        )
                            .find(C_Account_Detail_1::class.java)
                    var targetBalance = 0.0
                    for (detail in targetDetails) {
                        targetBalance = targetBalance+detail.changeMoney
                    }
                    targetBalance = targetBalance+ Math.abs(nums.replace(",".toRegex(), "").toDouble())
                    /**
                     * 添加账户详情记录
                     */
                    AccountUtil.addAccountDetail(
                        uid,
                        pAccountId,
                        projectId,
                        "",
                        accountId,
                        0,
                        Math.abs(nums.replace(",".toRegex(), "").toDouble()),
                        targetBalance,
                        findViewById<EditText>(R.id.remark).text.toString(),
                        reamark3,
                        findViewById<TextView>(R.id.date_tv).text.toString()
                    )

                    targetAccount.money=( sum )
                    targetAccount.outMoney =( sum )

                    // The target entry is always income, so only reamark4 grows.
                    BigDecimal( ( targetAccount.reamark4.toDouble()+ Math.abs(
                        nums.replace(
                            ",".toRegex(),
                            ""
                        ).toDouble()
                    )).toString()).toPlainString().let {
                        targetAccount.reamark4 =
                            it
                    }

                    targetAccount.changeTime = DateUtil.nowTime()
                    targetAccount.updataStatus = if (targetAccount.updataStatus == 1) 1 else 2
                    targetAccount.save()
                    targetAccount.updateAll("accountId = ?", pAccountId)
                }


                // Re-chains the booking account's balances in cdate and createTime order; index 0
                // is skipped, so the earliest row keeps its stored balance.
                val sourceDetails = DataSupport.where("accountId = ? and updataStatus != ?", account.accountId, "3")
                    .order("cdate asc, createTime asc")
                    .find(C_Account_Detail_1::class.java)
                sourceDetails.forEachIndexed { index, account_detail_1 ->
                    if (index > 0) {
                        val detailUpdate = C_Account_Detail_1()

                        detailUpdate.balanceMoney =
                            account_detail_1!!.changeMoney +sourceDetails!![index - 1].balanceMoney
                        account_detail_1.balanceMoney =
                            account_detail_1.changeMoney + sourceDetails[index - 1].balanceMoney
                        detailUpdate.changeTime= DateUtil.nowTime()+""
                        detailUpdate.updataStatus = if (account_detail_1.updataStatus == 1) 1 else 2
                        // updateAll skips a balance of 0, so the row is saved whole first.
                        account_detail_1.save()
                        detailUpdate.updateAll("detailId = ?", account_detail_1.detailId)

                    }
                }



            }


            // Both the edit path and the add path close the screen after saving.
            finish()
        }

    }
}
