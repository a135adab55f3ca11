// Stand-in for the Flutter engine (no registry here serves it): a plug-in that the engine attaches.
package io.flutter.embedding.engine.plugins

import io.flutter.embedding.engine.FlutterEngine

interface FlutterPlugin {
    /**
     * Lacks Flutter's context and messenger getters.
     */
    class FlutterPluginBinding(val flutterEngine: FlutterEngine)

    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}
