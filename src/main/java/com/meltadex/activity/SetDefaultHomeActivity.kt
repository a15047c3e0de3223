/*
 * Lets the user pick one of two home styles and stores the choice under SharePrefrens.HOME, 0 for
 * the first and 1 for the second. On open only the stored style shows its check mark. Tapping a
 * style saves it and closes the screen, and the top bar's left button closes without saving.
 */
package com.meltadex.activity

import android.os.Bundle
import android.view.View

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.custom.CustomTopNavigation
import kotlinx.android.synthetic.main.activity_set_default_home.*

class SetDefaultHomeActivity : BaseActivity() {
    val sp by lazy { SharePrefrens(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_default_home)

        //是否选中
        if (sp.getInt(SharePrefrens.HOME, 0) == 0) {
            // Any stored value other than 0 marks the second style, and a missing key reads as 0,
            // so it defaults to the first.
            style1_check.visibility = View.VISIBLE
            style2_check.visibility = View.GONE
        } else {
            style1_check.visibility = View.GONE
            style2_check.visibility = View.VISIBLE
        }

        style1.setOnClickListener {
            sp.saveInt(SharePrefrens.HOME, 0)
            finish()
        }
        style2.setOnClickListener {
            sp.saveInt(SharePrefrens.HOME, 1)
            finish()
        }
        set_home_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
                finish()
            }

            override fun RightOnClick() {
            }

            override fun TitleOnClick() {
            }
        })
    }
}
