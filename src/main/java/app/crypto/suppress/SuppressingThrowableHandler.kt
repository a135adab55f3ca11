/*
 * Extends the platform ThrowableHandler so that addSuppressed records the exception on its cause
 * through Throwable.addSuppressed.
 */
package app.crypto.suppress

import platform.ThrowableHandler

open class SuppressingThrowableHandler : ThrowableHandler() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // 通过addSuppressed方法将堆栈信息补充
        cause.addSuppressed(exception)
    }
}
