/*
 * Confirms an amount for a project, shows it in words and in a colour set by its sign, and on save
 * writes it to the LitePal tables. onCreate reads the intent extras into the fields, and the
 * comma-formatted `nums` string is the state that the display, the calculator hand-off and the
 * save handler all read. Save takes one of three paths: an edited detail whose amount changed, an
 * edited detail with only date and remark changed, or a new detail. Edits with a changed amount
 * adjust the project's income or expense total, recompute the running balance of every detail in
 * date order, and copy the last balance to the project.
 */
package com.meltadex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.DateDialog
import com.meltadex.base.NumberToUppercase
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.DateUtil

import java.util.Date

import org.litepal.crud.DataSupport

class ProjectSumEndActivity : BaseActivity() {
    /**
     * Holds the incoming extra plus one and is used as a MoneyTypes row id; for example, extra 0
     * looks up id 1, and the calculator hand-off subtracts one again.
     */
    var moneyType = 0
    var typetitle = "收入"
    var nums = "0.00"
    var nums2 = "0.00"
    var reamark3 = ""
    var accountId = ""
    var projectId = ""
    var reamark4 = "0"
    var isEditor = true
    var detailId = ""
    /**
     * True when the amount was changed in the calculator, so saving an edit must also rework the
     * totals and balances.
     */
    var ProjectCalculate = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sum_end)
        isEditor = intent.getBooleanExtra("isEditor", false)
        nums = intent.getStringExtra("nums")
        nums2 = nums
        reamark3 = intent.getStringExtra("reamark3")
        detailId = intent.getStringExtra("detailId")
        projectId = intent.getStringExtra("projectId")
        // Shifts the zero-based extra onto the id used for the MoneyTypes lookup.
        moneyType = intent.getIntExtra("moneyType", 0) + 1
        typetitle = intent.getStringExtra("type_title")
        ProjectCalculate = intent.getBooleanExtra("ProjectCalculate", false)
        val type_title = findViewById<View>(R.id.type_title) as TextView
        type_title.text = typetitle
        // A plain "0" becomes "0.00" so the display and the uppercase conversion both get two
        // decimals.
        if (nums.replace(",".toRegex(), "") == "0") {
            nums = "0.00"
        }
        // The uppercase text is built from the absolute value, with the minus sign and commas
        // dropped; for example, "-1,200.50" is passed as "1200.50".
        if (nums.substring(0, 1) == "-") {
            (findViewById<View>(R.id.uppercase) as TextView).text = NumberToUppercase.digitUppercase(if (nums.substring(1, nums.length).replace(",".toRegex(), "") == "0") "0.00" else nums.substring(1, nums.length).replace(",".toRegex(), ""))
        } else {
            (findViewById<View>(R.id.uppercase) as TextView).text = NumberToUppercase.digitUppercase(if (nums.replace(",".toRegex(), "") == "0") "0.00" else nums.replace(",".toRegex(), ""))
        }
        /**
         * 界面部分归零
         */(findViewById<View>(R.id.project_name) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.account_name) as TextView).visibility = View.GONE
        // reamark3 "1" or "3" marks an expense and forces a leading minus, so "25.00" becomes
        // "-25.00"; every later sign check then treats it as an expense.
        if (reamark3 == "3" || reamark3 == "1") {
            if (nums.substring(0, 1) != "-") {
                nums = "-$nums"
            }
            typetitle = getXmlString(R.string.out_money)
        } else {
            typetitle = getXmlString(R.string.in_money)
        }
        // The title gets the ss of the MoneyTypes row whose id equals moneyType.
        type_title.text = typetitle + "(" + DataSupport.where("id = ?", moneyType.toString()).findFirst(MoneyTypes::class.java).ss + ")"
        val num = findViewById<View>(R.id.num) as TextView
        num.text = nums
        // Red for a negative amount, green otherwise, judged after the forced minus.
        if (nums.substring(0, 1) == "-") {
            (findViewById<View>(R.id.num) as TextView).setTextColor(resources.getColor(R.color.accountRed))
        } else {
            (findViewById<View>(R.id.num) as TextView).setTextColor(resources.getColor(R.color.green))
        }
        val date_tv = findViewById<View>(R.id.date_tv) as TextView
        // Defaults to today; DateDialog writes the picked date straight into date_tv, which is why
        // its listener is empty and save reads date_tv's text.
        date_tv.text = DateUtil.formatDate(Date())
        val close = findViewById<View>(R.id.close) as ImageView
        close.setOnClickListener {
            finish()
        }
        val selectdate = findViewById<View>(R.id.select_date_ll) as RelativeLayout
        selectdate.setOnClickListener {
            val mDateDialog = DateDialog(this@ProjectSumEndActivity, findViewById<View>(R.id.date_tv) as TextView, object : DateDialog.DateDialogListener {
                override fun dateDialogClick(date: String) {}
            })
            mDateDialog.show()
        }
        (findViewById<View>(R.id.num) as TextView).setOnClickListener {
            // Tapping the amount passes the current state to the calculator and closes this
            // screen; the calculator gets moneyType minus one, the same form as the extra this
            // screen received.
            val intent = Intent(this@ProjectSumEndActivity, ProjectCalculateActivity::class.java)
            intent.putExtra("nums", nums)
            intent.putExtra("reamark3", reamark3)
            intent.putExtra("accountId", accountId)
            intent.putExtra("moneyType", moneyType - 1)
            intent.putExtra("detailId", detailId)
            intent.putExtra("isEditor", isEditor)
            intent.putExtra("projectId", projectId)
            startActivity(intent)
            finish()
        }
        val save = findViewById<View>(R.id.save) as TextView
        save.setOnClickListener {
            // Editing updates the detail named by detailId; otherwise a new detail is added to the
            // project.
            if (isEditor) {
                val project = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
                if (ProjectCalculate) {
                    var moneyType2 = 0
                    // A zero or positive amount counts as income (0), a negative one as expense
                    // (1).
                    moneyType2 = if (nums.replace(",".toRegex(), "").toDouble() >= 0) {
                        0
                    } else {
                        1
                    }
                    val c_project_detail_1 = DataSupport.where("detailId = ?", detailId).findFirst(C_Project_Detail_1::class.java)
                    // The old amount is taken out of the total and the new one added in; for
                    // example, a total of "500.0" with an old amount of 100 and a new one of 150
                    // gives 550.0.
                    val projectChangeMoney = c_project_detail_1.changeMoney  //改变的额度
                    val DMoney = nums.replace(",".toRegex(), "").toDouble() //输入的额度
                    if (moneyType2 == 0) { //收入的计算
                        if (project.reamark6.isEmpty()) {
                            project.reamark6 = "0.00"
                        }
                        /**
                         * 收入的额度总额 = 收入的额度总额 - projectChangeMoney + DMoney
                         */
                        project.reamark6 = (project.reamark6.toDouble() - projectChangeMoney + DMoney).toString() + "" //收入的额度总额
                    } else if (moneyType2 == 1) { //支出的计算
                        if (project.reamark5.isEmpty()) {
                            project.reamark5 = "0.00"
                        }
                        /**
                         * 支出的额度总额 = 支出的额度总额 - projectChangeMoney + DMoney
                         */
                        project.reamark5 = (project.reamark5.toDouble() - projectChangeMoney + DMoney).toString() + "" //支出的额度总额
                    }
                    c_project_detail_1.cdate = (findViewById<View>(R.id.date_tv) as TextView).text.toString() //交易时间
                    c_project_detail_1.reamark = (findViewById<View>(R.id.remark) as EditText).text.toString() //交易备注
                    c_project_detail_1.changeMoney = nums.replace(",".toRegex(), "").toDouble() //改变的钱数
                    c_project_detail_1.projectId = projectId
                    c_project_detail_1.changeTime = DateUtil.nowTime()
                    // A status of 1 stays 1 and any other value becomes 2, so 0 or 3 becomes 2.
                    c_project_detail_1.updataStatus = if (c_project_detail_1.updataStatus == 1) 1 else 2
                    c_project_detail_1.updateAll("detailId = ?", detailId)
                    // Reloads every detail of the project whose status is not 3, ordered by date
                    // and then creation time, which is the order the balances are chained in.
                    var list: List<C_Project_Detail_1> = DataSupport.where("projectId = ? and updataStatus != ?", projectId, "3").order("cdate asc, createTime asc").find(C_Project_Detail_1::class.java)
                    var index = 0
                    for (project_detail_1 in list) {
                        // A fresh object carries only the changed fields, so updateAll leaves the
                        // row's other columns as stored.
                        val detailUpdate = C_Project_Detail_1()
                        // The first row's balance is reset to the entered amount only when it is
                        // the edited row; otherwise it keeps its stored balance.
                        if (index == 0 && project_detail_1.detailId == detailId) { //判断第一个主要是钱开始的余额和当前余额保持一致
                            detailUpdate.balanceMoney = nums.replace(",".toRegex(), "").toDouble()
                            project_detail_1.balanceMoney = nums.replace(",".toRegex(), "").toDouble()
                        }
                        if (index > 0) {
                            // The previous element was already updated in the last pass, so
                            // balances chain; for example, changes 100, -30 and 50 give balances
                            // 100, 70 and 120.
                            detailUpdate.balanceMoney = project_detail_1.changeMoney + list[index - 1].balanceMoney
                            project_detail_1.balanceMoney = project_detail_1.changeMoney + list[index - 1].balanceMoney
                        }
                        detailUpdate.changeTime = DateUtil.nowTime()
                        detailUpdate.updataStatus = if (project_detail_1.updataStatus == 1) 1 else 2
                        // updateAll skips a balance of 0, so the row, which holds the new balance, is
                        // saved whole first.
                        project_detail_1.save()
                        detailUpdate.updateAll("detailId = ?", project_detail_1.detailId)
                        index++
                    }
                    // The project total takes the last running balance. An empty list would make
                    // index - 1 equal -1 and fail here.
                    project.money = list[index - 1].balanceMoney
                    // Both money and outMoney receive the final running balance.
                    project.outMoney = list[index - 1].balanceMoney
                    project.changeTime = DateUtil.nowTime()
                    project.updataStatus = if (project.updataStatus == 1) 1 else 2
                    project.save()
                    project.updateAll("projectId = ?", projectId)
                } else {
                    // With the amount unchanged, only date, remark, project and status are
                    // written; the totals and balances stay as they were.
                    val detail = DataSupport.where("detailId = ?", detailId).findFirst(C_Project_Detail_1::class.java)
                    detail.cdate = (findViewById<View>(R.id.date_tv) as TextView).text.toString() //交易时间
                    detail.reamark = (findViewById<View>(R.id.remark) as EditText).text.toString() //交易备注
                    detail.projectId = projectId
                    detail.changeTime = DateUtil.nowTime()
                    detail.updataStatus = if (detail.updataStatus == 1) 1 else 2
                    detail.updateAll("detailId = ?", detailId)
                    project.changeTime = DateUtil.nowTime()
                    project.updataStatus = if (project.updataStatus == 1) 1 else 2
                    project.save()
                    project.updateAll("projectId = ?", projectId)
                }
            } else {
                val project = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
                // New balance = current project money + signed amount; for example, 300.0 with
                // "-45.50" gives 254.5, which becomes both the detail's balance and the project's
                // money.
                val money = project.money + nums.replace(",".toRegex(), "").toDouble()
                var moneyType2 = 0
                moneyType2 = if (nums.replace(",".toRegex(), "").toDouble() >= 0) {
                    0
                } else {
                    1
                }
                val changeMoney = nums.replace(",".toRegex(), "").toDouble()
                var reamark = ""
                // For reamark3 "2" a fixed balance-in string replaces whatever remark was typed.
                if (this@ProjectSumEndActivity.reamark3 == "2") {
                    reamark = getXmlString(R.string.balance_in)
                } else {
                    reamark = (findViewById<View>(R.id.remark) as EditText).text.toString()
                }
                // The new detail gets the sign type, the signed amount, the new balance and the
                // date shown in date_tv.
                ProjectUtil.addProjectDetail(uid, "", projectId, "", "", moneyType2, changeMoney, money, reamark, reamark3, (findViewById<View>(R.id.date_tv) as TextView).text.toString())
                if (moneyType2 == 0) {
                    project.money = money
                    project.outMoney = money
                } else if (moneyType2 == 1) {
                    project.money = money
                    project.outMoney = money
                }
                if (moneyType2 == 0) {
                    if (project.reamark6.isEmpty()) {
                        project.reamark6 = "0.00"
                    }
                    // Expenses carry a minus sign, so reamark5 grows more negative; for example,
                    // "-20.0" plus "-5.00" gives "-25.0".
                    project.reamark6 = (project.reamark6.toDouble() + nums.replace(",".toRegex(), "").toDouble()).toString() + ""
                } else if (moneyType2 == 1) {
                    if (project.reamark5.isEmpty()) {
                        project.reamark5 = "0.00"
                    }
                    project.reamark5 = (project.reamark5.toDouble() + nums.replace(",".toRegex(), "").toDouble()).toString() + ""
                }
                project.changeTime = DateUtil.nowTime()
                project.updataStatus = if (project.updataStatus == 1) 1 else 2
                project.save()
                project.updateAll("projectId = ?", projectId)
            }
            // Every save path closes the screen afterwards.
            finish()
        }
    }
}
