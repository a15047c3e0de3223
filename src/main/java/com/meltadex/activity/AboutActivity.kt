/*
 * Shows the about screen. The top bar's left button closes it. Three buttons hand off to outside
 * apps. One opens a chat conversation through a custom URI scheme. One opens the website in a
 * browser. One copies an account name to the clipboard and then launches a second chat app's main
 * screen. Both chat buttons first call checkApkExist with the app's package name and show a toast
 * when it is missing. getVersion builds a label of the app name and version name.
 */
package com.meltadex.activity

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.custom.CustomTopNavigation
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Only the left button reacts. The title and right callbacks are left empty on purpose.
        about_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun TitleOnClick() {}
            override fun LeftOnClick() {
                finish()
            }

            override fun RightOnClick() {}
        })

        openqq.setOnClickListener {
            // Checking the package first matters. With no app to handle the custom scheme,
            // startActivity would throw ActivityNotFoundException instead of showing the note.
            if (checkApkExist(this, "com.tencent.mobileqq")) {
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=1000000001&version=1"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else {
                Toast.makeText(this, resources.getString(R.string.qq_note), Toast.LENGTH_SHORT)
                    .show()
            }
        }

        openurl.setOnClickListener {
            val uri = Uri.parse("http://www.app-site.example");
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            startActivity(intent)
        }


        open_weixin.setOnClickListener {
            if (checkApkExist(this, "com.tencent.mm")) {
                // The text is copied before the other app opens, so the user can paste it there.
                // The toast tells them it was copied.
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = "DemoAccount"
                Toast.makeText(this, resources.getString(R.string.wechat_note2), Toast.LENGTH_SHORT)
                    .show()
                val intent = Intent()
                // The explicit component targets that app's launcher activity directly, so no
                // chooser appears.
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on top
                // of this one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.component = cmp
                startActivity(intent)
            } else {
                Toast.makeText(this, resources.getString(R.string.wechat_note), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    // Returns "<app name> V <versionName>", for example "<app name> V 1.2" for version name 1.2.
    // If the package lookup throws, it returns just the app name.
    fun getVersion(): String {
        var versionName: String? = ""
        try {
            val pm = packageManager

            val pi = pm.getPackageInfo(packageName, 0)
            versionName = pi.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            return this.getString(R.string.app_name)
        }

        return getString(R.string.app_name) + " V " + versionName
    }

    fun checkApkExist(context: Context, packageName: String?): Boolean {
        // A null or empty name returns false without asking the PackageManager.
        if (packageName == null || "" == packageName) return false
        try {
            // Without GET_UNINSTALLED_PACKAGES, an app uninstalled with its data kept does not
            // match. NameNotFoundException means the app is not installed.
            context.packageManager.getApplicationInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

    }
}
