/*
 * Robolectric tests that drive RowsActivity and RowsFragment through SmartRefreshLayout's
 * autoLoadMore and autoRefresh, then check the adapter's rows and the page numbers each screen's
 * await block recorded. Each test builds a screen and idles the main looper so page 1 lands. It
 * then triggers a pull and idles again before asserting. The row strings and page lists fix how
 * pull-up appends, pull-down replaces and paging stops at the total.
 */
package com.pelvatro.base

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Page lists: pull-up appends the next page, pull-down / reload replaces the list, and paging stops at the total. */
@RunWith(RobolectricTestRunner::class)
class PageListTest {

    @Before
    fun setUp() = initBaseLibrary()

    /**
     * toList copies the adapter data into a plain List, so assertEquals compares it by content
     * against the expected List.
     */
    private fun RowsActivity.rows() = listAdapter.data.toList()

    @Test
    fun pullUpAppendsUntilTheTotalThenPullDownReplaces() {
        val activity = Robolectric.buildActivity(RowsActivity::class.java).setup().get()
        // Lets the first load, page 1, finish before the refresh layout is read; page 1 shows 10
        // rows here.
        idle(1000)
        val refresh = activity.refreshLayout as SmartRefreshLayout
        assertEquals((1..10).map { "row $it" }, activity.rows())

        // pull-up: page 2 is added after page 1
        assertTrue(refresh.autoLoadMore())
        // Advances the main looper by 3 s so the triggered load and its list update have run
        // before the asserts.
        idle(3000)
        assertEquals(listOf(1, 2), activity.requestedPages)
        assertEquals((1..20).map { "row $it" }, activity.rows())

        // page 3 holds the last 5 of 25: 20 + 5 >= 25, so no further pull-up
        assertTrue(refresh.autoLoadMore())
        idle(3000)
        assertEquals((1..25).map { "row $it" }, activity.rows())
        // Page 3 starts at (3 - 1) * 10 = 20 and stops at min(30, 25) = 25, so rows 21..25 fill
        // the list; with all 25 shown, load-more is refused and no page 4 is requested.
        assertFalse(refresh.autoLoadMore())
        idle(3000)
        assertEquals(listOf(1, 2, 3), activity.requestedPages)

        // pull-down starts again from page 1 and replaces the list
        assertTrue(refresh.autoRefresh())
        idle(3000)
        // Pull-down asks page 1 again, and the next assert shows rows 1..10 replacing the 25 rows
        // rather than being added to them.
        assertEquals(listOf(1, 2, 3, 1), activity.requestedPages)
        assertEquals((1..10).map { "row $it" }, activity.rows())
    }

    @Test
    fun aFailedPullUpAsksTheSamePageAgain() {
        val activity = Robolectric.buildActivity(RowsActivity::class.java).setup().get()
        idle(1000)
        val refresh = activity.refreshLayout as SmartRefreshLayout
        // Page 2's next request throws once, so the first pull-up fails, and the second asks page
        // 2 again (not 3) and ends with rows 1..20 and no duplicates.
        activity.failPage = 2
        assertTrue(refresh.autoLoadMore())
        idle(3000)
        assertTrue(refresh.autoLoadMore())
        idle(3000)
        assertEquals(listOf(1, 2, 2), activity.requestedPages)
        assertEquals((1..20).map { "row $it" }, activity.rows())
    }

    @Test
    fun aShortFirstPageHasNoMoreAndAnEmptyOneShowsTheEmptyView() {
        // total is set on the activity before setup(), so the load started during creation already
        // sees it.
        val short = Robolectric.buildActivity(RowsActivity::class.java).also { it.get().total = 7 }.setup().get()
        idle(1000)
        assertEquals(7, short.rows().size)
        // 7 rows out of a total of 7 fit on page 1, so load-more is refused at once.
        assertFalse((short.refreshLayout as SmartRefreshLayout).autoLoadMore())

        val empty = Robolectric.buildActivity(RowsActivity::class.java).also { it.get().total = 0 }.setup().get()
        idle(1000)
        // With total 0 the first page is empty, and the status view shows the empty text instead
        // of the list.
        assertEquals("暂无数据", statusText(empty.gloadingHolder))
    }

    @Test
    fun fragmentCountsEarlierPagesOnceForTheNoMoreDataRule() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        val fragment = RowsFragment()
        // commitNow attaches the fragment synchronously, so its view and first load exist before
        // idling.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle(1000)
        // 15 rows: the first page of 10 leaves 5, so pull-up still loads
        assertEquals(10, fragment.listAdapter.data.size)
        assertTrue(fragment.mSrRefresh.autoLoadMore())
        idle(3000)
        assertEquals(listOf(1, 2), fragment.requestedPages)
        assertEquals((1..15).map { "row $it" }, fragment.listAdapter.data)
        // Page 2 holds rows 11..15, and 10 + 5 reaches the total of 15, so load-more is refused.
        assertFalse(fragment.mSrRefresh.autoLoadMore())
    }
}
