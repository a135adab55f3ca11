// Stand-in for the Flutter engine (no registry here serves it): a named channel between Android
// and Dart, carried by the engine's DartExecutor.
package io.flutter.plugin.common

import io.flutter.embedding.engine.dart.DartExecutor

class MethodChannel(private val messenger: DartExecutor, private val name: String) {

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Accepts only a non-null handler, so a handler cannot be cleared; Flutter accepts null to
     * remove it.
     */
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    /** Sends a call to Dart; the stand-in keeps it in DartExecutor.invokedOnDart. */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.invokedOnDart.add(DartExecutor.Call(name, MethodCall(method, arguments)))
    }
}
