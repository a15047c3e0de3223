/*
 * Runs a full-screen calculator for entering an amount. The operand being typed is kept in
 * cal_number, the first operand in old_numder and the pending operator in cal_type. The value is
 * shown through DecimalFormat, with an uppercase rendering below it. Digit, point and operator
 * buttons feed addNumber, setcalType and calType, which evaluate strictly left to right. Each of
 * these refreshes the display and, through setTextCU, the uppercase text and the issave flag.
 * Saving first evaluates any pending operation; type "2" writes the new balance straight into the
 * account and its detail rows, other types hand the amount to SumEndActivity, and the activity
 * finishes either way.
 */
package com.meltadex.activity

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.NumberToUppercase
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.litepal.AccountUtil
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil
import kotlinx.android.synthetic.main.activity_calculate.*
import java.text.DecimalFormat
import java.util.Date
import org.litepal.crud.DataSupport

class CalculateActivity : BaseActivity(){
    /**
     * Pending operator: 0 none, 1 divide, 2 multiply, 3 subtract, 4 add, as evaluated in calType.
     */
    var cal_type = 0
    var isEditor : Boolean = false
    var moneyType = 0
    /**
     * Raw text of the operand being typed, such as "12.5". After an evaluation it holds
     * Double.toString output such as "5.0", which uses exponent form for large values.
     */
    var cal_number = StringBuffer()
    /**
     * First operand, copied from cal_number when an operator is pressed.
     */
    var old_numder = ""
    /**
     * Record type code. "0" and "3" are the in and out choices the toggle switches between, "2"
     * saves a balance directly, and typeToString labels "1" as transfers.
     */
    var reamark3 = "0"
    var accountId = ""
    var nums = ""
    var detailId = ""
    var pDetailId = ""
    var pAccountId = ""
    var projectId = ""
    /**
     * Cleared by setTextCU when the amount is too long for the uppercase text; save does nothing
     * while it is false.
     */
    var issave = true
    // True while the display holds the result of "=", so the next digit or point starts a new number.
    var isResult = false
    @SuppressLint("SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_calculate)
        reamark3 = intent.getStringExtra("reamark3")
        accountId = intent.getStringExtra("accountId")
        detailId = intent.getStringExtra("detailId")
        pDetailId = intent.getStringExtra("pDetailId")
        nums = intent.getStringExtra("nums")
        isEditor = intent.getBooleanExtra("isEditor",false);
        pAccountId = intent.getStringExtra("pAccountId")
        projectId = intent.getStringExtra("projectId")

        moneyType = intent.getIntExtra("moneyType",0)
        // The uppercase line is shown only when AppManager reports the "zh" language.
        if (AppManager.getLanguage()!="zh") {
            calculate_upp.visibility = View.GONE
        }

        close.setOnClickListener {
            finish()
        }
        onBClick()
        // A prior amount starts the entry from its part before the last '.', so "1234.00" shows as
        // "1,234.00".
        if(nums.length!=0) {
            addNumber(nums.substring(0, nums.lastIndexOf('.')).toLong())
        }

        // Types other than "0" and "3" get a fixed label instead of the in/out toggle.
        if(reamark3!="0"&&reamark3!="3") {
            calculate_type.text = typeToString()
            in_out.visibility = View.GONE
            calculate_type.visibility = View.VISIBLE
        }else{
            in_out.visibility = View.VISIBLE
            calculate_type.visibility = View.GONE
            if(reamark3 == "0") {
                `in`()
            }else{
                out()
            }
        }
        in_button.setOnClickListener {
            // Only in/out types are switched here, and setTextCU rebuilds the uppercase text and
            // issave; the highlight is applied in every case.
            if(reamark3 == "0"||reamark3 == "3") {
                reamark3 = "0"
                setTextCU()
            }
            `in`()
        }

        out_button.setOnClickListener {
            if(reamark3 == "0"||reamark3 == "3") {
                reamark3 = "3"
                setTextCU()
            }
            out()
        }
    }

