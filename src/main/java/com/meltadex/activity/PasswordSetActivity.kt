/*
 * Lets the user turn number unlock and fingerprint unlock on or off. Two switches mirror flags
 * stored in preferences, and flipping either switch opens the matching setup screen instead of
 * changing the flag here. The flags are read again in onResume after those screens return. That
 * step also stamps or clears the stored password time and hides the fingerprint row on devices
 * with no sensor.
 */
package com.meltadex.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.util.DateUtil
import kotlinx.android.synthetic.main.activity_password_set.*

//密码设置
class PasswordSetActivity : BaseActivity() {
    lateinit var manager: FingerprintManager
    val sp: SharePrefrens by lazy {
        SharePrefrens(this)
    }

    // FingerprintManager is a system service added in API 23, so this screen needs Marshmallow or
    // later.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_set)

        val numberUnlock = sp.getInt(SharePrefrens.UNLOCK, 0)
        val fingerUnlock = sp.getInt(SharePrefrens.FGUNLOCK, 0)
        manager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        // The switches are set before their listeners are attached, so restoring the saved state
        // does not open a setup screen.
        number_switch.isChecked = numberUnlock != 0
        finger_switch.isChecked = fingerUnlock != 0
        // The listeners ignore isChecked, so turning a switch on or off both open the setup
        // screen, and that screen owns the stored flag.
        number_switch.setOnCheckedChangeListener { buttonView, isChecked -> startActivity(Intent(this, UnlockViewActivity::class.java)) }
        finger_switch.setOnCheckedChangeListener { buttonView, isChecked -> startActivity(Intent(this, FingerprintSetActivity::class.java)) }
        pass_set_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {

            override fun RightOnClick() {

            }

            override fun TitleOnClick() {

            }

            override fun LeftOnClick() {
                finish()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        val numberUnlock = sp.getInt(SharePrefrens.UNLOCK, 0)
        val fingerUnlock = sp.getInt(SharePrefrens.FGUNLOCK, 0)
        number_switch.isChecked = numberUnlock != 0
        finger_switch.isChecked = fingerUnlock != 0
        // Only a stored value of exactly 1 stamps the current HHmm time. Any other value clears
        // PassDate to an empty string, including other nonzero values that the switches still show
        // as on.
        if (numberUnlock == 1 || fingerUnlock == 1) {
            sp.saveString(SharePrefrens.PassDate, DateUtil.nowTodyTimeHHmm())
        } else {
            sp.saveString(SharePrefrens.PassDate, "")
        }
        isFinger()
    }

    @SuppressLint("MissingPermission", "NewApi")
    private fun isFinger(): Boolean {
        // Hides the whole fingerprint row when the device reports no fingerprint hardware.
        if (!manager.isHardwareDetected) {
            finger_switch_ll.visibility = View.GONE
            return false
        }
        return true

    }
}
