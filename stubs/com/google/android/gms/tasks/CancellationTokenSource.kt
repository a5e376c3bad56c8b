// Stand-in for Google Play services' CancellationTokenSource (not served here): no task here takes a token, so cancelling stops nothing.
package com.google.android.gms.tasks

class CancellationTokenSource {
    fun cancel() {}
}
