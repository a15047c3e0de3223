/*
 * A fragment base that calls lazyLoad() each time setUserVisibleHint reports the fragment as
 * visible to the user, and records that state in isVisible. It also offers a status bar helper and
 * string lookup. Both go through the host activity, so they need the fragment to be attached.
 */
package com.meltadex.base

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.view.View

abstract class BaseFragment : Fragment(){
    internal open var context: Context? = null
    internal open var isVisible: Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // lazyLoad runs again every time the fragment turns visible, not only the first time.
        if (isVisibleToUser) {
            isVisible = true
            onVisible()
        } else {
            isVisible = false
            onInvisible()
        }

    }
    private fun onVisible() {
        lazyLoad()
    }

    private fun onInvisible() {

    }
    @RequiresApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(lightStatusBar: Boolean) {
        var decorView = activity!!.window.decorView
        var vis = decorView.systemUiVisibility
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Light mode sets the dark-icons flag and a white bar. Dark mode only clears the flag and
        // leaves the bar color as it is.
        vis = if (lightStatusBar) {
            activity!!.window.statusBarColor = Color.WHITE
            vis or light
        } else {
            vis and light.inv()
        }
        decorView.systemUiVisibility = vis
    }

    open fun getXmlString(id: Int) : String{
        return activity!!.resources.getString(id)
    }

    protected abstract fun lazyLoad()
}
