package fr.weldavo.elverix.core.collection

/**
 * A map whose entries keep the positions they were put at; putting at a position shifts the
 * following entries by one.
 */
class OrderedMap<K, V> {

    /**
     * Parallel lists: the value at each index belongs to the key at that index.
     */
    private val keys = ArrayList<K>()
    private val values = ArrayList<V>()

    /**
     * An existing entry for [key] is removed first; a position past the end appends.
     */
    fun put(index: Int, key: K, value: V) {
        // Removed first, so index counts positions after removal: [a, b, c] with put(0, c, x)
        // gives [c, a, b].
        remove(key)
        // A negative position inserts at the start.
        val position = index.coerceIn(0, keys.size)
        keys.add(position, key)
        values.add(position, value)
    }

    fun size(): Int = keys.size

    fun getKeyAt(index: Int): K? = keys.getOrNull(index)

    fun getValueAt(index: Int): V? = values.getOrNull(index)

    /**
     * -1 when [key] is not in the map.
     */
    fun indexOfKey(key: K): Int = keys.indexOf(key)

    /**
     * A missing key gives index -1 and so null.
     */
    fun get(key: K): V? = values.getOrNull(keys.indexOf(key))

    fun keySet(): Set<K> = LinkedHashSet(keys)

    fun remove(key: K): V? {
        val index = keys.indexOf(key)
        return if (index != -1) removeAt(index) else null
    }

    /**
     * Throws for an index out of range.
     */
    fun removeAt(index: Int): V {
        keys.removeAt(index)
        return values.removeAt(index)
    }

    fun clear() {
        keys.clear()
        values.clear()
    }
}
