// Stand-in for androidx.activity.result.ActivityResultLauncher (activity): launches what registerForActivityResult registered.
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)

    /** After this, launch throws and results are no longer delivered. */
    abstract fun unregister()
}
