/*
 * Wraps Timber with level methods that each use one fixed tag and prefix the message with the
 * caller's class and line. The caller is the first stack frame after this object's own frames. Its
 * class name is shortened to package initials and cached. Timber drops all output until plant has
 * registered at least one tree.
 */
package app.logging

import timber.log.Timber
import java.util.WeakHashMap

object Logger {
    /**
     * Keys are full class names and values are their shortened forms, and weak keys let unused
     * entries be cleared.
     */
    private val tagCache = WeakHashMap<String, String>()

    private fun withCallerLocation(message: String): String {
        val location = callerLocation() ?: return message
        return String.format("%s - %s", location, message)
    }

    private fun callerLocation(): String? {
        try {
            val elements = Thread.currentThread().stackTrace
            var log = false
            // The first frame after a run of Logger frames is the caller. If none follows, or the
            // walk throws, null leaves the message unprefixed.
            for (element in elements) {
                if (Logger::class.java.canonicalName == element.className) {
                    log = true
                } else if (log) {
                    return String.format(
                        "%s:%d",
                        simplifyClassName(element.className),
                        element.lineNumber
                    )
                }
            }
        } catch (ex: Exception) {
            /* ignore */
        }
        return null
    }

    private fun simplifyClassName(className: String?): String? {
        if (className == null) {
            return null
        }
        // WeakHashMap is unsynchronized, so lookups and inserts share this lock.
        synchronized(tagCache) {
            var simpleName = tagCache[className]
            if (simpleName == null) {
                val builder = StringBuilder()
                var start = 0
                // Keeps the first letter of each package segment, so app.logging.CrashlyticsTree
                // first becomes a.l.C and then a.l.CrashlyticsTree once the rest of the last
                // segment is appended below.
                var via = className.indexOf('.')
                while (true) {
                    builder.append(className[start])
                    if (via > -1) {
                        builder.append('.')
                        start = via + 1
                        via = className.indexOf('.', start)
                    } else {
                        break
                    }
                }
                if (start < className.length - 1) {
                    builder.append(className.substring(start + 1))
                }
                simpleName = builder.toString()
                tagCache[className] = simpleName
            }
            return simpleName
        }
    }

    fun trace(message: String, vararg args: Any?) {
        // Every level method passes one fixed tag to Timber, prefixes the caller location, and
        // forwards args unchanged.
        Timber.tag("Elverix").v(withCallerLocation(message), *args)
    }

    fun error(message: String, tr: Throwable, vararg args: Any?) {
        Timber.tag("Elverix").e(tr, withCallerLocation(message), *args)
    }

    fun debug(message: String, vararg args: Any?) {
        Timber.tag("Elverix").d(withCallerLocation(message), *args)
    }

    fun info(message: String, vararg args: Any?) {
        Timber.tag("Elverix").i(withCallerLocation(message), *args)
    }

    fun warn(message: String, vararg args: Any?) {
        Timber.tag("Elverix").w(withCallerLocation(message), *args)
    }

    /**
     * wtf logs at the assert priority, which CrashlyticsTree labels with an empty string.
     */
    fun fatal(message: String, tr: Throwable, vararg args: Any?) {
        Timber.tag("Elverix").wtf(tr, withCallerLocation(message), *args)
    }

    fun plant(tree: Timber.Tree) {
        Timber.plant(tree)
    }

    /**
     * Produces the same output as trace.
     */
    fun verbose(message: String, vararg args: Any?) {
        Timber.tag("Elverix").v(withCallerLocation(message), *args)
    }
}
