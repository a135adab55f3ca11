// Stand-in for the Flutter engine (no registry here serves it): the messenger between Android and
// Dart. There is no Dart here; send() and invokedOnDart let a caller play the Dart side.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** What the Android side invoked on Dart, in order. */
    val invokedOnDart = ArrayList<Call>()

    class Call(val channel: String, val call: MethodCall)

    /** The Android side's answer to one call from Dart; status stays "none" while unanswered. */
    class Reply : MethodChannel.Result {
        var status = "none"
        var value: Any? = null

        override fun success(result: Any?) {
            status = "success"
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            status = "error"
            value = errorCode
        }

        override fun notImplemented() {
            status = "notImplemented"
        }
    }

    /** Sends a call from Dart to the handler set on the channel, as Dart's invokeMethod does. */
    fun send(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        val handler = handlers[channel]
        // Here arguments reach the handler unencoded, and a handler's throw escapes send. Flutter
        // instead encodes arguments through its codec and answers a throw with an error reply.
        if (handler == null) reply.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }
}
