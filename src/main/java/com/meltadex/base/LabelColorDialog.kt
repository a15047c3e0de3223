/*
 * Lets the user pick one of six label colours, showing a check image on the swatch that matches
 * the colour code passed in. Each swatch sends its background drawable and its code to colorClick,
 * then closes the dialog. The code a swatch reports is the same one the constructor maps back to
 * that swatch, so a returned code can be passed in again to reopen with the same mark.
 */
package com.meltadex.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.meltadex.R

@SuppressLint("InflateParams")
class LabelColorDialog(context: Context, select_color:Int) : Dialog(context) {
    /**
     * Must be set before the user taps a swatch, since each handler dereferences it with !! and a
     * null here throws.
     */
    var colorClick: ColorClick? = null
    /**
     * Inflated with no parent, so the window width and height set in onCreate size the content.
     */
    var view: View = LayoutInflater.from(context).inflate(R.layout.label_color_dialog, null)

    init {
        setCanceledOnTouchOutside(true)
        setContentView(view)
        // Hides every mark first so at most one shows; codes 2 to 6 map to rcolor1, 6, 2, 4 and 5
        // in that order, and any code outside 0 to 6 leaves all marks hidden.
        hideAllMarks()
        //选颜色
        when (select_color) {
            // Both 0 and 1 mark rcolor3, whose tap reports 1, so an incoming 0 comes back as 1.
            1, 0 -> {
                val colorIm=findViewById<ImageView>(R.id.rcolor3im)
                colorIm.visibility= View.VISIBLE
            }
            2 -> {
                val colorIm=findViewById<ImageView>(R.id.rcolor1im)
                colorIm.visibility= View.VISIBLE
            }
            3 -> {
                val colorIm=findViewById<ImageView>(R.id.rcolor6im)
                colorIm.visibility= View.VISIBLE
            }
            4 -> {
                val colorIm=findViewById<ImageView>(R.id.rcolor2im)
                colorIm.visibility= View.VISIBLE
            }
            5 -> {
                val colorIm=findViewById<ImageView>(R.id.rcolor4im)
                colorIm.visibility= View.VISIBLE
            }
            6 -> {
                val colorIm=findViewById<ImageView>(R.id.rcolor5im)
                colorIm.visibility= View.VISIBLE
            }
        }
        val rcolor1 = findViewById<RelativeLayout>(R.id.rcolor1)
        rcolor1.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Codes pair with the when above, e.g. rcolor1 reports 2 and code 2 marks
                // rcolor1im; the drawable passed is the swatch's own background resource.
                colorClick!!.onColorSelected(context.resources.getDrawable(R.drawable.rcolor1_bg),2)
                dismiss()
            }
        })
        val rcolor2 = findViewById<RelativeLayout>(R.id.rcolor2)
        rcolor2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                colorClick!!.onColorSelected(context.resources.getDrawable(R.drawable.rcolor2_bg),4)
                dismiss()
            }
        })
        val rcolor3 = findViewById<RelativeLayout>(R.id.rcolor3)
        rcolor3.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                colorClick!!.onColorSelected(context.resources.getDrawable(R.drawable.rcolor3_bg),1)
                dismiss()
            }
        })
        val rcolor4 = findViewById<RelativeLayout>(R.id.rcolor4)
        rcolor4.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                colorClick!!.onColorSelected(context.resources.getDrawable(R.drawable.rcolor4_bg),5)
                dismiss()
            }
        })
        val rcolor5 = findViewById<RelativeLayout>(R.id.rcolor5)
        rcolor5.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                colorClick!!.onColorSelected(context.resources.getDrawable(R.drawable.rcolor5_bg),6)
                dismiss()
            }
        })
        val rcolor6 = findViewById<RelativeLayout>(R.id.rcolor6)
        rcolor6.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                colorClick!!.onColorSelected(context.resources.getDrawable(R.drawable.rcolor6_bg),3)
                dismiss()
            }
        })
    }
    /**
     * Forces all six check images to GONE, whatever visibility the layout gives them.
     */
    private fun hideAllMarks(){
        val rcolor1im=findViewById<ImageView>(R.id.rcolor1im)
        rcolor1im.visibility= View.GONE
        val rcolor2im=findViewById<ImageView>(R.id.rcolor2im)
        rcolor2im.visibility= View.GONE
        val rcolor3im=findViewById<ImageView>(R.id.rcolor3im)
        rcolor3im.visibility= View.GONE
        val rcolor4im=findViewById<ImageView>(R.id.rcolor4im)
        rcolor4im.visibility= View.GONE
        val rcolor5im=findViewById<ImageView>(R.id.rcolor5im)
        rcolor5im.visibility= View.GONE
        val rcolor6im=findViewById<ImageView>(R.id.rcolor6im)
        rcolor6im.visibility= View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    /**
     * Centres the dialog, spans the screen width and wraps the height of its content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val localLayoutParams = window!!.attributes
        window.setGravity(Gravity.CENTER)
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = localLayoutParams
        window.setBackgroundDrawableResource(R.drawable.translate)
    }

    /**
     * index is the code from 1 to 6 that the tapped swatch reports.
     */
    interface ColorClick {
        fun onColorSelected(drawable: Drawable, index: Int)
    }
}