    /**
     * Highlights the in button and dims the out button; out() mirrors it.
     */
    private fun `in`() {
        in_button.setTextColor(resources.getColor(R.color.accountRed))
        out_button.setTextColor(resources.getColor(R.color.DimGray))
    }
    private fun out() {
        out_button.setTextColor(resources.getColor(R.color.accountRed))
        in_button.setTextColor(resources.getColor(R.color.DimGray))
    }


    /**
     * Rebuilds the uppercase line from the displayed amount and sets issave. Commas and any ".00"
     * are removed before counting, so "1,234,567,890,123.00" has 13 characters and is converted,
     * while one more digit shows the error text and blocks saving. A leading "-" is dropped before
     * conversion, so only the magnitude is rendered.
     */
    @SuppressLint("SetTextI18n")
    private fun setTextCU(){
        issave = true
        if(calculate_tv.text.toString() == "0"){
            calculate_upp.text = ""
        }
        if(calculate_tv.text.toString().replace(",","").replace(".00","").length>13){
            calculate_upp.text = getXmlString(R.string.uppercase_error)
            issave = false
        }else {
            val s: String = calculate_tv.text.toString().substring(0, 1)
            if (s == "-") {
                val s1 = calculate_tv.text.toString().substring(1, calculate_tv.text.toString().length)
                calculate_upp.text = NumberToUppercase.digitUppercase(s1.replace(",", ""))
            } else {
                if (calculate_tv.text.toString() != "0" && calculate_tv.text.toString() != "0.00") {
                    calculate_upp.text = NumberToUppercase.digitUppercase(calculate_tv.text.toString().replace(",", ""))
                }
            }
        }
    }
    /**
     * Maps the type code to its label; an unknown code gets the in_money label.
     */
    private fun typeToString(): String {
        var typeNmae = getXmlString(R.string.in_money)
        when (reamark3) {
            "0" -> {
                typeNmae = getXmlString(R.string.in_money)
            }
            "1" -> {
                typeNmae = getXmlString(R.string.transfers)
            }
            "2" -> {
                typeNmae = getXmlString(R.string.balance)
            }
            "3" -> {
                typeNmae = getXmlString(R.string.out_money)
            }
        }
        return typeNmae
    }

