/*
 * Drives MainActivity under Robolectric the way Dart would. send() calls a method on the
 * "floating" channel and then lets the main looper run. The helpers read the window manager's
 * views back as rows, symbols, page text, colours and arrow tints. Each test gets a new activity,
 * and close() ends the floating window after every test.
 */
package com.telsadex.idcw.dz

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** The floating window's jobs, each sent as Dart would on the channels that MainActivity joins. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs create, start and resume, so MainActivity has joined the channels before each
     * test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor
    private val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    @After
    fun close() {
        // Runs after every test, including tests that already closed, which closeFloating
        // tolerates (see the double-close test).
        send("closeFloating")
    }

    /**
     * A changed of 0.0125 shows as +1.25%; a negative value keeps its minus sign, so -0.02 gives
     * -2.00%.
     */
    private fun quote(symbol: String, changed: String = "0.0125") =
        mapOf("id" to "id-$symbol", "symbol" to symbol, "price" to "1.5", "changed" to changed)

    /**
     * Each call is followed by a second of main-looper time, so posted work has run before the
     * test asserts anything.
     */
    private fun send(method: String, arguments: Any? = null) =
        dart.send("floating", method, arguments).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    private fun start(count: Int, showCount: Int = 3) = send("startFloating", mapOf(
        "quotationList" to (1..count).map { quote("S$it") }, "showCount" to showCount, "upDownType" to 1, "bgAlpha" to 200))

    private fun window(id: Int): View? =
        Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.find { it.findViewById<View>(id) != null }

    /**
     * Throws when no window holds id, which fails the test at that point.
     */
    private fun <T : View> view(id: Int): T = window(id)!!.findViewById(id)

    private fun rowViews(): List<View> {
        val list = view<ListView>(R.id.lvFloating)
        // Rows of the current page only, each built new from the adapter.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun rows() = rowViews().map { row ->
        listOf(R.id.tvSymbol, R.id.tvPrice, R.id.tvChanged).joinToString(" ") { row.findViewById<TextView>(it).text }
    }

    private fun symbols() = rowViews().map { it.findViewById<TextView>(R.id.tvSymbol).text.toString() }

    /**
     * The two texts together read as, for example, 1/2.
     */
    private fun page() = "${view<TextView>(R.id.tvCurrentPage).text}${view<TextView>(R.id.tvTotalPage).text}"

    private fun changedColor(row: Int) = rowViews()[row].findViewById<TextView>(R.id.tvChanged).currentTextColor

    private fun tint(id: Int) = view<ImageView>(id).colorFilter

    /**
     * assertEquals on these relies on PorterDuffColorFilter comparing colour and mode. Grey marks
     * an arrow with no page to go to; white marks one that has a page.
     */
    private val grey = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
    private val white = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

    @Test
    fun startJoinsTheFloatingAndPickerChannels() {
        // Unknown methods on either channel answer notImplemented; the picker channel exists
        // because MainActivity adds its plug-in.
        assertEquals("notImplemented", dart.send("floating", "unknown").status)
        val version = dart.send("flutter_my_picker", "getPlatformVersion")
        assertEquals("Android ${Build.VERSION.RELEASE}", version.value)
        assertEquals("notImplemented", dart.send("flutter_my_picker", "pick").status)
    }

    @Test
    fun startFloatingShowsTheFirstPage() {
        send("startFloating", mapOf("quotationList" to listOf(quote("S1"), quote("S2", "-0.02"), quote("S3"), quote("S4")),
            "showCount" to 3, "upDownType" to 1, "bgAlpha" to 200))
        // Four quotations at three per page: the first page shows S1 to S3, and there are 2 pages.
        assertEquals(listOf("S1 1.5 +1.25%", "S2 1.5 -2.00%", "S3 1.5 +1.25%"), rows())
        assertEquals("1/2", page())
        // upDownType 1 colours a rise green and a fall red.
        assertEquals(Color.GREEN, changedColor(0))
        assertEquals(Color.RED, changedColor(1))
        assertEquals(grey, tint(R.id.ivLast))
        // On first show, an enabled next arrow carries no filter at all; later page changes set
        // white instead.
        assertNull(tint(R.id.ivNext))
        assertEquals(200, view<View>(R.id.linearMain).background.alpha)
    }

    @Test
    fun updateQuotationsChangesListedSymbolsOnly() {
        start(2)
        // S2 is matched by symbol alone, with no id given; S9 is in no row and changes nothing.
        send("updateQuotations", mapOf("quotationList" to listOf(
            mapOf("symbol" to "S2", "price" to "2.5", "changed" to "-0.01"), mapOf("symbol" to "S9", "price" to "9"))))
        assertEquals(listOf("S1 1.5 +1.25%", "S2 2.5 -1.00%"), rows())
    }

    @Test
    fun addQuotationTogglesAQuotationAndThePagesFollow() {
        start(3)
        assertEquals(grey, tint(R.id.ivNext))
        // S4 is new, so it is added: four quotations make two pages and the next arrow turns
        // white.
        send("addQuotation", mapOf("quotation" to quote("S4")))
        assertEquals("1/2", page())
        assertEquals(white, tint(R.id.ivNext))
        // S2 is already listed, so this removes it, leaving three quotations on one page.
        send("addQuotation", mapOf("quotation" to quote("S2")))
        assertEquals(listOf("S1", "S3", "S4"), symbols())
        assertEquals("1/1", page())
        assertEquals(grey, tint(R.id.ivNext))
    }

    @Test
    fun removingTheLastPagesOnlyQuotationMovesBackAPage() {
        start(4)
        // Page 2 of four quotations at three per page holds only S4.
        view<View>(R.id.ivNext).performClick()
        assertEquals("2/2", page())
        // Removing S4 empties page 2, so the window steps back to 1/1.
        send("addQuotation", mapOf("quotation" to quote("S4")))
        assertEquals("1/1", page())
        assertEquals(listOf("S1", "S2", "S3"), symbols())
    }

    @Test
    fun moveQuotationMovesDownUpAndInPlace() {
        start(4, showCount = 4)
        // Moving a quotation to its own index changes nothing.
        send("moveQuotation", mapOf("symbol" to "S2", "oldIndex" to 1, "newIndex" to 1))
        assertEquals(listOf("S1", "S2", "S3", "S4"), symbols())
        // Moving down lands one short of newIndex: without S1 the list is S2 S3 S4, and S1 goes in
        // at index 2.
        send("moveQuotation", mapOf("symbol" to "S1", "oldIndex" to 0, "newIndex" to 3))
        assertEquals(listOf("S2", "S3", "S1", "S4"), symbols())
        // Moving up lands at newIndex itself: S4 goes in at index 1 of S2 S3 S1.
        send("moveQuotation", mapOf("symbol" to "S4", "oldIndex" to 3, "newIndex" to 1))
        assertEquals(listOf("S2", "S4", "S3", "S1"), symbols())
        send("moveQuotation", mapOf("symbol" to "S1", "oldIndex" to 3, "newIndex" to 0))
        assertEquals(listOf("S1", "S2", "S4", "S3"), symbols())
    }

    @Test
    fun setShowCountChangesTheRowsPerPage() {
        start(7)
        // Seven quotations at two per page make four pages.
        send("setShowCount", mapOf("showCount" to 2))
        assertEquals("1/4", page())
        assertEquals(listOf("S1", "S2"), symbols())
    }

    @Test
    fun setShowCountOfZeroLeavesOnePage() {
        start(7)
        // Zero per page shows no rows and still reports 1/1.
        send("setShowCount", mapOf("showCount" to 0))
        assertEquals("1/1", page())
        assertEquals(emptyList<String>(), symbols())
    }

    @Test
    fun setUpDownTypeSwapsTheColours() {
        start(1)
        assertEquals(Color.GREEN, changedColor(0))
        // Type 2 swaps the colours, so the same rise turns red.
        send("setUpDownType", mapOf("upOrDownType" to 2))
        assertEquals(Color.RED, changedColor(0))
    }

    @Test
    fun setAlphaSetsTheBackgroundAlpha() {
        start(1)
        send("setAlpha", mapOf("alpha" to 128))
        assertEquals(128, view<View>(R.id.linearMain).background.alpha)
    }

    @Test
    fun closeFloatingRemovesTheWindowAndUnbindsEvenTwice() {
        start(1)
        // startFloating binds one service connection; closeFloating must unbind it and answer
        // true.
        assertEquals(1, shadowOf(activity.application).boundServiceConnections.size)
        assertEquals(true, send("closeFloating").value)
        assertNull(window(R.id.lvFloating))
        assertEquals(0, shadowOf(activity.application).boundServiceConnections.size)
        // A second close, with nothing bound, still answers true.
        assertEquals(true, send("closeFloating").value)
    }

    @Test
    fun theWindowGoesWhenTheClientUnbindsWithoutClosing() {
        start(1)
        // Unbinding directly, without closeFloating, must still remove the window once the looper
        // idles.
        activity.unbindService(shadowOf(activity.application).boundServiceConnections.single())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(window(R.id.lvFloating))
    }

    @Test
    fun aTapOnARowReachesDart() {
        start(5)
        view<View>(R.id.ivNext).performClick()
        // Page 2 of five quotations holds S4 and S5, so position 1 is overall index 4. Dart gets
        // S5 together with the on-page position 1.
        view<ListView>(R.id.lvFloating).performItemClick(null, 1, 1)
        val clicked = dart.invokedOnDart.single()
        assertEquals("floating", clicked.channel)
        assertEquals("itemClicked", clicked.call.method)
        assertEquals(mapOf("position" to 1, "id" to "id-S5", "symbol" to "S5"), clicked.call.arguments)
    }

    @Test
    fun pagingArrowsAndExpandCollapse() {
        start(7)
        view<View>(R.id.ivNext).performClick()
        assertEquals("2/3", page())
        assertEquals(listOf("S4", "S5", "S6"), symbols())
        assertEquals(white, tint(R.id.ivLast))
        view<View>(R.id.ivNext).performClick()
        assertEquals("3/3", page())
        assertEquals(grey, tint(R.id.ivNext))
        view<View>(R.id.ivLast).performClick()
        assertEquals("2/3", page())
        // Collapsing hides the paging row and leaves only the page's first quotation.
        view<View>(R.id.ivExpand).performClick()
        assertEquals(View.GONE, view<View>(R.id.linearPage).visibility)
        assertEquals(listOf("S4"), symbols())
        // Expanding again restores the full page the window was on.
        view<View>(R.id.ivExpand).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.linearPage).visibility)
        assertEquals(listOf("S4", "S5", "S6"), symbols())
    }

    @Test
    fun hideToTheAsideTabAndBackAndDrag() {
        start(2)
        val floating = window(R.id.lvFloating)!!
        val params = floating.layoutParams as WindowManager.LayoutParams
        val x = params.x
        val time = SystemClock.uptimeMillis()
        // Down and move share one timestamp; the 30-pixel horizontal drag must move the window's x
        // by 30.
        floating.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        floating.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 130f, 60f, 0))
        assertEquals(x + 30, params.x)
        view<View>(R.id.ivHide).performClick()
        // The second click comes before the looper runs; the floating window must still be gone
        // afterwards.
        view<View>(R.id.ivHide).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(window(R.id.lvFloating))
        val aside = window(R.id.linearAside)!!
        val screenWidth = activity.resources.displayMetrics.widthPixels
        // The aside tab sits against the right edge of the screen.
        assertEquals(screenWidth - aside.width, (aside.layoutParams as WindowManager.LayoutParams).x)
        aside.performClick()
        // A double tap must still bring back the floating window and drop the tab.
        aside.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(window(R.id.linearAside))
        assertNotNull(window(R.id.lvFloating))
        // The dragged x survives hiding and showing again.
        assertEquals(x + 30, params.x)
    }
}
