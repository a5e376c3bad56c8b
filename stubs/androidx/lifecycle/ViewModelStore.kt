// Stand-in for androidx.lifecycle.ViewModelStore (lifecycle-viewmodel): the view models of one owner, by key.
package androidx.lifecycle

open class ViewModelStore {
    private val map = LinkedHashMap<String, ViewModel>()

    /** A view model already stored under the key is cleared and replaced. */
    fun put(key: String, viewModel: ViewModel) {
        map.put(key, viewModel)?.clear()
    }

    operator fun get(key: String): ViewModel? = map[key]

    fun keys(): Set<String> = HashSet(map.keys)

    /** Clears every stored view model and empties the store. */
    fun clear() {
        val all = map.values.toList()
        map.clear()
        all.forEach { it.clear() }
    }
}
