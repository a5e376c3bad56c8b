/*
 * Threshold NONE sits above every message level, so the level methods never reach write.
 */
package di.logger

import org.koin.core.logger.Level

class NoOpLogger : Logger(Level.NONE) {
    override fun write(level: Level, msg: String) {
        // no-op
    }
}
