/*
 * Bridges Flutter method-channel calls to a bound floating-window service. startFloating parses
 * the arguments into Quotation objects, packs them into a Bundle and binds the service; the
 * connection callback stores the returned binder and registers a click listener. Later calls read
 * their arguments and forward them to that binder, and clicks return to Dart as itemClicked.
 * channel, binder and bound live in the companion object, so every caller shares them. Calls made
 * before onServiceConnected, or after closeFloating, find binder null and do nothing.
 */
package app.floating

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.telsadex.idcw.dz.floating.FloatingService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import model.Quotation

class FloatingPlugin {

    companion object {
        private var channel: MethodChannel? = null
        private var binder: FloatingService.ServiceBinder? = null
        /**
         * True from startFloating until closeFloating unbinds; unlike binder, it survives a
         * service disconnect.
         */
        private var bound: Boolean = false
        private val itemListener: FloatingService.QuotationCallback = object : FloatingService.QuotationCallback {
            override fun onQuotationSelected(position: Int, id: String, symbol: String) {
                val args: MutableMap<String, Any?> = mutableMapOf()
                args["position"] = position
                args["id"] = id
                args["symbol"] = symbol
                // Nothing reaches Dart until startFloating has stored a channel.
                channel?.invokeMethod("itemClicked", args)
            }
        }

        private val connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                // bound stays true, so closeFloating still unbinds the registration.
                binder?.removeFloating()
                binder = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The cast holds only when the service returns its own ServiceBinder object; any
                // other IBinder throws ClassCastException.
                binder = service as FloatingService.ServiceBinder
                binder?.setCallback(itemListener)

            }

        }

        fun startFloating(
            context: Activity,
            call: MethodCall,
            result: MethodChannel.Result,
            channel: MethodChannel,
        ): Boolean {
            FloatingPlugin.channel = channel
            val list: ArrayList<Quotation> = ArrayList<Quotation>()
            if (call.hasArgument("quotationList")) {
                // Each value must be a String or null, or the cast throws; a missing key gives an
                // empty id or symbol and "0" for the other fields, while a key present with null
                // stays null.
                val entries: List<MutableMap<String, Any>>? = call.argument<List<MutableMap<String, Any>>>("quotationList")

                entries?.forEach {
                    val q = Quotation(
                        id = if (it.containsKey("id")) it["id"] as String? else "",
                        symbol = if (it.containsKey("symbol")) it["symbol"] as String? else "",
                        price = if (it.containsKey("price")) it["price"] as String? else "0",
                        changed = if (it.containsKey("changed")) it["changed"] as String? else "0",
                        buyPrecision = if (it.containsKey("buyPrecision")) it["buyPrecision"] as String? else "0",
                        sellPrecision = if (it.containsKey("sellPrecision")) it["sellPrecision"] as String? else "0"
                    )
                    list.add(q)
                }
            }
            // A missing showCount becomes 0 but a present null becomes 3; upDownType and bgAlpha
            // fall back to 1 and 80 either way.
            val showCount = if (call.hasArgument("showCount")) call.argument<Int>("showCount") ?: 3 else 0
            val upDownType = if (call.hasArgument("upDownType")) call.argument<Int>("upDownType") ?: 1 else 1
            val bgAlpha = if (call.hasArgument("bgAlpha")) call.argument<Int>("bgAlpha") ?: 80 else 80

            val intent = Intent(context, FloatingService::class.java)
            val bundle = Bundle()
            bundle.putInt("showCount", showCount)
            bundle.putInt("upDownType", upDownType)
            bundle.putInt("bgAlpha", bgAlpha)
            // Passing the list as a parcelable list requires Quotation to be Parcelable.
            bundle.putParcelableArrayList("quotationList", list)
            intent.putExtra("bundle", bundle)
            val accepted = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            // Android keeps the connection registered whatever bindService returns, until it is
            // unbound.
            bound = true
            // Success only means the bind request was accepted; binder stays null until
            // onServiceConnected runs.
            if (accepted) {
                result.success(null)
            } else {

                result.error("", "", "")
            }
            return true
        }

        fun updateQuotations(context: Activity, call: MethodCall, result: MethodChannel.Result) {
            val list: ArrayList<Quotation> = ArrayList<Quotation>()
            if (call.hasArgument("quotationList")) {
                val entries: List<MutableMap<String, Any>>? = call.argument<List<MutableMap<String, Any>>>("quotationList")
                entries?.forEach {
                    val q = Quotation(
                        id = if (it.containsKey("id")) it["id"] as String? else "",
                        symbol = if (it.containsKey("symbol")) it["symbol"] as String? else "",
                        price = if (it.containsKey("price")) it["price"] as String? else "0",
                        changed = if (it.containsKey("changed")) it["changed"] as String? else "0",
                        buyPrecision = if (it.containsKey("buyPrecision")) it["buyPrecision"] as String? else "0",
                        sellPrecision = if (it.containsKey("sellPrecision")) it["sellPrecision"] as String? else "0"
                    )
                    list.add(q)
                }
            }
            binder?.updateQuotations(list)
        }

        fun setShowCount(context: Activity, call: MethodCall, result: MethodChannel.Result) {
            // Defaults to 3 whether the key is missing or null, unlike startFloating's 0 for a
            // missing key.
            val showCount = if (call.hasArgument("showCount")) call.argument<Int>("showCount") ?: 3 else 3
            binder?.setShowCount(showCount)
        }

        fun setUpDownType(context: Activity, call: MethodCall, result: MethodChannel.Result) {
            val upOrDownType = if (call.hasArgument("upOrDownType")) call.argument<Int>("upOrDownType") ?: 1 else 1
            binder?.setUpDownType(upOrDownType)
        }

        fun setAlpha(context: Activity, call: MethodCall, result: MethodChannel.Result) {
            // Defaults to 1 here, while startFloating's bgAlpha defaults to 80.
            val alpha = if (call.hasArgument("alpha")) call.argument<Int>("alpha") ?: 1 else 1
            binder?.applyAlpha(alpha)
        }

        fun moveQuotation(context: Activity, call: MethodCall, result: MethodChannel.Result) {
            // A missing symbol becomes empty but a null one becomes "--"; missing or null indexes
            // become 0.
            val symbol = if (call.hasArgument("symbol")) call.argument<String>("symbol") ?: "--" else ""
            val oldIndex = if (call.hasArgument("oldIndex")) call.argument<Int>("oldIndex") ?: 0 else 0
            val newIndex = if (call.hasArgument("newIndex")) call.argument<Int>("newIndex") ?: 0 else 0
            binder?.moveQuotation(symbol, oldIndex, newIndex)
        }

        fun addQuotation(context: Activity, call: MethodCall, result: MethodChannel.Result) {
            // A null map still yields a quotation built wholly from defaults, with symbol "--" and
            // precisions "0.01" rather than the "0" used for list entries.
            if (call.hasArgument("quotation")) {
                val map: MutableMap<String, Any>? = call.argument<MutableMap<String, Any>>("quotation")
                val id: String? = if (map != null && map.containsKey("id")) map["id"] as String? else ""
                val symbol: String? = if (map != null && map.containsKey("symbol")) map["symbol"] as String? else "--"
                val price: String? = if (map != null && map.containsKey("price")) map["price"] as String? else "0"
                val changed: String? = if (map != null && map.containsKey("changed")) map["changed"] as String? else "0"
                val buyPrecision: String? = if (map != null && map.containsKey("buyPrecision")) map["buyPrecision"] as String? else "0.01"
                val sellPrecision: String? = if (map != null && map.containsKey("sellPrecision")) map["sellPrecision"] as String? else "0.01"

                val q = Quotation(
                    id = id,
                    symbol = symbol,
                    price = price,
                    changed = changed,
                    buyPrecision = buyPrecision,
                    sellPrecision = sellPrecision
                )
                binder?.addQuotation(q)
            }
        }

        fun closeFloating(context: Activity): Boolean {
            Log.e("TTT", "closeFloating...")
            // removeFloating runs while the binder is still held, before unbinding clears it.
            binder?.removeFloating()
            // unbindService throws IllegalArgumentException for a connection that is not bound, so
            // it is called only while startFloating's binding stands, connected yet or not.
            if (bound) {
                context.unbindService(connection)
                binder = null
                bound = false
            }
            return true
        }
    }
}
