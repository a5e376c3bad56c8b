/*
 * Says where a value is read: from the current node itself, or from a node reached through an
 * XPath delegate.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import java.io.Serializable

sealed class ContentLocator : Serializable {

    data object Current : ContentLocator()

    data class Node(val xpath: XPathExpressionDelegate) : ContentLocator()

}
