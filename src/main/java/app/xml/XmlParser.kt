package app.xml

import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpression
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * DOM parsing and XPath evaluation for the importers. The DOM is not namespace-aware, so
 * `/gpx/wpt` matches whatever default namespace the file declares, and prefixed elements are
 * reached by their full name: `*[name()='elverix:pause']`.
 */
class XmlParser {

    /**
     * Coalescing merges CDATA with the text around it into one text node, and dropped comments do
     * not split a text run.
     */
    private val factory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance().apply {
        isNamespaceAware = false
        isValidating = false
        isIgnoringComments = true
        isCoalescing = true
    }

    /**
     * A new builder is made from the shared factory for each parse.
     */
    fun parse(inputStream: InputStream): Document =
        factory.newDocumentBuilder().parse(inputStream)

    /**
     * Null when the result is not a node list.
     */
    fun selectNodes(node: Node, expression: XPathExpression): NodeList? =
        expression.evaluate(node, XPathConstants.NODESET) as? NodeList

    /**
     * Text of the first node selected, trimmed; null when nothing is selected.
     */
    fun selectText(node: Node, expression: XPathExpression): String? =
        (expression.evaluate(node, XPathConstants.NODE) as? Node)?.let { nodeText(it, true, null) }?.trim()

    /**
     * The expression's string value: the text of the first node selected, or the result of a
     * function such as `name(/gpx)`; empty when nothing is selected.
     */
    fun selectValue(node: Node, expression: XPathExpression): String? =
        expression.evaluate(node, XPathConstants.STRING) as? String

    /**
     * Text of the node: its own text children, or with recursive all the text below it. Pieces are
     * joined with separator (nothing when null); null when the node has no text.
     */
    fun nodeText(node: Node, recursive: Boolean, separator: String?): String? {
        // Text, CDATA and attribute nodes carry their text as their own value, with no children to
        // walk.
        if (node.nodeType == Node.TEXT_NODE || node.nodeType == Node.CDATA_SECTION_NODE ||
            node.nodeType == Node.ATTRIBUTE_NODE
        ) {
            return node.nodeValue
        }
        val pieces = mutableListOf<String>()
        collectText(node, recursive, pieces)
        // For <a>x<b>y</b>z</a>: own text gives "xz", recursive gives "xyz", or "x y z" with
        // separator " ".
        return if (pieces.isEmpty()) null else pieces.joinToString(separator ?: "")
    }

    private fun collectText(node: Node, recursive: Boolean, pieces: MutableList<String>) {
        val children = node.childNodes
        for (i in 0 until children.length) {
            val child = children.item(i)
            when (child.nodeType) {
                Node.TEXT_NODE, Node.CDATA_SECTION_NODE -> pieces.add(child.nodeValue)
                // Child elements add their text only when recursive; other node types add nothing.
                Node.ELEMENT_NODE -> if (recursive) collectText(child, true, pieces)
            }
        }
    }
}
