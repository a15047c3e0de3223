/*
 * A bottom-anchored dialog edits an account's name, details and expiry date, prefilled from the
 * constructor arguments, and writes them back to the stored C_Account row. Closing by touching
 * outside or pressing back goes through dismiss(), which checks that the name is not empty, saves,
 * plays the slide-down animation and only then closes through dismisses(). The close icon calls
 * dismisses() directly, so it closes without saving. The isClear flag is shared between the date
 * row's click handlers and decides whether a tap clears the date or opens a DateDialog.
 */
package com.meltadex.base

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.meltadex.R
import com.meltadex.bean.db.C_Account
import com.meltadex.custom.ClearableEditText
import com.meltadex.util.DateUtil
import java.util.Calendar
import org.litepal.crud.DataSupport

class AccountChildNameDialog(context: Context, val accountId:String, name:String, details:String,  expireDate:String) : BaseDialog(context, R.style.dialog_translucent){
    /**
     * Called through update() in dismisses() just before the dialog closes, on both the saving and
     * the non-saving path.
     */
    var dialogl: AccountChildNameDialog.dialogListener? = null
    var cal = Calendar.getInstance()
    /**
     * Slides the view up from one full height below its place; hide_animation reverses it.
     */
    private val show_animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
    private val hide_animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1f)
    var view:View
    /**
     * These default to today's date from cal and seed the DatePickerDialog in dialogDate().
     */
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    private var imm: InputMethodManager
    /**
     * True while the date icon shows the delete image, meaning the next tap on the date row clears
     * the date instead of picking one.
     */
    var isClear = false

    override fun onTouchOutside() {
        dismiss()
    }

    init {
        show_animation.duration = 100
        hide_animation.duration = 100
        setCanceledOnTouchOutside(true)
        view = LayoutInflater.from(context).inflate(R.layout.account_child_name, null)
        setContentView(view)
        findViewById<ClearableEditText>(R.id.account_name).setText(name)
        findViewById<ClearableEditText>(R.id.account_name).setSelection(name.length)
        findViewById<TextView>(R.id.account_date_tv).text = expireDate
        findViewById<ClearableEditText>(R.id.account_details).setText(details)
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH)
        day = cal.get(Calendar.DAY_OF_MONTH)
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<ImageView>(R.id.close).setOnClickListener { dismisses() }
        imm.showSoftInput(findViewById(R.id.account_name)as ClearableEditText?, 0)
        // A non-empty expiry date starts the row in clear mode.
        if (expireDate.length!=0){
            findViewById<ImageView>(R.id.account_date).setBackgroundResource(R.mipmap.btn_del)
            isClear = true
        }
        // With a date set the icon clears it; otherwise it opens the date picker
        findViewById<LinearLayout>(R.id.account_date_ll).setOnClickListener {
            if (isClear){
                findViewById<TextView>(R.id.account_date_tv).text = ""
                findViewById<ImageView>(R.id.account_date).setBackgroundResource(R.mipmap.btn_calendar)
                isClear = false
            }else {
                DateDialog(context, findViewById<TextView>(R.id.account_date_tv), object : DateDialog.DateDialogListener {
                    override fun dateDialogClick(date: String) {
                        findViewById<ImageView>(R.id.account_date).setBackgroundResource(R.mipmap.btn_del)
                        isClear = true
                    }
                }).show()
            }
        }
        // Tapping the date text itself always opens the picker, even when a date is already set.
        findViewById<TextView>(R.id.account_date_tv).setOnClickListener {
            DateDialog(context, findViewById<TextView>(R.id.account_date_tv),object : DateDialog.DateDialogListener {
                override fun dateDialogClick(date: String){
                    findViewById<ImageView>(R.id.account_date).setBackgroundResource(R.mipmap.btn_del)
                    isClear = true
                }
            }).show()
        }
    }
    /**
     * Loads the first C_Account whose accountId matches, then copies the three fields from the
     * views into it.
     */
    private fun saveUpdata(){
        val mAccount =DataSupport.where("accountId = ?",accountId).findFirst(C_Account::class.java)
        mAccount.name = findViewById<ClearableEditText>(R.id.account_name).text.toString()
        mAccount.details =  findViewById<ClearableEditText>(R.id.account_details).text.toString()
        mAccount.expireDate = findViewById<TextView>(R.id.account_date_tv).text.toString() //账户有效期
        mAccount.changeTime = DateUtil.nowTime()
        // A status of 1 is kept, and any other value becomes 2; for example, 0 and 2 both end up
        // as 2.
        mAccount.updataStatus = if (mAccount.updataStatus==1) 1 else 2 //更新状态

        mAccount.save()
        // Also writes the changed values to every other row sharing this accountId.
        mAccount.updateAll("accountId = ?",accountId)
    }

    /**
     * The month from the picker is zero-based, so month 2 with day 5 becomes "-03-05" after the +1
     * and zero padding.
     */
    fun dialogDate() {
        var datePickerDialog = DatePickerDialog(context, R.style.dialog_translucent, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
            findViewById<TextView>(R.id.account_date_tv).text = year.toString() + "-" + (if (month + 1 >= 10) (month + 1).toString() else "0" + (month + 1)) + "-" + (if (day >= 10) day.toString() else "0" + day)
        }, year, month, day)
        datePickerDialog.show()
    }

    override fun show() {
        super.show()
        view.startAnimation(show_animation)
    }

    /**
     * An empty name shows a toast and returns, so the dialog stays open and nothing is saved.
     */
    override fun dismiss() {
        val accountName = findViewById<ClearableEditText>(R.id.account_name).text.toString()
        if(accountName.length==0){
            Toast.makeText(context, "账户名不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Saving happens before the hide animation starts, and super.dismiss() waits until
        // onAnimationEnd.
        saveUpdata()
        hide_animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }
            override fun onAnimationEnd(animation: Animation?) {
                dismisses()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        view.startAnimation(hide_animation)
    }
    /**
     * Notifies the listener first and then closes the window without running the name check or
     * saving again.
     */
    private fun dismisses(){
        if (dialogl != null) {
            dialogl!!.update()
        }
            super.dismiss()
    }

    override fun onBackPressed() {
        // cancel() runs the saving dismiss() above.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp = window.attributes
        // Pins the window to the bottom at full width, which matches the slide-in direction of
        // show_animation.
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //定义宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setBackgroundDrawableResource(R.drawable.translate)
        window.attributes = lp
    }

    interface dialogListener {
        fun update()
    }
}
