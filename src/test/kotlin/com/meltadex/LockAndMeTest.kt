/*
 * Drives the app under Robolectric through its lock settings, the lock gates shown at launch, and
 * the "me" screens, checking views, stored preferences and the intents each screen starts.
 * Navigation mostly goes through Host, which starts the launcher entry and follows started
 * activities. open() is used instead when a test must keep a controller, so it can pause and
 * resume the settings screen later and have the switches read the preferences again. The
 * preferences are shared state: tests write UNLOCK, FGUNLOCK, LOCALPASSCODE and PassDate directly
 * to choose which gate a later Host.launch() lands on. The fingerprint sensor and keyguard are
 * faked through shadows in sensor() before the screen that reads them starts.
 */
package com.meltadex

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.hanks.passcodeview.PasscodeView
import com.meltadex.activity.AboutActivity
import com.meltadex.activity.AcitivityUnlockActivity
import com.meltadex.activity.ArticlesActivity
import com.meltadex.activity.FingerprintSetActivity
import com.meltadex.activity.ListTypeActivity
import com.meltadex.activity.LoginSignActivity
import com.meltadex.activity.MyActivity
import com.meltadex.activity.PasswordSetActivity
import com.meltadex.activity.SetDefaultHomeActivity
import com.meltadex.activity.UnlockViewActivity
import com.meltadex.adapter.FragAdapter
import com.meltadex.base.SharePrefrens
import com.meltadex.fragment.MyFragment
import com.meltadex.fragment.StarFragment
import com.meltadex.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LockAndMeTest {
    /**
     * A getter, so each use fetches the application of the test now running rather than one
     * captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built anew on every access, over the current application, so the test object itself holds no
     * preference state.
     */
    private val sp get() = SharePrefrens(app)
    /**
     * A stamp in the same "yyyy-MM-dd HH:mm" form that stamp() writes, and far older than five
     * minutes. Writing it to PassDate makes the next launch ask for the lock.
     */
    private val old = "2000-01-01 00:00"

    /** Starts the activity [from] started, keeping its controller so it can be resumed later. */
    @Suppress("UNCHECKED_CAST")
    private fun open(from: Activity): ActivityController<Activity> {
        // This consumes the queued intent, so a later started() call does not see it again. The !!
        // fails the test when nothing was started.
        val i = shadowOf(from).nextStartedActivity!!
        // setup() runs create, start and resume. The controller is returned so callers can later
        // call pause().resume() and have the screen read the preferences again.
        val c = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup()
        // Runs the work the new screen posted while it started, so its views are filled before the
        // caller asserts.
        Host.idle()
        return c
    }

    /**
     * Moves the main looper's clock forward by [ms] and runs what fell due. The tests wait 1000 ms
     * before checking isFinishing after an unlock.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * T is taken from the call site. A wrong T only fails later, with a ClassCastException where
     * the result is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * The lookup is scoped to the container [ctn], so the [side] view clicked is the one inside it
     * and not the first view with that id anywhere in the window.
     */
    private fun ctn(a: Activity, ctn: Int, side: Int) = a.v<View>(ctn).findViewById<View>(side).performClick()
    /**
     * Sends a lone ACTION_UP at the view's origin, with no ACTION_DOWN before it. The sign and
     * login views are driven this way rather than by performClick.
     */
    private fun up(v: View) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    /**
     * Returns null when nothing was started. Each call consumes one intent, so two calls in a row
     * see two different starts.
     */
    private fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    /** The row of the latest bottom sheet that reads [text]. */
    private fun sheetRow(text: String): TextView {
        // The rows of the latest dialog, whether or not the dialog has had a layout pass.
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_recyclerview)
        // A RecyclerView creates its child rows only during layout, so the test measures it at
        // 1080 wide and at most 1920 tall before reading its children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, 1920)
        // Takes the first row whose text equals [text]. It throws NoSuchElementException when no
        // laid-out row matches.
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.base_bottom_dialog_item_text) }.first { it.text == text }
    }

    /** Presses the digits on the passcode pad of [a]. */
    private fun pad(a: Activity, digits: String) {
        val pv = a.v<PasscodeView>(R.id.passcodeView)
        // Collects every Button in the pad's view tree, at any depth.
        fun keys(v: View): List<Button> = if (v is Button) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { keys(v.getChildAt(it)) } else emptyList()
        // Finds each digit's key by its label and clicks it, so "1234" gives four clicks in order.
        digits.forEach { d -> keys(pv).first { it.text == d.toString() }.performClick() }
    }

    /** From the app's start to the lock settings screen: account screen → me → unlock row. */
    private fun lockSettings(): ActivityController<Activity> {
        // With no lock stored, the launcher entry lands straight on the account screen.
        val account = Host.launch()
        assertTrue(account is AccountActivity)
        // The left side of the account header starts MyActivity, which open() picks up next.
        ctn(account, R.id.account_ctn, R.id.left_l)
        val my = open(account).get()
        assertTrue(my is MyActivity)
        // The user id shown must equal the stored USERID, read with a default of 0.
        assertEquals(sp.getInt(SharePrefrens.USERID, 0).toString(), my.v<TextView>(R.id.userid).text.toString())
        my.v<View>(R.id.unlock_view).performClick()
        // The unlock row starts the lock settings screen. Its controller is returned so tests can
        // pause and resume it.
        return open(my)
    }

    @Test
    fun passcodeLockIsSetAskedAndTurnedOff() {
        val set = lockSettings()
        assertTrue(set.get() is PasswordSetActivity)
        assertEquals(View.GONE, set.get().v<View>(R.id.finger_switch_ll).visibility) // no fingerprint sensor
        // Turning the passcode switch on starts the unlock screen, which sets the new passcode.
        set.get().v<Switch>(R.id.number_switch).performClick()
        var unlock = open(set.get()).get()
        assertTrue(unlock is UnlockViewActivity)
        // The passcode is entered twice, once to set it and once to confirm it.
        pad(unlock, "1234"); pad(unlock, "1234")
        // The unlock screen finishes on a delayed task, so the clock is moved on before
        // isFinishing is checked.
        later(1000)
        assertTrue(unlock.isFinishing)
        assertEquals(1, sp.getInt(SharePrefrens.UNLOCK, 0))
        assertEquals("1234", sp.getString(SharePrefrens.LOCALPASSCODE, ""))
        // Pausing and resuming makes the settings screen read the stored flag into its switch.
        set.pause().resume()
        assertTrue(set.get().v<Switch>(R.id.number_switch).isChecked)

        // Within five minutes of the last unlock the lock is skipped.
        assertTrue(Host.launch() is AccountActivity)
        // After five minutes the lock screen asks: a wrong passcode stays, the right one opens the books.
        sp.saveString(SharePrefrens.PassDate, old)
        // With the stamp outdated, the launcher entry routes to the passcode lock screen.
        val lock = Host.launch()
        assertTrue(lock is AcitivityUnlockActivity)
        pad(lock, "4321")
        // After a wrong passcode the screen stays open and starts nothing.
        assertFalse(lock.isFinishing); assertNull(started(lock))
        pad(lock, "1234")
        assertTrue(lock.isFinishing)
        // The right passcode finishes the lock, and the activities it starts lead on to the
        // account screen.
        assertTrue(Host.follow(lock) is AccountActivity)

        // The switch again asks the passcode and turns the lock off.
        set.get().v<Switch>(R.id.number_switch).performClick()
        unlock = open(set.get()).get()
        // A wrong passcode while turning the lock off leaves UNLOCK at 1.
        pad(unlock, "0000")
        assertEquals(1, sp.getInt(SharePrefrens.UNLOCK, 0))
        pad(unlock, "1234")
        later(1000)
        assertTrue(unlock.isFinishing)
        // The default of 1 makes sure the 0 read here was really stored.
        assertEquals(0, sp.getInt(SharePrefrens.UNLOCK, 1))
        set.pause().resume()
        assertFalse(set.get().v<Switch>(R.id.number_switch).isChecked)
        // The default "x" tells an empty stored stamp apart from a missing one. Turning the lock
        // off clears the stamp to "".
        assertEquals("", sp.getString(SharePrefrens.PassDate, "x"))
        assertTrue(Host.launch() is AccountActivity)
    }

    /**
     * The defaults make fingerprint use fully available. Each flag turned off removes one
     * condition: no sensor, no secure keyguard, or no enrolled finger.
     */
    private fun sensor(hardware: Boolean = true, secure: Boolean = true, fingers: Int = 1) {
        // Grants the fingerprint permission, so the screen reaches the sensor checks.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        finger.setIsHardwareDetected(hardware); finger.setDefaultFingerprints(fingers)
        Shadow.extract<ShadowKeyguardManager>(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(secure)
    }

    /**
     * The shadow of the fingerprint service, fetched anew on each use. Tests fire authentication
     * results through it.
     */
    private val finger get() = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))

    @Test
    fun fingerprintLockIsSetAndAsked() {
        sensor()
        val set = lockSettings()
        // Turning the fingerprint switch on starts the fingerprint screen.
        set.get().v<Switch>(R.id.finger_switch).performClick()
        val fp = open(set.get()).get()
        assertTrue(fp is FingerprintSetActivity)
        // The passcode way out is hidden while the passcode lock is off.
        assertEquals(View.GONE, fp.v<View>(R.id.app_pass).visibility)
        // Delivers a success to the callback the screen registered.
        finger.authenticationSucceeds()
        later(1000)
        assertTrue(fp.isFinishing)
        assertEquals(1, sp.getInt(SharePrefrens.FGUNLOCK, 0))
        set.pause().resume()
        assertTrue(set.get().v<Switch>(R.id.finger_switch).isChecked)

        sp.saveString(SharePrefrens.PassDate, old)
        val gate = Host.launch()
        // With the fingerprint flag on and the stamp outdated, launching opens the fingerprint
        // screen as a gate.
        assertTrue(gate is FingerprintSetActivity)
        // Used as a gate, the screen hides its back control.
        assertEquals(View.GONE, gate.v<View>(R.id.unlock_back).visibility)
        finger.authenticationFails()
        // A failed match swaps the icon's background to the error drawable and shows the failure
        // toast.
        assertEquals(R.drawable.ic_fingerprint_error, shadowOf(gate.v<ImageView>(R.id.fg_im).background).createdFromResId)
        assertEquals("指纹识别失败", ShadowToast.getTextOfLatestToast())
        finger.authenticationSucceeds()
        later(1000)
        assertTrue(Host.follow(gate) is AccountActivity)
    }

    @Test
    fun fingerprintScreenToastsWhatIsMissingAndOffersThePasscode() {
        Host.launch()
        // With FGUNLOCK at 1, every launch in the loop routes to the fingerprint screen.
        sp.saveInt(SharePrefrens.FGUNLOCK, 1)
        for ((setup, toast) in listOf(
            { sensor(hardware = false) } to "没有指纹识别模块",
            { sensor(secure = false) } to "没有开启锁屏密码",
            { sensor(fingers = 0) } to "没有录入指纹")) {
            // Each case takes away one condition from the fake sensor and checks that the screen's
            // toast names it.
            setup()
            // An empty stamp makes the lock ask again on every pass of the loop.
            sp.saveString(SharePrefrens.PassDate, "")
            assertTrue(Host.launch() is FingerprintSetActivity)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Use passcode shows only when the passcode lock is on too, and leads to its screen.
        sp.saveInt(SharePrefrens.UNLOCK, 1)
        sp.saveString(SharePrefrens.PassDate, old)
        val gate = Host.launch()
        assertTrue(gate is FingerprintSetActivity)
        // The passcode way out is shown only because UNLOCK is 1 as well. Clicking it leads to the
        // passcode lock.
        gate.v<View>(R.id.app_pass).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertTrue(Host.follow(gate) is AcitivityUnlockActivity)
    }

    private fun meTab(): Activity {
        // The launcher entry is started first, and MainActivity only after it.
        Host.launch()
        val main = Host.launch("MainActivity")
        // menu4 selects the me tab. The idle that follows lets the tab's fragment lay out its
        // views.
        main.v<View>(R.id.menu4).performClick()
        Host.idle()
        return main
    }

    @Test
    fun meTabTouristViewAndArticles() {
        val main = meTab()
        // With no TOURIST flag stored, the me tab shows the tourist view and hides the logged-in
        // one.
        assertEquals(View.VISIBLE, main.v<View>(R.id.tourist_view_ll).visibility)
        assertEquals(View.GONE, main.v<View>(R.id.view_ll).visibility)
        // Sign asks for the agreement first.
        up(main.v(R.id.sign))
        Host.idle()
        // Without the agreement box ticked, sign starts nothing and shows a hint on the screen
        // instead.
        assertNull(started(main))
        assertTrue(Host.texts(main).any { it.startsWith("请先勾选同意") })
        main.v<CheckBox>(R.id.isdo).performClick()
        up(main.v(R.id.sign))
        // Once the box is ticked, sign opens LoginSignActivity, with the register title passed as
        // the "title" extra.
        started(main)!!.let { assertEquals(LoginSignActivity::class.java.name, it.component!!.className); assertEquals(app.getString(R.string.register), it.getStringExtra("title")) }
        up(main.v(R.id.login))
        // Login starts the same screen with the login title.
        assertEquals(app.getString(R.string.login), started(main)!!.getStringExtra("title"))
        main.v<View>(R.id.articles_click).performClick()
        val articles = Host.follow(main)
        assertTrue(articles is ArticlesActivity)
        // The whole asset is read as UTF-8 and must match the screen's text exactly.
        val text = app.assets.open("articles.txt").readBytes().toString(Charsets.UTF_8)
        assertEquals(text, articles.v<TextView>(R.id.articles_text).text.toString())
    }

    @Test
    fun meTabLoggedInViewAndAbout() {
        Host.launch()
        // TOURIST at 1 switches the me tab to the logged-in view. The stored phone number is then
        // shown as the user name.
        sp.saveInt(SharePrefrens.TOURIST, 1)
        sp.saveString(SharePrefrens.PHONE, "13800000000")
        val main = meTab()
        assertEquals(View.GONE, main.v<View>(R.id.tourist_view_ll).visibility)
        assertEquals(View.VISIBLE, main.v<View>(R.id.view_ll).visibility)
        assertEquals("13800000000", main.v<TextView>(R.id.username).text.toString())
        main.v<View>(R.id.unlock_view).performClick()
        assertEquals(PasswordSetActivity::class.java.name, started(main)!!.component!!.className)
        main.v<View>(R.id.switch_account).performClick()
        // Switching account first asks in an alert dialog. Only its positive button starts the
        // login screen, titled for switching.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.switch_account_message), shadowOf(dialog).message.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        started(main)!!.let { assertEquals(LoginSignActivity::class.java.name, it.component!!.className); assertEquals("切换账号", it.getStringExtra("title")) }

        main.v<View>(R.id.about).performClick()
        val about = Host.follow(main)
        assertTrue(about is AboutActivity)
        // With neither chat app installed, each button shows a toast and starts nothing.
        about.v<View>(R.id.openqq).performClick()
        assertEquals(app.getString(R.string.qq_note), ShadowToast.getTextOfLatestToast())
        about.v<View>(R.id.open_weixin).performClick()
        assertEquals(app.getString(R.string.wechat_note), ShadowToast.getTextOfLatestToast())
        assertNull(started(about))
        for (p in listOf("com.tencent.mobileqq", "com.tencent.mm"))
            // Registers both packages with the package manager so the about screen finds them
            // installed.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = p; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = p } })
        about.v<View>(R.id.openqq).performClick()
        // Once installed, the first button starts a view intent with the mqqwpa scheme.
        started(about)!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("mqqwpa", it.data!!.scheme) }
        about.v<View>(R.id.open_weixin).performClick()
        // The second starts the app's package, shows a second toast, and puts a text on the
        // clipboard.
        started(about)!!.let { assertEquals("com.tencent.mm", it.component!!.packageName) }
        assertEquals(app.getString(R.string.wechat_note2), ShadowToast.getTextOfLatestToast())
        assertEquals("DemoAccount", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        about.v<View>(R.id.openurl).performClick()
        // The url row opens an http link with a view intent.
        started(about)!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http", it.data!!.scheme) }
    }

    @Test
    fun listTypeAndStartPageAreSaved() {
        val account = Host.launch()
        // The right side of the account header opens a bottom sheet, and sheetRow finds the list
        // type row in it.
        ctn(account, R.id.account_ctn, R.id.right_l)
        sheetRow(app.getString(R.string.list_type)).performClick()
        val type = Host.follow(account)
        assertTrue(type is ListTypeActivity)
        // Choosing style2 finishes the screen and stores 1 as the account list type.
        type.v<View>(R.id.style2).performClick()
        assertTrue(type.isFinishing)
        assertEquals(1, sp.getInt(SharePrefrens.ACCOUNT_LIST_TYPE, 0))

        // With TOURIST at 1, meTab opens the logged-in view of the me tab, where the start page
        // row is clicked.
        sp.saveInt(SharePrefrens.TOURIST, 1)
        val main = meTab()
        main.v<View>(R.id.set_home).performClick()
        val home = Host.follow(main)
        assertTrue(home is SetDefaultHomeActivity)
        home.v<View>(R.id.style2).performClick()
        assertTrue(home.isFinishing)
        assertEquals(1, sp.getInt(SharePrefrens.HOME, 0))
        // A new MainActivity opens its pager at the stored start page, index 1.
        assertEquals(1, Host.launch("MainActivity").v<ViewPager>(R.id.viewpager).currentItem)
    }

    /** A plain host that pages the fragment in with the app's own pager adapter. */
    private fun host(f: Fragment): FragmentActivity {
        // A plain FragmentActivity with no layout of its own, so the fragment is the only content.
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A new ViewPager has no id. It gets a generated one before its adapter places the
        // fragment into it.
        val pager = ViewPager(a).apply { id = View.generateViewId() }
        a.setContentView(pager)
        pager.adapter = FragAdapter(a.supportFragmentManager, listOf(f))
        // Lets the pager attach the fragment and lay out its views.
        Host.idle()
        return a
    }

    @Test
    fun looseFragmentsShowWhenAttached() {
        Host.launch()
        val star = host(StarFragment())
        val recy = star.v<RecyclerView>(R.id.star_recy)
        // The star list has three items, and all three are laid out as child rows.
        assertEquals(3, recy.adapter!!.itemCount)
        assertEquals(3, recy.childCount)
        ctn(star, R.id.star_btn, R.id.right_l)
        sheetRow(app.getString(R.string.list_type)).performClick()
        val type = Host.follow(star)
        assertTrue(type is ListTypeActivity)
        type.v<View>(R.id.style2).performClick()
        // When set from the star fragment, the list type is saved under EMAIL_LIST_TYPE rather
        // than the account's key.
        assertEquals(1, sp.getInt(SharePrefrens.EMAIL_LIST_TYPE, 0))

        val my = host(MyFragment())
        // The loose MyFragment shows the tourist texts: register, login and the agreement label.
        assertTrue(Host.texts(my).containsAll(listOf(app.getString(R.string.register), app.getString(R.string.login), app.getString(R.string.tourist_agree))))
        up(my.v(R.id.sign))
        assertNull(started(my))
        my.v<CheckBox>(R.id.isdo).performClick()
        up(my.v(R.id.sign))
        assertEquals(app.getString(R.string.register), started(my)!!.getStringExtra("title"))
        my.v<View>(R.id.articles_click).performClick()
        assertTrue(Host.follow(my) is ArticlesActivity)
    }

    /**
     * Minute precision, so the seconds are dropped. At 10:07:30, stamp(5) reads "10:02", which is
     * parsed back as 10:02:00.
     */
    private fun stamp(minutesAgo: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(System.currentTimeMillis() - minutesAgo * 60_000L))

    @Test
    fun lockRoutingFollowsTheFlagsAndTheStamp() {
        Host.launch()
        // Only the passcode lock is on for the routing checks below.
        sp.saveInt(SharePrefrens.UNLOCK, 1)
        // No stamp or an unreadable one: the lock shows, and the stamp waits for the unlock.
        for (s in listOf("", "garbage")) {
            sp.saveString(SharePrefrens.PassDate, s)
            assertTrue(Host.launch() is AcitivityUnlockActivity)
            // Showing the lock leaves the stamp unchanged. Only an unlock writes it.
            assertEquals(s, sp.getString(SharePrefrens.PassDate, "x"))
        }
        // Five whole minutes since the stamp ask again; four do not.
        sp.saveString(SharePrefrens.PassDate, stamp(5))
        assertTrue(Host.launch() is AcitivityUnlockActivity)
        // Early in a minute, so that the start below still counts four whole minutes.
        while (Calendar.getInstance().get(Calendar.SECOND) > 45) Thread.sleep(200)
        sp.saveString(SharePrefrens.PassDate, stamp(4))
        assertTrue(Host.launch() is AccountActivity)
        // The fingerprint lock alone: its gate, without the passcode way out.
        sp.saveInt(SharePrefrens.UNLOCK, 0); sp.saveInt(SharePrefrens.FGUNLOCK, 1)
        sp.saveString(SharePrefrens.PassDate, old)
        val gate = Host.launch()
        assertTrue(gate is FingerprintSetActivity)
        assertEquals(View.GONE, gate.v<View>(R.id.app_pass).visibility)
    }

    @Test
    fun theLockCountsFromTheUnlockAndTheFingerprintGateStopsWhenPausedAndTakesTheDeviceCredential() {
        Host.launch()
        // Sets the passcode lock up directly in the preferences, without going through the
        // settings screen.
        sp.saveInt(SharePrefrens.UNLOCK, 1); sp.saveString(SharePrefrens.LOCALPASSCODE, "1234")
        sp.saveString(SharePrefrens.PassDate, old)
        // A lock screen left unanswered asks again at the next start; its unlock lets the next start through.
        assertTrue(Host.launch() is AcitivityUnlockActivity)
        // The lock shown before was never answered, so no stamp was written and the next launch
        // asks again.
        val lock = Host.launch()
        assertTrue(lock is AcitivityUnlockActivity)
        pad(lock, "1234")
        assertTrue(Host.follow(lock) is AccountActivity)
        // The unlock wrote a fresh stamp, so this launch skips the lock.
        assertTrue(Host.launch() is AccountActivity)

        sensor(); sp.saveInt(SharePrefrens.UNLOCK, 0); sp.saveInt(SharePrefrens.FGUNLOCK, 1)
        sp.saveString(SharePrefrens.PassDate, old)
        val gate = Host.launch()
        assertTrue(gate is FingerprintSetActivity)
        // Paused, the gate scans no more; resumed, it scans again.
        val ins = InstrumentationRegistry.getInstrumentation()
        // Pauses the gate on the main thread through the instrumentation. This runs only onPause,
        // not the whole lifecycle.
        ins.runOnMainSync { ins.callActivityOnPause(gate) }
        // The shadow throws when no authentication is pending, which shows that pausing cancelled
        // the scan.
        assertThrows(IllegalStateException::class.java) { finger.authenticationSucceeds() }
        // Resuming registers a new authentication request, which is read back below.
        ins.runOnMainSync { ins.callActivityOnResume(gate) }
        // A lockout offers the device credential; confirming it opens the books.
        Shadow.extract<ShadowKeyguardManager>(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // The shadow offers no call for errors, so the callback the gate registered is read from
        // the shadow's static field and sent a lockout error directly.
        ReflectionHelpers.getStaticField<FingerprintManager.AuthenticationCallback>(ShadowFingerprintManager::class.java, "pendingCallback")
            .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out")
        // The lockout starts the device credential screen for a result.
        val ask = shadowOf(gate).nextStartedActivityForResult!!
        // An OK result stands for a confirmed credential: the gate finishes and goes on.
        shadowOf(gate).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertTrue(gate.isFinishing)
        // Drains the started intents until one names AccountActivity. The sequence ends at the
        // first null, so the search stops.
        assertTrue(generateSequence { started(gate) }.any { it.component?.className == AccountActivity::class.java.name })
        // Passing the gate writes the current time, in DateUtil's format, as the new stamp.
        assertEquals(DateUtil.nowTodyTimeHHmm(), sp.getString(SharePrefrens.PassDate, ""))
    }

    @Test
    fun meTabAndTouristFragmentWorkOnARecreatedView() {
        // Detaching and attaching again destroys the fragment's view and builds a new one.
        // commitNow runs each step at once.
        fun recreate(a: FragmentActivity, f: Fragment) {
            a.supportFragmentManager.beginTransaction().detach(f).commitNow()
            a.supportFragmentManager.beginTransaction().attach(f).commitNow()
            Host.idle()
        }
        val main = meTab() as FragmentActivity
        // The me tab's fragment is rebuilt, and its sign view must still show the agreement hint.
        recreate(main, main.supportFragmentManager.fragments.first { it is com.meltadex.fragment.MySetFragment })
        up(main.v(R.id.sign))
        Host.idle()
        assertTrue(Host.texts(main).any { it.startsWith("请先勾选同意") })
        val my = MyFragment()
        val a = host(my)
        // The same check on the loose MyFragment: after its view is rebuilt, ticking the box and
        // signing still start the register screen.
        recreate(a, my)
        a.v<CheckBox>(R.id.isdo).performClick()
        up(a.v(R.id.sign))
        assertEquals(app.getString(R.string.register), started(a)!!.getStringExtra("title"))
    }
}
