/*
 * Lets the user toggle three per-account options for day, month and year totals. These are stored
 * on C_Account in reamark8, reamark9 and reamark10 as "1" or "0". The current values and the
 * accountId arrive as intent extras. The switches are set from those extras before any listener is
 * attached. Each toggle then reloads the account by accountId, writes its own field and persists
 * it straight away, so there is no separate save step.
 */
package com.meltadex.activity

import android.os.Bundle
import android.widget.CompoundButton
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.bean.db.C_Account
import com.meltadex.custom.CustomTopNavigation
import kotlinx.android.synthetic.main.account_de_list_style.*
import org.litepal.crud.DataSupport

class AccountDeListStyleActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_de_list_style)
        val remark8 = intent.getStringExtra("remark8")
        val remark9 = intent.getStringExtra("remark9")
        val remark10 = intent.getStringExtra("remark10")
        val accountId = intent.getStringExtra("accountId")

        // An extra that is missing or holds anything but "1" leaves the switch unchecked. Setting
        // the switches here, before the listeners exist, keeps this setup from writing to the
        // database.
        day_total.isChecked=remark8=="1"
        month_total.isChecked=remark9=="1"
        year_total.isChecked=remark10=="1"


        year_total.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The row is reloaded on every toggle rather than cached. Changing one switch
                // after another therefore starts from the values the earlier toggle saved.
                val account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java);
                account.reamark10 =if(year_total.isChecked)"1" else "0";
                account.save();
                // updateAll writes the changed values to every row whose accountId matches, not
                // just the loaded one.
                account.updateAll("accountId = ?", accountId)
            }
        })

        month_total.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java);
                account.reamark9 = if(month_total.isChecked)"1" else "0";
                account.save();
                account.updateAll("accountId = ?", accountId)
            }
        })

        day_total.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val account = DataSupport.where("accountId = ?", accountId).findFirst(C_Account::class.java);
                account.reamark8 = if(day_total.isChecked)"1" else "0";
                account.save();
                account.updateAll("accountId = ?", accountId)
            }
        })
        // Only the left button closes the screen.
        acc_de_list_style_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun TitleOnClick() {}
            override fun LeftOnClick() {
                finish()
            }

            override fun RightOnClick() {}
        })

    }
}
