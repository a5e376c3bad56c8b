package app.xml

import java.io.StringWriter
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Appends a new element with the given name and optional text content and attributes
 * to this XML node.
 *
 * @receiver The parent XML node to which the new element will be appended.
 * @param name The name of the new element.
 * @param text Optional text content for the new element.
 * @param attributes Optional attributes to be added to the new element. Defaults to an empty map.
 * @return The newly created [Element].
 */
fun Node.appendElement(
    name: String,
    text: String? = null,
    attributes: Map<String, String> = emptyMap(),
): Element =
    getDocument().createElement(name)
        .populateElement(text, attributes)
        .also(this::appendChild)

/**
 * Appends a new namespace-aware element with the given name and optional text content
 * and attributes to this XML node.
 *
 * @receiver The parent XML node to which the new element will be appended.
 * @param namespaceUri The namespace URI of the new element.
 * @param name The name of the new element.
 * @param text Optional text content for the new element.
 * @param attributes Optional attributes to be added to the new element. Defaults to an empty map.
 * @return The newly created [Element].
 */
fun Node.appendElementNS(
    namespaceUri: String?,
    name: String,
    text: String? = null,
    attributes: Map<String, String> = emptyMap(),
): Element =
    getDocument().createElementNS(namespaceUri, name)
        .populateElement(text, attributes)
        .also(this::appendChild)

/**
 * A Document's ownerDocument is null, so a Document receiver is used directly.
 */
fun Node.getDocument(): Document = if (this is Document) this else ownerDocument

/**
 * Returns the same element so creation calls can chain on it.
 */
fun Element.populateElement(
    text: String?,
    attributes: Map<String, String>,
): Element {
    // Map keys are unique, so each attribute is set exactly once.
    attributes.entries.forEach { setAttribute(it.key, it.value) }
    // Null text adds no child, while an empty string still adds an empty text node. The text is
    // escaped by the serializer.
    text?.let {
        appendChild(
            getDocument()
                .createTextNode(it),
        )
    }
    return this
}

/**
 * Converts a [Document] to its string representation.
 *
 * @return The XML document as a [String].
 */
fun Document.toXmlString(): String {
    // A fresh transformer per call, since a Transformer instance must not be shared across
    // threads.
    val transformer = TransformerFactory.newInstance().newTransformer().apply {
        setOutputProperty(OutputKeys.INDENT, "yes")
        // Sets two-space indentation. Because the key is URI-qualified, a transformer that doesn't
        // recognise it ignores it instead of throwing.
        setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
    }
    val domSource = DOMSource(this)
    // Closing a StringWriter has no effect; the text is read after transform finishes.
    return StringWriter().use { writer ->
        transformer.transform(domSource, StreamResult(writer))
        writer.toString()
    }
}
