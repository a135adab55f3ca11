/*
 * Only the contract: the first argument, cause, receives the second.
 */
package platform

/**
 * Joins a second throwable to a first one; SuppressingThrowableHandler does it with
 * Throwable.addSuppressed.
 */
abstract class ThrowableHandler {
    abstract fun addSuppressed(cause: Throwable, exception: Throwable)
}
