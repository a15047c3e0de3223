/*
 * Drives money records from the launcher entry: the account list opens an account's detail screen,
 * whose buttons lead through the calculator to the record entry screen. Each test checks both what
 * the screens show and the LitePal rows read back with account() and rows(). Screens are reached
 * by clicking and following started activities through Host. The detail screen's controller is
 * kept, so refresh() can pause and resume it and the record list reads the rows again. Dialogs,
 * list rows and calendar pages are laid out by hand with lay() before the test searches or clicks
 * them. Rows are read oldest first, the order in which running balances add up.
 */
package com.meltadex

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.meltadex.activity.AccountDetailActivity
import com.meltadex.base.BaseBottomDialog
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.custom.calender.CalendarView
import com.yanzhenjie.permission.Permission
import jxl.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Money records from the app's start (account list → an account → its detail screen): the
 * calculator, saving a record, the record list, a record's menu and the account menu.
 */
@RunWith(RobolectricTestRunner::class)
class MoneyRecordTest {

    /**
     * Measures [root] at exactly 1080 wide and at most 1920 tall, then lays it out at the measured
     * size. Views that create children only during layout, such as lists and pagers, get them this
     * way.
     */
    private fun lay(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }


    /**
     * check() fails the test when performClick returns false, meaning the view has no click
     * listener.
     */
    private fun click(a: Activity, id: Int) = check(a.findViewById<View>(id).performClick())

    /**
     * Returns the first visible TextView under [root] whose text is exactly [label]. It throws
     * when there is none.
     */
    private fun text(root: View, label: String): View =
            Host.views(root).first { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == label }

    /**
     * Idles first so the dialog's posted work runs, then lays out its window so its rows can be
     * found.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { Host.idle(); lay(it.window!!.decorView) }

    /** Picks an entry of the latest bottom menu by its label. */
    private fun menu(label: String) = check(text(dialog().window!!.decorView, label).performClick())

    /**
     * Operators, the point and C map to fixed ids. Any other character looks up the id "b" plus
     * that character, so '7' clicks b7. A character with no such id finds no view, and the click
     * fails.
     */
    private fun keys(a: Activity, keys: String) = keys.forEach {
        click(a, when (it) {
            '+' -> R.id.c4; '-' -> R.id.c3; '*' -> R.id.c2; '/' -> R.id.c1; '=' -> R.id.c5; '.' -> R.id.bd; 'C' -> R.id.clear
            else -> a.resources.getIdentifier("b$it", "id", a.packageName)
        })
    }

    /**
     * The date in the form the entry screen shows and the rows store.
     */
    private val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** In the latest DateDialog, goes [back] months back and clicks the day [day]; returns the date picked. */
    private fun pickDay(day: Int, back: Int = 0): String {
        val root = dialog().window!!.decorView
        val pager = Host.views(root).first { it is ViewPager } as ViewPager
        // Moves the pager by months without animation. A negative [back] moves forward.
        pager.setCurrentItem(pager.currentItem - back, false)
        // The move changes the pager's scroll, so the pages are laid out again before the shown
        // one is found.
        lay(root)
        // The shown month is the CalendarView page whose left edge equals the pager's scroll
        // offset.
        val page = Host.views(pager).first { it is CalendarView && it.left == pager.scrollX } as ViewGroup
        // Clicks the first cell whose visible day number reads [day], which skips cells with a
        // hidden number.
        check((0 until page.childCount).map { page.getChildAt(it) }.first { cell ->
            Host.views(cell).any { it.id == R.id.number && it.visibility == View.VISIBLE && (it as TextView).text.toString() == "$day" } }.performClick())
        // Works out the same date with Calendar. With back = -2, as in the expiry pick, it gives
        // day [day] two months ahead.
        val c = Calendar.getInstance().apply { add(Calendar.MONTH, -back); set(Calendar.DAY_OF_MONTH, day) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)
    }

