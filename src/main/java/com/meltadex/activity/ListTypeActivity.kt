/*
 * Lets the user choose between two list styles, stored under the preference key passed as the
 * "type_key" extra: 0 for style1 and 1 for style2. The saved value decides which check mark shows,
 * and tapping a style saves its number and closes the screen.
 */
package com.meltadex.activity

import android.os.Bundle
import android.view.View

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.custom.CustomTopNavigation
import kotlinx.android.synthetic.main.activity_list_type.*

class ListTypeActivity:BaseActivity() {
    val sp: SharePrefrens by lazy {
        SharePrefrens(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_type)
        val type_key=intent.getStringExtra("type_key")
        // A missing key reads as 0; any nonzero value marks style2.
        if(sp.getInt(type_key,0)==0){
            style1_check.visibility= View.VISIBLE
            style2_check.visibility= View.GONE
        }else{
            style1_check.visibility= View.GONE
            style2_check.visibility= View.VISIBLE
        }

        style1.setOnClickListener {
            sp.saveInt(type_key,0)
            finish()
        }

        style2.setOnClickListener {
            sp.saveInt(type_key,1)
            finish()
        }
        // Only the left button acts, closing without saving.
        type_list_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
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
