// Stand-in for androidx.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel).
package androidx.lifecycle

interface ViewModelStoreOwner {
    val viewModelStore: ViewModelStore
}