    /** Account list → the account named [name] → its detail screen, kept with its controller. */
    private fun openAccount(name: String): ActivityController<AccountDetailActivity> {
        val home = Host.launch()
        // The account list creates its rows only after a layout pass.
        lay(home.window.decorView)
        // Picks the number area of the row whose parent holds a TextView reading [name].
        val row = Host.views(home.window.decorView).first { it.id == R.id.account_recyclerview_item_num_ll &&
                Host.views(it.parent as View).any { v -> v is TextView && v.text.toString() == name } }
        row.performClick()
        // Builds the detail screen from the started intent itself instead of through Host.follow,
        // so that the controller is kept.
        val ctrl = Robolectric.buildActivity(AccountDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        Host.idle()
        return ctrl
    }

    /**
     * Takes the first account with that name. An absent name gives null, which fails at this
     * non-null return type.
     */
    private fun account(name: String): C_Account = DataSupport.where("name = ?", name).findFirst(C_Account::class.java)

    /**
     * Oldest first, by date and then by creation time. Running balances are compared in this
     * order.
     */
    private fun rows(name: String) = DataSupport.where("accountId = ?", account(name).accountId)
            .order("cdate asc, createTime asc").find(C_Account_Detail_1::class.java)

    /** From the detail screen: a button, the calculator keys, then save; returns the screen it went on to. */
    private fun calc(detail: Activity, button: Int, keys: String): Activity {
        // The button starts the calculator.
        click(detail, button)
        val calc = Host.follow(detail)
        keys(calc, keys)
        click(calc, R.id.save)
        // Saving the calculator starts the entry screen, which the caller then saves or edits. For
        // a balance entry the calculator starts nothing, and follow returns the calculator itself.
        return Host.follow(calc)
    }

    private fun refresh(ctrl: ActivityController<AccountDetailActivity>): View {
        // Pausing and resuming makes the detail screen load its record list again. The new list is
        // then laid out so its texts can be read.
        ctrl.pause().resume()
        Host.idle()
        lay(ctrl.get().window.decorView)
        return ctrl.get().window.decorView
    }

    @Test
    @Config(qualifiers = "zh")
    fun calculatorEvaluatesKeysAndHandsTheAmountOn() {
        // The zh qualifier switches the default locale, which the amount in words depends on.
        assertEquals("zh", Locale.getDefault().language)
        val detail = openAccount("建行储值卡").get()
        click(detail, R.id.j_number)
        val calc = Host.follow(detail)
        val shown = calc.findViewById<TextView>(R.id.calculate_tv)
        assertEquals(View.VISIBLE, calc.findViewById<View>(R.id.in_out).visibility)
        // The second point is ignored, and the display keeps two decimals: 1.5 shows as 1.50.
        keys(calc, "1.5.")
        assertEquals("1.50", shown.text.toString())
        keys(calc, "C")
        assertEquals("0", shown.text.toString())
        // The keys are evaluated left to right, not by operator precedence: (2+3)*4 gives 20.
        keys(calc, "2+3*4=")
        assertEquals("20.00", shown.text.toString())
        assertEquals("贰拾元整", calc.findViewById<TextView>(R.id.calculate_upp).text.toString())
        // Also left to right from 20: 20*100 = 2000, minus 4 = 1996, halved = 998.
        keys(calc, "*100-4/2=")
        assertEquals("998.00", shown.text.toString())
        keys(calc, "+1000=")
        // Adding 1000 gives 1998, shown with a thousands separator.
        assertEquals("1,998.00", shown.text.toString())
        assertEquals("壹仟玖佰玖拾捌元整", calc.findViewById<TextView>(R.id.calculate_upp).text.toString())
        click(calc, R.id.save)
        val out = Host.follow(calc)
        // The calculator opens from j_number as an outgo by default, so the entry screen shows the
        // amount as negative.
        assertEquals("-1,998.00", out.findViewById<TextView>(R.id.num).text.toString())
        assertTrue(out.findViewById<TextView>(R.id.type_title).text.startsWith("支出"))
        // The in/out toggle turns the same entry into income.
        click(detail, R.id.j_number)
        val calc2 = Host.follow(detail)
        keys(calc2, "7")
        // in_button switches the same entry to income, so 7 shows without a sign.
        click(calc2, R.id.in_button)
        click(calc2, R.id.save)
        val inc = Host.follow(calc2)
        assertEquals("7.00", inc.findViewById<TextView>(R.id.num).text.toString())
        assertTrue(inc.findViewById<TextView>(R.id.type_title).text.startsWith("收入"))
    }

    @Test
    fun savingRecordsWritesRowsMoneyAndRunningBalances() {
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        // A new account shows the no-records label.
        assertTrue(Host.texts(detail).contains("暂无明细"))
        // The first pass saves an outgo of 5 dated today. The second returns the income entry
        // screen unsaved, so it can be changed first.
        click(calc(detail, R.id.j_number, "5"), R.id.save)
        val end = calc(detail, R.id.add_number, "20")
        assertEquals(today, end.findViewById<TextView>(R.id.date_tv).text.toString())
        click(end, R.id.select_date_ll)
        // Picks the first day of the previous month as the record's date.
        val day = pickDay(1, 1)
        assertEquals(day, end.findViewById<TextView>(R.id.date_tv).text.toString())
        click(end, R.id.project_name)
        menu("Gift Money")
        assertEquals("Gift Money", end.findViewById<TextView>(R.id.project_name).text.toString())
        end.findViewById<EditText>(R.id.remark).setText("pay")
        click(end, R.id.save)
        assertTrue(end.isFinishing)
        val rows = rows("U.S. Bancorp")
        // Ordered by date, so the earlier income of 20 comes before today's outgo of 5.
        assertEquals(listOf(day to 20.0, today to -5.0), rows.map { it.cdate to it.changeMoney })
        // Balances run through the changes in date order: 20, then 20 - 5 = 15.
        assertEquals(listOf(20.0, 15.0), rows.map { it.balanceMoney })
        assertEquals("pay", rows[0].reamark)
        assertTrue(rows[0].projectId.isNotEmpty())
        // The account's money follows the last balance. reamark4 and reamark3 hold the summed
        // income and outgo as strings.
        assertEquals(listOf(15.0, "20.0", "-5.0"), account("U.S. Bancorp").let { listOf(it.money, it.reamark4, it.reamark3) })
        val texts = Host.texts(refresh(ctrl))
        assertTrue(texts.toString(), texts.containsAll(listOf("20.00", "15.00", "-5.00", "pay")))
        // The list shows the newest record first: today's -5.00 comes before the earlier record
        // with the remark.
        assertTrue(texts.indexOf("-5.00") < texts.indexOf("pay"))
    }

    @Test
    fun transferWritesBothSides() {
        // Two incomes give the receiving account 150 before the transfer.
        openAccount("Apple Pay").get().let { add(it, R.id.add_number, "100"); add(it, R.id.add_number, "50") }
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        val end = calc(detail, R.id.transfers_number, "30")
        end.findViewById<EditText>(R.id.remark).setText("rent")
        click(end, R.id.save)
        // Saving without a target account shows a prompt and writes no row.
        assertTrue(Host.texts(end).contains("请选择转入账户"))
        assertTrue(rows("U.S. Bancorp").isEmpty())
        click(end, R.id.account_name)
        menu("U.S. Bancorp")
        // The source account is refused as its own target.
        assertTrue(Host.texts(end).contains("不能转到当前账户"))
        click(end, R.id.account_name)
        menu("Apple Pay")
        click(end, R.id.save)
        val from = rows("U.S. Bancorp").single()
        val to = rows("Apple Pay").last()
        // The source row has no earlier rows, so its change of -30 is also its balance.
        assertEquals(listOf(-30.0, -30.0), listOf(from.changeMoney, from.balanceMoney))
        // The receiving row is income, and its balance is the running sum of the account's changes.
        assertEquals(listOf(30.0, 180.0, 0.0), listOf(to.changeMoney, to.balanceMoney, to.type.toDouble()))
        // Each side points to the other: the source row through pAccountId, the receiving row
        // through pDetailId.
        assertEquals(account("Apple Pay").accountId, from.pAccountId)
        assertEquals(account("U.S. Bancorp").accountId, to.pDetailId)
        assertEquals(-30.0, account("U.S. Bancorp").money, 0.0)
        assertEquals(180.0, account("Apple Pay").money, 0.0)
        // The source's transfer row shows the target's name followed by the remark.
        assertTrue(Host.texts(refresh(ctrl)).contains("转到Apple Pay :rent"))
    }

    @Test
    fun balanceEntrySetsTheAccountMoney() {
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        // An income of 20 comes first, so the balance entry below has a balance to change from.
        click(calc(detail, R.id.add_number, "20"), R.id.save)
        click(detail, R.id.blance_number)
        val calc = Host.follow(detail)
        assertEquals("余额", calc.findViewById<TextView>(R.id.calculate_type).text.toString())
        keys(calc, "50")
        click(calc, R.id.save)
        // A balance entry is saved straight from the calculator, which finishes without starting
        // the entry screen.
        assertTrue(calc.isFinishing)
        assertEquals(null, shadowOf(calc).nextStartedActivity)
        assertEquals(50.0, account("U.S. Bancorp").money, 0.0)
        val last = rows("U.S. Bancorp").last()
        // The row records the step from 20 to the entered 50: a change of 30 and a balance of 50,
        // with a fixed remark.
        assertEquals(listOf(30.0, 50.0), listOf(last.changeMoney, last.balanceMoney))
        assertEquals("余额录入", last.reamark)
        // A lower balance is an outgo: the row's type and the totals take the change, not the balance.
        click(detail, R.id.blance_number)
        val calc2 = Host.follow(detail)
        keys(calc2, "10")
        click(calc2, R.id.save)
        // Going from 50 to 10 is a change of -40, so the row is stored as type 1.
        assertEquals(1, rows("U.S. Bancorp").last().type)
        // Income stays at 20 + 30 = 50, and outgo takes the -40.
        assertEquals(listOf(10.0, "50.0", "-40.0"), account("U.S. Bancorp").let { listOf(it.money, it.reamark4, it.reamark3) })
    }

    private fun add(detail: Activity, button: Int, amount: String, back: Int? = null, remark: String = "") {
        val end = calc(detail, button, amount)
        // With [back] null the entry keeps today's date. Otherwise the first day of the month
        // [back] months back is picked.
        if (back != null) {
            click(end, R.id.select_date_ll)
            pickDay(1, back)
        }
        // The remark is set even when empty, replacing whatever the field held.
        end.findViewById<EditText>(R.id.remark).setText(remark)
        click(end, R.id.save)
    }

    /** Opens the menu of the first listed record whose amount reads [amount] and picks [label]. */
    private fun recordMenu(ctrl: ActivityController<AccountDetailActivity>, amount: String, label: String) {
        // Lets the list finish loading, then lays it out so its items exist to be searched.
        Host.idle()
        lay(ctrl.get().window.decorView)
        // Clicks the first item, in list order, whose change_number reads [amount]. The list shows
        // newest first.
        Host.views(ctrl.get().window.decorView).first { it.id == R.id.account_de_item && Host.views(it).any { v -> v.id == R.id.change_number && (v as TextView).text.toString() == amount } }.performClick()
        menu(label)
    }

    /**
     * Cuts the list texts down to the part from the [year] header up to, but not including, the
     * last text that equals the income label.
     */
    private fun listed(root: View, year: Int): List<String> = Host.texts(root).let { it.subList(it.indexOf("$year"), it.lastIndexOf("收入")) }

    @Test
    fun recordListGroupsYearsNewestFirstWithStyleTotals() {
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        // Calendar months count from 0. In May m is 4, so back m + 12 = 16 reaches the previous
        // January, back m reaches this January, and back m - 1 reaches February. In January m is 0
        // and back -1 moves forward to February, so the three dates are the same in any month.
        val m = Calendar.getInstance().get(Calendar.MONTH)
        val y = Calendar.getInstance().get(Calendar.YEAR)
        add(detail, R.id.add_number, "5", m + 12)
        add(detail, R.id.add_number, "10", m)
        add(detail, R.id.add_number, "20", m - 1)
        val head = listOf("金额", "余额")
        // Newest first: February's 20 ends at 5 + 10 + 20 = 35, January's 10 at 15. The year total
        // is 30 of change with an ending balance of 35. Last year holds only the 5.
        assertEquals(listOf("$y") + head + listOf("02-01", "20.00", "35.00", "02MonthTotal", "20.00", "35.00", "删除",
                "01-01", "10.00", "15.00", "01MonthTotal", "10.00", "15.00", "${y}YearTotal", "30.00", "35.00", "删除",
                "${y - 1}") + head + listOf("01-01", "5.00", "5.00", "01MonthTotal", "5.00", "5.00", "${y - 1}YearTotal", "5.00", "5.00", "删除"),
                listed(refresh(ctrl), y))
        // The style screen turns the day totals on and the year totals off.
        click(detail, R.id.right_l)
        menu("设置列表样式")
        val style = Host.follow(detail)
        // The two style switches toggle the day totals and the year totals, stored on the account
        // as the flags read below.
        style.findViewById<View>(R.id.day_total).performClick()
        style.findViewById<View>(R.id.year_total).performClick()
        assertEquals(listOf("1", "1", "0"), account("U.S. Bancorp").let { listOf(it.reamark8, it.reamark9, it.reamark10) })
        // Finishing the style screen lets refresh() show the list in its new style.
        style.finish()
        assertEquals(listOf("$y") + head + listOf("02-01", "20.00", "35.00", "02-01DayTotal", "20.00", "35.00", "02MonthTotal", "20.00", "35.00", "删除",
                "01-01", "10.00", "15.00", "01-01DayTotal", "10.00", "15.00", "01MonthTotal", "10.00", "15.00", "删除",
                "${y - 1}") + head + listOf("01-01", "5.00", "5.00", "01-01DayTotal", "5.00", "5.00", "01MonthTotal", "5.00", "5.00", "删除"),
                listed(refresh(ctrl), y))
    }

    @Test
    fun recordMenuEditsCopiesLabelsAndDeletes() {
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        // An income of 20 on the first of the previous month, then an outgo of 5 today.
        add(detail, R.id.add_number, "20", 1, "salary")
        add(detail, R.id.j_number, "5", null, "lunch")
        val d1 = rows("U.S. Bancorp")[0].cdate
        refresh(ctrl)
        // Edit: back through the calculator, the date picked again; the balance after it follows.
        recordMenu(ctrl, "20.00", "编辑")
        val edit = Host.follow(detail)
        click(edit, R.id.num)
        val calc = Host.follow(edit)
        // C clears the old amount before 30 is entered.
        keys(calc, "C30")
        click(calc, R.id.save)
        val edit2 = Host.follow(calc)
        // The date is picked again: the same first of the previous month.
        click(edit2, R.id.select_date_ll)
        pickDay(1, 1)
        edit2.findViewById<EditText>(R.id.remark).setText("salary")
        click(edit2, R.id.save)
        // The edited income changes the balances after it: 30, then 30 - 5 = 25.
        assertEquals(listOf(30.0, 25.0), rows("U.S. Bancorp").map { it.balanceMoney })
        refresh(ctrl)
        recordMenu(ctrl, "-5.00", "标签颜色")
        // The second colour stores "4" on the outgo row.
        check(dialog().window!!.decorView.findViewById<View>(R.id.rcolor2).performClick())
        assertEquals("4", rows("U.S. Bancorp")[1].reamark4)
        recordMenu(ctrl, "-5.00", "复制到今天")
        // Copies the 30 to the first day of the month two months back, ahead of all other rows.
        recordMenu(ctrl, "30.00", "复制到指定日期")
        val d0 = pickDay(1, 2)
        // The copy at d0 starts at 30, so the balances become 30, 60, 55 and 50. The -5 copied to
        // today adds a second today row.
        assertEquals(listOf(d0 to 30.0, d1 to 60.0, today to 55.0, today to 50.0), rows("U.S. Bancorp").map { it.cdate to it.balanceMoney })
        assertEquals(50.0, account("U.S. Bancorp").money, 0.0)
        // Deletes the first listed -5.00 row.
        recordMenu(ctrl, "-5.00", "删除")
        assertTrue(Host.texts(detail).contains("已删除"))
        // Archive by swiping the earliest record: the row's hidden button, then the confirmation.
        lay(detail.window.decorView)
        // The list runs newest first, so the last 30.00 item is the copy dated d0. Its archive
        // button is hidden until the row is swiped, and clicking it asks for confirmation.
        Host.views(detail.window.decorView).last { it.id == R.id.account_de_item_sll && Host.views(it).any { v -> v.id == R.id.change_number && (v as TextView).text.toString() == "30.00" } }
                .findViewById<View>(R.id.account_de_item_archive).performClick()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        val left = rows("U.S. Bancorp")
        // With the d0 copy archived, the balances run again from d1: 30, then 25. The outgo row
        // still left keeps its colour.
        assertEquals(listOf(Triple(d1, 30.0, 30.0), Triple(today, -5.0, 25.0)), left.map { Triple(it.cdate, it.changeMoney, it.balanceMoney) })
        assertEquals("4", left[1].reamark4)
        assertEquals(25.0, account("U.S. Bancorp").money, 0.0)
        // Deleting the earliest record: the rows after it run again from their own changes.
        recordMenu(ctrl, "30.00", "删除")
        // Once the 30 is deleted, the remaining -5 runs from zero. A new outgo of 40 then reaches
        // -45.
        add(detail, R.id.j_number, "40")
        assertEquals(listOf(-5.0, -45.0), rows("U.S. Bancorp").map { it.balanceMoney })
        refresh(ctrl)
        // A copy goes on from the account's negative money.
        recordMenu(ctrl, "-40.00", "复制到今天")
        // The copy continues from the account's -45, reaching -85.
        assertEquals(listOf(-5.0, -45.0, -85.0), rows("U.S. Bancorp").map { it.balanceMoney })
        assertEquals(-85.0, account("U.S. Bancorp").money, 0.0)
    }

    @Test
    fun deletingTheEarliestRecordWritesARunningBalanceOfZero() {
        val ctrl = openAccount("U.S. Bancorp")
        // Income 5 on the first of the previous month, then income 20 and outgo 20 today. This
        // gives balances of 5, 25 and 5.
        add(ctrl.get(), R.id.add_number, "5", 1)
        add(ctrl.get(), R.id.add_number, "20")
        add(ctrl.get(), R.id.j_number, "20")
        refresh(ctrl)
        recordMenu(ctrl, "5.00", "删除")
        // With the 5 gone, the rest run from zero: 20, then 20 - 20 = 0.
        assertEquals(listOf(20.0, 0.0), rows("U.S. Bancorp").map { it.balanceMoney })
    }

    @Test
    fun deletingTheLastRecordShowsTheNoDataLabel() {
        val ctrl = openAccount("U.S. Bancorp")
        add(ctrl.get(), R.id.add_number, "20")
        // The no-records label is hidden while a row exists, and shown again once the last one is
        // deleted.
        assertEquals(View.GONE, refresh(ctrl).findViewById<View>(R.id.nodata).visibility)
        recordMenu(ctrl, "20.00", "删除")
        assertTrue(rows("U.S. Bancorp").isEmpty())
        assertEquals(View.VISIBLE, ctrl.get().findViewById<View>(R.id.nodata).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun accountMenuEditsInfoSavesLongImageAndExportsExcel() {
        // Grants the storage permissions and mounts storage with a DCIM folder, so the long image
        // is written without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.Group.STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs()
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        add(detail, R.id.add_number, "20", null, "pay")
        add(detail, R.id.j_number, "5")
        refresh(ctrl)
        click(detail, R.id.right_l)
        menu("编辑账户信息")
        val info = dialog()
        info.findViewById<EditText>(R.id.account_details).setText("Salary card")
        info.findViewById<View>(R.id.account_date_ll).performClick()
        // The expiry date is set to the third day of the month two months ahead.
        val expiry = pickDay(3, -2)
        // Pressing back closes the info dialog. The second of idling lets the save and the header
        // refresh finish.
        info.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Salary card", expiry), account("U.S. Bancorp").let { listOf(it.details, it.expireDate) })
        val top = Host.texts(detail)
        // Texts 1 to 4 at the top of the detail screen are the name, the more button, the details
        // and the expiry.
        assertEquals(listOf("U.S. Bancorp", "更多", "Salary card", expiry), top.subList(1, 5))
        // Long image, with the storage permission granted: confirm, then the PNG is written.
        lay(detail.window.decorView)
        click(detail, R.id.right_l)
        menu("保存长图")
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(Host.texts(detail).contains("保存成功"))
        // Exactly one non-empty PNG is written under DCIM/AccountCat.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "DCIM/AccountCat").listFiles()!!.count { it.name.endsWith(".png") && it.length() > 0 })
        // Excel export: the .xls is offered through the FileProvider.
        click(detail, R.id.right_l)
        menu("导出Excel表格")
        // The export starts a chooser that wraps a view intent for the file.
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.meltadex.my.package.name.provider", view.data!!.authority)
        // Reads the shared .xls back through the content resolver and opens its first sheet with
        // jxl.
        val sheet = Workbook.getWorkbook(detail.contentResolver.openInputStream(view.data!!)).getSheet(0)
        // A header row, then one row per record, newest first: the -5 outgo ending at 15, then the
        // 20 income with its remark.
        assertEquals(listOf(listOf("日期", "支出", "收入", "余额", "备注"), listOf(today, "-5.00", "0.00", "15.00", ""), listOf(today, "0.00", "20.00", "20.00", "pay")),
                (0 until sheet.rows).map { r -> (0 until 5).map { sheet.getCell(it, r).contents } })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun longImageAsksForStorageWhenMissing() {
        // Storage permission is not granted here, so saving the long image must ask for it first.
        File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs()
        val detail = openAccount("U.S. Bancorp").get()
        lay(detail.window.decorView)
        /** Picks the long image, sees the storage permission asked for, and answers as the user would. */
        fun askAndAnswer(grant: Boolean) {
            click(detail, R.id.right_l)
            menu("保存长图")
            // The latest dialog is still the bottom menu: no confirmation appears before the
            // permission is answered.
            assertTrue(ShadowDialog.getLatestDialog() is BaseBottomDialog)
            // The permission request arrives as an activity started for a result. Its intent
            // carries the permission names that were asked for.
            val asked = shadowOf(detail).nextStartedActivityForResult.intent
            val perms = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
            assertEquals(Permission.Group.STORAGE.toList(), perms.toList())
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
            val result = IntArray(perms.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            // Returns the user's answer as the permission request result, with one grant or denial
            // per permission.
            shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, result))
            Host.idle()
        }
        askAndAnswer(false)
        // A denial shows the no-permission message and saves nothing. Granting then writes exactly
        // one file.
        assertTrue(Host.texts(detail).contains("未获得存储权限，无法保存"))
        askAndAnswer(true)
        assertTrue(Host.texts(detail).contains("保存成功"))
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "DCIM/AccountCat").listFiles()!!.size)
    }

    @Test
    fun calculatorStartsANewNumberAfterEqualsAndKeepsAnOperandWithoutASecond() {
        val detail = openAccount("U.S. Bancorp").get()
        click(detail, R.id.j_number)
        val calc = Host.follow(detail)
        val shown = calc.findViewById<TextView>(R.id.calculate_tv)
        // A digit after equals starts a new number instead of extending the result 5.
        keys(calc, "2+3=4")
        assertEquals("4.00", shown.text.toString())
        // 4 + 1 = 5. Then ".5" starts a new number, shown as 0.50.
        keys(calc, "+1=.5")
        assertEquals("0.50", shown.text.toString())
        // Equals with no second operand keeps 7.
        keys(calc, "C7+=")
        assertEquals("7.00", shown.text.toString())
        // A paste of no text, or of digits too long for a number, is skipped.
        val clip = calc.getSystemService(ClipboardManager::class.java)
        // Clearing the clipboard tests a paste with no text. Twenty nines test a paste too long to
        // be a number.
        for (s in listOf(null, "99999999999999999999")) {
            if (s == null) clip.clearPrimaryClip() else clip.setPrimaryClip(ClipData.newPlainText("", s))
            // The paste button leaves the display at 7.00 in both cases.
            click(calc, R.id.copy); assertEquals("7.00", shown.text.toString())
        }
        // A pending + with no second number still saves 7, as an outgo.
        keys(calc, "+")
        click(calc, R.id.save)
        assertEquals("-7.00", Host.follow(calc).findViewById<TextView>(R.id.num).text.toString())
    }

    @Test
    fun editingABalanceEntryInTheCalculatorRerunsBalancesMoneyAndTotals() {
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        // A balance entry of 50, then an outgo of 20, giving balances 50 and 30.
        calc(detail, R.id.blance_number, "50")
        add(detail, R.id.j_number, "20")
        refresh(ctrl)
        recordMenu(ctrl, "50.00", "编辑")
        val edit = Host.follow(detail)
        click(edit, R.id.num)
        val calc = Host.follow(edit)
        // Clearing to 0 and saving the calculator rewrites the balance row at once, without saving
        // on the entry screen.
        keys(calc, "C")
        click(calc, R.id.save)
        // The balance row's change and balance become 0, and the outgo runs from there to -20.
        assertEquals(listOf(0.0 to 0.0, -20.0 to -20.0), rows("U.S. Bancorp").map { it.changeMoney to it.balanceMoney })
        // Money is -20. The income total drops from 50 to 0, and the outgo total stays at -20.
        assertEquals(listOf(-20.0, "0.0", "-20.0"), account("U.S. Bancorp").let { listOf(it.money, it.reamark4, it.reamark3) })
    }

    @Test
    fun editingALaterRecordMovesTheTotalsByItsChangeAndWritesAZeroBalance() {
        val ctrl = openAccount("U.S. Bancorp")
        val detail = ctrl.get()
        add(detail, R.id.add_number, "20")
        add(detail, R.id.j_number, "5")
        refresh(ctrl)
        recordMenu(ctrl, "-5.00", "编辑")
        val edit = Host.follow(detail)
        click(edit, R.id.num)
        val calc = Host.follow(edit)
        keys(calc, "C20")
        click(calc, R.id.save)
        // The calculator's save leads back to the entry screen, which is saved here as well.
        click(Host.follow(calc), R.id.save)
        // The outgo becomes -20, so the running balance goes 20, then 0.
        assertEquals(listOf(20.0 to 20.0, -20.0 to 0.0), rows("U.S. Bancorp").map { it.changeMoney to it.balanceMoney })
        // The outgo total moves by the edit's change: -5 + (-15) = -20.
        assertEquals(listOf(0.0, "20.0", "-20.0"), account("U.S. Bancorp").let { listOf(it.money, it.reamark4, it.reamark3) })
        // A record dated before both brings the first of them to zero.
        add(detail, R.id.j_number, "20", 1)
        // An outgo of 20 dated before both rows starts at -20. The others then run to 0 and -20.
        assertEquals(listOf(-20.0, 0.0, -20.0), rows("U.S. Bancorp").map { it.balanceMoney })
    }

    @Test
    fun renamedAccountReachesTheImageHeaderAndTheCalculator() {
        val detail = openAccount("U.S. Bancorp").get()
        click(detail, R.id.right_l)
        menu("编辑账户信息")
        val info = dialog()
        info.findViewById<EditText>(R.id.account_name).setText("Payroll")
        // Pressing back closes the info dialog and saves the new name. The idle lets the header
        // update.
        info.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Payroll", detail.findViewById<TextView>(R.id.header_de_title).text.toString())
        click(detail, R.id.add_number)
        // The calculator's start intent carries the new name in its "name" extra.
        assertEquals("Payroll", shadowOf(detail).nextStartedActivity.getStringExtra("name"))
    }

    @Test
    fun aRecordWithNoColourStoredOpensTheColoursWithThePlainOneMarked() {
        val ctrl = openAccount("U.S. Bancorp")
        add(ctrl.get(), R.id.add_number, "20")
        // Blanks the stored colour of every row directly in the database.
        rows("U.S. Bancorp").forEach { it.reamark4 = ""; it.save() }
        refresh(ctrl)
        recordMenu(ctrl, "20.00", "标签颜色")
        // A row with no stored colour opens the colour dialog with the third colour's mark shown.
        assertEquals(View.VISIBLE, dialog().window!!.decorView.findViewById<View>(R.id.rcolor3im).visibility)
    }

    @Test
    @Config(qualifiers = "zh")
    fun calculatorWritesAnAmountBelowTenCentsInWords() {
        val detail = openAccount("建行储值卡").get()
        click(detail, R.id.j_number)
        val calc = Host.follow(detail)
        // A leading point gives 0.05. The amount in words then holds only the cents.
        keys(calc, ".05")
        assertEquals("0.05", calc.findViewById<TextView>(R.id.calculate_tv).text.toString())
        assertEquals("零伍分", calc.findViewById<TextView>(R.id.calculate_upp).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun longImageThatCannotBeWrittenIsReportedAsFailed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.Group.STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // DCIM is a file, so the picture's folder cannot be made.
        File(Environment.getExternalStorageDirectory(), "DCIM").apply { parentFile!!.mkdirs(); createNewFile() }
        // The write fails because DCIM is a file, so no folder can be made under it. The screen
        // reports the failure.
        val detail = openAccount("U.S. Bancorp").get()
        lay(detail.window.decorView)
        click(detail, R.id.right_l)
        menu("保存长图")
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(Host.texts(detail).contains("生成长图失败"))
    }
}
