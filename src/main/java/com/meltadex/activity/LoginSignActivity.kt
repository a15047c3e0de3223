/*
 * Lets a user register or log in with a phone number and a verification code. The screen picks
 * register or login from the "title" extra. Text watchers on the phone and code fields keep
 * isPhone and isCode up to date and recolor the buttons. Touch listeners act only when the finger
 * lifts. Asking for a code starts a 60-second countdown that blocks repeat requests through
 * isTimer, then posts the number with code_type. Submitting posts to the login or register
 * endpoint, and both replies go through getResponse. On status 0, getResponse reassigns stored
 * records to the returned uId, saves the profile to shared preferences and closes the screen.
 */
package com.meltadex.activity

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.CodeBean
import com.meltadex.bean.LoginUserBean
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.litepal.AccountUtil
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.OkHttpUtil
import com.meltadex.util.ProgressUtil
import com.google.gson.Gson

import java.io.IOException

import kotlinx.android.synthetic.main.activity_login_sign.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class LoginSignActivity : BaseActivity() {
    /**
     * isCode is true only when the code field holds exactly 4 characters, and isPhone only when
     * the phone field holds exactly 11. Both must be true for the red submit button and for the
     * submit touch to send a request.
     */
    var isCode = false
    var isPhone = false
    val sp: SharePrefrens by lazy{ SharePrefrens(this) }
    var code: String=""   //验证码
    /**
     * This is false while the countdown runs and true again when it ends, so a second code request
     * is ignored until 60 seconds have passed.
     */
    var isTimer = true
    var code_type=3  //类型 3:注册 4:登录
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sign)
        val titleText = intent.getStringExtra("title")
        // Only a title equal to the register string gives 3. Any other value, including a missing
        // extra, falls to 4, which means login.
        code_type=if(titleText==getXmlString(R.string.register))3 else 4
        login_sign_ctn.setTitleText(titleText)
        no_code_click.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startIntentActivity(AboutActivity::class.java)
            }
        })
        login_sign_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
                finish()
            }

            override fun RightOnClick() {

            }

            override fun TitleOnClick() {

            }

        })
        phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only the length is checked, not the characters. For example, "13800000000" and
                // "abcdefghijk" both pass.
                isPhone = s.length == 11
                // The button becomes focusable and red with white text at exactly 11 characters.
                // Deleting one character turns it back to grey with black text.
                get_code_button.isFocusable = s.length==11
                if (s.length == 11) {
                    get_code_button.setBackgroundResource(R.drawable.red_button)
                    get_code_button.setTextColor(Color.WHITE)
                } else {
                    get_code_button.setBackgroundResource(R.drawable.gr_button)
                    get_code_button.setTextColor(Color.BLACK)
                }
                updateLoginSignButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        phone_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any 4-character entry counts as a complete code. The server does the real check,
                // and getResponse reports its verdict.
                isCode = s.length == 4
                updateLoginSignButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        get_code_button.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // The listener returns true for every event, so it consumes the whole gesture, and
                // only ACTION_UP runs any logic.
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        if (!isPhone) { //电话号码错误
                            SneakerWarn("电话号码错误")
                        } else {
                            if (isTimer) {
                                // The countdown starts before the request is sent. A failed
                                // request still locks the button for the full 60 seconds.
                                timer.start()
                                val map = hashMapOf(
                                        Pair("uMobile", phone_number.text.trim().toString()),
                                        Pair("type",code_type)  //类型 3:注册 4:登录
                                )
                                OkHttpUtil.postRequest(OkHttpUtil.getYzm, map, object : Callback {
                                    override fun onFailure(call: Call, e: IOException?) {
                                        SneakerWarn("网络异常")
                                    }
                                    override fun onResponse(call: Call, response: Response) {
                                        // An OkHttp response body can be read only once, so the
                                        // whole reply is pulled into a string here.
                                        val json = response.body()!!.string()
                                        if (json.length != 0) {
                                            val fromJson = Gson().fromJson(json, CodeBean::class.java)
                                            // The code field is stored only when status is 0 and
                                            // the list has at least one entry. Any other reply
                                            // leaves it unchanged.
                                            if (fromJson.status == 0 && fromJson.list.size>0) {
                                                code =fromJson.list[0].yzm
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
                return true
            }
        })
        login_sign.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        if (!isPhone) { //电话号码错误
                            SneakerWarn("电话号码错误")
                        } else {
                            if (!isCode) {  //验证码需为4位
                                SneakerWarn("验证码错误")
                            } else {
                                // The progress dialog stays up until a callback dismisses it,
                                // either in onFailure or at the start of getResponse.
                                ProgressUtil.showProgress(this@LoginSignActivity)
                                //登陆
                                if(code_type==4){//登录
                                    // Login sends the phone number, the typed code, and cType and
                                    // type both fixed at 0.
                                    val map = hashMapOf(
                                            Pair("uMobile", phone_number.text.trim().toString()),  //用户账号:手机号
                                            Pair("yzm", phone_code.text.trim().toString()), //验证码
                                            Pair("cType", 0),
                                            Pair("type", 0)
                                    )
                                    OkHttpUtil.postRequest(OkHttpUtil.logonCatOrDetail, map, object : Callback{
                                        override fun onFailure(call: Call?, e: IOException?) {
                                            ProgressUtil.dismiss()
                                        }

                                        override fun onResponse(call: Call?, response: Response) {
                                            getResponse(response)
                                        }
                                    })
                                }
                                // Register sends the same fields as login plus a source tag.
                                // code_type is only ever 3 or 4, so exactly one of these two
                                // blocks runs.
                                if(code_type==3){//注册
                                    val map = hashMapOf(
                                            Pair("uMobile", phone_number.text.trim().toString()),  //用户账号:手机号
                                            Pair("yzm", phone_code.text.trim().toString()), //验证码
                                            Pair("cType", 0),
                                            Pair("type", 0),
                                            Pair("uTocode", "android")//注册来源
                                    )
                                    OkHttpUtil.postRequest(OkHttpUtil.user_regisCatOrDetail, map, object : Callback{
                                        override fun onFailure(call: Call, e: IOException?) {
                                            SneakerWarn("网络异常")
                                            ProgressUtil.dismiss()
                                        }

                                        override fun onResponse(call: Call, response: Response) {
                                            getResponse(response)
                                        }

                                    })
                                }
                            }
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * This handles the reply for both login and register. The progress dialog is dismissed first,
     * so it closes whatever the status turns out to be.
     */
    fun getResponse(response: Response){
        ProgressUtil.dismiss()
        val json=response.body()!!.string()
        // An empty body is ignored, and no message is shown.
        if(json.length!=0){
            val fromJson = Gson().fromJson(json, LoginUserBean::class.java)
            when (fromJson.status) {
                0 -> {//注册或登录成功
                    // A status-0 reply with a null or empty list leaves the screen open with no
                    // message.
                    if(fromJson.list!=null && fromJson.list.size>0){
                        val user=fromJson.list[0]
                        //将未登录保存的数据保存至对应uid
                        AccountUtil.updateAllUid(user.uId)
                        ProjectUtil.updateAllUid(user.uId)
                        // Setting TOURIST to 1 marks the app as logged in. The user id and the
                        // other profile fields follow.
                        sharePrefrens.saveInt(SharePrefrens.TOURIST,1)//登录
                        sharePrefrens.saveInt(SharePrefrens.USERID,user.uId)//用户ID
                        sharePrefrens.saveString(SharePrefrens.NAME,user.uNickName)//用户昵称
                        sharePrefrens.saveString(SharePrefrens.uAccNo,user.uAccNo)//用户账号
                        // Both timestamps have their 'T' separator replaced with a space before
                        // saving.
                        sharePrefrens.saveString(SharePrefrens.uRegTime,user.uRegTime.replace('T',' '))//注册时间
                        sharePrefrens.saveString(SharePrefrens.uUpdateTime,user.uUpdateTime.replace('T',' '))//更新时间
                        sharePrefrens.saveString(SharePrefrens.uPortrait,user.uPortrait)//用户头像
                        sharePrefrens.saveInt(SharePrefrens.uSourceType,user.uSourceType)//来源类型
                        sharePrefrens.saveInt(SharePrefrens.uLoginCount,user.uLoginCount)//登录次数
                        sharePrefrens.saveInt(SharePrefrens.uIsActive,user.uIsActive)//是否启用
                        sharePrefrens.saveString(SharePrefrens.uToCode,user.uToCode)//注册来源
                        sharePrefrens.saveString(SharePrefrens.PHONE,user.uMobile)//用户手机号
                        finish()
                    }
                }
                // Statuses 1, 2 and 3 show the same message. Any status not listed here is ignored
                // without a message.
                3 -> SneakerError("网络异常,请重新注册")   //注册失败
                1,2->SneakerError("网络异常,请重新注册")   //注册失败
                // Statuses 5 and 7 both show the wrong-code error, while 6 has its own
                // expired-code message.
                5,7 -> {
                    SneakerError("验证码错误")   //验证码错误
                }
                6 -> {
                    SneakerError("验证码超时")   //验证码超时
                }
                // Statuses 4, 9 and 10 all report that the phone number already exists.
                4,9,10->SneakerError("手机号已存在")  //手机号已存在
            }
        }
    }

    /**
     * The countdown runs for 60 000 ms and ticks every 1000 ms. Each tick writes the whole seconds
     * left, so 45 300 ms left shows "45秒".
     */
    val timer = object : CountDownTimer(1000 * 60, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            get_code_button.text = "${millisUntilFinished / 1000}秒"
            // isTimer is cleared on every tick rather than once. The first tick fires right after
            // start(), so requests are blocked almost at once.
            isTimer = false
        }

        override fun onFinish() {
            get_code_button.text = getXmlString(R.string.get_code)
            isTimer = true
        }
    }

    /**
     * This is called from both text watchers, so the submit button turns red only when both fields
     * have the right length.
     */
    fun updateLoginSignButton() {
        if (isCode && isPhone) {
            login_sign.setBackgroundResource(R.drawable.red_button)
        } else {
            login_sign.setBackgroundResource(R.drawable.gr_button)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the countdown from writing to get_code_button after the screen is
        // gone.
        timer.cancel()
    }
}
