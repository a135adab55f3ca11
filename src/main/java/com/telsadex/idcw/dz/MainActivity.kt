/*
 * Adds the picker plug-in to the engine and routes each method on the "floating" channel to the
 * FloatingPlugin function of the same name, passing this activity as context. Only startFloating
 * also receives the channel, so that it can call Dart. closeFloating's return value becomes the
 * reply, and any other method gets notImplemented.
 */
package com.telsadex.idcw.dz

import app.floating.FloatingPlugin
import app.flutter.picker.FlutterMyPickerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The app's start: joins the floating window to Dart on the channel "floating". */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Gives the engine the flutter_my_picker channel, which answers getPlatformVersion.
        flutterEngine.plugins.add(FlutterMyPickerPlugin())
        val channel = MethodChannel(flutterEngine.dartExecutor, "floating")
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "startFloating" -> FloatingPlugin.startFloating(this, call, result, channel)
                "updateQuotations" -> FloatingPlugin.updateQuotations(this, call, result)
                "setShowCount" -> FloatingPlugin.setShowCount(this, call, result)
                "setUpDownType" -> FloatingPlugin.setUpDownType(this, call, result)
                "setAlpha" -> FloatingPlugin.setAlpha(this, call, result)
                "moveQuotation" -> FloatingPlugin.moveQuotation(this, call, result)
                "addQuotation" -> FloatingPlugin.addQuotation(this, call, result)
                "closeFloating" -> result.success(FloatingPlugin.closeFloating(this))
                else -> result.notImplemented()
            }
        }
    }
}
