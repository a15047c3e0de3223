/*
 * Drives the app's sign-in, log-in and database-upload screens under Robolectric against a local
 * AccountServer started fresh for each test. startServer points OkHttpUtil.server at that server
 * and stopServer restores the earlier value, so every test talks only to its own server and
 * temporary upload folder. The helpers tap views, wait on background answers and read banners,
 * preferences and LitePal row counts. The job tests check the stored user and moved rows, and the
 * rule tests check that a bad form or a bad answer leaves the user a tourist.
 */
package com.meltadex

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meltadex.activity.LoginSignActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_One
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_One
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.util.OkHttpUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.litepal.tablemanager.Connector
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.AccountServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Sign-in by SMS code (register, log in) and the database upload, against the account server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Fresh folder per test; the upload tests count and compare the files that appear in it.
     */
    @get:Rule
    val uploads = TemporaryFolder()

    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * JUnit builds a new instance for each test, so this holds the client's server address from
     * before startServer changed it.
     */
    private val savedServer = OkHttpUtil.server

    @Before
    fun startServer() {
        // Set before start so the server already sees the folder; the upload tests expect stored
        // files under uploads.root.
        System.setProperty("accountserver.dir", uploads.root.path)
        // Port 0 lets the system pick a free port, which is read back from server.address on the
        // next line.
        server = AccountServer.start(0)
        // The trailing slash matters because paths such as "getYzm" are appended directly to base.
        base = "http://127.0.0.1:${server.address.port}/"
        OkHttpUtil.server = base
    }

    @After
    fun stopServer() {
        AccountServer.stop(server)
        OkHttpUtil.server = savedServer
        System.clearProperty("accountserver.dir")
    }

    // ---------------------------------------------------------------- helpers

    private val prefs get() = SharePrefrens(RuntimeEnvironment.getApplication())

    /**
     * Polls every 50 ms for up to 10 seconds, running Host.idle before each check so answers
     * posted from background threads get handled; the assertion fails the test once the deadline
     * passes.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            Host.idle()
            if (cond()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /** A finger's tap (down, up) on a view that reacts to touches. */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one timestamp and land at (1, 1) inside the view, with meta state
            // 0.
            val e = MotionEvent.obtain(t, t, action, 1f, 1f, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
        Host.idle()
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        Host.idle()
    }

    /** The message of the banner showing on [a], or null. */
    private fun banner(a: Activity): String? {
        // Null when no view tagged as the banner is attached under the content view.
        val b = a.findViewById<View>(android.R.id.content).findViewWithTag<View>("sneaker_banner") ?: return null
        return Host.texts(b).last()
    }

    /** Taps the banner away. */
    private fun dismissBanner(a: Activity) {
        a.findViewById<View>(android.R.id.content).findViewWithTag<View>("sneaker_banner")?.performClick()
    }

    /**
     * Drawables loaded from the same resource share one constant state, so equality tells whether
     * the background is the red_button drawable.
     */
    private fun isRed(v: View) = v.background.constantState ==
        ContextCompat.getDrawable(v.context, R.drawable.red_button)!!.constantState

    private fun phone(a: Activity) = a.findViewById<EditText>(R.id.phone_number)
    private fun code(a: Activity) = a.findViewById<EditText>(R.id.phone_code)

    /** The app on its "me" tab, as a tourist. */
    private fun meTab(): Activity {
        Host.launch()
        val main = Host.launch("MainActivity")
        click(main, R.id.menu4)
        return main
    }

    /** The previous screen comes back to the front once the one on top has closed. */

    /** Fills the phone, taps get-code and waits for the code the app keeps. */
    private fun getCode(sign: LoginSignActivity, number: String): String {
        phone(sign).setText(number)
        tap(sign.findViewById(R.id.get_code_button))
        // The activity's code stays empty until the server's answer to get-code has arrived.
        waitFor("the code") { sign.code.isNotEmpty() }
        return sign.code
    }

    /** Registers [number] through the tourist view's sign button; returns the main activity. */
    private fun register(number: String): Activity {
        val main = meTab()
        click(main, R.id.isdo)
        tap(main.findViewById(R.id.sign))
        val sign = Host.follow(main) as LoginSignActivity
        code(sign).setText(getCode(sign, number))
        tap(sign.findViewById(R.id.login_sign))
        waitFor("register closes") { sign.isFinishing }
        // Brings main back to the front after the sign screen has finished, so callers can read
        // its logged-in view.
        Host.resume(main)
        return main
    }

    private fun post(path: String, form: String): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Registers [number] at the server directly, as another device would; returns its uId and code. */
    private fun registeredElsewhere(number: String): Pair<Int, String> {
        // Pulls the digits of the "yzm" field out of the JSON answer; the !! fails the test if the
        // field is absent.
        val yzm = Regex("\"yzm\":\"(\\d+)\"").find(post("getYzm", "uMobile=$number&type=3"))!!.groupValues[1]
        val user = post("user_regisCatOrDetail", "uMobile=$number&yzm=$yzm&cType=0&type=0&uTocode=android")
        // Returns the uId the server assigned together with the code it issued, which tests use to
        // build a wrong code.
        return Regex("\"uId\":(\\d+)").find(user)!!.groupValues[1].toInt() to yzm
    }

    /**
     * Gives a different four-digit code: "0042" becomes "0043", and "9999" wraps to (9999 + 1) %
     * 10000 = 0, printed as "0000".
     */
    private fun otherCode(yzm: String) = "%04d".format((yzm.toInt() + 1) % 10000)

    /**
     * The order is fixed, so two rowsOf results compare table by table.
     */
    private val seeded = listOf(C_Account::class.java, C_Account_One::class.java, C_Account_Type::class.java,
        C_Project::class.java, C_Project_One::class.java, C_Project_Type::class.java)

    /**
     * One count per table in seeded, each of the rows whose uId matches.
     */
    private fun rowsOf(uid: Int) = seeded.map { DataSupport.where("uId = ?", uid.toString()).find(it).size }

    /**
     * Null unless the logged-in view shows and the tourist view is hidden; otherwise it returns
     * the username text, which the tests expect to be the phone number.
     */
    private fun loggedInPhone(main: Activity): String? {
        if (main.findViewById<View>(R.id.view_ll).visibility != View.VISIBLE) return null
        if (main.findViewById<View>(R.id.tourist_view_ll).visibility == View.VISIBLE) return null
        return main.findViewById<TextView>(R.id.username).text.toString()
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun register_byPhoneAndCode_storesUserMovesRowsAndShowsLoggedInView() {
        val main = meTab()
        // The tourist's uid comes from preferences, defaulting to 0 when unset.
        val touristUid = prefs.getInt(SharePrefrens.USERID, 0)
        val before = rowsOf(touristUid)
        // Every seeded table must already hold tourist rows, or the move checked below would prove
        // nothing.
        assertTrue(before.all { it > 0 })
        assertNull(loggedInPhone(main))

        click(main, R.id.isdo)
        tap(main.findViewById(R.id.sign))
        val sign = Host.follow(main) as LoginSignActivity
        assertTrue(Host.texts(sign).contains("注册"))
        val getCode = sign.findViewById<TextView>(R.id.get_code_button)
        phone(sign).setText("13800138000")
        assertTrue(isRed(getCode))
        assertEquals(Color.WHITE, getCode.currentTextColor)
        tap(getCode)
        // The countdown label appears right after the tap, before the server has answered.
        assertEquals("60秒", getCode.text.toString())
        waitFor("the code") { sign.code.length == 4 }
        val login = sign.findViewById<View>(R.id.login_sign)
        assertFalse(isRed(login))
        code(sign).setText(sign.code)
        assertTrue(isRed(login))

        tap(login)
        // The progress dialog appears as soon as the request starts, before the answer.
        assertTrue(ShadowDialog.getLatestDialog() != null)      // the progress dialog
        waitFor("register closes") { sign.isFinishing }
        Host.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val p = prefs
        val uid = p.getInt(SharePrefrens.USERID, 0)
        // A fresh server per test hands out 10001 to the first number it registers.
        assertEquals(10001, uid)
        // TOURIST becomes 1 once a sign-in succeeds; the failure test asserts it stays 0.
        assertEquals(1, p.getInt(SharePrefrens.TOURIST, 0))
        assertEquals("13800138000", p.getString(SharePrefrens.PHONE, ""))
        assertEquals("user10001", p.getString(SharePrefrens.NAME, ""))
        assertEquals("13800138000", p.getString(SharePrefrens.uAccNo, ""))
        assertEquals("android", p.getString(SharePrefrens.uToCode, ""))
        assertEquals(1, p.getInt(SharePrefrens.uIsActive, 0))
        assertTrue(p.getString(SharePrefrens.uRegTime, "").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        // Same counts per table under the new uid and none under the tourist's uid, so the rows
        // were moved rather than copied.
        assertEquals(before, rowsOf(uid))
        assertTrue(rowsOf(touristUid).all { it == 0 })

        Host.resume(main)
        assertEquals("13800138000", loggedInPhone(main))
    }

    @Test
    fun logIn_withRegisteredPhone_storesThatUser() {
        // The number exists on the server only, so this device must log in rather than register.
        val uid = registeredElsewhere("13900139000").first
        val main = meTab()
        tap(main.findViewById(R.id.login))
        val sign = Host.follow(main) as LoginSignActivity
        assertTrue(Host.texts(sign).contains("登录"))
        code(sign).setText(getCode(sign, "13900139000"))
        tap(sign.findViewById(R.id.login_sign))
        waitFor("log-in closes") { sign.isFinishing }

        assertEquals(uid, prefs.getInt(SharePrefrens.USERID, 0))
        assertEquals(1, prefs.getInt(SharePrefrens.TOURIST, 0))
        // A first log-in on this device leaves the stored log-in count at 1.
        assertEquals(1, prefs.getInt(SharePrefrens.uLoginCount, 0))
        assertTrue(rowsOf(uid).all { it > 0 })
        Host.resume(main)
        assertEquals("13900139000", loggedInPhone(main))
    }

    @Test
    fun upload_postsDatabaseWithUid_andShowsSuccess() {
        val main = register("13700137000")
        assertEquals("13700137000", loggedInPhone(main))
        click(main, R.id.upload_db)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Host.texts(dialog.window!!.decorView).contains("正在上传......"))
        waitFor("the upload answer") { banner(main) != null }
        assertEquals("上传成功", banner(main))
        assertFalse(dialog.isShowing)

        // single() fails unless exactly one file arrived; its name starts with the uid and an
        // underscore, and its bytes must equal the LitePal database file.
        val stored = uploads.root.listFiles()!!.single()
        assertTrue(stored.name, stored.name.startsWith("10001_"))
        assertTrue(File(Connector.getDatabase().path).readBytes().contentEquals(stored.readBytes()))
    }

    // ---------------------------------------------------------------- rules

    @Test
    fun signForm_agreementPhoneLengthAndCodeLengthRules() {
        val main = meTab()
        // Without ticking isdo first, sign only shows a banner and starts no activity.
        tap(main.findViewById(R.id.sign))                       // agreement not ticked
        assertTrue(banner(main)!!.startsWith("请先勾选同意"))
        assertNull(shadowOf(main).nextStartedActivity)

        click(main, R.id.isdo)
        tap(main.findViewById(R.id.sign))
        val sign = Host.follow(main) as LoginSignActivity
        val getCode = sign.findViewById<TextView>(R.id.get_code_button)
        val login = sign.findViewById<View>(R.id.login_sign)

        // Ten digits are one short, so get-code stays grey with black text and tapping it leaves
        // the label unchanged.
        phone(sign).setText("1380013800")                       // 10 digits
        assertFalse(isRed(getCode))
        assertEquals(Color.BLACK, getCode.currentTextColor)
        tap(getCode)
        assertEquals("电话号码错误", banner(sign))
        assertEquals("获取验证码", getCode.text.toString())
        code(sign).setText("1234")
        assertFalse(isRed(login))
        // Dismissed first, so the banner read after the tap must come from that tap.
        dismissBanner(sign)
        tap(login)
        assertEquals("电话号码错误", banner(sign))

        phone(sign).setText("13800138000")
        code(sign).setText("123")                               // 3 digits
        assertFalse(isRed(login))
        dismissBanner(sign)
        tap(login)
        assertEquals("验证码错误", banner(sign))
        // Local checks reject the form before any request, so no progress dialog is created and
        // the screen stays open.
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(sign.isFinishing)
    }

    @Test
    fun serverStatuses_wrongCodeTakenPhoneAndUnknownPhoneShowErrorsAndKeepTourist() {
        val elsewhere = registeredElsewhere("13900139000").second
        val main = meTab()
        click(main, R.id.isdo)
        tap(main.findViewById(R.id.sign))
        val reg = Host.follow(main) as LoginSignActivity

        // Each attempt clears the last banner and waits for a new one, then checks that the screen
        // stays open and the user is still a tourist.
        fun attempt(a: LoginSignActivity, number: String, yzm: String): String? {
            dismissBanner(a)
            phone(a).setText(number)
            code(a).setText(yzm)
            tap(a.findViewById(R.id.login_sign))
            waitFor("an answer") { banner(a) != null }
            assertFalse(a.isFinishing)
            assertEquals(0, prefs.getInt(SharePrefrens.TOURIST, 0))
            return banner(a)
        }

        val issued = getCode(reg, "13800138000")
        assertEquals("验证码错误", attempt(reg, "13800138000", otherCode(issued)))          // status 5
        assertEquals("手机号已存在", attempt(reg, "13900139000", issued))        // status 4
        // The register screen is closed to get back to main's log-in button.
        reg.finish()
        Host.resume(main)

        tap(main.findViewById(R.id.login))
        val log = Host.follow(main) as LoginSignActivity
        // This number was never registered and no code was requested for it.
        assertEquals("网络异常,请重新注册", attempt(log, "13600136000", "1234"))  // not registered
        assertEquals("验证码错误", attempt(log, "13900139000", otherCode(elsewhere)))  // status 5
    }

    @Test
    fun upload_withoutNetworkOrWithFailedPost_showsErrors() {
        val main = register("13700137000")
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val online = cm.activeNetworkInfo
        // With no active network the app shows a banner at once and shows no progress dialog.
        shadowOf(cm).setActiveNetworkInfo(null)
        click(main, R.id.upload_db)
        assertEquals("请检查你的网络", banner(main))
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)

        shadowOf(cm).setActiveNetworkInfo(online)
        // With the server stopped the post cannot connect, so the failure banner shows and nothing
        // is stored.
        AccountServer.stop(server)
        dismissBanner(main)
        click(main, R.id.upload_db)
        waitFor("the upload failure") { banner(main) != null }
        assertEquals("上传失败", banner(main))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(uploads.root.listFiles()!!.isEmpty())
    }

    @Test
    fun upload_withAnErrorPageAnswerOrAfterLeaving_failsQuietlyWithoutACrash() {
        val main = register("13700137000")
        // A gateway's HTML error page instead of the server's JSON.
        val proxy = HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every path with status 502 and an HTML body instead of JSON.
        proxy.createContext("/") { ex -> val b = "<html>502 Bad Gateway</html>".toByteArray(); ex.sendResponseHeaders(502, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        proxy.start()
        OkHttpUtil.server = "http://127.0.0.1:${proxy.address.port}/"
        click(main, R.id.upload_db)
        waitFor("the upload failure") { banner(main) != null }
        // Stopped only after the failure banner, so the request was answered first.
        proxy.stop(0)
        assertEquals("上传失败", banner(main))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The screen is closed while the upload runs; its answer comes after.
        OkHttpUtil.server = base
        // A separate MainActivity is built and set up, so destroying it leaves main untouched.
        val ctrl = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        click(ctrl.get(), R.id.menu4)
        ctrl.get().findViewById<View>(R.id.upload_db).performClick()
        // Destroyed right after the click, while the upload is still running.
        ctrl.pause().stop().destroy()
        waitFor("the upload answer") { !ShadowDialog.getLatestDialog().isShowing }
        // Only this second upload reached the AccountServer, since the first one went to the
        // proxy.
        assertEquals(1, uploads.root.listFiles()!!.size)
    }
}
