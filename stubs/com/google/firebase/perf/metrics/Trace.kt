// Stand-in for a Firebase Performance trace (not served here): records its times, attributes and metrics in memory.
package com.google.firebase.perf.metrics

class Trace internal constructor(val name: String) {
    val attributes: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
    val metrics: MutableMap<String, Long> = java.util.concurrent.ConcurrentHashMap()

    /** System.nanoTime() at start() and stop(); null until called. */
    @Volatile
    var startNanos: Long? = null
        private set

    @Volatile
    var stopNanos: Long? = null
        private set

    fun start() {
        // A second start() restarts the clock here. Firebase ignores it.
        startNanos = System.nanoTime()
    }

    fun stop() {
        stopNanos = System.nanoTime()
    }

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun putMetric(metricName: String, value: Long) {
        metrics[metricName] = value
    }
}
