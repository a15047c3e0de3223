/*
 * A bottom-anchored dialog that edits one stored C_Project row, prefilled in init with its name,
 * details and two amounts. dismiss() rejects an empty name, saves the fields, plays the slide-out
 * and then calls dismisses(). dismisses() notifies dialogl and closes the window. Outside touches
 * and the back key go through dismiss(). The close button calls dismisses() directly, so it skips
 * saving.
 */
package com.meltadex.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import com.meltadex.R
import com.meltadex.bean.db.C_Project
import com.meltadex.util.DateUtil
import java.util.Calendar
import kotlinx.android.synthetic.main.project_child_name.*
import org.litepal.crud.DataSupport

/**
 *@desc 修改子项目界面
 */
class ProjectChildNameDialog (context: Context, val projectId: String, name: String, details: String, inmoney: String, outmoney: String) : BaseDialog(context, R.style.dialog_translucent) {

    var cal = Calendar.getInstance()
    lateinit var view: View
    /**
     * The show animation slides the view up from one own-height below its place, and the hide
     * animation reverses it. Both run for 100 ms.
     */
    private val showAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
    private lateinit var imm : InputMethodManager
    /**
     * Called from dismisses() just before the window closes, on both the saving path and the
     * close-button path.
     */
    var dialogl: dialogListener? = null
    var year:Int=0
    var month:Int=0
    var day:Int=0

    interface dialogListener {
        fun update()
    }

    init {
        showAnimation.duration=100
        hideAnimation.duration=100
        setCanceledOnTouchOutside(true)
        // The content view must be set before the synthetic view references below are used.
        view = LayoutInflater.from(context).inflate(R.layout.project_child_name, null)
        setContentView(view)
        project_name.setText(name)
        project_name.setSelection(name.length)
        project_details.setText(details)
        if(inmoney.isNotEmpty())
        // Saving stores this amount with a leading minus, so the absolute value is shown: "-12.5"
        // displays as "12.5". A non-numeric, non-empty value throws NumberFormatException.
        project_remark3.setText(Math.abs(inmoney.toDouble()).toString())
        project_remark4.setText(outmoney)

        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH)
        day = cal.get(Calendar.DATE)
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                    dismisses()
            }
        })

        imm.showSoftInput(project_name, 0)

    }

    override fun onTouchOutside() {
        dismiss()
    }

    /**
     * Reads the first row matching projectId and copies the fields into it. A non-empty first
     * amount is stored negated, so "30" becomes "-30", while an empty amount stays empty.
     * updataStatus 1 is kept and any other value becomes 2. After save(), updateAll writes the
     * same values to every row with this projectId.
     */
    private fun saveUpdata(){
        val  project =  DataSupport.where("projectId = ?",projectId).findFirst(C_Project::class.java)

        project.projectName = project_name.text.toString()
        project.details = project_details.text.toString()
        project.reamark3 = if(project_remark3.text.toString().isEmpty()) "" else "-"+project_remark3.text.toString()
        project.reamark4 = project_remark4.text.toString()

        project.changeTime = DateUtil.nowTime()
        project.reamark1 = DateUtil.nowTime()
        project.updataStatus = if(project.updataStatus==1) 1 else 2
        project.save()
        project.updateAll("projectId = ?", projectId)
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    override fun dismiss() {
        // With an empty name the dialog stays open and nothing is saved.
        if (project_name.text.toString().isEmpty()) {
            Toast.makeText(context, "项目名不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        saveUpdata()
        // The real close waits for the slide-out to end. dismisses() calls super.dismiss(), so it
        // does not re-enter this override.
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
              dismisses()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        view.startAnimation(hideAnimation)

    }

    private fun dismisses(){
        if(dialogl != null)
            dialogl?.update()
      super.dismiss()
    }

    override fun onBackPressed() {
        // cancel() runs the saving dismiss() above.
        super.onBackPressed()
    }

    /**
     * Makes the window full width and content height and pins it to the bottom, where the slide
     * animations start and end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        lp.width =LinearLayout.LayoutParams.MATCH_PARENT
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window.setBackgroundDrawableResource(R.drawable.translate)
        dialogWindow.attributes = lp

    }

}
