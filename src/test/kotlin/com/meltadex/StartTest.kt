/*
 * Runs the app's start screens under Robolectric and checks the database rows, preferences and
 * on-screen text they leave behind. Each test launches through Host and reads the shown texts,
 * while counts tallies six LitePal tables. The first test launches a second time to prove seeding
 * does not repeat, and the last one follows a screen opened from left_l, backs out and checks
 * ActivityManager.activitys.
 */
package com.meltadex

import android.support.v4.view.ViewPager
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_One
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.util.ActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.RobolectricTestRunner

/** The app's start: WelcomeActivity seeds the first-run data once and opens the account list. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Sizes come back in list order, so [11, 1, 2, 5, 8, 2] reads as 11 MoneyTypes, 1
     * C_Account_One, 2 C_Account_Type, 5 C_Account, 8 C_Project_Type and 2 C_Project rows.
     */
    private fun counts() = listOf(MoneyTypes::class.java, C_Account_One::class.java, C_Account_Type::class.java,
            C_Account::class.java, C_Project_Type::class.java, C_Project::class.java).map { DataSupport.findAll(it).size }

    @Test
    fun launcherSeedsOnceAndShowsTheAccountBook() {
        val activity = Host.launch()
        assertEquals(AccountActivity::class.java, activity.javaClass)
        val shown = Host.texts(activity)
        // A type's header shows at most eight characters of its name.
        for (name in listOf("Bank car", "Borrow", "U.S. Bancorp", "Wachovia Corporation", "HSBC North America Inc.", "Credit Card", "Apple Pay")) {
            assertTrue("$name in $shown", name in shown)
        }
        // Only the prefix is checked: the total string followed by a space, whatever amount comes
        // after it.
        assertTrue(shown.toString(), shown.any { it.startsWith(activity.getString(R.string.total) + " ") })
        assertEquals(listOf(11, 1, 2, 5, 8, 2), counts())
        val sp = SharePrefrens(activity)
        // The default of 0 differs from the expected 1, so a pass proves the key was written.
        assertEquals(1, sp.getInt(SharePrefrens.FRIST_USE, 0))
        // The default of -1 means a 0 here must have been stored, not defaulted.
        assertEquals(0, sp.getInt(SharePrefrens.TOURIST, -1))
        assertTrue(sp.getInt(SharePrefrens.USERID, 0) != 0)
        assertTrue(sp.getString(SharePrefrens.VIPTIME, "").isNotEmpty())

        // A second start keeps the data it seeded.
        assertEquals(AccountActivity::class.java, Host.launch().javaClass)
        // Unchanged counts show the second start added no duplicate rows.
        assertEquals(listOf(11, 1, 2, 5, 8, 2), counts())
    }

    @Test
    fun mainActivityOpensOnTheAccountTabWithTheSameData() {
        // This start seeds the rows that MainActivity is then expected to show.
        Host.launch()
        val main = Host.launch("MainActivity")
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertTrue(Host.texts(main).containsAll(listOf("Bank car", "U.S. Bancorp", "Apple Pay")))
    }

    @Test
    fun aScreenClosedByBackLeavesTheActivityListThatTheExitCloses() {
        val a = Host.launch()
        a.findViewById<View>(R.id.left_l).performClick()
        val me = Host.follow(a)
        // onBackPressed only asks the screen to finish, so the destroy callback is run by hand
        // before the list is checked.
        me.onBackPressed(); InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(me)
        assertFalse(me in ActivityManager.activitys)
        assertTrue(a in ActivityManager.activitys)
    }
}
