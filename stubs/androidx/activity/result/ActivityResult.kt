// Stand-in for androidx.activity.result.ActivityResult (activity): the result code and data an activity returned.
package androidx.activity.result

import android.content.Intent

class ActivityResult(val resultCode: Int, val data: Intent?) {
    /**
     * Prints the code as a raw number; the library prints RESULT_OK and RESULT_CANCELED by name.
     */
    override fun toString() = "ActivityResult{resultCode=$resultCode, data=$data}"
}
