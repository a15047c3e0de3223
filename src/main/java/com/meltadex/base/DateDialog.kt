/*
 * Shows a month calendar as a bottom sheet that slides in and out, and reports the tapped day as a
 * zero-padded "year-MM-dd" string. The constructor inflates the layout and installs a cell adapter
 * that marks today and blanks days whose mothFlag is non-zero. It also wires paging to the
 * "year-MM" title. A day tap sends the string to DateDialogListener, copies it into the optional
 * TextView and closes at once, while other closes play the hide animation first.
 */
package com.meltadex.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.meltadex.R
import com.meltadex.custom.calender.CaledarAdapter
import com.meltadex.custom.calender.CalendarBean
import com.meltadex.custom.calender.CalendarDateView
import com.meltadex.custom.calender.CalendarUtil
import com.meltadex.custom.calender.CalendarView
import com.meltadex.util.DateUtil
import java.util.Date

@SuppressLint("InflateParams")
class DateDialog(context: Context, textView: TextView?, dateDialogListener: DateDialogListener) : Dialog(context) {
    /**
     * Moves the view from one full height below its place up into its place in 100 ms, so the
     * sheet slides in from the bottom; hideAnimation runs the reverse.
     */
    private val showAnimation: TranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0f)
    private val hideAnimation: TranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1.0f)
    /**
     * Inflated with a null parent, so the root's XML layout params are ignored and the window size
     * set in onCreate decides the sheet's size.
     */
    var view: View = LayoutInflater.from(context).inflate(R.layout.datedialog1, null)

    init {
        showAnimation.duration = 100
        hideAnimation.duration = 100
        setCanceledOnTouchOutside(true)
        setContentView(view)
        val calendarDateView = view.findViewById<CalendarDateView>(R.id.calendardateview1)
        calendarDateView.setAdapter(object :CaledarAdapter{
            override fun getView(convertView: View?, parentView: ViewGroup, bean: CalendarBean): View {
                // Reuses a recycled cell when one is given, so every style set below must be set
                // on both branches or a reused cell keeps its old look.
                var callenderView=convertView
                if (callenderView==null){
                    callenderView=LayoutInflater.from(parentView.context).inflate(R.layout.month_view_fragment_item,null)
                }
                val dayT=callenderView!!.findViewById<TextView>(R.id.number)
                val dayN=callenderView.findViewById<TextView>(R.id.no)
                val today_ll=callenderView.findViewById<LinearLayout>(R.id.today_ll)

                dayT.text=bean.day.toString()
                dayN.text=bean.chinaDay
                // A non-zero mothFlag hides both texts, which leaves the cell blank.
                if (bean.mothFlag!=0){
                    dayT.visibility=View.GONE
                    dayN.visibility=View.GONE
                }else{
                    dayT.visibility=View.VISIBLE
                    dayN.visibility=View.VISIBLE
                }
                // Month and day are padded to two digits, e.g. month 3 and day 7 become "03" and
                // "07", and the built string must equal DateUtil.formatDate's output exactly for
                // today to be marked.
                val todayDate = DateUtil.formatDate(Date())
                var moth =  bean.moth.toString()
                var day =bean.day.toString()
                if (bean.moth<10){moth= "0${bean.moth}"}
                if (bean.day<10){day= "0${bean.day}"}
                if ("${bean.year}-$moth-$day"==todayDate&&bean.mothFlag==0){
                    dayT.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    dayT.setTextColor(context.resources.getColor(R.color.accountRed))
                    today_ll.setBackgroundColor(context.resources.getColor(R.color.Gainsboro))
                }else{
                    // This reset is needed because a recycled view may have been today's cell.
                    dayT.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    dayT.setTextColor(Color.BLACK)
                    today_ll.setBackgroundColor(Color.WHITE)
                }
                return callenderView
            }

        })
        calendarDateView.setOnItemClickListener(object : CalendarView.OnItemClickListener {
            // Called on a page change; retitles the dialog with the shown month as "year-MM".
            override fun onPage(position: Int, view: View?, postion: Int, bean: CalendarBean) {
                val moth= if (bean.moth<10){"0${bean.moth}"}else{bean.moth.toString()}
                val date = "${bean.year}-${moth}"
                val titleDateT = findViewById<TextView>(R.id.title_date)
                titleDateT.text = date
            }
            override fun onLongItemClick(view: View?, postion: Int, bean: CalendarBean?) {
            }

            // Calls dismisses() rather than dismiss(), so the sheet closes without the hide
            // animation.
            override fun onItemClick(view: View?, postion: Int, bean: CalendarBean) {
                val moth= if (bean.moth<10){"0${bean.moth}"}else{bean.moth}
                val day = if (bean.day<10){"0${bean.day}"}else{bean.day}
                val date = "${bean.year}-${moth}-${day}"
                dateDialogListener.dateDialogClick(date)
                textView?.text = date
                dismisses()
            }
        })

        // Seeds the title from the current date before any page event, using array slots 0 and 1
        // as year and month.
        val ymdarray = CalendarUtil.getYMD(Date())
        val moth= if (ymdarray[1]<10){"0${ymdarray[1]}"}else{ymdarray[1]}
        val date = "${ymdarray[0]}-$moth"
        val titleDateT = findViewById<TextView>(R.id.title_date)
        titleDateT.text = date

    }

    private fun dismisses() {
        super.dismiss()
    }

    override fun show() {
        super.show()
        view.startAnimation(showAnimation)
    }

    /**
     * Defers the real close: the dialog stays until the 100 ms slide-out ends, then dismisses()
     * calls Dialog.dismiss.
     */
    override fun dismiss() {
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
               dismisses()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        }
        )
        view.startAnimation(hideAnimation)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val localLayoutParams = window!!.attributes
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // A full-width sheet anchored to the bottom.
        localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Replaces the default window background with the translate drawable; the attributes are
        // assigned back so the size and gravity changes apply.
        window.setBackgroundDrawableResource(R.drawable.translate)
        window.attributes = localLayoutParams
    }

    /**
     * Receives the picked day in the same "year-MM-dd" form that is written to the TextView.
     */
    interface DateDialogListener {
        fun dateDialogClick(date: String)
    }
}
