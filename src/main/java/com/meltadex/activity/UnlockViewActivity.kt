/*
 * Toggles the stored UNLOCK flag between 0 and 1 through passcode entry. When the flag is 0 the
 * passcode view is set to type 0. Otherwise it is set to type 1 and given the saved LOCALPASSCODE.
 * On success the flag is flipped and the entered number is saved, and the screen then closes after
 * a one-second delay.
 */
package com.meltadex.activity

import android.os.Bundle
import android.os.Handler

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.hanks.passcodeview.PasscodeView
import kotlinx.android.synthetic.main.unlockview.*

class UnlockViewActivity : BaseActivity() {
    val sp by lazy { SharePrefrens(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = resources.getColor(R.color.darkOrange)
        setContentView(R.layout.unlockview)

        unlock_back.setOnClickListener {
            onBackPressed()
        }

        // unlock is read once and captured by the listener, so onSuccess flips the value seen when
        // the screen opened: 0 becomes 1 and 1 becomes 0.
        var unlock = sp.getInt(SharePrefrens.UNLOCK, 0)
        if (unlock == 0){
            passcodeView.setPasscodeType(0)
        } else {
            passcodeView.setPasscodeType(1)
            // The saved passcode is passed to the view only when the flag is not 0.
            passcodeView.setLocalPasscode(sp.getString(SharePrefrens.LOCALPASSCODE,"......"))
        }
        passcodeView.setListener(object : PasscodeView.PasscodeViewListener{
            override fun onSuccess(number: String) {
                sp.saveInt(SharePrefrens.UNLOCK,if (unlock==0)1 else 0)
                sp.saveString(SharePrefrens.LOCALPASSCODE,number)
                // The one-second delay keeps the screen up briefly after success before it
                // finishes.
                Handler().postDelayed({
                    finish()
                },1000)
            }

            override fun onFail() {

            }
        })
    }
}