    /**
     * Wires the keypad. The point and a zero typed on a "0" display only change cal_number, so the
     * display catches up at the next digit.
     */
    @SuppressLint("SetTextI18n")
    fun onBClick() {
        // With the display at "0" a zero is only buffered. Otherwise a zero is ignored when no
        // operand is being typed, such as right after an operator.
        b0.setOnClickListener {
            if (calculate_tv.text.toString() != "0"){
                if (cal_number.length == 0) {
                    return@setOnClickListener
                }
                addNumber(0)
            }else{
                cal_number.append("0")
            }

        }
        b1.setOnClickListener {
            addNumber(1)
        }
        b2.setOnClickListener {
            addNumber(2)
        }
        b3.setOnClickListener {
            addNumber(3)
        }
        b4.setOnClickListener {
            addNumber(4)
        }
        b5.setOnClickListener {
            addNumber(5)
        }
        b6.setOnClickListener {
            addNumber(6)
        }
        b7.setOnClickListener {
            addNumber(7)
        }
        b8.setOnClickListener {
            addNumber(8)
        }
        b9.setOnClickListener {
            addNumber(9)
        }
        // Adds one point per operand, with a leading "0" when none was typed, so "." then "5"
        // gives "0.5", shown as "0.50".
        bd.setOnClickListener {
            if (isResult) { cal_number = StringBuffer(); isResult = false }
            if (cal_number.toString().contains('.')) {
                return@setOnClickListener
            }
            if (cal_number.length == 0) {
                cal_number.append("0")
            }
            cal_number.append(".")
        }

        // Resets the entry, both operands and the operator to the starting state.
        clear.setOnClickListener {
            cal_number = StringBuffer()
            calculate_tv.text = "0"
            calculate_upp.text=""
            cal_type = 0
            old_numder = ""
        }
        c1.setOnClickListener {
            setcalType(1)
        }
        c2.setOnClickListener {
            setcalType(2)
        }
        c3.setOnClickListener {
            setcalType(3)
        }
        c4.setOnClickListener {
            setcalType(4)
        }
        // With no operator pending, "=" clears the entry; otherwise it evaluates and marks the
        // display as a result.
        c5.setOnClickListener {
            if (cal_type == 0) {
                cal_number = StringBuffer()
                calculate_tv.text = "0"
                calculate_upp.text=""
                return@setOnClickListener
            }else{
                calType()
                cal_type = 0
                isResult = true
            }
        }
        copy.setOnClickListener {
            var cbm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var str = cbm.text?.toString() ?: ""
            // Clipboard text is appended only when isInteger accepts it and it fits a Long. Its
            // digits are added to the current entry, not substituted for it.
            if(isInteger(str) && str.toLongOrNull() != null){
                addNumber(str.toLong())
            }
        }

        // calType evaluates any pending operation, so the saved amount is the displayed result.
        save.setOnClickListener {
            if(!issave){
                return@setOnClickListener
            }
            calType()
            if(reamark3 == "2"){
                nums = calculate_tv.text.toString();
                if(!isEditor){
                    // A new balance entry records the change from the account's current money to
                    // the typed amount.
                    val account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)

                    var detailType: Int
                    var balanceMoney: Double = 0.00
                    // Each of the four sign cases works out to the typed amount minus
                    // account.money. With money -5 and input -3 the change is 2; with money 10 and
                    // input -4 it is -14.
                    if (nums.replace(",","").toDouble() < 0 && account.money < 0) { //输入负数，账户资金为负数
                        if (nums.replace(",","").toDouble() > account.money) {
                            balanceMoney = Math.abs(account.money) - Math.abs(nums.replace(",","").toDouble())
                        } else {
                            balanceMoney = Math.abs(Math.abs(account.money) - Math.abs(nums.replace(",","").toDouble())) * -1
                        }
                    } else if (nums.replace(",","").toDouble() < 0 && account.money >= 0) {
                        //账户余额为正数，输入负数就用账户余额加上输入(负的本期盈亏)
                        balanceMoney = Math.abs(account.money + Math.abs(nums.replace(",","").toDouble())) * -1
                    } else if (nums.replace(",","").toDouble() >= 0 && account.money >= 0) {
                        balanceMoney = nums.replace(",","").toDouble() - account.money
                    } else if (nums.replace(",","").toDouble() >= 0 && account.money < 0) {
                        //账户余额为负数，输入正数
                        balanceMoney = Math.abs(nums.replace(",","").toDouble() + Math.abs(account.money))
                    }
                    // 0 marks a non-negative change and 1 a negative one. It decides whether the
                    // change is added to reamark4 or to reamark3.
                    if (balanceMoney >= 0) {
                        detailType = 0
                    } else {
                        detailType = 1
                    }

                    // The detail row gets the change, the typed balance, the balance_in label, the
                    // type code and today's formatted date.
                    AccountUtil.addAccountDetail(uid,accountId,projectId,pAccountId,pDetailId,detailType,balanceMoney,nums.replace(",","").toDouble(),getXmlString(R.string.balance_in),reamark3,DateUtil.formatDate(Date()))

                    // The account's money and outMoney both become the typed balance.
                    account.money = nums.replace(",","").toDouble()
                    account.outMoney = nums.replace(",","").toDouble()
                    if(detailType == 0){
                        account.reamark4 = (account.reamark4.toDouble() + balanceMoney).toString()
                    }else if(detailType == 1){
                        account.reamark3 = (account.reamark3.toDouble() + balanceMoney).toString()
                    }
                    account.changeTime = DateUtil.nowTime()
                    // A status of 1 is kept; any other status becomes 2.
                    if(account.updataStatus == 1){
                        account.updataStatus = 1
                    }else {
                        account.updataStatus = 2
                    }

                    // save writes the fetched row, then updateAll writes the same values to the
                    // rows matching accountId.
                    account.save()
                    account.updateAll("accountId = ?", accountId)
                }else{
                    // Editing replaces the stored detail's change with the typed amount and then
                    // rebuilds the running balances.
                    var account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java)

                    var detailType: Int
                    // Here the sign of the typed amount itself picks the total it joins, since it
                    // is the detail's new change.
                    if (nums.replace(",","").toDouble() >= 0) {
                        detailType = 0
                    } else {
                        detailType = 1
                    }

                    // The stored row is saved whole, because updateAll skips a field set to its
                    // default, so a changeMoney of 0 would not be written.
                    val editedDetail = DataSupport.where("detailId = ?", detailId).findFirst(C_Account_Detail_1::class.java)
                    val oldChange = editedDetail.changeMoney
                    editedDetail.changeMoney = nums.replace(",","").toDouble()
                    editedDetail.save()

                    // Recompute running balances of all details in date order
                    val list = DataSupport.where("accountId = ? and updataStatus != ?",accountId,"3").order("cdate asc, createTime asc").find(C_Account_Detail_1::class.java)
                    list.forEachIndexed { index, element ->
                        var detailUpdate = C_Account_Detail_1()

                        // The first row keeps its stored balance unless it is the edited one,
                        // whose balance becomes its new change. For an unedited first row
                        // detailUpdate's balance stays 0, so updateAll writes only the time and
                        // status.
                        if (index == 0) {
                            if (element.detailId == detailId) {
                                detailUpdate.balanceMoney = nums.replace(",","").toDouble()
                                element.balanceMoney = nums.replace(",","").toDouble()
                            }
                        }
                        // Example: changes 100, 50 and -30 with the 50 edited to 20 give balances
                        // 100, 120 and 90.
                        if (index > 0) {
                            // element is the list element itself, so its new balance is what the
                            // next iteration reads as list[index - 1].
                            detailUpdate.balanceMoney = element.changeMoney + list[index - 1].balanceMoney
                            element.balanceMoney = element.changeMoney + list[index - 1].balanceMoney
                        }

                        detailUpdate.changeTime = DateUtil.nowTime()
                        // Same status rule as for the account: 1 stays 1, anything else becomes 2.
                        if(element.updataStatus == 1){
                            detailUpdate.updataStatus = 1
                        }else {
                            detailUpdate.updataStatus = 2
                        }

                        // updateAll skips a balance of 0, so the row, which holds the new balance, is
                        // saved whole first.
                        element.save()
                        detailUpdate.updateAll("detailId = ?", element.detailId)
                    }



                    // The account holds the last running balance; the old change leaves the total
                    // it was counted in before the new amount is added.
                    account.money = list.last().balanceMoney
                    account.outMoney = list.last().balanceMoney
                    // Example: an old change of -30 sits in reamark3, so subtracting it adds 30
                    // back before the new amount is added to its own total.
                    if (oldChange >= 0) account.reamark4 = (account.reamark4.toDouble() - oldChange).toString() else account.reamark3 = (account.reamark3.toDouble() - oldChange).toString()
                    if(detailType == 0){
                        account.reamark4 = (account.reamark4.toDouble() + nums.replace(",","").toDouble()).toString()
                    }else if(detailType == 1){
                        account.reamark3 = (account.reamark3.toDouble() + nums.replace(",","").toDouble()).toString()
                    }
                    account.changeTime = DateUtil.nowTime()
                    account.updataStatus = if (account.updataStatus == 1) 1 else 2

                    account.save()
                    account.updateAll("accountId = ?", accountId)

                }


            }else {
                // Other types pass the displayed text, commas included, with the type code, label
                // and ids to SumEndActivity.
                val intent = Intent(this@CalculateActivity, SumEndActivity::class.java)
                intent.putExtra("nums", calculate_tv.text.toString())
                intent.putExtra("reamark3", reamark3)
                intent.putExtra("name", reamark3)
                intent.putExtra("type_title", typeToString())
                intent.putExtra("accountId", accountId)
                intent.putExtra("moneyType", moneyType)
                intent.putExtra("detailId", detailId)
                intent.putExtra("pDetailId", pDetailId)
                intent.putExtra("isEditor", isEditor);
                intent.putExtra("pAccountId", pAccountId)
                startActivity(intent)
            }
            // The screen closes after either branch.
            finish()
        }
    }
    /**
     * Starts a new operator. Nothing happens while the display is "0" or cal_number is empty. A
     * pending operator is evaluated first, so operations chain left to right and 2 + 3 × 4 gives
     * 20. The result or typed operand then becomes old_numder.
     */
    private fun setcalType(type: Int) {
        if(calculate_tv.text.toString() == "0"){
            return
        }
        if (cal_number.length == 0) {
            return
        }
        if (cal_type != 0) {
            calType()
        }
        old_numder = cal_number.toString()
        cal_number = StringBuffer()
        cal_type = type
        isResult = false
    }


    /**
     * Applies cal_type to old_numder and cal_number in Double arithmetic and stores the result
     * text back in cal_number. It then shows the result with grouping and two decimals, so 7 / 2
     * gives "3.5" and the display "3.50". With cal_type 0 the typed operand is only reformatted.
     */
    private fun calType() {
        // An operator with no second operand typed yet is dropped, so the first operand stands.
        if (cal_type != 0 && cal_number.length == 0) { cal_number = StringBuffer(old_numder); cal_type = 0 }
        when (cal_type) {
            1 -> {
                cal_number = StringBuffer((old_numder.toDouble() / cal_number.toString().toDouble()).toString())
            }
            2 -> {
                cal_number = StringBuffer((old_numder.toDouble() * cal_number.toString().toDouble()).toString())
            }
            3 -> {
                cal_number = StringBuffer((old_numder.toDouble() - cal_number.toString().toDouble()).toString())
            }
            4 -> {
                cal_number = StringBuffer((old_numder.toDouble() + cal_number.toString().toDouble()).toString())
            }
        }
        // The "#,###.00" pattern groups thousands and always shows two decimals, but drops a zero
        // before the point.
        val df = DecimalFormat("#,###.00")
        if (cal_number.toString().length != 0) {
            calculate_tv.text = df.format(cal_number.toString().toDouble())
        }

        // Long displays shrink to fit the window width; seven characters or fewer return to 55sp.
        if (calculate_tv.text.toString().length>7){
            adjustTvTextSize(calculate_tv,window.decorView.width,df.format(cal_number.toString().toDouble()))
        }else{
            calculate_tv.textSize = 55f
        }


        setTextCU()
    }

    /**
     * Appends b's digits to the operand and redisplays it, restarting the operand after a result.
     * The cap is checked before appending, so a digit is refused once the text, point included,
     * has 9 characters. A longer number, such as pasted digits, can still pass it.
     */
    private fun addNumber(b: Long) {
        if (isResult) { cal_number = StringBuffer(); isResult = false }
        if (cal_number.length == 9) {
            return
        }
        cal_number.append(b)
        val df = DecimalFormat("#,###.00")
        var  num = df.format(cal_number.toString().toDouble())
        // 0.5 formats as ".50", so a leading "0" is added.
        if(num.substring(0,1) == "."){
            num = "0$num"
        }
        calculate_tv.text = num


        if (calculate_tv.text.toString().length>7){
            adjustTvTextSize(calculate_tv,window.decorView.width,df.format(cal_number.toString().toDouble()))
        }else{
            calculate_tv.textSize = 55f
        }
        setTextCU()
    }


    /**
     * Shrinks tv's text one pixel at a time, starting from its current size, until text fits
     * within maxWidth minus the horizontal padding and 20 pixels. It then applies that size in
     * pixels. Nothing changes when that width is not positive, such as when the window has no
     * width yet. The size is only lowered here; the callers reset it to 55sp once the display is
     * short.
     */
    private fun adjustTvTextSize(tv: TextView, maxWidth: Int, text: String) {
        val padding = tv.paddingLeft + tv.paddingRight
        val width = maxWidth - padding - 20
        if (width <= 0) return
        var textSize = tv.paint.textSize
        val p = TextPaint(tv.paint)
        while (p.measureText(text) > width) {
            textSize -= 1
            p.textSize = textSize
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

}
