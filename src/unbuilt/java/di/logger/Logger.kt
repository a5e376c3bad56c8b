/*
 * Every level method funnels through logIfEnabled, which calls the subclass's write only when the
 * message level is at or above the configured threshold.
 */
package di.logger

import org.koin.core.logger.Level

/** Writes messages whose level is at or above the configured [level]. */
abstract class Logger(val level: Level) {
    fun debug(msg: String) {
        logIfEnabled(Level.DEBUG, msg)
    }

    fun error(msg: String) {
        logIfEnabled(Level.ERROR, msg)
    }

    fun info(msg: String) {
        logIfEnabled(Level.INFO, msg)
    }

    fun warn(msg: String) {
        logIfEnabled(Level.WARNING, msg)
    }

    fun logIfEnabled(lvl: Level, msg: String) {
        // Compares enum order, so with level INFO, debug messages are dropped and error messages
        // are written.
        if (level <= lvl) {
            write(lvl, msg)
        }
    }

    abstract fun write(level: Level, msg: String)
}
