/*
 * Shows the user's profile screen. It displays the stored user id and sends taps to the
 * unlock-settings screen and the about screen, and the top bar's left button closes the screen.
 */
package com.meltadex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.custom.CustomTopNavigation
import kotlinx.android.synthetic.main.activity_new_my.*

class MyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_my)
        // Reads the saved user id and falls back to 0 when none is stored, so the label shows 0
        // when no user is known.
        uid = sharePrefrens.getInt(SharePrefrens.USERID, 0)
        userid.text = uid.toString()
        my_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
                finish()
            }

            // Taps on the right button and the title do nothing here.
            override fun RightOnClick() {

            }

            override fun TitleOnClick() {

            }
        })
        unlock_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MyActivity, PasswordSetActivity::class.java))
            }

        })
        about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MyActivity, AboutActivity::class.java))
            }

        })
    }
}
