/*
 * Shows a passcode lock screen. Input is checked against the passcode stored under LOCALPASSCODE,
 * with "......" used when none is saved. A wrong entry leaves the screen open for another try. A
 * correct entry stores the current time in PassDate, opens AccountActivity, and closes this
 * screen.
 */
package com.meltadex.activity

import android.content.Intent
import android.os.Bundle
import com.meltadex.AccountActivity
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.util.DateUtil
import com.hanks.passcodeview.PasscodeView
import kotlinx.android.synthetic.main.activity_unlock.*

class AcitivityUnlockActivity : BaseActivity() {
    val sp: SharePrefrens by lazy { SharePrefrens(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = resources.getColor(R.color.darkOrange)
        setContentView(R.layout.activity_unlock)
        // The fallback applies when no passcode has been saved yet.
        passcodeView.setLocalPasscode(sp.getString(SharePrefrens.LOCALPASSCODE, "......"));
        passcodeView.setListener(object : PasscodeView.PasscodeViewListener {
            override fun onFail() {
            }

            override fun onSuccess(number: String) {
                // The five minutes in which the entry screen skips the lock start from this unlock.
                sp.saveString(SharePrefrens.PassDate, DateUtil.nowTodyTimeHHmm())
                startActivity(Intent(this@AcitivityUnlockActivity, AccountActivity::class.java))
                finish()
            }
        })
    }
}
