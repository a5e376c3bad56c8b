/*
 * Wraps an XPath expression string so that it can be serialized: only the string is written. The
 * compiled expression is built lazily, from a lazily created factory and XPath, on first use.
 * Every evaluate overload forwards to that compiled expression, so a malformed expression fails on
 * the first evaluate rather than at construction. Equality and hash code depend only on the
 * expression text.
 */
package fr.weldavo.elverix.core.xml

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

import javax.xml.namespace.QName
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathExpression
import javax.xml.xpath.XPathFactory

import org.xml.sax.InputSource

/**
 * JVM XPath implementation of [XPathExpression] does not support serialization. In this delegate, only the
 * expression is serialized.
 */
class XPathExpressionDelegate(var expression : String) : XPathExpression, Serializable {

    private val xPathFactory: XPathFactory by lazy {
        XPathFactory.newInstance()
    }

    private val xPath: XPath by lazy {
        xPathFactory.newXPath()
    }

    /**
     * Compiled once, from the value of expression at first access. Assigning expression afterwards
     * does not recompile it, although equals and hashCode will follow the new text.
     */
    private val delegate: XPathExpression by lazy {
        xPath.compile(expression)
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun readObject(ois: ObjectInputStream) {
        expression = ois.readUTF()
    }

    // The lazy fields are not restored by readObject, so the restored copy is a fresh instance.
    private fun readResolve(): Any = XPathExpressionDelegate(expression)

    @Suppress("NOTHING_TO_INLINE")
    private inline fun writeObject(oos : ObjectOutputStream) {
        // Writes the text with writeUTF to match the readUTF in readObject, so the format of the
        // two methods must stay in step.
        oos.writeUTF(expression)
    }

    override fun evaluate(item: Any?, returnType: QName?): Any? {
        return this.delegate.evaluate(item, returnType)
    }

    override fun evaluate(item: Any?): String {
        return this.delegate.evaluate(item)
    }

    override fun evaluate(source: InputSource?, returnType: QName?): Any? {
        return this.delegate.evaluate(source, returnType)
    }

    override fun evaluate(source: InputSource?): String {
        return this.delegate.evaluate(source)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is XPathExpressionDelegate) {
            return false
        }
        return expression == other.expression
    }

    override fun hashCode(): Int {
        return expression.hashCode()
    }

    override fun toString(): String {
        return "XPathExpressionDelegate(expression='$expression')"
    }

}
