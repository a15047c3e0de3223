/*
 * Lets the user rename an account type and pick its currency in a bottom dialog, saving the
 * changes to the LitePal database. On construction, the stored currency index in reamark1 is
 * mapped to a MoneyTypes row, which fills the currency label. Picking from the currency list
 * writes the choice at once to the account type and to every C_Account of that type. Touching
 * outside, pressing back or calling dismiss() rejects an empty name; otherwise it saves the name
 * and currency shown, notifies dialogl, and closes after the slide-down animation. The close icon
 * skips all of that.
 */
package com.meltadex.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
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
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.custom.ClearableEditText
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil

import org.litepal.crud.DataSupport

/**
 * account_Type is only read while the dialog is built; every later write finds the row again by
 * accountTypeId, so the passed object never sees the changes.
 */
class AccountTypeNameDialog(var activity: Activity, account_Type: C_Account_Type) : BaseDialog(activity, R.style.dialog_translucent) {
    /**
     * Both animations move by the dialog's own height: show slides up from one height below into
     * place, and hide slides down by one height. Init sets each to 100 ms.
     */
    private val showAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)

    private lateinit var imm: InputMethodManager
    var view: View
    val accountTypeId = account_Type.accountTypeId
    /**
     * reamark1 holds a zero-based index, and the MoneyTypes id is that index plus one, so "2"
     * looks up id 3. An empty reamark1 looks up id "0", and if no row has that id the result is
     * null and the label falls back.
     */
    val moneytype =
            DataSupport.where("id = ?", if (account_Type.reamark1.isEmpty()) "0" else (account_Type.reamark1.toInt() + 1).toString()).findFirst(MoneyTypes::class.java)
    /**
     * saveUpdate() calls this with !!, so it must be set before a dismiss with a non-empty name.
     */
    var dialogl: dialogListener? = null

    init {
        showAnimation.duration = 100
        hideAnimation.duration = 100
        setCanceledOnTouchOutside(true)
        view = LayoutInflater.from(activity).inflate(R.layout.account_type_name, null)
        setContentView(view)
        findViewById<ClearableEditText>(R.id.account_type_name).setText(account_Type.name)
        (findViewById<ClearableEditText>(R.id.account_type_name)).setSelection(account_Type.name.length)
        // The fallback label depends on AppManager.getLanguage(): "zh" gets the yuan label, and anything
        // else gets the dollar label.
        findViewById<TextView>(R.id.account_type_remark1).text = moneytype?.symbol ?: if (AppManager.getLanguage() == "zh") "人民币¥" else "Dollar $"
        imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Together with showSoftInput below, this opens the keyboard on the name field as soon as
        // the dialog appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<ImageView>(R.id.close).setOnClickListener {
            // dismisses() closes straight away, without the name check, the save or the hide
            // animation.
            dismisses()
        }
        imm.showSoftInput(findViewById<ClearableEditText>(R.id.account_type_name), 0)
        findViewById<LinearLayout>(R.id.account_type_more).setOnClickListener {
            showType()
        }
        findViewById<TextView>(R.id.account_type_remark1).setOnClickListener {
            showType()
        }
    }

    /**
     * Loads all MoneyTypes in their stored order and opens the picker. A pick is saved at once
     * rather than on dismiss.
     */
    fun showType() {
        val moneyTypes = DataSupport.findAll(MoneyTypes::class.java) as ArrayList<MoneyTypes>
        BaseAccountTypeBottomDialog(activity, moneyTypes, object : RecyclerViewClickListenter {
            override fun onItemLongClick(context: Context, position: Int) {

            }

            override fun onItemClick(context: Context, position: Int) {
                findViewById<TextView>(R.id.account_type_remark1).text = moneyTypes[position].symbol
                val account_type = DataSupport.where("accountTypeId = ?", accountTypeId).findFirst(C_Account_Type::class.java)
                // The account type stores the list position, while the accounts below store the
                // picked row's id minus one. Picking position 0 whose id is 1 gives 0 to both.
                account_type.reamark1 = position.toString()
                account_type.changeTime = DateUtil.nowTime()
                // A status of 1 is kept, and any other value becomes 2.
                account_type.updataStatus = if (account_type.updataStatus == 1) 1 else 2
                account_type.save()
                // save() writes this loaded row, and updateAll then copies the same fields onto
                // every row sharing the accountTypeId.
                account_type.updateAll("accountTypeId = ?", accountTypeId)
                DataSupport.where("accountType = ?", accountTypeId).find(C_Account::class.java).map {
                    it.moneyType = moneyTypes[position].id - 1
                    it.changeTime = DateUtil.nowTime()
                    it.updataStatus = if (it.updataStatus == 1) 1 else 2
                    it.save()
                    it.updateAll("accountId = ?", it.accountId)
                }
            }
        }).show()
    }

    override fun onTouchOutside() {
        // Routed through the overriding dismiss(), so tapping outside validates and saves too.
        dismiss()
    }

    fun saveUpdate() {
        // Works the index back from the label text. For example, a symbol stored with id 3 gives
        // position 2, which matches the index format of reamark1.
        val position = DataSupport.where("symbol = ?", findViewById<TextView>(R.id.account_type_remark1).text.toString()).findFirst(MoneyTypes::class.java).id - 1//该位置指0 开始 保存坐标
        // A new, unsaved object serves only as a carrier for updateAll, which writes the fields
        // set here onto the rows matching accountTypeId.
        val account_type = C_Account_Type()
        account_type.name = findViewById<ClearableEditText>(R.id.account_type_name).text.toString()
        account_type.reamark1 = position.toString()
        account_type.changeTime = DateUtil.nowTime()
        // The status rule needs the stored row, because the new object has no status of its own.
        account_type.updataStatus = if (DataSupport.where("accountTypeId = ?", accountTypeId).findFirst(C_Account_Type::class.java).updataStatus == 1) 1 else 2
        account_type.updateAll("accountTypeId = ?", accountTypeId)
        DataSupport.where("accountType = ?", accountTypeId).find(C_Account::class.java).map {
            it.moneyType = position
            it.changeTime = DateUtil.nowTime()
            it.updataStatus = if (it.updataStatus == 1) 1 else 2
            it.save()
            it.updateAll("accountId = ?", it.accountId)
        }
        // The listener is called only after the account type and all its accounts have been
        // written.
        dialogl!!.update()
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    private fun dismisses() {
        super.dismiss()
    }

    override fun dismiss() {
        // An empty name shows the toast and leaves the dialog open, so touching outside or
        // pressing back can't close it until a name is typed.
        if ((findViewById<ClearableEditText>(R.id.account_type_name)).text.toString().isEmpty()) {
            Toast.makeText(context, "账户名不能为空", Toast.LENGTH_SHORT).show()
        } else {
            // The save runs before the animation starts, so the data is written even though the
            // window closes only at animation end.
            saveUpdate()
            hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    dismisses()
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            view.startAnimation(hideAnimation)

        }
    }

    override fun onBackPressed() {
        // cancel() runs the saving dismiss() above.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attributes = window.attributes
        // Pins the window to the bottom at full width, with height wrapping the content.
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setBackgroundDrawableResource(R.drawable.translate)
        window.attributes = attributes
    }

    interface dialogListener {
        fun update()
    }
}
