/*
 * Converts ItemsLocator values to and from Gson JSON, with two JSON forms for reading. A bare
 * string becomes a node locator. An object is resolved from its first key starting with "xpath",
 * and content locators also take a splitter from the first key starting with "splitter". Writing
 * always produces the object form, using the keys that deserialize recognises, so written output
 * can be read back.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import java.lang.reflect.Type
import kotlin.text.RegexOption

class ItemsLocatorAdapter : JsonDeserializer<ItemsLocator>, JsonSerializer<ItemsLocator> {


    override fun serialize(
        src: ItemsLocator?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = serializeLocator(src, typeOfSrc, context)

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ItemsLocator? =
        when (json) {
            // A JSON null deserializes to a null locator rather than an error.
            JsonNull.INSTANCE -> null
            is JsonPrimitive -> if (json.isString) ItemsLocator.Nodes(
                XPathExpressionDelegate(
                    json.asString
                )
            ) else throw JsonParseException("Invalid objet")

            // Arrays are rejected here. For objects, only the first key starting with "xpath" is
            // examined; "xpath" and "xpath.nodes" are aliases, and any other such key, or no such
            // key, throws.
            !is JsonObject -> throw JsonParseException("Invalid objet")
            else -> json.keySet()
                .firstOrNull { it.startsWith("xpath", ignoreCase = true) }
                ?.let { key ->
                    when (key) {
                        "xpath.content" -> ItemsLocator.Contents(
                            XPathExpressionDelegate(json.get(key).asString),
                            createSplitter(json)
                        )

                        "xpath.nodes", "xpath" -> ItemsLocator.Nodes(
                            XPathExpressionDelegate(json.get(key).asString)
                        )

                        else -> null
                    }
                }
                ?: throw JsonParseException("Invalid objet")
        }

    /**
     * Picks the splitter from the first key starting with "splitter", so {"xpath.content": "//p",
     * "splitter.token": ";\\s*"} gives Token(";\\s*") compiled case-insensitively. A missing or
     * unrecognised key gives NoOp.
     */
    private fun createSplitter(json: JsonObject) = json.keySet()
        .firstOrNull { it.startsWith("splitter", ignoreCase = true) }
        ?.let { key ->
            when (key) {
                "splitter" -> ContentSplitter.Char(json.get(key).asString)
                "splitter.char" -> ContentSplitter.Char(json.get(key).asString)
                "splitter.token" -> ContentSplitter.Token(json.get(key).asString.toRegex(RegexOption.IGNORE_CASE))
                else -> ContentSplitter.NoOp
            }
        } ?: ContentSplitter.NoOp

    /**
     * Nodes locators are always written under "xpath.nodes", never as the string shorthand. A NoOp
     * splitter writes no splitter key, which createSplitter reads back as NoOp. Token writes only
     * the regex pattern, and reading it back applies IGNORE_CASE again.
     */
    private fun serializeLocator(
        locator: ItemsLocator?,
        src: Type,
        context: JsonSerializationContext
    ): JsonElement {
        if (locator == null) {
            return JsonNull.INSTANCE
        }
        return JsonObject().also { json ->
            when (locator) {
                is ItemsLocator.Nodes -> json.addProperty("xpath.nodes", locator.xpath.expression)
                is ItemsLocator.Contents -> {
                    json.addProperty("xpath.content", locator.xpath.expression)
                    when (val splitter = locator.splitter) {
                        is ContentSplitter.Char -> json.addProperty(
                            "splitter.char",
                            splitter.separator
                        )

                        is ContentSplitter.Token -> json.addProperty(
                            "splitter.token",
                            splitter.separator.pattern
                        )

                        ContentSplitter.NoOp -> {}
                    }
                }
            }
        }
    }

}
