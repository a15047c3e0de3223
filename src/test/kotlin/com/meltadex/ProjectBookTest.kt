/*
 * Robolectric tests that drive the project-book screens with real clicks, key events and touch
 * sequences, then check both the views and the LitePal rows stored behind them. Private helpers
 * share the gestures: lay forces a full-screen measure and layout so list holders exist, rows,
 * texts and row read the laid-out list, pick taps a label in the newest dialog, and drag and
 * swipeOpen send MotionEvent sequences. Each test calls start(), moves to the project tab and
 * relies on the starting types and projects already present there. Records are added through
 * record(), which walks from the detail screen through the calculator to the final form and back,
 * so most money checks depend on that order of screens.
 */
package com.meltadex

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.meltadex.activity.ListTypeActivity
import com.meltadex.activity.ProjectArchveActivity
import com.meltadex.activity.ProjectSortRecyclerViewActivity
import com.meltadex.activity.SetDefaultHomeActivity
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.bean.db.C_Project_One
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.custom.SwipeLinearLayout
import com.meltadex.custom.calender.CalendarView
import com.meltadex.litepal.ProjectUtil
import com.meltadex.util.ActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProjectBookTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Dialog labels are resolved from resources so that pick compares against the same text the
     * app shows.
     */
    private fun str(id: Int) = app.getString(id)
    private fun lay(v: View) {
        // Builds an EXACTLY spec, so the view takes that size no matter what its layout params ask
        // for.
        val s = { n: Int -> View.MeasureSpec.makeMeasureSpec(n, View.MeasureSpec.EXACTLY) }
        // Without this pass Robolectric views keep zero size, a RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        v.measure(s(1080), s(1920)); v.layout(0, 0, 1080, 1920)
    }
    /**
     * Idles the main looper, lays out, then does both once more, because work posted during the
     * first layout (adapter updates, scrolls) only shows up in the second pass.
     */
    private fun lay(a: Activity) { Host.idle(); lay(a.window.decorView); Host.idle(); lay(a.window.decorView) }
    /**
     * Compares the whole text exactly, and first throws NoSuchElementException when no TextView
     * matches, which fails the test at the missing label.
     */
    private fun byText(root: View, text: String) = Host.views(root).first { it is TextView && it.text.toString() == text }
    /** Taps the entry [label] of the dialog on top. */
    private fun pick(label: String) {
        // The newest dialog is the one a click just opened; the !! fails fast if it has no window.
        val d = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog's items are laid out before the search so they can be found, and the looper
        // is idled after the click so handlers posted by it run before the next assertion.
        Host.idle(); lay(d); byText(d, label).performClick(); Host.idle()
    }
    /**
     * Host.launch() with no name runs before MainActivity is started; the cast gives tests access
     * to supportFragmentManager.
     */
    private fun start(): MainActivity { Host.launch(); return Host.launch("MainActivity") as MainActivity }
    private fun projectTab(main: Activity): RecyclerView {
        // menu2 selects pager page 1, as the tab test checks; the layout pass then binds that
        // page's list.
        main.findViewById<View>(R.id.menu2).performClick(); lay(main)
        // Tests keep this RecyclerView reference across reloads; only the fragment-recreation test
        // fetches it again.
        return main.findViewById(R.id.project_recy)
    }
    private fun rows(a: Activity, rv: RecyclerView): List<View> {
        // Maps every adapter position to its holder view, which relies on the 1920-pixel height
        // showing every row: a position with no bound holder makes the !! throw.
        lay(a); return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun texts(a: Activity, rv: RecyclerView, id: Int) =
        rows(a, rv).mapNotNull { it.findViewById<TextView?>(id) }.filter { it.isShown }.map { it.text.toString() }
    private fun row(a: Activity, rv: RecyclerView, id: Int, text: String) =
        rows(a, rv).first { it.findViewById<TextView?>(id)?.text?.toString() == text }
    /**
     * The side button is looked up inside the given container, so the same left_l and right_l ids
     * serve different title bars such as project_ctn and about_ctn.
     */
    private fun nav(a: Activity, ctn: Int, side: Int) { a.findViewById<View>(ctn).findViewById<View>(side).performClick(); Host.idle() }
    /** The activity comes back to the front, e.g. after the screen it started has finished. */
    private fun project(name: String): C_Project? = DataSupport.where("projectName = ?", name).findFirst(C_Project::class.java)
    /**
     * Returns a platform type that is used without !!, so assertNull(type("Life")) can see a
     * renamed type as missing, while reading a field of a missing type throws.
     */
    private fun type(name: String) = DataSupport.where("projectTypeName = ?", name).findFirst(C_Project_Type::class.java)
    private fun swipeOpen(sll: View) {
        val t = SystemClock.uptimeMillis()
        // Touches down at x=900 and moves through 800, 600 and 300 at a fixed y, a 600-pixel drag
        // to the left.
        sll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900f, 20f, 0))
        for (x in listOf(800f, 600f, 300f)) sll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 20f, 0))
        sll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300f, 20f, 0))
        // Gives the layout a second to settle once the finger lifts, so scrollX can be checked
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Long-presses row [from] of [rv] and drags it down past row [to]. */
    private fun drag(a: Activity, rv: RecyclerView, from: Int, to: Int) {
        lay(a)
        val v = rv.findViewHolderForAdapterPosition(from)!!.itemView
        val w = rv.findViewHolderForAdapterPosition(to)!!.itemView
        // The touch stays on the horizontal centre of the dragged row.
        val x = v.left + v.width / 2f
        val y0 = v.top + v.height / 2f
        // Aims at 80% of the target row's height so the dragged row ends below the target's centre
        // rather than stopping just at its edge.
        val y1 = w.top + w.height * 0.8f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0))
        // Holding still for one second is longer than the platform long-press timeout, so the drag
        // starts before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        for (i in 1..10) {
            // Ten equal steps from y0 to y1; with y0=100 and y1=380 the moves land at 128, 156 and
            // so on up to 380, and a layout after each lets the list move its items.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0)); lay(a.window.decorView)
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0))
        // Waits out the drop animation, then lays out so the holders match the new order before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); lay(a)
    }
    /** Picks the 15th of last month in the date dialog on top; returns that date as yyyy-MM-dd. */
    private fun pickDate(): String {
        val d = ShadowDialog.getLatestDialog().window!!.decorView
        lay(d); Host.idle(); lay(d)
        // One month back, then day 15; run in March it selects February 15, and since the day is
        // set after the month change, a 31st can't spill into another month.
        val c = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }
        val page = Host.views(d).filterIsInstance<CalendarView>().first {
            // More than one month page can exist, so the page is chosen by the bean at its first
            // day; moth counts months from 1, hence the +1 on Calendar.MONTH.
            val b = it.getBean(it.firstDayIndex); b.year == c.get(Calendar.YEAR) && b.moth == c.get(Calendar.MONTH) + 1 }
        // firstDayIndex is the child index of day 1 of that page, so adding 14 reaches day 15.
        page.getChildAt(page.firstDayIndex + 14).performClick(); Host.idle()
        // %tF formats the Calendar as year-month-day with zero padding, the form stored in cdate.
        return String.format("%tF", c)
    }
    /** Adds a record on the detail screen: [button], the calculator keys, then remark (and date) on the last screen. */
    private fun record(detail: Activity, button: Int, keys: List<Int>, remark: String, date: Boolean = false): String? {
        detail.findViewById<View>(button).performClick()
        // The activity started by the button is the calculator that the keys are pressed on.
        val calc = Host.follow(detail)
        keys.forEach { calc.findViewById<View>(it).performClick() }
        calc.findViewById<View>(R.id.save).performClick()
        // Saving the calculator opens the final form, where remark and date are entered.
        val end = Host.follow(calc)
        end.findViewById<EditText>(R.id.remark).setText(remark)
        var picked: String? = null
        if (date) { end.findViewById<View>(R.id.select_date_ll).performClick(); Host.idle(); picked = pickDate()
            // The form must show the picked date before saving, which checks that the dialog wrote
            // it back.
            assertEquals(picked, end.findViewById<TextView>(R.id.date_tv).text.toString()) }
        end.findViewById<View>(R.id.save).performClick()
        // Saving must close the form; the detail screen is then resumed so the caller's assertions
        // read its refreshed list and totals. The return value is null when no date was picked.
        assertTrue(end.isFinishing); Host.resume(detail)
        return picked
    }
    /** Opens the menu of the record with [remark] on the detail screen [d] and picks [label]. */
    private fun recordMenu(d: Activity, remark: String, label: Int) {
        // With repeated remarks the topmost matching row is used, which is the newest record since
        // the list is ordered newest first.
        row(d, d.findViewById(R.id.project_de_recyclerview), R.id.reamark_tv, remark).findViewById<View>(R.id.account_de_item).performClick(); pick(str(label))
    }
    /**
     * Newest cdate first, with createTime breaking ties, so two records made on the same day list
     * the one created later first.
     */
    private fun details(p: C_Project) = DataSupport.where("projectId = ?", p.projectId).order("cdate desc, createTime desc").find(C_Project_Detail_1::class.java)

    @Test
    fun tabShellSwitchesTabsOpensTheSavedStartPageAndClosesOnASecondBack() {
        Host.launch()
        // Stored before MainActivity starts, so the me tab is built with this value already in
        // place.
        SharePrefrens(app).saveInt(SharePrefrens.TOURIST, 1) // what a sign-in leaves, so the me tab shows its settings
        val main = Host.launch("MainActivity") as MainActivity
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // A selected tab shows accountRed text and an icon created from the given selected mipmap.
        fun selected(a: Activity, tv: Int, im: Int, icon: Int) {
            assertEquals(app.resources.getColor(R.color.accountRed), a.findViewById<TextView>(tv).currentTextColor)
            assertEquals(icon, shadowOf(a.findViewById<View>(im).background).createdFromResId)
        }
        // Page 0 is selected when nothing has been stored for the start page.
        assertEquals(0, pager.currentItem); selected(main, R.id.menu1_tv, R.id.menu1_im, R.mipmap.btn_account_s)
        main.findViewById<View>(R.id.menu2).performClick()
        assertEquals(1, pager.currentItem); selected(main, R.id.menu2_tv, R.id.menu2_im, R.mipmap.btn_project_s)
        assertEquals(app.resources.getColor(R.color.DarkGray), main.findViewById<TextView>(R.id.menu1_tv).currentTextColor)
        assertEquals(R.mipmap.btn_account_d, shadowOf(main.findViewById<View>(R.id.menu1_im).background).createdFromResId)
        // menu4 maps to page 2, so the pager holds the three tabs checked here.
        main.findViewById<View>(R.id.menu4).performClick(); Host.idle()
        assertEquals(2, pager.currentItem); selected(main, R.id.menu4_tv, R.id.menu4_im, R.mipmap.btn_my_s)
        // me tab → start page → projects
        main.findViewById<View>(R.id.set_home).performClick()
        val home = Host.follow(main) as SetDefaultHomeActivity
        // style2 stores the projects page as the start page; the screen finishes straight away.
        home.findViewById<View>(R.id.style2).performClick()
        assertTrue(home.isFinishing)
        val again = Host.launch("MainActivity")
        // A fresh MainActivity opens on page 1 because of the saved choice.
        assertEquals(1, again.findViewById<ViewPager>(R.id.viewpager).currentItem)
        selected(again, R.id.menu2_tv, R.id.menu2_im, R.mipmap.btn_project_s)
        // Back once: a hint; after 2 s the hint starts over; twice within 2 s: every activity closes
        val back = { again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); Host.idle() }
        // The first back press only shows the hint toast and leaves the activity open.
        back()
        assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
        // Waiting 2100 ms passes the two-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        back()
        // That press shows a second hint toast, making the count 2, and still does not close.
        assertEquals(2, ShadowToast.shownToastCount()); assertFalse(again.isFinishing)
        // A press within two seconds of the previous one finishes every open activity, both
        // MainActivity instances included.
        back()
        assertTrue(again.isFinishing && main.isFinishing)
        // The app's activity list is emptied as well.
        assertTrue(ActivityManager.activitys.isEmpty())
    }

    @Test
    fun projectListShowsTypesWithTheirProjectsAndItsMenusAddOpenAndReload() {
        val main = start()
        val rv = projectTab(main)
        // The starting data has these two projects, one under Life and one under Work.
        assertEquals(listOf("Company Reimbursement", "Gift Money"), texts(main, rv, R.id.project_item_name))
        assertEquals(listOf("Life", "Work"), texts(main, rv, R.id.project_recycler_header_name))
        // Footers show each project's money with two decimals; nothing has been recorded yet.
        assertEquals(listOf("0.00", "0.00"), texts(main, rv, R.id.project_foolter_num))
        // right button: a new project in the first type, whose header stays hidden
        nav(main, R.id.project_ctn, R.id.right_l)
        val added = project("New Project")!!
        assertEquals(type("Uncategorized").projectTypeId, added.projectTypeId)
        assertEquals(listOf("New Project", "Company Reimbursement", "Gift Money"), texts(main, rv, R.id.project_item_name))
        assertEquals(View.GONE, rows(main, rv)[0].findViewById<View>(R.id.project_recycler_header_ll).visibility)
        // the upload_project broadcast reloads the list
        val one = DataSupport.findFirst(C_Project_One::class.java)
        // Written straight to the database, so the list does not change until it is told to
        // reload.
        ProjectUtil.addProject(one.uId, one.projectOneId, type("Work").projectTypeId, "Side")
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("upload_project")); Host.idle()
        // Side lands last because Work is the last type and Side comes after Gift Money in it.
        assertEquals(listOf("New Project", "Company Reimbursement", "Gift Money", "Side"), texts(main, rv, R.id.project_item_name))
        // left menu: archive, sort, list type
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.archive_peoject))
        // The archive menu entry only starts the archive screen; here just its intent is checked.
        assertEquals(ProjectArchveActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.sorting_sort))
        val sort = shadowOf(main).nextStartedActivity
        assertEquals(ProjectSortRecyclerViewActivity::class.java.name, sort.component!!.className)
        // The sort entry passes type 0 and the id of the C_Project_One row, which the sort screen
        // uses to list types.
        assertEquals(0, sort.getIntExtra("type", -1)); assertEquals(one.projectOneId, sort.getStringExtra("id"))
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.list_type))
        val listType = Host.follow(main) as ListTypeActivity
        listType.findViewById<View>(R.id.style2).performClick()
        // style2 on the list-type screen stores 1 under PROJECT_LIST_TYPE.
        assertEquals(1, SharePrefrens(app).getInt(SharePrefrens.PROJECT_LIST_TYPE, 0))
        Host.resume(main)
        // With that list type, every bottom number row present is visible; rows lacking the view
        // count as visible through the elvis, which binds tighter than ==.
        assertTrue(rows(main, rv).all { r -> listOf(R.id.project_foolter_botton_num_ll, R.id.project_item_botton_num_ll_sj)
            .all { r.findViewById<View?>(it)?.visibility ?: View.VISIBLE == View.VISIBLE } })
        // archiving the first type's last project shows the next type's header; a tab switch lists the stored projects
        for (n in listOf("New Project", "Gift Money")) row(main, rv, R.id.project_item_name, n).findViewById<View>(R.id.tv_gd).performClick()
        assertEquals(listOf("Life", "Work"), texts(main, rv, R.id.project_recycler_header_name))
        // Leaving the tab and coming back rebuilds the list from storage, so only unarchived
        // projects remain.
        main.findViewById<View>(R.id.menu1).performClick(); projectTab(main)
        assertEquals(listOf("Company Reimbursement", "Side"), texts(main, rv, R.id.project_item_name))
    }

    @Test
    fun aTypesMenuAddsEditsRefusesAnEmptyNameOpensItsSortAndKeepsATypeWithProjects() {
        val main = start()
        val rv = projectTab(main)
        fun header(name: String) = row(main, rv, R.id.project_recycler_header_name, name)
        // The header's add button creates a project in that type, after the type's existing
        // projects.
        header("Life").findViewById<View>(R.id.project_recycler_header_add).performClick()
        assertEquals(listOf("Company Reimbursement", "New Project", "Gift Money"), texts(main, rv, R.id.project_item_name))
        assertEquals(type("Life").projectTypeId, project("New Project")!!.projectTypeId)
        // orderId counts from 0 within a type, so the second project in Life gets 1.
        assertEquals(1, project("New Project")!!.orderId)
        // edit: an empty name is refused, a name is saved
        header("Life").findViewById<View>(R.id.project_recycler_header_name).performClick(); pick(str(R.string.editor))
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.account_type_name)
        // Dismissing with an empty name is refused: a toast appears and the dialog stays open.
        name.setText(""); dialog.dismiss()
        assertEquals("账户名不能为空", ShadowToast.getTextOfLatestToast()); assertTrue(dialog.isShowing)
        // A non-empty name is saved on dismiss and the header updates.
        name.setText("Home"); dialog.dismiss(); Host.idle()
        assertEquals(listOf("Home", "Work"), texts(main, rv, R.id.project_recycler_header_name))
        // The type row is renamed in place, so a lookup by the old name finds nothing.
        assertNull(type("Life"))
        // sort this type's projects
        header("Home").findViewById<View>(R.id.project_recycler_header_name).performClick(); pick(str(R.string.project_sorting))
        val sort = Host.follow(main) as ProjectSortRecyclerViewActivity
        lay(sort)
        // The sort screen opened from a header lists only that type's projects, in orderId order.
        assertEquals(listOf("Company Reimbursement", "New Project"), texts(sort, sort.findViewById(R.id.recyclew_sort), R.id.sort_name))
        // delete is refused while the type has projects
        header("Home").findViewById<View>(R.id.project_recycler_header_name).performClick(); pick(str(R.string.delete))
        // The refusal text is found among the texts Host.texts reads from main, and the type is
        // kept.
        assertTrue(Host.texts(main).contains("该项目下还有子项!"))
        assertEquals("Home", type("Home").projectTypeName)
    }

    @Test
    fun aProjectsMenuEditsMovesCopiesColoursDeletesAndASwipeArchives() {
        val main = start()
        val rv = projectTab(main)
        fun r(name: String) = row(main, rv, R.id.project_item_name, name)
        // Tapping a project name opens its edit dialog; dismissing saves the name and details.
        r("Company Reimbursement").findViewById<View>(R.id.project_item_name).performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.project_name).setText("Trip")
        edit.findViewById<EditText>(R.id.project_details).setText("Hotel")
        edit.dismiss(); Host.idle()
        assertEquals("Hotel", project("Trip")!!.details)
        assertEquals("Hotel", r("Trip").findViewById<TextView>(R.id.project_item_details).text.toString())
        // move to Work: placed after Gift Money
        r("Trip").findViewById<View>(R.id.more).performClick(); pick(str(R.string.update_sorting)); pick("Work")
        // A moved project goes to the end of its new type: Gift Money keeps 0 and Trip gets 1.
        assertEquals(type("Work").projectTypeId, project("Trip")!!.projectTypeId); assertEquals(1, project("Trip")!!.orderId)
        // Life is left with no projects and its header hides, so only Work is shown.
        assertEquals(listOf("Work"), texts(main, rv, R.id.project_recycler_header_name))
        row(main, rv, R.id.project_recycler_header_name, "Work").findViewById<View>(R.id.project_recycler_header_name).performClick(); pick(str(R.string.project_sorting))
        Host.follow(main).let { assertEquals(listOf("Gift Money", "Trip"), texts(it, it.findViewById(R.id.recyclew_sort), R.id.sort_name)) }
        // copy the first row: the copy goes to the end of the type
        r("Gift Money").findViewById<View>(R.id.more).performClick(); pick(str(R.string.copy))
        // A copy keeps the name and is appended to the end of the type.
        assertEquals(listOf("Gift Money", "Trip", "Gift Money"), texts(main, rv, R.id.project_item_name))
        // Ordered by orderId, the original keeps 0 and the copy takes 2, after Trip's 1.
        assertEquals(listOf(0, 2), DataSupport.where("projectName = ?", "Gift Money").order("orderId asc").find(C_Project::class.java).map { it.orderId })
        // label colour
        r("Trip").findViewById<View>(R.id.more).performClick(); pick(str(R.string.label_color))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rcolor1).performClick()
        // The chosen colour is stored as a string code in reamark8.
        assertEquals("2", project("Trip")!!.reamark8)
        r("Trip").findViewById<View>(R.id.more).performClick(); pick(str(R.string.label_color))
        // Reopening the colour dialog marks the stored colour with its check view.
        ShadowDialog.getLatestDialog().apply { assertEquals(View.VISIBLE, findViewById<View>(R.id.rcolor1im).visibility); dismiss() }
        val again = Host.launch("MainActivity")
        // A new MainActivity instance draws the stored colour, compared by constantState because
        // each lookup of the drawable gives a new object.
        assertEquals(app.getDrawable(R.drawable.rcolor1_bg)!!.constantState,
            row(again, projectTab(again), R.id.project_item_name, "Trip").findViewById<View>(R.id.project_item_num).background?.constantState)
        // delete the copy (the last row)
        rows(main, rv).last { it.findViewById<View?>(R.id.more) != null }.findViewById<View>(R.id.more).performClick(); pick(str(R.string.delete))
        // Only one Gift Money row is left in the database after the delete.
        assertEquals(1, DataSupport.where("projectName = ?", "Gift Money").find(C_Project::class.java).size)
        assertEquals(listOf("Gift Money", "Trip"), texts(main, rv, R.id.project_item_name))
        // archive both rows of Work by swiping each open and tapping its archive button
        for (name in listOf("Gift Money", "Trip")) {
            val sll = r(name).findViewById<SwipeLinearLayout>(R.id.project_item_sll)
            // A positive scrollX shows the row slid open to reveal its buttons.
            swipeOpen(sll); assertTrue(sll.scrollX > 0)
            sll.findViewById<View>(R.id.tv_gd).performClick(); Host.idle()
        }
        // states is 1 for archived projects.
        assertEquals(listOf(1, 1), listOf(project("Gift Money")!!.states, project("Trip")!!.states))
        // Archiving leaves orderId unchanged.
        assertEquals(listOf(0, 1), listOf(project("Gift Money")!!.orderId, project("Trip")!!.orderId))
        // No projects are shown once both are archived.
        assertEquals(emptyList<String>(), texts(main, rv, R.id.project_item_name))
        // the archive's sort screen opens in the archive's order
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.archive_peoject)); val archive = Host.follow(main)
        row(archive, archive.findViewById(R.id.recyclew_sort), R.id.account_item_name, "Trip").findViewById<View>(R.id.account_item_more_rl).performClick(); pick(str(R.string.sort))
        // The sort screen opened from the archive lists archived projects in their orderId order.
        Host.follow(archive).let { assertEquals(listOf("Gift Money", "Trip"), texts(it, it.findViewById(R.id.recyclew_sort), R.id.sort_name)) }
    }

    @Test
    fun theSortScreenReordersTypesByDragAndTheListFollows() {
        val main = start()
        val rv = projectTab(main)
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.sorting_sort))
        val sort = Host.follow(main) as ProjectSortRecyclerViewActivity
        val list = sort.findViewById<RecyclerView>(R.id.recyclew_sort)
        assertEquals(listOf("Life", "Work"), texts(sort, list, R.id.sort_name))
        // Drags Life down past Work.
        drag(sort, list, 0, 1)
        assertEquals(listOf("Work", "Life"), texts(sort, list, R.id.sort_name))
        // Leaving through the back button saves the new order.
        nav(sort, R.id.about_ctn, R.id.left_l)
        // Work now takes orderId 1 and Life takes 2.
        assertEquals(listOf(1, 2), listOf(type("Work").orderId, type("Life").orderId))
        Host.resume(main)
        // Resuming the main screen reloads the headers in the stored order.
        assertEquals(listOf("Work", "Life"), texts(main, rv, R.id.project_recycler_header_name))
    }

    @Test
    fun theArchiveListsArchivedProjectsAndEditsSortsRestoresAndDeletesThem() {
        val main = start()
        val rv = projectTab(main)
        for (name in listOf("Company Reimbursement", "Gift Money"))
            row(main, rv, R.id.project_item_name, name).findViewById<View>(R.id.tv_gd).performClick()
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.archive_peoject))
        val archive = Host.follow(main) as ProjectArchveActivity
        val list = archive.findViewById<RecyclerView>(R.id.recyclew_sort)
        fun a(name: String) = row(archive, list, R.id.account_item_name, name)
        assertEquals(listOf("Company Reimbursement", "Gift Money"), texts(archive, list, R.id.account_item_name))
        // Tapping an archived row opens the same edit dialog as on the main list; dismissing
        // saves.
        a("Company Reimbursement").findViewById<View>(R.id.child_re).performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.project_name).setText("Trip"); dismiss() }; Host.idle()
        assertEquals(listOf("Trip", "Gift Money"), texts(archive, list, R.id.account_item_name))
        // sort: Gift Money first
        a("Gift Money").findViewById<View>(R.id.account_item_more_rl).performClick(); pick(str(R.string.sort))
        val sort = Host.follow(archive) as ProjectSortRecyclerViewActivity
        // Dragging Gift Money below Trip and then going back stores the new order.
        drag(sort, sort.findViewById(R.id.recyclew_sort), 0, 1); nav(sort, R.id.about_ctn, R.id.left_l)
        // The dragged order is saved as orderIds 0 and 1.
        assertEquals(listOf(0, 1), listOf(project("Gift Money")!!.orderId, project("Trip")!!.orderId))
        Host.resume(archive)
        assertEquals(listOf("Gift Money", "Trip"), texts(archive, list, R.id.account_item_name))
        // restore Trip, delete Gift Money
        a("Trip").findViewById<View>(R.id.account_item_archive).performClick(); Host.idle()
        assertEquals(0, project("Trip")!!.states)
        a("Gift Money").findViewById<View>(R.id.account_item_more_rl).performClick(); pick(str(R.string.delete))
        // Deleting from the archive removes the database row.
        assertNull(project("Gift Money"))
        assertEquals(emptyList<String>(), texts(archive, list, R.id.account_item_name))
        archive.finish(); Host.resume(main)
        // Only the restored project shows on the main list.
        assertEquals(listOf("Trip"), texts(main, rv, R.id.project_item_name))
    }

    @Test
    fun projectDetailShowsPlanAndActualBalancesAndAddsRecordsByYearWithDateAndRemark() {
        val main = start()
        val rv = projectTab(main)
        row(main, rv, R.id.project_item_name, "Company Reimbursement").findViewById<View>(R.id.project_item_name).performClick()
        ShadowDialog.getLatestDialog().apply {
            // project_remark4 holds the planned income and project_remark3 the planned spending.
            findViewById<EditText>(R.id.project_remark4).setText("100"); findViewById<EditText>(R.id.project_remark3).setText("30"); dismiss() }
        Host.idle()
        row(main, rv, R.id.project_item_name, "Company Reimbursement").findViewById<View>(R.id.project_recyclerview_item_num_ll).performClick()
        val detail = Host.follow(main)
        fun t(id: Int) = detail.findViewById<TextView>(id).text.toString()
        // Planned spending is shown negative.
        assertEquals("100.00", t(R.id.plan_in_changeMoney)); assertEquals("-30.00", t(R.id.plan_out_changeMoney))
        // Plan balance is 100 - 30 = 70.
        assertEquals(str(R.string.plan_balance) + " = 70.00", t(R.id.project_details_plan))
        // The no-data view stays visible until a record exists.
        assertTrue(detail.findViewById<View>(R.id.nodata).isShown)
        // add_number records income: keys 1, 2, 0 make 120, dated the 15th of last month.
        val date = record(detail, R.id.add_number, listOf(R.id.b1, R.id.b2, R.id.b0), "Lunch", date = true)
        // j_number records spending: 45, dated today.
        record(detail, R.id.j_number, listOf(R.id.b4, R.id.b5), "Taxi")
        val p = project("Company Reimbursement")!!
        // money is 120 - 45 = 75; reamark6 keeps the income total and reamark5 the spending total
        // as a negative.
        assertEquals(75.0, p.money, 0.001); assertEquals(120.0, p.reamark6.toDouble(), 0.001); assertEquals(-45.0, p.reamark5.toDouble(), 0.001)
        val ds = details(p)
        // Taxi comes first because it is dated today and Lunch last month.
        assertEquals(listOf("Taxi", "Lunch"), ds.map { it.reamark }); assertEquals(date, ds[1].cdate)
        assertEquals(listOf(-45.0, 120.0), ds.map { it.changeMoney })
        val list = detail.findViewById<RecyclerView>(R.id.project_de_recyclerview)
        // One year header per distinct year; in January the two records fall in different years
        // and two headers appear.
        assertEquals(ds.map { it.cdate.take(4) }.distinct(), texts(detail, list, R.id.year_tv))
        assertEquals(listOf("Taxi", "Lunch"), texts(detail, list, R.id.reamark_tv))
        // The row shows month and day only, so the first five characters of the date (year and
        // dash) are dropped.
        assertEquals(date!!.substring(5), texts(detail, list, R.id.date_tv)[1])
        assertFalse(detail.findViewById<View>(R.id.nodata).isShown)
        assertEquals("120.00", t(R.id.sj_in_changeMoney)); assertEquals("-45.00", t(R.id.sj_out_changeMoney))
        assertEquals(str(R.string.actual_blanace) + " = 75.00", t(R.id.project_details_money))
        // the balance button sets the balance straight from the calculator: the change is recorded
        detail.findViewById<View>(R.id.blance_number).performClick()
        val calc = Host.follow(detail)
        listOf(R.id.b1, R.id.b0, R.id.b0).forEach { calc.findViewById<View>(it).performClick() }
        // The balance button opens the calculator directly; saving there finishes it with no final
        // form.
        calc.findViewById<View>(R.id.save).performClick(); assertTrue(calc.isFinishing); Host.resume(detail)
        // The entered amount becomes the new balance.
        assertEquals(100.0, project("Company Reimbursement")!!.money, 0.001)
        // The difference, 100 - 75 = 25, is stored as a record marked by reamark3 "2".
        assertEquals(listOf(25.0), details(p).filter { it.reamark3 == "2" }.map { it.changeMoney })
        // That record's remark reads balance_in.
        assertTrue(texts(detail, list, R.id.reamark_tv).contains(str(R.string.balance_in)))
        assertEquals(str(R.string.actual_blanace) + " = 100.00", t(R.id.project_details_money))
    }

    @Test
    fun aRecordsMenuEditsCopiesColoursAndDeletesWithTheProjectsMoneyKeptInStep() {
        val main = start()
        val rv = projectTab(main)
        row(main, rv, R.id.project_item_name, "Gift Money").findViewById<View>(R.id.project_recyclerview_item_num_ll).performClick()
        val detail = Host.follow(main)
        record(detail, R.id.add_number, listOf(R.id.b2, R.id.b0), "Gift")
        val list = detail.findViewById<RecyclerView>(R.id.project_de_recyclerview)
        fun menu(remark: String, label: Int, d: Activity = detail) = recordMenu(d, remark, label)
        fun p() = project("Gift Money")!!
        menu("Gift", R.string.copy_item_today)
        // Copying to today adds another 20, so money and income both reach 40.
        assertEquals(40.0, p().money, 0.001); assertEquals(40.0, p().reamark6.toDouble(), 0.001)
        menu("Gift", R.string.copy_item_to_date); val date = pickDate()
        // Copying to a picked date adds 20 more, making 60.
        assertEquals(60.0, p().money, 0.001)
        // Exactly one record carries the picked date.
        assertEquals(listOf(date), details(p()).filter { it.cdate == date }.map { it.cdate })
        assertEquals(listOf("Gift", "Gift", "Gift"), texts(detail, list, R.id.reamark_tv))
        menu("Gift", R.string.label_color); ShadowDialog.getLatestDialog().findViewById<View>(R.id.rcolor2).performClick()
        // The newest record gets the colour code "4" in reamark4.
        assertEquals("4", details(p())[0].reamark4)
        menu("Gift", R.string.editor)
        val edit = Host.follow(detail)
        edit.findViewById<EditText>(R.id.remark).setText("Present"); edit.findViewById<View>(R.id.save).performClick(); Host.resume(detail)
        // Editing changes the record opened from the top row, the newest one.
        assertEquals(listOf("Present", "Gift", "Gift"), details(p()).map { it.reamark })
        menu("Present", R.string.delete)
        // Deleting the 20-unit record brings money and income back to 40.
        assertEquals(40.0, p().money, 0.001); assertEquals(40.0, p().reamark6.toDouble(), 0.001)
        assertEquals(listOf("Gift", "Gift"), texts(detail, list, R.id.reamark_tv))
        // a project that still has records is not deleted
        detail.finish(); Host.resume(main)
        row(main, rv, R.id.project_item_name, "Gift Money").findViewById<View>(R.id.more).performClick(); pick(str(R.string.delete))
        // A project that still has records refuses deletion and shows this message.
        assertTrue(Host.texts(main).contains("该项目下还有明细"))
        assertEquals("40.00", row(main, rv, R.id.project_item_name, "Gift Money").findViewById<TextView>(R.id.project_item_num).text.toString())
        // copies of an out record keep a project's negative money
        row(main, rv, R.id.project_item_name, "Company Reimbursement").findViewById<View>(R.id.project_recyclerview_item_num_ll).performClick()
        val out = Host.follow(main); record(out, R.id.j_number, listOf(R.id.b4, R.id.b5), "Taxi")
        // A copy of the -45 spending record keeps its sign, so money goes from -45 to -90.
        menu("Taxi", R.string.copy_item_today, out); assertEquals(-90.0, project("Company Reimbursement")!!.money, 0.001)
        // A second copy to a picked date brings it to -135.
        menu("Taxi", R.string.copy_item_to_date, out); pickDate(); assertEquals(-135.0, project("Company Reimbursement")!!.money, 0.001)
    }

    @Test
    fun deletingTheEarliestRecordRestartsTheBalancesAndAnUncolouredRecordOpensItsColours() {
        val main = start()
        val rv = projectTab(main)
        row(main, rv, R.id.project_item_name, "Gift Money").findViewById<View>(R.id.project_recyclerview_item_num_ll).performClick()
        val detail = Host.follow(main)
        fun menu(remark: String, label: Int) = recordMenu(detail, remark, label)
        fun p() = project("Gift Money")!!
        // Two 20-unit incomes dated last month, then a 5-unit spend today.
        record(detail, R.id.add_number, listOf(R.id.b2, R.id.b0), "Gift", date = true)
        record(detail, R.id.add_number, listOf(R.id.b2, R.id.b0), "Tip", date = true)
        record(detail, R.id.j_number, listOf(R.id.b5), "Taxi")
        // the earliest record, by the menu, then by the swipe's delete button
        menu("Gift", R.string.delete)
        // With Gift gone, the running balances restart from Tip: Taxi 15 = 20 - 5, listed before
        // Tip's 20.
        assertEquals(listOf(15.0, 20.0), details(p()).map { it.balanceMoney })
        row(detail, detail.findViewById(R.id.project_de_recyclerview), R.id.reamark_tv, "Tip").findViewById<View>(R.id.account_de_item_archive).performClick(); Host.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Host.idle()
        // Only Taxi remains, so its running balance becomes -5.
        assertEquals(listOf("Taxi" to -5.0), details(p()).map { it.reamark to it.balanceMoney })
        // a record with no label colour stored (empty reamark4) opens the colours with the plain one marked
        details(p()).forEach { it.reamark4 = ""; it.save() }
        Host.resume(detail)
        menu("Taxi", R.string.label_color)
        // With no colour stored, the dialog marks rcolor3, the plain choice.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.rcolor3im).visibility)
    }

    @Test
    fun theArchiveTakesOutOnlyTheDeletedOrRestoredRow() {
        val main = start()
        val rv = projectTab(main)
        nav(main, R.id.project_ctn, R.id.right_l)
        for (name in listOf("New Project", "Company Reimbursement", "Gift Money"))
            row(main, rv, R.id.project_item_name, name).findViewById<View>(R.id.tv_gd).performClick()
        nav(main, R.id.project_ctn, R.id.left_l); pick(str(R.string.archive_peoject))
        val archive = Host.follow(main)
        val list = archive.findViewById<RecyclerView>(R.id.recyclew_sort)
        // The archive's order isn't asserted, so the test works from whatever order the list
        // shows.
        val names = texts(archive, list, R.id.account_item_name)
        assertEquals(3, names.size)
        row(archive, list, R.id.account_item_name, names[0]).findViewById<View>(R.id.account_item_more_rl).performClick(); pick(str(R.string.delete))
        // Deleting the first row removes just that row.
        assertEquals(names.drop(1), texts(archive, list, R.id.account_item_name))
        row(archive, list, R.id.account_item_name, names[1]).findViewById<View>(R.id.account_item_archive).performClick(); Host.idle()
        // Restoring the next row removes just that row as well.
        assertEquals(names.drop(2), texts(archive, list, R.id.account_item_name))
        // no layout pass was dropped for a list that disagreed with its adapter
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("WrapContentLLM").map { it.throwable.message })
    }

    @Test
    fun theProjectCalculatorDropsAnOpenOperatorStartsANewNumberAfterEqualsAndSkipsAPasteThatIsNoNumber() {
        val main = start()
        val rv = projectTab(main)
        row(main, rv, R.id.project_item_name, "Gift Money").findViewById<View>(R.id.project_recyclerview_item_num_ll).performClick()
        val detail = Host.follow(main)
        detail.findViewById<View>(R.id.add_number).performClick()
        val calc = Host.follow(detail)
        fun press(vararg ids: Int) = ids.forEach { calc.findViewById<View>(it).performClick() }
        fun shown() = calc.findViewById<TextView>(R.id.calculate_tv).text.toString()
        // c4 followed at once by c5 leaves 5 with no second operand, so the open operator is
        // dropped and 5.00 is shown.
        press(R.id.b5, R.id.c4, R.id.c5); assertEquals("5.00", shown())
        // Continuing from 5 with c4, 2 and c5 gives 7.00.
        press(R.id.c4, R.id.b2, R.id.c5); assertEquals("7.00", shown())
        // A digit right after c5 starts a new number instead of appending to 7.
        press(R.id.b3); assertEquals("3.00", shown())
        val clip = app.getSystemService(ClipboardManager::class.java)
        // An empty clipboard, an empty string and a 20-digit number each leave the display at
        // 3.00.
        for (s in listOf(null, "", "99999999999999999999")) {
            if (s == null) clip.clearPrimaryClip() else clip.setPrimaryClip(ClipData.newPlainText("", s))
            press(R.id.copy); assertEquals("3.00", shown())
        }
        // A trailing c4 before saving is dropped; the amount passed on under nums is 3.00.
        press(R.id.c4, R.id.save)
        assertEquals("3.00", shadowOf(calc).nextStartedActivity.getStringExtra("nums"))
    }

    @Test
    fun projectTabWorksOnARecreatedView() {
        val main = start()
        projectTab(main)
        val f = main.supportFragmentManager.fragments.first { it is com.meltadex.fragment.ProjectFragment }
        // Detaching and attaching the fragment destroys and rebuilds its view, so the list
        // reference has to be fetched again.
        main.supportFragmentManager.beginTransaction().detach(f).commitNow()
        main.supportFragmentManager.beginTransaction().attach(f).commitNow()
        val rv = main.findViewById<RecyclerView>(R.id.project_recy)
        lay(main)
        assertEquals(listOf("Company Reimbursement", "Gift Money"), texts(main, rv, R.id.project_item_name))
        nav(main, R.id.project_ctn, R.id.right_l)
        // The right button still adds New Project after the view is rebuilt.
        assertEquals(listOf("New Project", "Company Reimbursement", "Gift Money"), texts(main, rv, R.id.project_item_name))
    }

    @Test
    fun editingOrDeletingTheFirstRecordWritesALaterRunningBalanceOfZero() {
        val main = start()
        row(main, projectTab(main), R.id.project_item_name, "Gift Money").findViewById<View>(R.id.project_recyclerview_item_num_ll).performClick()
        val detail = Host.follow(main)
        record(detail, R.id.add_number, listOf(R.id.b2, R.id.b0), "Gift", date = true)
        record(detail, R.id.j_number, listOf(R.id.b5), "Taxi")
        recordMenu(detail, "Gift", R.string.editor)
        val edit = Host.follow(detail)
        // The num field of the edit form opens the calculator to change the amount.
        edit.findViewById<View>(R.id.num).performClick()
        val calc = Host.follow(edit)
        // clear wipes 20, 5 is entered and saved.
        listOf(R.id.clear, R.id.b5, R.id.save).forEach { calc.findViewById<View>(it).performClick() }
        // Saving the form that follows stores the edit.
        Host.follow(calc).findViewById<View>(R.id.save).performClick(); Host.resume(detail)
        // Oldest first: Gift now 5 and Taxi 5 - 5 = 0.
        assertEquals(listOf(5.0, 0.0), details(project("Gift Money")!!).reversed().map { it.balanceMoney })
        // deleting the earliest record brings a later balance to zero too
        record(detail, R.id.add_number, listOf(R.id.b5), "Tip")
        recordMenu(detail, "Gift", R.string.delete)
        // With Gift deleted, Taxi starts at -5 and Tip brings it back to -5 + 5 = 0.
        assertEquals(listOf(-5.0, 0.0), details(project("Gift Money")!!).reversed().map { it.balanceMoney })
    }
}
