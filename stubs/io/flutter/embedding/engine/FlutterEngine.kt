// Stand-in for the Flutter engine (no registry here serves it): holds the messenger and attaches
// plug-ins to it.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterEngine {
    val dartExecutor = DartExecutor()
    val plugins = Plugins()

    inner class Plugins {
        // Unlike Flutter, a repeated plug-in class attaches again.
        fun add(plugin: FlutterPlugin) =
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(this@FlutterEngine))
    }
}
