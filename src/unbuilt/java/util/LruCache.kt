package util

/**
 * Thin wrapper over a LinkedHashMap in access order, so get moves an entry to the end and entrySet
 * lists the least recently used entry first.
 */
internal class LruCache constructor(initialSize: Int, loadFactor: Float) {
    private val map = LinkedHashMap<Any, Any?>(initialSize, loadFactor, true)

    operator fun get(key: Any) = map[key]

    fun entrySet() = map.entries

    fun isEmpty() = map.isEmpty()

    fun put(key: Any, value: Any) = map.put(key, value)

    fun remove(key: Any) = map.remove(key)
}
