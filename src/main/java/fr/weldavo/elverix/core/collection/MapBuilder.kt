package fr.weldavo.elverix.core.collection

/**
 * A map filled by chained [add] calls, keeping insertion order.
 */
class MapBuilder<K, V> : LinkedHashMap<K, V>() {

    fun add(key: K, value: V): MapBuilder<K, V> {
        // A repeated key keeps its first position and takes the new value.
        put(key, value)
        return this
    }
}
