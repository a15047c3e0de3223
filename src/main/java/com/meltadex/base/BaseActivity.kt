/*
 * Provides a base activity that sets a white status bar with dark icons, loads the stored user id
 * and registers itself with ActivityManager for its lifetime. It also carries shared helpers for
 * subclasses. Permission requests send their result to permissionListener, which has to be set
 * before getPermission runs. The bitmap helpers render a ScrollView into a bitmap and write it as
 * a timestamped PNG under DCIM, optionally adding it to the media store. Other helpers format
 * amounts, open a file through a FileProvider chooser and test integer strings.
 */
package com.meltadex.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView

import com.meltadex.R
import com.meltadex.interface_.PermissionListener
import com.meltadex.util.ActivityManager
import com.meltadex.util.ExcelUtil
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

open class BaseActivity : AppCompatActivity() {

    /**
     * Created on first use; onCreate builds its own separate instance rather than using this one.
     */
    val sharePrefrens: SharePrefrens by lazy{SharePrefrens(this)}

    /**
     * Stays 0 until onCreate reads it, and stays 0 when no user id was stored.
     */
    var uid: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // statusBarColor only takes effect when the window draws the system bar backgrounds and is
        // not translucent, so both flags change before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.WHITE

        uid = SharePrefrens(this).getInt(SharePrefrens.USERID, 0)

        // Paired with removeActivity in onDestroy, so each registration made here is undone when
        // the activity is destroyed.
        ActivityManager.addActivity(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }

    open fun setLightStatusBar(lightStatusBar: Boolean) {
        val decorView = window.decorView
        var vis = decorView.systemUiVisibility
        if (lightStatusBar) {
            vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.WHITE
        } else {
            // Clears only the light-status-bar bit and keeps the other visibility flags; this
            // branch leaves the bar colour as it was.
            vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = vis
    }

    open fun SneakerWarn(message: String) {
        SneakerUtil.SneakerWarn(this, message)
    }

    open fun SneakerError(message: String) {
        SneakerUtil.SneakerError(this, message)
    }

    open fun SneakerSuccess(message: String) {
        SneakerUtil.SneakerSuccess(this, message)
    }

    open fun <T : Any> startIntentActivity(t: Class<T>) {
        startActivity(Intent(this, t))
    }


    open fun getXmlString(id: Int): String {
        return resources.getString(id)
    }

    open fun getXmlColor(id: Int): Int {
        return resources.getColor(id)
    }


    open var permissionListener: PermissionListener? = null

    open fun isPermission(deniedPermissions: Array<String>): Boolean {
        // Returns true only when every listed permission is granted, and also returns true for an
        // empty array.
        return deniedPermissions.all { checkSelfPermission(it) == android.content.pm.PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Both callbacks dereference permissionListener with !!, so it must be assigned before the
     * result arrives.
     */
    open fun getPermission(deniedPermissions: Array<String>) {
        AndPermission.with(this)
                .permission(deniedPermissions)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                        permissionListener!!.onGranted()
                    }
                }).onDenied(object : Action<List<String>> {
            override fun onAction(permissions: List<String>?) {
                permissionListener!!.onDenied()
            }
        }).start()
    }

    /**
     * 保存bitmap到本地
     * @param b
     * @param issave
     * @return
     */
    open fun savePic(b: Bitmap?, issave: Boolean): String {

        var fos: FileOutputStream? = null

        // The pattern gives file names with no spaces or colons and a resolution of one second.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA)
        val filePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/"
        val saveDir = File(filePath, "AccountCat")

        // mkdir creates only the last directory level, so the DCIM folder must already exist.
        if (!saveDir.isDirectory) {
            try {
                saveDir.mkdir()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val filename = dateFormat.format(Date()) + ".png"
        val fname = saveDir.toString() + "/" + filename

        try {
            fos = FileOutputStream(fname)
            // b must not be null. The quality value has no effect for PNG, which is lossless.
            b!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            SneakerUtil.SneakerError(this, getXmlString(R.string.save_failed))
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            SneakerUtil.SneakerError(this, getXmlString(R.string.save_failed))
            return ""
        }

        // A failed write above returns an empty string; from here the path is returned in both
        // branches.
        if (issave) {

            try {
                // insertImage copies the file into the media store, and the scan broadcast
                // announces the file's path so gallery apps pick it up.
                MediaStore.Images.Media.insertImage(contentResolver, fname, filename, null)
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(fname))
                sendBroadcast(intent)

                SneakerUtil.SneakerSuccess(this, getXmlString(R.string.save_success))
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                SneakerUtil.SneakerError(this, getXmlString(R.string.save_failed))
            }


        } else {
            SneakerUtil.SneakerSuccess(this, "长图生成完成")
        }

        return fname
    }


    /**
     * The height is the sum of the child heights, so content scrolled out of view is captured too.
     * Each child gets a WhiteSmoke background because RGB_565 has no alpha, and that background
     * stays on the views after the capture. The view must already be laid out, because a zero
     * width or height makes createBitmap throw.
     */
    fun shotScrollView(scrollView: ScrollView): Bitmap? {
        var h = 0
        val bitmap: Bitmap
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
            scrollView.getChildAt(i).setBackgroundColor(resources.getColor(R.color.WhiteSmoke))
        }
        bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return bitmap
    }

    /**
     * Empty input and both spellings of zero return 0.00 at once. Any other input is padded to two
     * decimals, parsed and thousands-formatted, and a parse failure also gives 0.00.
     */
    fun setNumber(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        if (s == "0.0" || s == "-0.0") return "0.00"

        return try {
            val formatted = NumberToUppercase.formatThousands(NumberToUppercase.padTwoDecimals(s).toDouble())
            // A formatter result of ".00", which lacks the leading zero, is mapped to "0.00".
            if (formatted == ".00") {
                "0.00"
            } else formatted
        } catch (e: Exception) {

            "0.00"
        }

    }

    /**
     * 分享文件Uri内容
     *
     * @param context
     * @param file
     */
    fun shareFile(context: Context, file: File?) {
        if (file != null && file.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)

            // The authority is the package name plus a fixed suffix, and it has to match a
            // provider declared for the app, or getUriForFile throws IllegalArgumentException.
            val uri: Uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".my.package.name.provider", file)
            intent.setDataAndType(uri, ExcelUtil.getMimeType(file.absolutePath))

            // NEW_TASK allows the start from a context that is not an activity. The read grant
            // lets the receiving app open the content URI.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, "分享文件"))

        } else {
            SneakerUtil.SneakerError(this,"分享文件不存在")
        }
    }

     fun isInteger(str: String): Boolean {
        // At least one digit is needed, with an optional sign. "12" matches, and "1.5" does not.
        val pattern = Pattern.compile("^[-+]?[\\d]+$")
        return pattern.matcher(str).matches()
    }

}
