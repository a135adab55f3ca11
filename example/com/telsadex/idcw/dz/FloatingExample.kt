/*
 * Runs MainActivity under Robolectric and plays a scripted Dart session against it. Each step
 * either sends a call on the "floating" channel or clicks the floating window. show() then lets
 * the main looper run and prints four things: the reply, the visible rows, the page and background
 * alpha (or the aside tab), and the calls Android made back to Dart. The steps build on each
 * other's state, so their order matters.
 */
package com.telsadex.idcw.dz

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/**
 * The app started under Robolectric, with this class playing the Dart side on the stand-in engine:
 * each step is sent on the "floating" channel and what the floating window shows is printed.
 * Run it with `mvn -q test -Dtest=FloatingExample`.
 */
@RunWith(RobolectricTestRunner::class)
class FloatingExample {
    /**
     * setup() takes the activity through create, start and resume, so the engine exists and the
     * channel handler is set before any step runs; flutterEngine!! depends on that.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor
    private val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private fun quote(symbol: String, price: String, changed: String) =
        mapOf("id" to "id-$symbol", "symbol" to symbol, "price" to price, "changed" to changed)

    /**
     * Searches every view the shadow window manager holds for one whose tree contains id; null
     * means no such window is showing.
     */
    private fun window(id: Int): View? = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.find { it.findViewById<View>(id) != null }

    private fun show(step: String, reply: DartExecutor.Reply? = null) {
        // Advances fake time by a second, so work posted on the main looper has run before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("== $step" + (reply?.let { " -> ${it.status} ${it.value ?: ""}" } ?: ""))
        val floating = window(R.id.lvFloating)
        if (floating == null) {
            println(if (window(R.id.linearAside) != null) "   aside tab shown" else "   no window")
        } else {
            val list = floating.findViewById<ListView>(R.id.lvFloating)
            for (i in 0 until list.adapter.count) {
                // getView without a convertView builds a new row for each adapter position, and
                // that row is read directly.
                val row = list.adapter.getView(i, null, list)
                val changed = row.findViewById<TextView>(R.id.tvChanged)
                // Prints symbol, price and changed; any text colour other than red is reported as
                // green.
                println("   " + listOf(R.id.tvSymbol, R.id.tvPrice, R.id.tvChanged)
                    .joinToString("  ") { row.findViewById<TextView>(it).text } +
                    (if (changed.currentTextColor == Color.RED) "  (red)" else "  (green)"))
            }
            // The two page texts are printed back to back and read together as, for example, 1/2.
            println("   page " + floating.findViewById<TextView>(R.id.tvCurrentPage).text +
                floating.findViewById<TextView>(R.id.tvTotalPage).text +
                ", background alpha " + floating.findViewById<View>(R.id.linearMain).background.alpha)
        }
        dart.invokedOnDart.forEach { println("   Dart received ${it.call.method} ${it.call.arguments}") }
        // Cleared so that each step prints only the calls it caused.
        dart.invokedOnDart.clear()
    }

    private fun send(step: String, method: String, arguments: Any? = null) =
        show(step, dart.send("floating", method, arguments))

    private fun click(id: Int) = window(id)!!.findViewById<View>(id).performClick()

    @Test
    fun run() {
        // Four quotations at three per page give 1/2. changed is a fraction shown as a percent, so
        // 0.0012 reads +0.12%.
        send("startFloating", "startFloating", mapOf(
            "quotationList" to listOf(
                quote("EURUSD", "1.0850", "0.0012"), quote("GBPUSD", "1.2700", "-0.0030"),
                quote("USDJPY", "151.20", "0"), quote("XAUUSD", "2350.1", "0.0105")),
            "showCount" to 3, "upDownType" to 1, "bgAlpha" to 200))
        // AUDUSD is in no row, so only EURUSD changes.
        send("updateQuotations (EURUSD, and unknown AUDUSD)", "updateQuotations", mapOf("quotationList" to listOf(
            quote("EURUSD", "1.0900", "-0.0005"), quote("AUDUSD", "0.6600", "0.0100"))))
        // addQuotation adds an unknown symbol and removes a listed one; USDCHF is new, which makes
        // five quotations.
        send("addQuotation USDCHF", "addQuotation", mapOf("quotation" to quote("USDCHF", "0.9100", "0.0020")))
        send("moveQuotation USDJPY 2 -> 0", "moveQuotation", mapOf("symbol" to "USDJPY", "oldIndex" to 2, "newIndex" to 0))
        // Five quotations at two per page give three pages.
        send("setShowCount 2", "setShowCount", mapOf("showCount" to 2))
        send("setUpDownType 2", "setUpDownType", mapOf("upOrDownType" to 2))
        send("setAlpha 128", "setAlpha", mapOf("alpha" to 128))
        val list = window(R.id.lvFloating)!!.findViewById<ListView>(R.id.lvFloating)
        list.performItemClick(list, 1, 1)
        show("tap on row 1")
        click(R.id.ivNext)
        show("next page")
        click(R.id.ivHide)
        show("hide")
        window(R.id.linearAside)!!.performClick()
        show("tap on the aside tab")
        send("closeFloating", "closeFloating")
        show("getPlatformVersion on flutter_my_picker", dart.send("flutter_my_picker", "getPlatformVersion"))
        println("   (Build.VERSION.RELEASE here is ${Build.VERSION.RELEASE})")
    }
}
