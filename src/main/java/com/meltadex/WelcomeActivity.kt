/*
 * Decides where the app goes at launch and sets up data needed on first run. It opens the
 * database, stores the device MAC address, and on the first launch seeds the user id and initial
 * data. It then routes the user. If neither lock flag is set, it goes straight to AccountActivity.
 * If the last unlock in PassDate is less than five minutes old, it also goes to AccountActivity.
 * Otherwise it opens the fingerprint screen (pass_type 1) when FGUNLOCK is 1, and the passcode
 * screen when it is not. Every branch calls finish(), so Back does not return here.
 */
package com.meltadex

import android.content.Intent
import android.os.Bundle
import com.meltadex.activity.AcitivityUnlockActivity
import com.meltadex.activity.FingerprintSetActivity
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.litepal.FristLoginDataUtil
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil
import org.litepal.tablemanager.Connector

class WelcomeActivity : BaseActivity() {
    val sp: SharePrefrens by lazy { SharePrefrens(this) }
    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // LitePal creates or upgrades its tables on this call, so it must run before the first-run
        // seeding writes rows.
        Connector.getDatabase()
        sp.saveString(SharePrefrens.MACADDRESS, AppManager.macAddress())
        if (sp.getInt(SharePrefrens.FRIST_USE, 0) == 0) {
            // The same id goes into USERID and into the seeded data, so stored records and the
            // preference agree.
            val u: Int = DateUtil.uid().toInt()
            sp.saveInt(SharePrefrens.USERID, u)
            sp.saveInt(SharePrefrens.TOURIST, 0)
            FristLoginDataUtil.addFristLoginData(u)
            sp.saveInt(SharePrefrens.FRIST_USE, 1)
            sp.saveString(SharePrefrens.VIPTIME, DateUtil.nowTodyTime())
        }
        var unlock = sp.getInt(SharePrefrens.UNLOCK, 0);
        var fgUnlock = sp.getInt(SharePrefrens.FGUNLOCK, 0);
        // Both flags default to 0, so a user who never enabled a lock skips every lock screen.
        if (fgUnlock == 0 && unlock == 0) {
            startActivity(Intent(this, AccountActivity::class.java))
            finish()
        } else {
            // PassDate stays empty until a lock screen is first unlocked, so that case goes
            // straight to a lock screen below.
            val s = sp.getString(SharePrefrens.PassDate, "")
            if (s.isNotEmpty()) {
                // Skip the lock screen when the last unlock was less than five minutes ago
                if (DateUtil.minutes(s) < 5) {
                    startActivity(Intent(this, AccountActivity::class.java))
                    finish()
                } else {
                    // The lock screens write a new time only once they are unlocked.
                    // When both flags are set, the fingerprint screen wins over the passcode
                    // screen.
                    if (fgUnlock == 1) {
                        val intent = Intent(this, FingerprintSetActivity::class.java)
                        intent.putExtra("pass_type", 1);
                        startActivity(intent)
                        finish()
                    } else {
                        startActivity(Intent(this, AcitivityUnlockActivity::class.java))
                        finish()
                    }
                }
            } else {
                // This is the same choice as above, made without any time check.
                if (fgUnlock == 1) {
                    val intent = Intent(this, FingerprintSetActivity::class.java)
                    intent.putExtra("pass_type", 1);
                    startActivity(intent)
                    finish()
                } else {
                    startActivity(Intent(this, AcitivityUnlockActivity::class.java))
                    finish()
                }
            }

        }

    }
}
