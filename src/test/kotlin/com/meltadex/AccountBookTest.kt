/*
 * Drives the account book through its screens under Robolectric and checks what each screen shows
 * and what ends up in the LitePal tables. Screens are started through Host, and every click,
 * dialog tap and touch is followed by idling the main looper or advancing its clock so posted work
 * and dialog actions finish before the asserts. The list helpers lay the window out at a fixed
 * 1080×1920 before reading the RecyclerView's children, because rows exist only after a layout
 * pass. Many tests check the same state three ways: in the visible rows, in the database, and
 * again after a fresh Host.launch().
 */
package com.meltadex

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.meltadex.activity.AccountArchveActivity
import com.meltadex.activity.AccountTotalDetailActivity
import com.meltadex.activity.ListTypeActivity
import com.meltadex.activity.MyActivity
import com.meltadex.activity.SortRecyclerViewActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.custom.calender.CalendarDateView
import com.meltadex.custom.calender.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** The account book, driven from the app's start through its own screens. */
@RunWith(RobolectricTestRunner::class)
class AccountBookTest {
    /**
     * Advances the main looper's clock by ms and runs everything that falls due within it, so
     * delayed posts such as dialog dismissals or long-press timeouts happen before the next step.
     */
    private fun later(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Measures and lays out at exactly 1080×1920, then idles, so a RecyclerView creates and binds
     * its child rows before they are counted or searched.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
        Host.idle()
    }
    /**
     * Returns only the children the list currently holds after layout, so rows outside the
     * 1920-pixel window are not included; id picks which RecyclerView is read.
     */
    private fun rows(a: Activity, id: Int = R.id.account_recy): List<View> {
        layout(a.window.decorView)
        val r = a.findViewById<RecyclerView>(id)
        return (0 until r.childCount).map { r.getChildAt(it) }
    }
    /**
     * Matches the first row that has any text equal to text, and first() throws if no row has it,
     * which makes a missing row fail the test at this point.
     */
    private fun row(a: Activity, text: String, id: Int = R.id.account_recy) = rows(a, id).first { text in Host.texts(it) }
    /** The first text of each row: the type names (headers cut to 8), accounts and footers. */
    private fun names(a: Activity, id: Int = R.id.account_recy) = rows(a, id).map { Host.texts(it).first() }
    /**
     * The assert requires performClick to return true, which happens only when the view has a
     * click listener, so clicking an inert view fails the test.
     */
    private fun click(v: View) { assertTrue(v.performClick()); Host.idle() }
    /**
     * Takes the most recently shown dialog and lays out its window so findViewById and the text
     * search see measured views.
     */
    private fun dialog(): Dialog { val d = ShadowDialog.getLatestDialog(); layout(d.window!!.decorView); return d }
    private fun texts(d: Dialog) = Host.texts(d.window!!.decorView)
    /**
     * Needs an exact text match on a TextView in the dialog, then lets a second pass so the
     * dialog's action and dismissal run.
     */
    private fun tap(d: Dialog, text: String) { click(Host.views(d.window!!.decorView).first { it is TextView && it.text.toString() == text }); later() }
    /**
     * Opens the view's menu dialog by clicking it, then picks the entry whose label is the string
     * resource item.
     */
    private fun menu(v: View, item: Int) { click(v); tap(dialog(), v.context.getString(item)) }
    /**
     * Uses the more button of the row holding account; list lets the same helper work on the
     * archive screen, whose rows sit in recyclew_sort.
     */
    private fun more(a: Activity, account: String, item: Int, list: Int = R.id.account_recy) = menu(row(a, account, list).findViewById(R.id.account_item_more_rl), item)
    /**
     * Opens a type's header menu through its type_ll area, found via the header row's first text.
     */
    private fun typeMenu(a: Activity, type: String, item: Int) = menu(row(a, type).findViewById(R.id.type_ll), item)
    /**
     * In the edit dialogs, back acts as the confirm step: with a bad value the dialog stays open,
     * otherwise it closes and saves.
     */
    private fun back(d: Dialog) { d.onBackPressed(); later() }
    /** Back on [a] after the screen it opened has closed: it is paused and resumed. */
    private fun opened(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * LitePal's findFirst returns null when no row has that name, which the tests use to check
     * deletions.
     */
    private fun account(name: String): C_Account? = DataSupport.where("name = ?", name).findFirst(C_Account::class.java)
    private fun type(name: String): C_Account_Type? = DataSupport.where("name = ?", name).findFirst(C_Account_Type::class.java)
    /**
     * The event's down time is t and its event time is the current uptime, so after later() the
     * same gesture looks to have been held that long.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float, t: Long) { v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)); Host.idle() }

    /** Drags a row of the sort screen down over the row [to] below it, with a long press first. */
    private fun dragDown(s: Activity, from: Int, to: Int) {
        // Lays out the sort screen before reading children, since getChildAt needs laid-out rows.
        val r = s.findViewById<RecyclerView>(R.id.recyclew_sort); layout(s.window.decorView)
        val a = r.getChildAt(from); val b = r.getChildAt(to)
        // dy brings the finger a quarter row past the target's centre: with rows 100 tall and
        // adjacent, b.bottom - a.bottom is 100, plus 25 gives 125, ending 25 below b's centre.
        val t = SystemClock.uptimeMillis(); val x = a.width / 2f; val y0 = (a.top + a.bottom) / 2f; val dy = b.bottom - a.bottom + a.height / 4f
        // The later() after ACTION_DOWN lets a full second pass while the finger is down, so the
        // press counts as long before any move.
        touch(r, MotionEvent.ACTION_DOWN, x, y0, t); later()
        // Moves in four equal steps (31.25 each in the 125 example), laying out after each so the
        // list can swap rows as the finger passes them.
        for (i in 1..4) { touch(r, MotionEvent.ACTION_MOVE, x, y0 + dy * i / 4, t); layout(s.window.decorView) }
        // Releases at the final point, then idles and lays out so the new order is drawn before
        // names() reads it.
        touch(r, MotionEvent.ACTION_UP, x, y0 + dy, t); later(); layout(s.window.decorView)
    }

    /** Slides a list row to the left with the finger, which opens the button behind it. */
    private fun swipe(row: View): SwipeLinearLayout {
        // Works on the row's SwipeLinearLayout itself; y is its vertical middle so every event
        // stays inside the row.
        val s = row.findViewById<SwipeLinearLayout>(R.id.account_item_sll); val t = SystemClock.uptimeMillis(); val y = s.height / 2f
        touch(s, MotionEvent.ACTION_DOWN, 1000f, y, t)
        // Five moves of 100 pixels to the left, from x 1000 down to x 500, a 500-pixel slide.
        for (i in 1..5) touch(s, MotionEvent.ACTION_MOVE, 1000f - i * 100, y, t)
        touch(s, MotionEvent.ACTION_UP, 500f, y, t); later(500)
        // A positive scrollX means the row has slid left and left the button behind it uncovered.
        assertTrue(s.scrollX > 0)
        return s
    }

    /** Picks [day] in the open DateDialog's calendar, paging to its month first. */
    private fun pickDate(day: Calendar) {
        val d = dialog()
        // single() fails unless the dialog holds exactly one CalendarDateView.
        val pager = Host.views(d.window!!.decorView).filterIsInstance<CalendarDateView>().single()
        val now = Calendar.getInstance()
        // Pages by the month difference, counted as year*12+month: from month index 10 of one year
        // to month index 0 of the next gives 12 + 0 - 10 = 2 pages forward; false turns off the
        // page animation.
        pager.setCurrentItem(pager.currentItem + day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH), false)
        layout(d.window!!.decorView)
        // A cell matches when its bean's mothFlag is 0 and year, moth and day equal the target;
        // moth is compared with MONTH + 1 because Calendar months start at 0.
        fun CalendarView.at(i: Int) = getBean(i).let { it.mothFlag == 0 && it.year == day.get(Calendar.YEAR) && it.moth == day.get(Calendar.MONTH) + 1 && it.day == day.get(Calendar.DAY_OF_MONTH) }
        // The pager can hold more than one CalendarView page, so the one that contains the wanted
        // cell is chosen.
        val page = Host.views(pager).filterIsInstance<CalendarView>().first { p -> (0 until p.childCount).any { p.at(it) } }
        click(page.getChildAt((0 until page.childCount).first { page.at(it) }))
    }
    /**
     * Adding to DAY_OF_MONTH rolls over into later months and years, so inDays(70) lands on the
     * right calendar day.
     */
    private fun inDays(n: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, n) }
    /**
     * Zero-padded year-month-day; with month index 2 and day 1 the month and day come out as
     * 03-01.
     */
    private fun ymd(c: Calendar) = String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

    /** Enters a balance for an account: its row, the balance button, the calculator's keys, save; with [day], a record of [button] saved on that day. */
    private fun balance(a: Activity, name: String, vararg keys: Int, button: Int = R.id.blance_number, day: Calendar? = null) {
        // Each screen is reached by clicking in the one before and taking it with Host.follow, in
        // the order book, detail, calculator.
        click(row(a, name).findViewById(R.id.account_recyclerview_item_num_ll))
        val detail = Host.follow(a)
        click(detail.findViewById(button))
        val calc = Host.follow(detail)
        (keys.toList() + R.id.save).forEach { click(calc.findViewById(it)) }
        // Save on the calculator must finish it; the following steps and asserts depend on that.
        assertTrue(calc.isFinishing)
        // With a day given, saving goes on to another screen where the record's date is picked in
        // the calendar before its save.
        if (day != null) Host.follow(calc).let { click(it.findViewById(R.id.select_date_ll)); pickDate(day); click(it.findViewById(R.id.save)) }
        // Closes the detail screen and resumes the book so it reloads the new balance before the
        // caller's asserts.
        detail.finish(); Host.resume(a)
    }

    /**
     * First texts of the seeded rows: a header with the type name cut to 8 characters ("Bank card"
     * shows as "Bank car", "Borrow" is short enough to stay whole), its accounts, then a "合计(USD)"
     * footer, for each of the two types.
     */
    private val seeded = listOf("Bank car", "U.S. Bancorp", "Wachovia Corporation", "HSBC North America Inc.", "合计(USD)", "Borrow", "Credit Card", "Apple Pay", "合计(USD)")

    @Test
    fun accountListShowsTypesAccountsTotalsAndItsButtons() {
        // The launcher screen must be AccountActivity, holding the seeded book with a zero USD
        // total and no archived accounts.
        val a = Host.launch()
        assertTrue(a is AccountActivity)
        assertEquals(seeded, names(a))
        assertEquals("合计 USD = 0.00", a.findViewById<TextView>(R.id.moneytype_sum).text.toString())
        assertEquals("归档账户 (0)", a.findViewById<TextView>(R.id.archive_account).text.toString())
        click(a.findViewById(R.id.right_l))
        assertEquals(listOf("分组排序", "列表类型", "取消"), texts(dialog()))
        tap(dialog(), "分组排序")
        val sort = opened(a)
        assertEquals(SortRecyclerViewActivity::class.java.name, sort.component!!.className)
        assertEquals(0, sort.getIntExtra("type", -1))
        // The sort screen is started with type 0 and, as id, the accountOneId of the first
        // C_Account_One row.
        assertEquals(DataSupport.findFirst(com.meltadex.bean.db.C_Account_One::class.java).accountOneId, sort.getStringExtra("id"))
        click(a.findViewById(R.id.archive_account))
        assertEquals(AccountArchveActivity::class.java.name, opened(a).component!!.className)
        click(a.findViewById(R.id.left_l))
        assertEquals(MyActivity::class.java.name, opened(a).component!!.className)
    }

    @Test
    fun accountTabOfMainActivityListsTheBookAndOffersArchiveInItsMenu() {
        // The first plain launch comes before the main screen's launch, as in the other tests that
        // start from MainActivity.
        Host.launch()
        val m = Host.launch("MainActivity")
        assertEquals(seeded, names(m))
        assertEquals("合计 USD = 0.00", m.findViewById<TextView>(R.id.moneytype_sum).text.toString())
        click(m.findViewById(R.id.right_l))
        // Inside MainActivity the menu has an extra first entry that leads to the archive.
        assertEquals(listOf("归档账户", "分组排序", "列表类型", "取消"), texts(dialog()))
        tap(dialog(), "归档账户")
        assertEquals(AccountArchveActivity::class.java.name, opened(m).component!!.className)
        click(m.findViewById(R.id.add_account))
        // add_account adds a new type, whose header reads "New Aate" (the name cut to 8
        // characters) and which gets its own footer.
        assertEquals(seeded + listOf("New Aate", "合计(USD)"), names(m))
    }

    @Test
    fun addedTypeAndAccountAppearAndStayAfterRestart() {
        val a = Host.launch()
        click(a.findViewById(R.id.add_account))
        assertEquals(seeded + listOf("New Aate", "合计(USD)"), names(a))
        // Index 9 is the new type's header, just after the nine seeded rows; its add_bank button
        // adds an account under it.
        click(rows(a)[9].findViewById(R.id.add_bank))
        val added = seeded + listOf("New Aate", "New Aate", "合计(USD)")
        assertEquals(added, names(a))
        val t = type("New Aategorized")!!
        // The two seeded types hold orderId 0 and 1, so the added one gets 2.
        assertEquals(2, t.orderId)
        assertEquals(t.accountTypeId, account("New Aate")!!.accountType)
        // The same rows after a fresh launch show that the type and account were written to the
        // database.
        assertEquals(added, names(Host.launch()))
    }

    @Test
    fun typeMenuEditsNameAndCurrencyAndRefusesAnEmptyName() {
        val a = Host.launch()
        click(row(a, "Bank car").findViewById(R.id.type_ll))
        assertEquals(listOf("编辑文件夹", "本文件夹账户排序", "删除文件夹", "取消"), texts(dialog()))
        tap(dialog(), "编辑文件夹")
        val d = dialog()
        // The dialog shows the full type name "Bank card" even though the header shows it cut to
        // "Bank car".
        assertEquals(listOf("分类:", "Bank card", "币种:", "Dollar $", "更改"), texts(d))
        d.findViewById<EditText>(R.id.account_type_name).setText("")
        back(d)
        assertTrue(d.isShowing)
        // The empty name is refused with a toast and the dialog stays up for another try.
        assertEquals("账户名不能为空", ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.account_type_name).setText("Cards")
        click(d.findViewById(R.id.account_type_remark1))
        assertEquals(listOf("选择币种", "USD", "CNY", "AUD", "EUR", "WON", "JPY", "GPB", "HKD", "TWD", "SGD", "CAD"), texts(dialog()))
        tap(dialog(), "EUR")
        assertEquals("Euro €", d.findViewById<TextView>(R.id.account_type_remark1).text.toString())
        back(d)
        assertFalse(d.isShowing)
        // The header now reads "Cards" and the footer's currency changes to EUR for this type
        // only.
        assertEquals(listOf("Cards", "U.S. Bancorp", "Wachovia Corporation", "HSBC North America Inc.", "合计(EUR)"), names(a).take(5))
        // EUR is fourth in the picker list, and the type's reamark1 and its account's moneyType
        // both read 3 after the change.
        assertEquals("3", type("Cards")!!.reamark1)
        assertEquals(3, account("U.S. Bancorp")!!.moneyType)
        assertEquals("合计(EUR)", names(Host.launch())[4])
    }

    @Test
    fun typeMenuDeletesOnlyAnEmptyTypeAndItStaysDeleted() {
        val a = Host.launch()
        typeMenu(a, "Borrow", R.string.delete_folder)
        // Borrow still holds accounts, so the warning text shows in the book and the list stays as
        // seeded.
        assertTrue("该项目下还有子项!" in Host.texts(a))
        assertEquals(seeded, names(a))
        click(a.findViewById(R.id.add_account)); click(a.findViewById(R.id.add_account))
        // A type edited before any upload stays local (updataStatus 1), so deleting it removes it.
        menu(rows(a)[9].findViewById(R.id.type_ll), R.string.edit_folder)
        dialog().findViewById<EditText>(R.id.account_type_name).setText("Old")
        back(dialog())
        // The type at rows[9] was the first of the two added, so "Old" comes before the second
        // "New Aate" type.
        assertEquals(seeded + listOf("Old", "合计(USD)", "New Aate", "合计(USD)"), names(a))
        typeMenu(a, "Old", R.string.delete_folder)
        assertEquals(seeded + listOf("New Aate", "合计(USD)"), names(a))
        typeMenu(a, "New Aate", R.string.delete_folder)
        assertEquals(seeded, names(a))
        // Both deleted types are gone from the table, not just hidden in the list.
        assertNull(type("Old"))
        assertNull(type("New Aategorized"))
        assertEquals(seeded, names(Host.launch()))
    }

    @Test
    fun accountEditSetsNameDetailsAndAnExpiryDatePickedInTheCalendar() {
        val a = Host.launch()
        more(a, "Credit Card", R.string.editor_account)
        val d = dialog()
        // The dialog lists title, name label, current name, expiry label and remark label, with no
        // date set yet.
        assertEquals(listOf("编辑账户", "名称", "Credit Card", "到期日", "备注"), texts(d))
        d.findViewById<EditText>(R.id.account_name).setText("")
        back(d)
        assertTrue(d.isShowing)
        assertEquals("账户名不能为空", ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.account_name).setText("Visa")
        d.findViewById<EditText>(R.id.account_details).setText("gold")
        click(d.findViewById(R.id.account_date_ll))
        pickDate(inDays(5))
        assertEquals(ymd(inDays(5)), d.findViewById<TextView>(R.id.account_date_tv).text.toString())
        back(d)
        assertFalse(d.isShowing)
        val shown = row(a, "Visa").findViewById<TextView>(R.id.account_item_details)
        assertEquals(ymd(inDays(5)), shown.text.toString())
        // An expiry five days away is drawn in accountRed, and the row shows the date in place of
        // the details.
        assertEquals(a.resources.getColor(R.color.accountRed), shown.currentTextColor)
        val saved = account("Visa")!!
        assertEquals("gold", saved.details)
        assertEquals(ymd(inDays(5)), saved.expireDate)
    }

    @Test
    fun expiryBeyond31DaysIsNotRedAndAClearedDateShowsTheDetails() {
        val a = Host.launch()
        // Tapping the row's child_re area opens the edit dialog directly, without the more menu.
        click(row(a, "Apple Pay").findViewById(R.id.child_re))
        var d = dialog()
        d.findViewById<EditText>(R.id.account_details).setText("wallet")
        click(d.findViewById(R.id.account_date_tv))
        pickDate(inDays(70))
        back(d)
        var shown = row(a, "Apple Pay").findViewById<TextView>(R.id.account_item_details)
        assertEquals(ymd(inDays(70)), shown.text.toString())
        // Seventy days ahead is beyond the 31-day range, so the date is drawn in Silver, not red.
        assertEquals(a.resources.getColor(R.color.Silver), shown.currentTextColor)
        more(a, "Apple Pay", R.string.editor_account)
        d = dialog()
        // With a date already set, tapping the date area clears it rather than opening the
        // calendar.
        click(d.findViewById(R.id.account_date_ll))
        assertEquals("", d.findViewById<TextView>(R.id.account_date_tv).text.toString())
        back(d)
        shown = row(a, "Apple Pay").findViewById(R.id.account_item_details)
        // With no expiry the row shows the details text again, and an empty expireDate is stored.
        assertEquals("wallet", shown.text.toString())
        assertEquals("", account("Apple Pay")!!.expireDate)
    }

    @Test
    fun accountMovesToAnotherTypeAndTakesItsCurrency() {
        val a = Host.launch()
        typeMenu(a, "Bank car", R.string.edit_folder)
        click(dialog().findViewById(R.id.account_type_remark1)); tap(dialog(), "EUR")
        // The type-edit dialog is taken from all shown dialogs, since the latest one is the
        // currency picker just tapped.
        back(ShadowDialog.getShownDialogs().first { it.isShowing && it.findViewById<View>(R.id.account_type_name) != null })
        more(a, "Credit Card", R.string.update_sorting)
        // The move dialog lists the types by their full names.
        assertEquals(listOf("选择分类", "Bank card", "Borrow"), texts(dialog()))
        tap(dialog(), "Bank card")
        val moved = listOf("Bank car", "U.S. Bancorp", "Wachovia Corporation", "HSBC North America Inc.", "Credit Card", "合计(EUR)", "Borrow", "Apple Pay", "合计(USD)")
        assertEquals(moved, names(a))
        val c = account("Credit Card")!!
        assertEquals(type("Bank card")!!.accountTypeId, c.accountType)
        // The moved account takes Bank card's currency, 3 after the EUR change, and orderId 3,
        // after the three accounts at 0 to 2.
        assertEquals(3, c.moneyType)
        assertEquals(3, c.orderId)
        assertEquals(moved, names(Host.launch()))
    }

    @Test
    fun labelColourPaintsTheNumberBadgeAndIsMarkedWhenReopened() {
        val a = Host.launch()
        more(a, "Credit Card", R.string.label_color)
        click(dialog().findViewById(R.id.rcolor1)); later()
        // Drawables are compared by constantState because each getDrawable call returns a new
        // object.
        fun badge(act: Activity) = row(act, "Credit Card").findViewById<View>(R.id.account_recyclerview_item_num).background.constantState
        assertEquals(a.resources.getDrawable(R.drawable.rcolor1_bg).constantState, badge(a))
        // Picking rcolor1 stores "2" in reamark6, and a fresh launch draws the same badge.
        assertEquals("2", account("Credit Card")!!.reamark6)
        val again = Host.launch()
        assertEquals(again.resources.getDrawable(R.drawable.rcolor1_bg).constantState, badge(again))
        more(again, "Credit Card", R.string.label_color)
        val d = dialog()
        // Reopening the colour dialog marks the stored colour and leaves the others unmarked.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.rcolor1im).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.rcolor3im).visibility)
        // The plain colour is sent as 1, not as the column's default 0, so choosing it is written.
        click(d.findViewById(R.id.rcolor3)); later()
        assertEquals("1", account("Credit Card")!!.reamark6)
        assertEquals(again.resources.getDrawable(R.drawable.rcolor3_bg).constantState, badge(again))
    }

    @Test
    fun archiveFromTheMenuAndDeleteBehindASwipedRow() {
        val a = Host.launch()
        more(a, "Credit Card", R.string.archive)
        more(a, "Apple Pay", R.string.archive)
        assertEquals(seeded - listOf("Credit Card", "Apple Pay"), names(a))
        assertEquals("归档账户 (2)", a.findViewById<TextView>(R.id.archive_account).text.toString())
        // Archived accounts leave the book but stay in the table with states 1, and the archive
        // counter reads 2.
        assertEquals(listOf(1, 1), listOf(account("Credit Card")!!.states, account("Apple Pay")!!.states))
        // The button behind a swiped row of the book is its delete button.
        val opened = swipe(row(a, "Wachovia Corporation"))
        assertEquals("删除", opened.findViewById<TextView>(R.id.account_item_archive).text.toString())
        click(opened.findViewById(R.id.account_item_archive))
        // Without the archived accounts Borrow is left with only its header and footer.
        assertEquals(listOf("Bank car", "U.S. Bancorp", "HSBC North America Inc.", "合计(USD)", "Borrow", "合计(USD)"), names(a))
        // Deleting removes the row from the table.
        assertNull(account("Wachovia Corporation"))
        assertEquals(listOf("Bank car", "U.S. Bancorp", "HSBC North America Inc.", "合计(USD)", "Borrow", "合计(USD)"), names(Host.launch()))
    }

    @Test
    fun sortScreenReordersTypesAndAccountsAndTheListShowsTheNewOrder() {
        val a = Host.launch()
        click(a.findViewById(R.id.right_l)); tap(dialog(), "分组排序")
        val types = Host.follow(a)
        // The sort screen for types shows full type names in their current order.
        assertEquals(listOf("Bank card", "Borrow"), names(types, R.id.recyclew_sort))
        dragDown(types, 0, 1)
        assertEquals(listOf("Borrow", "Bank card"), names(types, R.id.recyclew_sort))
        types.onBackPressed(); Host.resume(a)
        // After the drag Borrow leads the book, followed by its accounts and footer, then Bank
        // card's header.
        assertEquals(listOf("Borrow", "Credit Card", "Apple Pay", "合计(USD)", "Bank car"), names(a).take(5))
        typeMenu(a, "Borrow", R.string.sort_accounts_in_this_folder)
        val accounts = Host.follow(a)
        assertEquals(listOf("Credit Card", "Apple Pay"), names(accounts, R.id.recyclew_sort))
        dragDown(accounts, 0, 1)
        accounts.onBackPressed(); Host.resume(a)
        val sorted = listOf("Borrow", "Apple Pay", "Credit Card", "合计(USD)", "Bank car", "U.S. Bancorp", "Wachovia Corporation", "HSBC North America Inc.", "合计(USD)")
        assertEquals(sorted, names(a))
        // Type orderId values follow the dragged order, Borrow 0 and Bank card 1.
        assertEquals(listOf(0, 1), listOf(type("Borrow")!!.orderId, type("Bank card")!!.orderId))
        assertEquals(sorted, names(Host.launch()))
        // an account moved in goes last, on the sort screen too
        more(a, "U.S. Bancorp", R.string.update_sorting); tap(dialog(), "Borrow"); typeMenu(a, "Borrow", R.string.sort_accounts_in_this_folder)
        // The moved account comes after the two sorted ones on Borrow's sort screen.
        assertEquals(listOf("Apple Pay", "Credit Card", "U.S. Bancorp"), names(Host.follow(a), R.id.recyclew_sort))
    }

    @Test
    fun listTypeStyleTwoShowsTheBottomNumbersAndStyleOneHidesThem() {
        val a = Host.launch()
        fun shown() = listOf(row(a, "Credit Card").findViewById<View>(R.id.account_item_bottom_num_ll).visibility,
            row(a, "Credit Card").findViewById<View>(R.id.account_item_details).visibility,
            row(a, "Borrow").findViewById<View>(R.id.account_header_bottom_ll).visibility)
        // The default list style shows details and hides the bottom numbers and the header's
        // bottom bar.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), shown())
        for ((style, expected) in listOf(R.id.style2 to listOf(View.VISIBLE, View.GONE, View.VISIBLE), R.id.style1 to listOf(View.GONE, View.VISIBLE, View.GONE))) {
            click(a.findViewById(R.id.right_l)); tap(dialog(), "列表类型")
            val l = Host.follow(a)
            assertTrue(l is ListTypeActivity)
            // style1_check is shown while style 1 is current, which is the case on the first loop
            // only, when style 2 is about to be picked.
            assertEquals(if (style == R.id.style2) View.VISIBLE else View.GONE, l.findViewById<View>(R.id.style1_check).visibility)
            click(l.findViewById(style))
            // Choosing a style finishes ListTypeActivity; resuming the book applies it.
            assertTrue(l.isFinishing)
            Host.resume(a)
            assertEquals(expected, shown())
        }
        // The loop ends on style 1, stored as 0 under ACCOUNT_LIST_TYPE.
        assertEquals(0, SharePrefrens(a).getInt(SharePrefrens.ACCOUNT_LIST_TYPE, -1))
    }

    @Test
    fun archiveScreenRestoresDeletesEditsAndSortsArchivedAccounts() {
        val a = Host.launch()
        for (name in listOf("U.S. Bancorp", "Wachovia Corporation", "Credit Card", "Apple Pay")) more(a, name, R.string.archive)
        click(a.findViewById(R.id.archive_account))
        val r = Host.follow(a)
        val list = R.id.recyclew_sort
        // The archive list keeps the order the accounts were archived in.
        assertEquals(listOf("U.S. Bancorp", "Wachovia Corporation", "Credit Card", "Apple Pay"), names(r, list))
        // Restore: swipe the row open and tap the button behind it.
        val opened = swipe(row(r, "Credit Card", list))
        assertEquals("取消归档", opened.findViewById<TextView>(R.id.account_item_archive).text.toString())
        click(opened.findViewById(R.id.account_item_archive))
        assertEquals(listOf("U.S. Bancorp", "Wachovia Corporation", "Apple Pay"), names(r, list))
        // Restoring sets states back to 0, and the account returns to Borrow in the book.
        assertEquals(0, account("Credit Card")!!.states)
        more(r, "U.S. Bancorp", R.string.delete, list)
        assertEquals(listOf("Wachovia Corporation", "Apple Pay"), names(r, list))
        assertNull(account("U.S. Bancorp"))
        more(r, "Apple Pay", R.string.editor_account, list)
        dialog().findViewById<EditText>(R.id.account_name).setText("Pay")
        back(dialog())
        assertEquals(listOf("Wachovia Corporation", "Pay"), names(r, list))
        more(r, "Pay", R.string.sort, list)
        val s = Host.follow(r)
        // The archive's sort screen gets type 2, where the type sort got 0.
        assertEquals(2, s.intent.getIntExtra("type", -1))
        dragDown(s, 0, 1)
        s.onBackPressed(); Host.resume(r)
        assertEquals(listOf("Pay", "Wachovia Corporation"), names(r, list))
        r.finish(); Host.resume(a)
        // Back on the book, the restored Credit Card is under Borrow and two accounts remain
        // archived.
        assertEquals(listOf("Bank car", "HSBC North America Inc.", "合计(USD)", "Borrow", "Credit Card", "合计(USD)"), names(a))
        assertEquals("归档账户 (2)", a.findViewById<TextView>(R.id.archive_account).text.toString())
    }

    @Test
    fun typeTotalsListEveryRecordByYearAndDayWithInAndOut() {
        val a = Host.launch()
        // Credit Card's keys give 100.00 and Apple Pay's give -30.00, as the following asserts
        // check.
        balance(a, "Credit Card", R.id.b1, R.id.b0, R.id.b0)
        balance(a, "Apple Pay", R.id.b1, R.id.c3, R.id.b3, R.id.b1)
        assertEquals(listOf("Credit Card", "100.00"), Host.texts(row(a, "Credit Card")).take(2))
        assertEquals(listOf("Apple Pay", "-30.00"), Host.texts(row(a, "Apple Pay")).take(2))
        // rows[8] is Borrow's footer: 100.00 + -30.00 = 70.00, which is also the only currency
        // total.
        assertEquals(listOf("合计(USD)", "70.00"), Host.texts(rows(a)[8]))
        assertEquals("合计 USD = 70.00", a.findViewById<TextView>(R.id.moneytype_sum).text.toString())
        click(rows(a)[8])
        val t = Host.follow(a)
        assertTrue(t is AccountTotalDetailActivity)
        layout(t.window.decorView)
        val today = Calendar.getInstance()
        // The totals screen lists income and spending of the type, the balance, then for each year
        // and day a header, followed by each account's record.
        assertEquals(listOf("返回", "Borrow", "收入", "100.00", "支出", "-30.00", "实际余额 = 70.00", today.get(Calendar.YEAR).toString(), "支出", "收入",
            ymd(today).substring(5), "-30.00", "100.00", "70.00", "Credit Card", "- - -", "100.00", "余额录入", "Apple Pay", "-30.00", "- - -", "余额录入"), Host.texts(t))
        // Records of both accounts on two days of last year: each year and day once, newest first.
        t.finish(); Host.resume(a)
        val y = today.get(Calendar.YEAR)
        // Two records on consecutive days of the previous year, through two different buttons on
        // the detail screen.
        balance(a, "Credit Card", R.id.b5, button = R.id.add_number, day = Calendar.getInstance().apply { set(y - 1, Calendar.MARCH, 1) })
        balance(a, "Apple Pay", R.id.b2, button = R.id.j_number, day = Calendar.getInstance().apply { set(y - 1, Calendar.MARCH, 2) })
        click(rows(a)[8])
        val t2 = Host.follow(a)
        layout(t2.window.decorView)
        // Keeps only year and month-day texts: this year, today, last year, then its two days
        // newest first, each listed once.
        assertEquals(listOf("$y", ymd(today).substring(5), "${y - 1}", "03-02", "03-01"), Host.texts(t2).filter { Regex("\\d{4}|\\d\\d-\\d\\d").matches(it) })
        // One total line per currency: a EUR type with money adds its own line.
        t2.finish(); Host.resume(a)
        typeMenu(a, "Bank car", R.string.edit_folder)
        click(dialog().findViewById(R.id.account_type_remark1)); tap(dialog(), "EUR")
        back(ShadowDialog.getShownDialogs().first { it.isShowing && it.findViewById<View>(R.id.account_type_name) != null })
        balance(a, "U.S. Bancorp", R.id.b5)
        // One line per currency: EUR 5.00 from the U.S. Bancorp balance, and USD moves from 70.00
        // to 73.00, a net 3 from the two dated records.
        assertEquals("合计 EUR = 5.00\n合计 USD = 73.00", a.findViewById<TextView>(R.id.moneytype_sum).text.toString())
    }

    @Test
    fun aNewAccountKeepsItsMarkWhenItsTypeIsSorted() {
        val a = Host.launch()
        // rows[5] is Borrow's header, so the new account is added under Borrow; account("Borrow")
        // then finds it, with reamark11 "1".
        click(rows(a)[5].findViewById(R.id.add_bank))
        assertEquals("1", account("Borrow")!!.reamark11)
        typeMenu(a, "Borrow", R.string.sort_accounts_in_this_folder)
        Host.follow(a).onBackPressed(); Host.resume(a)
        // Opening and leaving the account sort screen must keep reamark11.
        assertEquals("1", account("Borrow")!!.reamark11)
    }

    @Test
    fun archiveListRemovesOneRowAtATimeAndReddensOnlyNearExpiry() {
        val a = Host.launch()
        more(a, "Credit Card", R.string.editor_account)
        val d = dialog()
        click(d.findViewById(R.id.account_date_ll)); pickDate(inDays(5)); back(d)
        // Credit Card is archived with an expiry five days off, so its archive row is red.
        for (name in listOf("Credit Card", "Apple Pay", "U.S. Bancorp", "Wachovia Corporation")) more(a, name, R.string.archive)
        click(a.findViewById(R.id.archive_account))
        val r = Host.follow(a)
        val list = R.id.recyclew_sort
        // Sorted below Apple Pay, the red row's view is reused for Apple Pay, which has no expiry.
        more(r, "Credit Card", R.string.sort, list)
        val s = Host.follow(r)
        dragDown(s, 0, 1)
        s.onBackPressed(); Host.resume(r)
        assertEquals(listOf("Apple Pay", "Credit Card", "U.S. Bancorp", "Wachovia Corporation"), names(r, list))
        // After the reorder Apple Pay has no expiry and must be drawn in Silver, not keep the red
        // of a reused view.
        assertEquals(r.resources.getColor(R.color.Silver), row(r, "Apple Pay", list).findViewById<TextView>(R.id.account_item_details).currentTextColor)
        // Restore and delete each tell the list of the one row removed, so no layout pass fails.
        click(swipe(row(r, "Apple Pay", list)).findViewById(R.id.account_item_archive))
        more(r, "U.S. Bancorp", R.string.delete, list)
        assertEquals(listOf("Credit Card", "Wachovia Corporation"), names(r, list))
        // No log lines under tag WrapContentLLM after the two removals.
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("WrapContentLLM"))
    }

    @Test
    fun typeTotalsShowATransferRemarkOnlyOnItsOwnRows() {
        val a = Host.launch()
        click(row(a, "Apple Pay").findViewById(R.id.account_recyclerview_item_num_ll))
        val detail = Host.follow(a)
        click(detail.findViewById(R.id.transfers_number))
        val calc = Host.follow(detail)
        listOf(R.id.b5, R.id.save).forEach { click(calc.findViewById(it)) }
        val end = Host.follow(calc)
        end.findViewById<EditText>(R.id.remark).setText("rent")
        // The transfer's target account is picked from a dialog by its name.
        click(end.findViewById(R.id.account_name)); tap(dialog(), "Credit Card")
        click(end.findViewById(R.id.save))
        detail.finish(); Host.resume(a)
        // A plain record of the same day, listed first.
        balance(a, "Credit Card", R.id.b1, button = R.id.add_number, day = Calendar.getInstance())
        click(rows(a)[8])
        val t = Host.follow(a)
        layout(t.window.decorView)
        // The remark shows on the transfer's two rows only, as "来自" on one side and "转到" on the
        // other, and not on the plain record.
        assertEquals(listOf("来自Apple Pay :rent", "转到Credit Card :rent"), Host.texts(t).filter { it.endsWith(":rent") })
    }

    @Test
    fun anAccountWithNoColourStoredOpensTheColoursWithThePlainOneMarked() {
        Host.launch()
        // updateAll changes the stored row only, setting an empty reamark6 on Credit Card before
        // the relaunch reads it.
        C_Account().apply { reamark6 = "" }.updateAll("name = ?", "Credit Card")
        val a = Host.launch()
        more(a, "Credit Card", R.string.label_color)
        // With no colour stored, the plain rcolor3 entry is the one marked.
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.rcolor3im).visibility)
    }

    @Test
    fun accountTabWorksOnARecreatedViewAndTheSortScreenKeepsASwipedRow() {
        Host.launch()
        val m = Host.launch("MainActivity") as android.support.v4.app.FragmentActivity
        val fm = m.supportFragmentManager
        val f = fm.fragments.first { it is com.meltadex.fragment.AccountFragment }
        // Detaching and attaching the fragment tears down and rebuilds its view; the book must
        // list and add as before.
        fm.beginTransaction().detach(f).commitNow(); fm.beginTransaction().attach(f).commitNow(); Host.idle()
        assertEquals(seeded, names(m))
        click(m.findViewById(R.id.add_account))
        assertEquals(seeded + listOf("New Aate", "合计(USD)"), names(m))
        // A sideways swipe on the sort screen leaves the row in place.
        click(m.findViewById<View>(R.id.account_ctn).findViewById(R.id.right_l)); tap(dialog(), "分组排序")
        val s = Host.follow(m)
        val r = s.findViewById<RecyclerView>(R.id.recyclew_sort); layout(s.window.decorView)
        val row = r.getChildAt(0); val y = (row.top + row.bottom) / 2f; val t = SystemClock.uptimeMillis()
        touch(r, MotionEvent.ACTION_DOWN, 100f, y, t)
        // ItemTouchHelper moves a swiped row while the list draws.
        fun move(action: Int, x: Float) { touch(r, action, x, y, t); r.draw(android.graphics.Canvas()) }
        for (i in 1..5) move(MotionEvent.ACTION_MOVE, 100f + i * 140)
        // After the release the list is drawn once more and laid out, so any swipe movement has
        // run out.
        move(MotionEvent.ACTION_UP, 800f); later(); r.draw(android.graphics.Canvas()); layout(s.window.decorView)
        // The row is back at zero translationX and the order is unchanged.
        assertEquals(0f, r.getChildAt(0).translationX)
        assertEquals(listOf("Bank card", "Borrow", "New Aategorized"), names(s, R.id.recyclew_sort))
    }

    @Test
    fun aNewDragOnTheBookAtTheBottomEndStartsFromItsOwnFirstMove() {
        val a = Host.launch()
        val sv = a.findViewById<com.meltadex.custom.BounceScrollView>(R.id.account_scrollview)
        // Sized to 600 tall so the content can scroll and has a bottom end.
        sv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        sv.layout(0, 0, 1080, 600)
        val child = sv.getChildAt(0)
        // Sends a DOWN then MOVEs at the given heights, all stamped with the same time, straight
        // to onTouchEvent.
        fun gesture(vararg ys: Float) { val t = SystemClock.uptimeMillis()
            ys.forEachIndexed { i, y -> sv.onTouchEvent(MotionEvent.obtain(t, t, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, 10f, y, 0)) } }
        // A short drag at the top, then a drag that starts at the bottom end.
        sv.scrollTo(0, 0)
        // Ends the first short drag with ACTION_UP before the scroll jumps to the bottom.
        gesture(100f, 103f); sv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 103f, 0))
        sv.scrollTo(0, child.measuredHeight - 600)
        // At the bottom end the scroll view reports isNeedMove.
        assertTrue(sv.isNeedMove())
        gesture(500f, 503f)
        // The child's top stays 0 after the new 3-pixel drag.
        assertEquals(0, child.top)
    }
}
