/*
 * Renders the account and settings screen, switching between a guest panel and a signed-in panel
 * based on a tourist flag in SharePrefrens. onResume picks the panel and then calls lazyLoad,
 * which only proceeds once the view exists and the fragment is visible. lazyLoad reads the stored
 * user id and phone and wires every button: navigation to other activities, the account-switch
 * dialog, the sign-up and login touch handlers, and the database upload. The upload callback
 * reports its outcome only through the handler, which shows the success or failure notice.
 */
package com.meltadex.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.meltadex.R
import com.meltadex.activity.AboutActivity
import com.meltadex.activity.ArticlesActivity
import com.meltadex.activity.LoginSignActivity
import com.meltadex.activity.PasswordSetActivity
import com.meltadex.activity.SetDefaultHomeActivity
import com.meltadex.base.BaseFragment
import com.meltadex.base.SharePrefrens
import com.meltadex.base.SneakerUtil
import com.meltadex.custom.DividerTextView
import com.meltadex.util.NetUtil
import com.meltadex.util.OkHttpUtil
import com.meltadex.util.ProgressUtil
import com.meltadex.bean.UploadDBBean
import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class MySetFragment : BaseFragment() {
    /**
     * Set once in onViewCreated, so lazyLoad cannot touch views before the layout has been
     * inflated.
     */
    private var isPrepared = false
    lateinit var sp: SharePrefrens
    /**
     * Stays 0 until lazyLoad reads USERID, and it is passed as-is to the upload request.
     */
    var uid = 0
    /**
     * These look up the activity's view hierarchy, not the fragment view, on each access, so a
     * recreated view is the one found.
     */
    val isdo: CheckBox get() = activity!!.findViewById(R.id.isdo)
    val sign: Button get() = activity!!.findViewById(R.id.sign)
    val login: TextView get() = activity!!.findViewById(R.id.login)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a null root, the layout's root parameters are not resolved against the container,
        // and the view is not attached here; the fragment system attaches it.
        return inflater.inflate(R.layout.fragment_my, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPrepared = true
        lazyLoad()
    }

    override fun onResume() {
        super.onResume()
        // A tourist flag of exactly 1 shows the signed-in panel with the red status bar; any other
        // stored value, including the default 0, shows the guest panel.
        sp = SharePrefrens(activity!!)
        if (sp.getInt(SharePrefrens.TOURIST, 0) == 1) {
            view!!.findViewById<LinearLayout>(R.id.tourist_view_ll).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.view_ll).visibility = View.VISIBLE
            setLightStatusBar(false)
            activity!!.window.statusBarColor = Color.parseColor("#E45851")
        } else {
            view!!.findViewById<LinearLayout>(R.id.tourist_view_ll).visibility =
                View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.view_ll).visibility = View.GONE
        }
        // Runs on every resume, so the phone label and user id are refreshed after returning from
        // login or account switching.
        lazyLoad()
    }

    override fun lazyLoad() {
        // Fragment.isVisible also needs the fragment to be added, not hidden, and its view
        // attached and shown, so a hidden fragment skips this setup until a later call.
        if (!isPrepared || !isVisible) {
            return
        }
        sp = SharePrefrens(activity!!)
        uid = sp.getInt(SharePrefrens.USERID, 0)
        val phone = sp.getString(SharePrefrens.PHONE, "")
        view!!.findViewById<TextView>(R.id.username).text = phone
        // Listeners are reassigned on each pass, which replaces the previous ones instead of
        // stacking them.
        view!!.findViewById<DividerTextView>(R.id.unlock_view).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    PasswordSetActivity::class.java
                )
            )
        }
        view!!.findViewById<DividerTextView>(R.id.set_home).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    SetDefaultHomeActivity::class.java
                )
            )
        }
        view!!.findViewById<DividerTextView>(R.id.about).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    AboutActivity::class.java
                )
            )
        }
        view!!.findViewById<DividerTextView>(R.id.upload_db).setOnClickListener {
            // With no connection, only the error notice is shown and no request or progress dialog
            // starts.
            when (NetUtil.getConnectState(activity)) {
                NetUtil.NetWorkState.NONE -> SneakerUtil.SneakerError(
                    activity!!,
                    "请检查你的网络"
                )

                else -> {
                    ProgressUtil.showProgress(activity!!, "正在上传......")
                    // Every callback path ends in ProgressUtil.dismiss, so the progress dialog
                    // started above closes whether the request succeeds or fails.
                    OkHttpUtil.uploadLocalDBFile(uid, object : Callback {
                        override fun onFailure(call: Call?, exception: IOException?) {
                            handler.sendEmptyMessage(0)
                            ProgressUtil.dismiss()
                        }

                        override fun onResponse(call: Call?, response: Response) {
                            val str = response.body()!!.string()
                            // An empty body, a non-JSON body, a null bean or a non-zero status all
                            // send message 0, the failure notice.
                            if (str.isEmpty()) {
                                handler.sendEmptyMessage(0)
                            } else {
                                // A body that is not JSON, such as an error page, counts as a failure.
                                val bean =
                                    try { Gson().fromJson(str, UploadDBBean::class.java) } catch (e: JsonParseException) { null }
                                // Status 0 with an empty list sends no message at all, so the user
                                // sees the progress dialog close with no notice.
                                if (bean?.status == 0) {
                                    if (bean.list.size > 0) {
                                        val message = Message()
                                        message.what = 1
                                        // For example, a response whose list holds one entry
                                        // yields message 1 carrying that entry's path.
                                        message.obj = bean.list[0].path
                                        handler.sendMessage(message)
                                    }
                                } else {
                                    handler.sendEmptyMessage(0)
                                }
                            }
                            ProgressUtil.dismiss()
                        }

                    })
                }
            }

        }
        view!!.findViewById<DividerTextView>(R.id.switch_account).setOnClickListener {
            // Confirming opens the login screen with the account-switch title; cancelling just
            // closes the dialog.
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(activity)
                    .setMessage(activity!!.resources.getString(R.string.switch_account_message))
                    .setPositiveButton(activity!!.resources.getString(R.string.switchs)) { dialog, _ ->
                        dialog.dismiss()
                        startActivity(Intent(activity, LoginSignActivity::class.java).also {
                            it.putExtra("title", "切换账号")
                        })
                    }.setNegativeButton(
                        activity!!.resources.getString(R.string.cancel)
                    ) { dialog, _ -> dialog.dismiss() }

            builder.show()
        }

        /*同意开关监听*/
        if (isdo.isChecked) {
            sign.setBackgroundResource(R.drawable.red_button)
        } else {
            sign.setBackgroundResource(R.drawable.gr_button)
        }
        isdo.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                sign.setBackgroundResource(R.drawable.red_button)
            } else {
                sign.setBackgroundResource(R.drawable.gr_button)
            }
        }
        // Returning true consumes every touch event, so the button acts only on ACTION_UP and
        // never fires a normal click; a drag that ends on the button still counts.
        sign.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Registration opens only when the terms box is ticked; otherwise a warning
                    // asks the user to accept the terms first.
                    if (isdo.isChecked) {
                        startActivity(Intent(activity, LoginSignActivity::class.java).also {
                            it.putExtra("title", getXmlString(R.string.register))
                        })
                    } else {
                        SneakerUtil.SneakerWarn(activity!!, "请先勾选同意记账猫条款")
                    }
                }
            }
            true
        }
        // Like the sign button, this consumes all touches and opens the login screen on release,
        // with no terms check.
        login.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    startActivity(Intent(activity, LoginSignActivity::class.java).also {
                        it.putExtra("title", getXmlString(R.string.login))
                    })
                }
            }
            true
        }
        view!!.findViewById<TextView>(R.id.articles_click).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ArticlesActivity::class.java
                )
            )
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * upload callback posts its result here rather than touching the UI from the callback itself.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Only what values 0 and 1 are handled; any other value is ignored.
            when (msg!!.what) {
                // An answer that arrives after the fragment has left its activity shows nothing.
                0 -> SneakerUtil.SneakerWarn(activity ?: return, "上传失败")
                1 -> SneakerUtil.SneakerSuccess(activity ?: return, "上传成功")
            }
        }
    }

    /**
     * Shows the given name in brackets and offers to copy it; cancelling does nothing else.
     */
    fun upLoadLocalDBFileDialog(mess: String) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity)
                .setMessage("是否复制上传文件名称" + "\n" + "[${mess}]")
                .setPositiveButton(activity!!.resources.getString(R.string.copy)) { dialog, _ ->
                    //获取剪贴板管理服务
                    val clipboard: ClipboardManager? =
                        activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Puts the plain name on the clipboard, without the brackets shown in the
                    // dialog, and then confirms with a success notice.
                    clipboard!!.text = mess
                    SneakerUtil.SneakerSuccess(activity!!, "已复制")
                    dialog.dismiss()
                }.setNegativeButton(
                    activity!!.resources.getString(R.string.cancel)
                ) { dialog, _ -> dialog.dismiss() }

        builder.show()
    }
}
