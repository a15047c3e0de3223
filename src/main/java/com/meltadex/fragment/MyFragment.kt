/*
 * Shows a signed-out screen where the sign-up button works only once a consent checkbox is ticked,
 * with links to login and to articles. onViewCreated marks the layout ready and calls lazyLoad.
 * lazyLoad does nothing until the fragment is both prepared and visible; it then colours the
 * button from the checkbox state and attaches every handler. The views are looked up through the
 * activity on each access rather than cached.
 */
package com.meltadex.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.meltadex.R
import com.meltadex.activity.ArticlesActivity
import com.meltadex.activity.LoginSignActivity
import com.meltadex.base.BaseFragment
import com.meltadex.base.SneakerUtil

class MyFragment() : BaseFragment() {

    /**
     * Set once in onViewCreated, so lazyLoad cannot reach the views before the layout exists.
     */
    private var isPrepared = false

    /**
     * Looked up through the activity on each access, so these must not be read before the inflated
     * layout is attached, and a recreated layout is the one found.
     */
    val isdo: CheckBox get() =
        activity!!.findViewById<CheckBox>(R.id.isdo)
    val sign: Button get() =
        activity!!.findViewById<Button>(R.id.sign)
    val login: TextView get() =
        activity!!.findViewById<TextView>(R.id.login)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null root, layout parameters on the layout's root element are not applied from a
        // parent.
        return inflater.inflate(R.layout.tourist_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPrepared = true
        lazyLoad()
    }

    // Wires up the views only once the layout exists and the fragment is shown.
    override fun lazyLoad() {
        // isVisible is false while the fragment is hidden or not added, so in that case no
        // handlers are attached until lazyLoad runs again.
        if (!isPrepared || !isVisible) {
            return
        } else {
            // Colours the button from the current check state first, since the listener below only
            // reacts to later changes.
            if (isdo.isChecked) {
                sign.setBackgroundResource(R.drawable.red_button)
            } else {
                sign.setBackgroundResource(R.drawable.gr_button)
            }
            isdo.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        sign.setBackgroundResource(R.drawable.red_button)
                    } else {
                        sign.setBackgroundResource(R.drawable.gr_button)
                    }
                }
            })


            // Returning true consumes every touch event, so the button gets no pressed state or
            // click handling of its own. The action runs on ACTION_UP wherever the finger is
            // lifted.
            sign.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (isdo.isChecked) {
                            val intent = Intent(activity, LoginSignActivity::class.java)
                            intent.putExtra("title", getXmlString(R.string.register))
                            startActivity(intent)
                        } else {
                            SneakerUtil.SneakerWarn(activity!!, "请先勾选同意记账猫条款")
                        }
                    }
                    return true
                }
            })
            // Same consuming pattern as the sign button, but with no consent check.
            login.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) {
                        val intent = Intent(activity, LoginSignActivity::class.java)
                        intent.putExtra("title", getXmlString(R.string.login))
                        startActivity(intent)
                    }
                    return true
                }
            })
            // view is non-null here because the guard only passes after onViewCreated.
            view!!.findViewById<TextView>(R.id.articles_click).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(Intent(activity, ArticlesActivity::class.java))
                }
            })
        }
    }

}
