/*
 * Shows a bottom-anchored dialog for renaming a project type, pre-filled with the current name,
 * and writes the new name back to the database when it closes. The close icon calls dismisses(),
 * which closes without saving. Touching outside, back, and any other dismiss() call validate and
 * save first, then close. After saving, the dialog marks each project of this type as changed and
 * notifies dialogl. dialogl must be set before any saving close, because saveUpdate() dereferences
 * it with !!.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.meltadex.R
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.custom.ClearableEditText
import com.meltadex.util.DateUtil

import org.litepal.crud.DataSupport

class ProjectTypeNameDialog(context: Context,var project_Type:C_Project_Type): BaseDialog(context, R.style.dialog_translucent) {
    var view: View
    /**
     * Read once at construction, so every later update targets the type this dialog was opened
     * for.
     */
    val projectTypeId = project_Type.projectTypeId
    var dialogl:dialogListener?=null
    /**
     * Slides the view up from one full view height below its own position to its place over 100
     * ms.
     */
    private val showAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f)
        .apply { duration = 100 }
    /**
     * Slides the view from its place down by its own height over 100 ms, so it leaves the way it
     * came in.
     */
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f)
        .apply { duration = 100 }

    /**
     * Goes through the overridden dismiss(), so a tap outside also validates and saves.
     */
    override fun onTouchOutside() {
        dismiss()
    }
    private var imm: InputMethodManager
    init {
        setCanceledOnTouchOutside(true)
        view = LayoutInflater.from(context).inflate(R.layout.account_type_name, null)
        setContentView(view)
        var label:TextView=findViewById(R.id.type_name)
        label.text=context.resources.getString(R.string.project)+":"
        var typeRow:LinearLayout=findViewById(R.id.type_ll)
        // The layout is shared with another dialog, and its type row is not used when renaming a
        // project type.
        typeRow.visibility=View.GONE
        var name:ClearableEditText=findViewById(R.id.account_type_name)
        name.setText(project_Type.projectTypeName)
        imm=context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Keeps the keyboard up while the dialog is on screen, together with the showSoftInput
        // call at the end of init.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        var close:ImageView=findViewById(R.id.close)
        close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Bypasses the overridden dismiss(), so closing with this icon saves nothing and
                // plays no hide animation.
                dismisses()
            }

        })
        imm.showSoftInput(findViewById(R.id.account_type_name), 0)
    }
    /**
     * Only the fields set on typeUpdate are written by updateAll, to every row whose projectTypeId
     * matches. A status of 1 stays 1 and any other value becomes 2, e.g. 0 becomes 2.
     */
    fun saveUpdate(){
        val typeUpdate=C_Project_Type()

        val name = findViewById<ClearableEditText>(R.id.account_type_name)
        typeUpdate.projectTypeName=name.text.toString()
        typeUpdate.changeTime=DateUtil.nowTime()
        typeUpdate.updataStatus=if (project_Type.updataStatus==1)1 else 2
        typeUpdate.updateAll("projectTypeId = ?", projectTypeId)

        // Each project of this type gets a new changeTime and the same 1-stays-1, otherwise-2
        // status rule as the type.
        val project=DataSupport.where("projectTypeId = ?",projectTypeId).find(C_Project::class.java)
        for (s in project.iterator()) {
            s.changeTime=DateUtil.nowTime()
            s.updataStatus=if (s.updataStatus==1)1 else 2
            s.save()
            s.updateAll("projectId = ?", s.projectId)
        }
        // Tells the listener to refresh after both the type and its projects are written.
        dialogl!!.update()

    }
    interface dialogListener {
        fun update()
    }
    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    private fun dismisses() {
        super.dismiss()

    }

    /**
     * An empty name shows a toast and returns, so the dialog stays open. Otherwise it saves, plays
     * hideAnimation, and only closes the window in onAnimationEnd.
     */
    override fun dismiss() {
        var name:TextView=findViewById(R.id.account_type_name)
        if (name.text.toString().length==0){
            Toast.makeText(context,"账户名不能为空",Toast.LENGTH_SHORT).show()
            return
        }
        saveUpdate()
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            override fun onAnimationRepeat(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                this@ProjectTypeNameDialog.dismisses()
            }

        })
        view.startAnimation(hideAnimation)
    }

    override fun onBackPressed() {
        // cancel() runs the saving dismiss() above.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        val lp = window!!.attributes
        // Together with the full-width, wrap-height layout params, this pins the dialog to the
        // bottom edge as a sheet for the slide animations.
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

        lp.width =  WindowManager.LayoutParams.MATCH_PARENT
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT
        window.setBackgroundDrawableResource(R.drawable.translate)
        window.attributes = lp
    }
}
