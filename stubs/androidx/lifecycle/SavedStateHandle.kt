// Stand-in for androidx.lifecycle.SavedStateHandle (lifecycle-viewmodel-savedstate): a key-value map handed to a view model.
package androidx.lifecycle

/**
 * Holds the values it was created with (the owner's default arguments) and those set later.
 * They live as long as the view model; nothing is written to the owner's saved instance state.
 */
class SavedStateHandle(initialState: Map<String, Any?>) {
    private val regular = LinkedHashMap<String, Any?>(initialState)

    constructor() : this(emptyMap())

    operator fun contains(key: String): Boolean = regular.containsKey(key)

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? = regular[key] as T?

    operator fun <T> set(key: String, value: T?) {
        // Takes any type; the library rejects non-Bundle types.
        regular[key] = value
    }

    fun keys(): Set<String> = HashSet(regular.keys)

    @Suppress("UNCHECKED_CAST")
    fun <T> remove(key: String): T? = regular.remove(key) as T?
}
