/*
 * Converts ValueLookup values to and from Gson JSON. A bare string stands for a node XPath with a
 * raw extractor and no transform. An object is read by three independent readers, one each for
 * locator, extractor and transform, and each falls back to its default when its key is absent.
 * Serialization mirrors this: it emits the string shorthand when all parts are defaults, and
 * otherwise an object holding only the keys for non-default parts.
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
import java.util.regex.Pattern
import kotlin.text.RegexOption

class ValueLookupAdapter : JsonDeserializer<ValueLookup>, JsonSerializer<ValueLookup> {

    // Keys like "matcher.group.2" select the capture group to extract
    private val matcherGroupPattern = Pattern.compile("matcher\\.group\\.([0-9]+)")

    override fun serialize(
        src: ValueLookup?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = serializeLookup(src, typeOfSrc, context)

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ValueLookup? = when (json) {
        // A JSON null deserializes to a null lookup.
        JsonNull.INSTANCE -> null
        is JsonPrimitive ->
            if (json.isString) ValueLookup(
                ContentLocator.Node(
                    XPathExpressionDelegate(
                        json.asString
                    )
                ),
                Extractor.Raw,
                Transform.Noop
            )
            else throw JsonParseException("Invalid objet")

        !is JsonObject -> throw JsonParseException("Invalid objet")

        else -> ValueLookup(
            readLocator(json),
            readExtractor(json),
            readTransform(json)
        )
    }

    /**
     * Uses an exact, case-sensitive "xpath" key; without it, values are read from the current
     * context via ContentLocator.Current.
     */
    fun readLocator(json: JsonObject): ContentLocator = when {
        json.has("xpath") -> ContentLocator.Node(XPathExpressionDelegate(json.get("xpath").asString))
        else -> ContentLocator.Current
    }

    /**
     * Only the first key starting with "matcher" counts. "matcher" matches group 0, and
     * "matcher.group.2" matches group 2. Any other matcher-prefixed key, such as "matcher.x", also
     * falls back to group 0.
     */
    fun readExtractor(json: JsonObject): Extractor {
        val key = json.keySet()
            .firstOrNull { it.startsWith("matcher", ignoreCase = true) }
            ?: return Extractor.Raw

        if (key == "matcher") {
            return Extractor.Match(json.get(key).asString.toRegex(RegexOption.IGNORE_CASE), 0)
        }
        val matcher = matcherGroupPattern.matcher(key)
        return if (matcher.matches()) {
            // A digit string too large for Int makes toInt throw NumberFormatException.
            val group = checkNotNull(matcher.group(1)) {
                "Couldn't extract group for matcher '$key'"
            }.toInt()
            Extractor.Match(json.get(key).asString.toRegex(RegexOption.IGNORE_CASE), group)
        } else {
            Extractor.Match(json.get(key).asString.toRegex(RegexOption.IGNORE_CASE), 0)
        }
    }

    /**
     * Only the exact key "transform.multiply" yields a transform, read as a double, so
     * {"transform.multiply": 0.01} gives Multiply(0.01). Other transform-prefixed keys give Noop.
     */
    fun readTransform(json: JsonObject): Transform =
        json.keySet()
            .firstOrNull { it.startsWith("transform", ignoreCase = true) }
            ?.let { key ->
                if (key == "transform.multiply") {
                    Transform.Multiply(json.get(key).asDouble)
                } else {
                    Transform.Noop
                }
            }
            ?: Transform.Noop

    fun serializeLookup(
        lookup: ValueLookup?,
        src: Type,
        context: JsonSerializationContext
    ): JsonElement {
        if (lookup == null) {
            return JsonNull.INSTANCE
        }
        val locator = lookup.locator
        // The default combination is written as the string shorthand, so Node("//a"), Raw and Noop
        // serialize to "//a" and deserialize back unchanged.
        if (locator is ContentLocator.Node &&
            lookup.extractor == Extractor.Raw &&
            lookup.transform == Transform.Noop
        ) {
            return JsonPrimitive(locator.xpath.expression)
        }
        return JsonObject().also { json ->
            if (locator is ContentLocator.Node) {
                json.addProperty("xpath", locator.xpath.expression)
            }
            if (lookup.extractor is Extractor.Match) {
                // Group 0 uses the plain "matcher" key; group 3 is written as "matcher.group.3",
                // which matcherGroupPattern parses back to 3.
                if (lookup.extractor.group == 0) {
                    json.addProperty("matcher", lookup.extractor.pattern.pattern)
                } else {
                    json.addProperty(
                        "matcher.group.${lookup.extractor.group}",
                        lookup.extractor.pattern.pattern
                    )
                }
            }
            // Noop writes no transform key, which readTransform reads back as Noop.
            if (lookup.transform is Transform.Multiply) {
                json.addProperty("transform.multiply", lookup.transform.factor)
            }
        }
    }

}
