/*
 * Answers calls on the "flutter_my_picker" method channel. Only getPlatformVersion is handled,
 * replying with "Android " plus the device release; every other method replies not implemented.
 */
package app.flutter.picker

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterMyPickerPlugin */
class FlutterMyPickerPlugin : FlutterPlugin, MethodCallHandler {

  companion object {
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "flutter_my_picker")
    // Calls go to a new plugin instance rather than this one, and no reference to the channel is
    // kept.
    channel.setMethodCallHandler(FlutterMyPickerPlugin())
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }
}
