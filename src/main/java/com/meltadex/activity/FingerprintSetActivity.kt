/*
 * Runs a fingerprint scan each time the screen resumes, once checks for permission, sensor, a
 * secure lock screen and enrolled fingerprints have passed. On success, pass_type 0 flips the
 * stored FGUNLOCK flag and closes the screen; any other pass_type saves the current time under
 * PassDate and opens AccountActivity. A scan error that onPause did not cause falls back to the
 * device credential screen, and an OK result from it takes the same success path.
 * mCancellationSignal is shared by startListening, onPause and the error callback, so each scan
 * gets a new signal before authenticate runs.
 */
package com.meltadex.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.meltadex.AccountActivity
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.util.DateUtil
import kotlinx.android.synthetic.main.fingerprint_unlockview.*

class FingerprintSetActivity : BaseActivity() {
    lateinit var manager: FingerprintManager
    lateinit var mKeyManager: KeyguardManager
    // Request code for the credential screen, matched again in onActivityResult.
    private var REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0
    // Read from the intent; 0 selects the FGUNLOCK toggle on success, and any other value leads to
    // AccountActivity.
    var pass_type = 0
    val sp: SharePrefrens by lazy {
        SharePrefrens(this)
    }
    // The stored flag as it was when the screen opened; a success saves its opposite, so 0 becomes
    // 1 and any other value becomes 0.
    var funlock = 0
    // Replaced by startListening before every scan; onPause cancels whichever signal is current.
    var mCancellationSignal: CancellationSignal = CancellationSignal()

    // FingerprintManager needs API 23, the level this annotation names.
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fingerprint_unlockview)
        pass_type = intent.getIntExtra("pass_type", 0)
        val unlock = sp.getInt(SharePrefrens.UNLOCK, 0)
        funlock = sp.getInt(SharePrefrens.FGUNLOCK, 0)
        if (pass_type == 0) {
            app_pass.visibility = View.GONE
        } else {
            unlock_back.visibility = View.GONE
            // With pass_type nonzero the back button is hidden, and the app_pass link shows only
            // when UNLOCK holds a nonzero value.
            app_pass.visibility = if (unlock == 0) View.GONE else View.VISIBLE
        }

        app_pass.setOnClickListener {
            startActivity(Intent(this, AcitivityUnlockActivity::class.java))
            finish()
        }

        manager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        mKeyManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        unlock_back.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // isFinger shows a toast for the first check that fails, and then no scan starts; null
        // scans without a crypto object.
        if (isFinger()) {
            startListening(null)
        }
    }

    // A paused screen stops its scan; onResume starts a new one.
    override fun onPause() {
        super.onPause()
        mCancellationSignal.cancel()
    }

    @SuppressLint("MissingPermission")
    private fun startListening(cryptoObject: FingerprintManager.CryptoObject?) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "没有指纹识别权限", Toast.LENGTH_SHORT).show()
            return
        }
        // Below API 23 nothing is scanned and no callback ever fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A cancelled signal cannot start another scan, so each scan gets a new one.
            mCancellationSignal = CancellationSignal()
            manager.authenticate(cryptoObject, mCancellationSignal, 0, mAuthenticationCallback, null)
        }
    }

    private var mAuthenticationCallback: FingerprintManager.AuthenticationCallback = object : FingerprintManager.AuthenticationCallback() {
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
            // The error that our own cancel in onPause brings needs no fallback.
            if (mCancellationSignal.isCanceled) return
            Toast.makeText(this@FingerprintSetActivity, errString, Toast.LENGTH_SHORT).show()
            // Any error other than our own cancel, such as a lockout, opens the credential screen.
            showAuthenticationScreen()
        }

        // Help messages are only shown; the scan keeps running.
        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
            Toast.makeText(this@FingerprintSetActivity, helpString, Toast.LENGTH_SHORT).show()
        }

        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
            val fg_im = findViewById<ImageView>(R.id.fg_im)
            fg_im.background = resources.getDrawable(R.drawable.ic_fingerprint_sccuess)
            // The 1000 ms delay lets the success icon show before the screen closes.
            Handler().postDelayed({
                if (pass_type == 0) {
                    // funlock 0 saves 1; funlock 1 saves 0.
                    sp.saveInt(SharePrefrens.FGUNLOCK, if (funlock == 0) 1 else 0)
                    finish()
                } else {
                    sp.saveString(SharePrefrens.PassDate, DateUtil.nowTodyTimeHHmm())
                    startActivity(Intent(this@FingerprintSetActivity, AccountActivity::class.java))
                    finish()
                }
            }, 1000)
            Toast.makeText(this@FingerprintSetActivity, "指纹识别成功", Toast.LENGTH_SHORT).show()
        }

        // An unrecognised finger does not end the scan; the error icon returns to the default icon
        // after 1000 ms.
        override fun onAuthenticationFailed() {
            val fg_im = findViewById<ImageView>(R.id.fg_im)
            fg_im.background = resources.getDrawable(R.drawable.ic_fingerprint_error)
            Toast.makeText(this@FingerprintSetActivity, "指纹识别失败", Toast.LENGTH_SHORT).show()
            Handler().postDelayed({
                val fg_im = findViewById<ImageView>(R.id.fg_im)
                fg_im.background = resources.getDrawable(R.drawable.ic_fingerprint_default)
            }, 1000)
        }
    }

    @SuppressLint("NewApi", "MissingPermission")
    private fun isFinger(): Boolean {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "没有指纹识别权限", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!manager.isHardwareDetected) {
            Toast.makeText(this, "没有指纹识别模块", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!mKeyManager.isKeyguardSecure) {
            Toast.makeText(this, "没有开启锁屏密码", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!manager.hasEnrolledFingerprints()) {
            Toast.makeText(this, "没有录入指纹", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    internal fun showAuthenticationScreen() {
        // 创建一个需要确认设备凭据的意图
        val intent = mKeyManager.createConfirmDeviceCredentialIntent("finger", "指纹识别")
        // The intent is null when no secure lock screen is set, and then no fallback is shown.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS)
        }
    }

    // The device credential confirmed in that screen counts as a recognised fingerprint.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves the screen open; because opening the credential screen paused
        // this activity, onResume starts a fresh scan.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS && resultCode == RESULT_OK) {
            if (pass_type == 0) {
                sp.saveInt(SharePrefrens.FGUNLOCK, if (funlock == 0) 1 else 0)
                finish()
            } else {
                sp.saveString(SharePrefrens.PassDate, DateUtil.nowTodyTimeHHmm())
                startActivity(Intent(this, AccountActivity::class.java))
                finish()
            }
        }
    }
}
