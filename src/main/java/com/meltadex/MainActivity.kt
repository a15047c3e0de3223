/*
 * Hosts three fragments in a ViewPager driven by a custom bottom menu instead of swipe tabs. Each
 * menu click highlights its item via initMenu, switches the page without animation and sets the
 * status bar colour and icon mode. The start page comes from the HOME preference. Back needs a
 * second press within two seconds; that press asks ActivityManager to remove all tracked
 * activities, and onDestroy removes this one.
 */
package com.meltadex

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.meltadex.adapter.FragAdapter
import com.meltadex.base.BaseFragment
import com.meltadex.base.SharePrefrens
import com.meltadex.fragment.AccountFragment
import com.meltadex.fragment.MySetFragment
import com.meltadex.fragment.ProjectFragment
import com.meltadex.util.ActivityManager

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    var isClose: Boolean = false
    val sp: SharePrefrens by lazy { SharePrefrens(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) //清除透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) // 需要设置这个才能设置状态栏颜色
        window.statusBarColor = Color.TRANSPARENT//设置透明
        setContentView(R.layout.activity_main)

        /**
         * Fragment配置
         */
        val fragments = listOf<BaseFragment>(AccountFragment(), ProjectFragment(), MySetFragment())
        val fragAdapter = FragAdapter(supportFragmentManager, fragments)
        viewpager.adapter = fragAdapter
        // With three pages a limit of 3 keeps every fragment alive when switching.
        viewpager.offscreenPageLimit = 3

        bottomMenuClick()
        setLightStatusBar(false)
        window.statusBarColor = Color.parseColor("#E45851")

        var page = sp.getInt(SharePrefrens.HOME, 0)
        initMenu(page)
        viewpager.setCurrentItem(page, false)
        // Overrides the colour set above: page 0 gets the first colour, any other page the second.
        window.statusBarColor = Color.parseColor(if (page == 0) "#E45851" else "#3F51B5")
    }

    private fun bottomMenuClick() {
        menu1.setOnClickListener {
            initMenu(0)
            viewpager.setCurrentItem(0, false)
            setLightStatusBar(false)
            window.statusBarColor = Color.parseColor("#E45851")
        }
        menu2.setOnClickListener {
            initMenu(1)
            viewpager.setCurrentItem(1, false)
            setLightStatusBar(false)
            window.statusBarColor = Color.parseColor("#3F51B5")
        }
        // This item highlights as menu index 3 but shows page 2, the third fragment.
        menu4.setOnClickListener {
            initMenu(3)
            viewpager.setCurrentItem(2, false)
            // A TOURIST value of 1 keeps the coloured bar with light icons; otherwise the bar
            // turns white with dark icons.
            if (sp.getInt(SharePrefrens.TOURIST,0) == 1){
                setLightStatusBar(false)
                window.statusBarColor = Color.parseColor("#E45851")
            }else{
                setLightStatusBar(true)
            }
        }
    }

    // Resets all three items to the unselected look, then highlights only the one matching i; a
    // value other than 0, 1 or 3 leaves none highlighted.
    private fun initMenu(i: Int) {
        menu1_tv.setTextColor(resources.getColor(R.color.DarkGray))
        menu2_tv.setTextColor(resources.getColor(R.color.DarkGray))
        menu4_tv.setTextColor(resources.getColor(R.color.DarkGray))
        menu1_im.background = resources.getDrawable(R.mipmap.btn_account_d)
        menu2_im.background = resources.getDrawable(R.mipmap.btn_project_p)
        menu4_im.background = resources.getDrawable(R.mipmap.btn_my_d)
        when (i) {
            0 -> {
                menu1_tv.setTextColor(resources.getColor(R.color.accountRed))
                menu1_im.background = resources.getDrawable(R.mipmap.btn_account_s)
            }
            1 -> {
                menu2_tv.setTextColor(resources.getColor(R.color.accountRed))
                menu2_im.background = resources.getDrawable(R.mipmap.btn_project_s)
            }
            3 -> {
                menu4_tv.setTextColor(resources.getColor(R.color.accountRed))
                menu4_im.background = resources.getDrawable(R.mipmap.btn_my_s)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }

    private fun setLightStatusBar(lightStatusBar: Boolean) {
        val decorView = window.decorView
        var flags = decorView.systemUiVisibility
        if (lightStatusBar) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            this.window.statusBarColor = Color.WHITE
        } else {
            // Clears only the light-status-bar bit and keeps the other visibility flags.
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = flags
    }

    // Returns true when the back press is consumed by the first-press prompt, false when the app
    // should close.
    private fun exitApp(): Boolean {
        if (!isClose) {
            // Armed here and cleared 2000 ms later, so only a second press inside that window
            // reaches removeAllActivity.
            isClose = true
            Toast.makeText(this, "再按一次返回键关闭程序", Toast.LENGTH_SHORT).show()

            // The Handler is made on the main thread, so the reset runs on the main looper.
            Handler().postDelayed({
                isClose = false
            }, 2000)
            return true
        }
        ActivityManager.removeAllActivity()
        return false
    }

    override fun onBackPressed() {
        // Calls the default back handling only when exitApp did not consume the press.
        if (!exitApp()) super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns exitApp's result directly and never reaches super.onKeyDown.
            return exitApp()
        }
        return super.onKeyDown(keyCode, event)
    }

}
