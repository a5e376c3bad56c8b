/*
 * Exposes a DOM NodeList as a lazy sequence, fetching each item by index only when iteration
 * reaches it.
 */
package fr.weldavo.elverix.extensions

import org.w3c.dom.Node
import org.w3c.dom.NodeList

fun NodeList.asSequence(): Sequence<Node> = sequence {
    for (i in 0 until this@asSequence.length) {
        yield(this@asSequence.item(i))
    }
}
