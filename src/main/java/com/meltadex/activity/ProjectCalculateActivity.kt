/*
 * Runs an on-screen calculator for entering a project amount, then either records it as a new
 * project balance or passes it on to ProjectSumEndActivity. Digit, point and operator buttons edit
 * the text in cal_number. An operator moves that text into old_numder and stores its code in
 * cal_type, and equals or save call calType to combine the two in double arithmetic. addNumber and
 * calType show cal_number in calculate_tv with thousands separators and two decimals, and
 * setTextCU then writes calculate_upp as the label from typeToString plus the amount in uppercase
 * form. When reamark3 is "2", save writes through LitePal: either a new detail row, or the edited
 * row plus a recomputed running balance over all of the project's rows.
 */
package com.meltadex.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.DateUtil

import java.text.DecimalFormat
import java.util.Date
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_calculate.*
import org.litepal.crud.DataSupport

class ProjectCalculateActivity : BaseActivity() {
    /**
     * Pending operator, as applied in calType: 0 none, 1 divide, 2 multiply, 3 subtract, 4 add.
     */
    var cal_type: Int = 0
    var isEditor: Boolean = false
    var moneyType: Int = 0
    /**
     * Text of the number being typed or of the last result. It is parsed with Double.valueOf, so
     * it must stay a plain number such as "12.5", with no commas.
     */
    var cal_number: StringBuffer = StringBuffer()
    /**
     * First operand, copied from cal_number when an operator is pressed.
     */
    var old_numder: String = ""
    /**
     * Type code read by typeToString: "0" in, "1" transfer, "2" balance, "3" out. "2" selects the
     * database path in save.
     */
    var reamark3: String = "0"
    var accountId: String = ""
    /**
     * Starting amount from the intent. In save's balance path it is replaced by the displayed
     * text, and commas are stripped before each parse.
     */
    var nums: String = ""
    var detailId: String = ""
    var pDetailId: String = ""
    var pAccountId: String = ""
    var projectId: String = ""
    var nums2: String = "0.00"
    // True while cal_number holds the result of equals, so the next digit starts a new number.
    var isResult: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()//状态栏使用浅色字体
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.activity_calculate)
        reamark3 = intent.getStringExtra("reamark3")
        accountId = intent.getStringExtra("accountId")
        detailId = intent.getStringExtra("detailId")
        nums = intent.getStringExtra("nums")
        nums2 = nums
        isEditor = intent.getBooleanExtra("isEditor", false)
        projectId = intent.getStringExtra("projectId")

        close.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View) {

                finish()
            }

        })
        calculate_upp.text = typeToString() + "="
        onBClick()
        // A passed amount is loaded by its whole part only: "250.00" gives 250 through addNumber,
        // so cents are dropped. The text needs a point and no commas for the substring and the
        // Long parse.
        if (nums.length != 0) {
            val dotIndex = nums.lastIndexOf('.')
            addNumber(java.lang.Long.valueOf(nums.substring(0, dotIndex)))
        }
        calculate_upp.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View) {
                // Only in and out can be switched by tapping the label. Transfer and balance keep
                // their type, and the uppercase line is redrawn under the new label.
                if (reamark3 == "0" || reamark3 == "3") {
                    reamark3 = if (reamark3 == "0") {
                        "3"
                    } else {
                        "0"
                    }
                    setTextCU()
                }

            }

        })
    }

    /**
     * Rewrites calculate_upp from the text in calculate_tv rather than from cal_number, so it must
     * run after the display has been set.
     */
    private fun setTextCU() {
        if (calculate_tv.text.toString() == "0") {
            calculate_upp.text = typeToString() + " = "
        }
        // Length is counted without commas and without the ".00" tail. For example,
        // "12,345,678,901,234.00" becomes "12345678901234", which has 14 characters, so the error
        // text is shown instead.
        if (calculate_tv.text.toString().replace(",", "").replace(".00", "").length > 13) {
            calculate_upp.text = typeToString() + " = " + getXmlString(R.string.uppercase_error)
        } else {
            val s = calculate_tv.text.toString()
            val substring = s.substring(0, 1)
            // A leading minus is cut off before conversion, so the uppercase form carries no sign.
            if (substring == "-") {
                calculate_upp.text = typeToString() + " = " + com.meltadex.base.NumberToUppercase.digitUppercase(calculate_tv.text.toString().substring(1, calculate_tv.text.toString().length).replace(",", ""))
            } else {
                // A zero value leaves the label as it is.
                if (calculate_tv.text.toString() == "0" || calculate_tv.text.toString() == "0.00" ) {

                } else {
                    calculate_upp.text = typeToString() + " = " + com.meltadex.base.NumberToUppercase.digitUppercase(calculate_tv.text.toString().replace(",", ""))
                }
            }
        }

    }

    /**
     * Any code other than "0" to "3" falls back to the in-money label.
     */
    private fun typeToString(): String? {
        var typeName = getXmlString(R.string.in_money)
        when (reamark3) {
            "0" -> typeName = getXmlString(R.string.in_money)
            "1" -> typeName = getXmlString(R.string.transfers)
            "2" -> typeName = getXmlString(R.string.balance)
            "3" -> typeName = getXmlString(R.string.out_money)
        }
        return typeName
    }

    fun onBClick() {
        b0.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // While the display shows 0, the zero only goes into the buffer and nothing is
                // redrawn. With an empty buffer under a non-zero display, as right after an
                // operator, the zero is ignored, so a second operand cannot start with 0.
                if (calculate_tv.text.toString() == "0") {
                    cal_number.append("0");
                }else if (cal_number.length == 0){
                    return
                } else{
                    addNumber(0)
                }
            }

        })
        b1.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(1)
            }

        })
        b2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(2)
            }

        })
        b3.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(3)
            }

        })
        b4.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(4)
            }

        })
        b5.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(5)
            }

        })
        b6.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(6)
            }

        })
        b7.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(7)
            }

        })
        b8.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(8)
            }

        })
        b9.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                addNumber(9)
            }

        })
        bd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Each number takes one point, and an empty buffer becomes "0.". The display
                // changes only with the next digit, when addNumber reformats it.
                val s = cal_number.toString()
                if (s.contains('.')) {
                    return
                }
                if (cal_number.length == 0) {
                    cal_number.append("0")
                }
                cal_number.append(".")
            }

        })
        clear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Resets the buffer, the pending operator and the first operand together, so a
                // following operator starts from nothing.
                cal_number = StringBuffer()
                calculate_tv.text = "0"
                calculate_upp.text = typeToString() + " = "
                cal_type = 0
                old_numder = ""
            }

        })
        // The operator codes match calType: c1 divides, c2 multiplies, c3 subtracts and c4 adds.
        c1.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                setcalType(1)
            }

        })
        c2.setOnClickListener( object:View.OnClickListener{
            override fun onClick(v: View) {
                setcalType(2)
            }

        })
        c3.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                setcalType(3)
            }

        })
        c4.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                setcalType(4)
            }

        })
        c5.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // Equals with no operator pending clears the buffer and the display rather than
                // doing nothing.
                if (cal_type == 0) {
                    cal_number = StringBuffer()
                    calculate_tv.text = "0"
                    calculate_upp.text = typeToString() + " = "
                    return
                }
                calType()
                cal_type = 0
                // The result stays in cal_number so it can feed a following operator, while
                // isResult makes the next digit start a new number.
                isResult = true
            }

        })
        copy.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                val clip = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val s = clip.text?.toString() ?: ""
                // Only text of 1 to 18 digits is taken, so it fits a Long. Signs, commas and
                // decimal points are rejected.
                val pattern = Pattern.compile("[0-9]{1,18}")
                val isNum = pattern.matcher(s)
                if (isNum.matches()){
                    // The whole pasted number is appended at once through addNumber.
                    addNumber(java.lang.Long.valueOf(s))
                }
            }

        })

        save.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // Finishes any pending operation, so calculate_tv holds the final amount before it
                // is read below.
                calType()

                // Only the balance type writes to the database here. The other types pass the
                // amount on.
                if (reamark3 == "2") {
                    nums = calculate_tv.text.toString()
                    if (!isEditor) {
                        val projectC = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
                        //修改传过来的类型的项目
                        var source = 0.0
                        // All four sign cases give source = new balance − stored money. Stored
                        // −100.00 and new −30.00 give 70.00, stored −30.00 and new −100.00 give
                        // −70.00, and stored 50.00 and new −20.00 give −70.00.
                        if (nums.replace(",", "").toDouble() < 0.0 && projectC.money < 0.0) {
                            if (nums.replace(",", "").toDouble() > projectC.money) {
                                source = Math.abs(projectC.money) - Math.abs(nums.replace(",", "").toDouble())
                            } else {
                                source = Math.abs(Math.abs(projectC.money) - Math.abs(nums.replace(",", "").toDouble())) * -1
                            }
                        } else if (nums.replace(",", "").toDouble() < 0.0 && projectC.money >= 0.0) {
                            source = Math.abs(projectC.money + Math.abs(nums.replace(",", "").toDouble())) * -1
                        } else if (nums.replace(",", "").toDouble() >= 0.0 && projectC.money >= 0.0) {
                            source = nums.replace(",", "").toDouble() - projectC.money
                        } else if (nums.replace(",", "").toDouble() >= 0.0 && projectC.money < 0.0) {
                            source = Math.abs(nums.replace(",", "").toDouble() + Math.abs(projectC.money))
                        }

                        // moneyType 0 marks a rise or no change, and 1 marks a fall. It decides
                        // whether reamark6 or reamark5 receives source.
                        var moneyType = 2
                        if (nums.replace(",", "").toDouble() >= projectC.money) {
                            moneyType = 0
                        } else {
                            moneyType = 1
                        }
                        // The new detail row stores the change (source) and the resulting balance
                        // under the balance_in label.
                        ProjectUtil.addProjectDetail(uid, "", projectId, "", "", moneyType, source, nums.replace(",", "").toDouble(), getXmlString(R.string.balance_in), reamark3, com.meltadex.util.DateUtil.formatDate(Date()))
                        projectC.money = nums.replace(",", "").toDouble()
                        projectC.outMoney = nums.replace(",", "").toDouble()
                        if (moneyType == 0) {
                            // An empty total counts as 0.00. Source is added with its sign, so
                            // reamark5 builds up negative changes.
                            if (projectC.reamark6.length == 0) {
                                projectC.reamark6 = "0.00"
                            }
                            projectC.reamark6 = (projectC.reamark6.toDouble() + source).toString()
                        } else if (moneyType == 1) {
                            if (projectC.reamark5.length == 0) {
                                projectC.reamark5 = "0.00"
                            }
                            projectC.reamark5 = (projectC.reamark5.toDouble() + source).toString()
                        }
                        projectC.changeTime = DateUtil.nowTime()
                        // Status 1 is kept, and any other status becomes 2.
                        projectC.updataStatus = if (projectC.updataStatus == 1) 1 else 2
                        projectC.save()

                        projectC.updateAll("projectId = ?", projectId)

                    } else {
                        val projectC = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
                        var source = 0.0
                        // When editing, a non-negative new balance is taken as the change itself,
                        // so 500.00 gives a source of 500.00. A negative one gives new balance −
                        // stored money, as in the new-row path.
                        if (nums.replace(",", "").toDouble() >= 0.0) {
                            source = nums.replace(",", "").toDouble()
                        } else if (projectC.money < 0.0) {
                            if (nums.replace(",", "").toDouble() > projectC.money) {
                                source = Math.abs(projectC.money) - Math.abs(nums.replace(",", "").toDouble())
                            } else {
                                source = Math.abs(Math.abs(projectC.money) - Math.abs(nums.replace(",", "").toDouble())) * -1
                            }
                        } else {
                            source = Math.abs(projectC.money + Math.abs(nums.replace(",", "").toDouble())) * -1
                        }

                        // Here the total is chosen by the sign of the new balance, not by
                        // comparing it with the stored money.
                        var moneyType = 2
                        if (nums.replace(",", "").toDouble() >= 0.0) {
                            moneyType = 0
                        } else {
                            moneyType = 1
                        }
                        val projectDetailC = DataSupport.where("detailId = ?", detailId).findFirst(C_Project_Detail_1::class.java)
                        //修改传过来的类型的项目
                        if (moneyType == 0) {
                            if (projectC.reamark6.length == 0) {
                                projectC.reamark6 = "0.00"
                            }
                            // The edited row's old change is taken out of the total before the new
                            // one is added. A total of 300.00, an old change of 100.00 and a new
                            // change of 250.00 give 450.00.
                            projectC.reamark6 = (projectC.reamark6.toDouble() - projectDetailC.changeMoney + source).toString()
                        } else if (moneyType == 1) {
                            if (projectC.reamark5.length == 0) {
                                projectC.reamark5 = "0.00"
                            }
                            projectC.reamark5 = (projectC.reamark5.toDouble() - projectDetailC.changeMoney + source).toString()
                        }

                        // changeMoney has to be stored before the list below is loaded, because
                        // the running balance reads each row's change from storage.
                        projectDetailC.changeMoney = source
                        projectDetailC.updateAll("detailId = ?",detailId)

                        // Rows with status 3 are left out. Ordering by cdate, then createTime,
                        // fixes the sequence the running balance follows.
                        val projectDetailCList = DataSupport.where("projectId = ? and updataStatus != ?", projectId, "3").order("cdate asc, createTime asc").find(C_Project_Detail_1::class.java)
                        val detailUpdates = arrayOfNulls<C_Project_Detail_1>(projectDetailCList.size)
                        // A one-element array acts as a counter that the forEach lambda can
                        // change.
                        val indexHolder = intArrayOf(0)
                        projectDetailCList.forEach { storedDetail ->
                            val index = indexHolder[0]
                            // Each write goes through a fresh object that carries only the new
                            // balance, change time and status for that detailId.
                            val detailUpdate = C_Project_Detail_1()
                            // The first row gets the new balance only if it is the edited row.
                            // Otherwise it keeps its stored balance, which starts the chain.
                            if (index == 0){
                                if (storedDetail.detailId == detailId) {
                                    detailUpdate.balanceMoney = nums.replace(",","").toDouble()
                                    storedDetail.balanceMoney = nums.replace(",","").toDouble()
                                }
                            }
                            // Each later row's balance is its own change plus the previous row's
                            // balance, so a previous 100.00 and a change of −30.00 give 70.00.
                            // storedDetail is updated in the list too, so the next row reads the
                            // new value.
                            if (index > 0) {
                                detailUpdate.balanceMoney = storedDetail.changeMoney + projectDetailCList[index - 1].balanceMoney
                                storedDetail.balanceMoney = storedDetail.changeMoney + projectDetailCList[index - 1].balanceMoney
                            }
                            detailUpdate.changeTime = com.meltadex.util.DateUtil.nowTime()
                            detailUpdate.updataStatus = if (storedDetail.updataStatus == 1) 1 else 2
                            detailUpdates[index] = detailUpdate
                            detailUpdates[index]!!.updateAll("detailId = ?", storedDetail.detailId)
                            indexHolder[0] = index + 1
                        }

                        // The project's money becomes the last row's balance, so this path needs
                        // at least one row in the list.
                        projectC.money = projectDetailCList[projectDetailCList.size - 1].balanceMoney
                        projectC.outMoney = projectDetailCList[projectDetailCList.size - 1].balanceMoney
                        projectC.changeTime = com.meltadex.util.DateUtil.nowTime()
                        projectC.updataStatus = if (projectC.updataStatus == 1) 1 else 2
                        projectC.save()

                        projectC.updateAll("projectId = ?",projectId)

                    }
                } else {
                    // Other types go on to ProjectSumEndActivity with the displayed text, the type
                    // code and label, the moneyType field and the editing ids.
                    val intent = Intent(this@ProjectCalculateActivity, ProjectSumEndActivity::class.java)
                    intent.putExtra("ProjectCalculate", true)
                    intent.putExtra("nums", calculate_tv.text.toString())
                    intent.putExtra("reamark3", reamark3)
                    intent.putExtra("name", reamark3)
                    intent.putExtra("type_title", typeToString());
                    intent.putExtra("projectId", projectId)
                    intent.putExtra("moneyType", moneyType)
                    intent.putExtra("detailId", detailId)
                    intent.putExtra("isEditor", isEditor)
                    startActivity(intent)
                }
                // Both paths close the calculator.
                finish()
            }

        })

    }

    /**
     * Stores an operator. It is ignored while the display shows 0 or the buffer is empty, for
     * example for a second operator in a row. A pending operator is applied first, so 2 + 3 ×
     * computes 5.0, which then becomes the first operand.
     */
    private fun setcalType(type: Int) {
        if (calculate_tv.text.toString() == "0") {
            return
        }
        if (cal_number.length == 0){
            return
        }
        if (cal_type != 0) {
            calType()
        }
        old_numder = cal_number.toString()
        cal_number = StringBuffer()
        cal_type = type
    }

    /**
     * Combines old_numder and cal_number with cal_type in double arithmetic, leaves the result
     * text in cal_number, shows it formatted and refreshes the uppercase line. For example,
     * old_numder "8", cal_number "2" and code 1 give "4.0", shown as "4.00".
     */
    private fun calType() {
        // An operator still waiting for its second number is dropped, so the first number stands.
        if (cal_type != 0 && cal_number.length == 0) {
            cal_number.append(old_numder)
            cal_type = 0
        }
        when (cal_type) {
            1 -> cal_number = StringBuffer((java.lang.Double.valueOf(old_numder) / java.lang.Double.valueOf(cal_number.toString())).toString())
            2 -> cal_number = StringBuffer((java.lang.Double.valueOf(old_numder) * java.lang.Double.valueOf(cal_number.toString())).toString())
            3 -> cal_number = StringBuffer((java.lang.Double.valueOf(old_numder) - java.lang.Double.valueOf(cal_number.toString())).toString())
            4 -> cal_number = StringBuffer((java.lang.Double.valueOf(old_numder) + java.lang.Double.valueOf(cal_number.toString())).toString())
            else -> {
            }
        }
        // A zero result becomes "00" and an empty buffer becomes "0", so Double.valueOf below has
        // digits to parse.
        if (cal_number.toString() == "0"){
            cal_number.append("0")
        }else if (cal_number.toString().length == 0){
            cal_number.append("0")
        }
        // The pattern "#,###.00" drops the leading zero of values under 1: 0.5 gives ".50", so a
        // "0" is prefixed to show "0.50".
        val myformat = DecimalFormat("#,###.00")
        var result = myformat.format(java.lang.Double.valueOf(cal_number.toString()))
        val digit = result.substring(0, 1)
        if (digit == ".") {
            result = "0$result"
        }
        calculate_tv.text = result
        // Text longer than 13 characters, such as "1,234,567,890.00" with 16, is shrunk to fit the
        // window width. Shorter text goes back to 60sp.
        if (calculate_tv.text.toString().length > 13) {
            adjustTvTextSize(calculate_tv, this@ProjectCalculateActivity.window.decorView.width, myformat.format(java.lang.Double.valueOf(cal_number.toString())))
        } else {
            calculate_tv.textSize = 60f
        }
        setTextCU()
    }

    /**
     * Appends a digit, or a whole pasted number, to cal_number and redraws both displays. After
     * equals the buffer is replaced first, so typing starts a new number.
     */
    private fun addNumber(b: Long) {
        if (isResult) {
            cal_number = StringBuffer()
            isResult = false
        }
        // Input stops at 9 characters, point included. "123456789" shows as "123,456,789.00",
        // which has 14 characters and so triggers the shrink below.
        if (cal_number.length == 9) {
            return
        }
        cal_number.append(b)
        val myformat = DecimalFormat("#,###.00")

        // Formatting follows calType: ".50" gets a leading "0", and the formatted length decides
        // the text size.
        var result = myformat.format(java.lang.Double.valueOf(cal_number.toString()))
        val digit = result.substring(0, 1)
        if (digit == ".") {
            result = "0$result"
        }
        calculate_tv.text = result

        if (calculate_tv.text.toString().length > 13) {
            adjustTvTextSize(calculate_tv, this@ProjectCalculateActivity.window.decorView.width, myformat.format(java.lang.Double.valueOf(cal_number.toString())))
        } else {
            calculate_tv.textSize = 60f
        }
        setTextCU()
    }

    /**
     * Steps the size down 1px at a time from the current size until s fits in the window width
     * minus the padding and a 10px margin, then applies that size in pixels. Measuring uses a copy
     * of the view's paint, so the view changes only when the size is set. A width of zero or less,
     * as before layout, leaves the size unchanged.
     */
    private fun adjustTvTextSize(tv: TextView, dw: Int, s: String) {
        val w = dw - tv.paddingLeft - tv.paddingRight - 10
        if (w <= 0) return
        val textPaint = TextPaint(tv.paint)
        var size = textPaint.textSize
        while (textPaint.measureText(s) > w) {
            size -= 1
            textPaint.textSize = size
        }
        //以px为单位设置字号
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
