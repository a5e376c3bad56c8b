// Stand-in for Firebase Performance Monitoring (not served here): hands out traces that only record locally.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    @Volatile
    private var collectionEnabled = true

    fun setPerformanceCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun isPerformanceCollectionEnabled(): Boolean = collectionEnabled

    fun newTrace(name: String): Trace = Trace(name)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
