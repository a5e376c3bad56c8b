/*
 * Maps ConverterFormat values to and from JSON as their extension string: serialize writes the
 * extension, or JsonNull for a null value, and deserialize searches for the matching format.
 */
package converters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import fr.weldavo.elverix.domain.converter.ConverterFormat
import java.lang.reflect.Type

class ConverterFormatAdapter : JsonSerializer<ConverterFormat>, JsonDeserializer<ConverterFormat> {

    override fun serialize(
        value: ConverterFormat?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        if (value == null)
            return JsonNull.INSTANCE
        return JsonPrimitive(value.extension)
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ConverterFormat? {
        // Formats are checked in declaration order, so the first one with an equal, case-sensitive
        // extension wins, and no match returns null.
        for (f in ConverterFormat.values())
            if (f.extension == json.asString)
                return f
        return null
    }
}
