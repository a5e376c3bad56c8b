/*
 * Exposes a JSONArray as a lazy sequence of its raw elements, read by index.
 */
package fr.weldavo.elverix.extensions

import org.json.JSONArray

fun JSONArray.asSequence(): Sequence<Any> = sequence {
    for (i in 0 until this@asSequence.length()) {
        yield(this@asSequence[i])
    }
}
