// Stand-in for the Flutter engine (no registry here serves it): a method call from Dart.
package io.flutter.plugin.common

/**
 * Non-map arguments give null/false; Flutter throws instead.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** The named argument of a map of arguments, or null when absent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) ?: false
}
