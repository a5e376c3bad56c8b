/*
 * Finds the items to import, either each node an XPath selects or the selected text cut into parts
 * by a ContentSplitter.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import java.io.Serializable

sealed class ItemsLocator : Serializable {

    data class Nodes(val xpath: XPathExpressionDelegate) : ItemsLocator()

    data class Contents(val xpath: XPathExpressionDelegate, val splitter: ContentSplitter) : ItemsLocator()

}
