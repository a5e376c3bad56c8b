package converters

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

// Reads a single object or an array of objects as a list; writes a one-element list as a single value.
class ClassListAdapter(private val elementClass: Class<*>) :
        JsonSerializer<List<*>>,
        JsonDeserializer<List<*>> {


    override fun serialize(
        value: List<*>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // An empty list is written as an empty array, so it reads back as an empty list.
        if(value.isEmpty()) {
            return JsonArray()
        }
        else if(value.size == 1) {
            // The inner call gives a JsonElement and the outer call serializes that element again,
            // so one item is written as a bare value, not a one-element array.
            return context.serialize(context.serialize(value[0]))
        }
        else {
            val output = JsonArray()
            value.forEach {
                output.add(context.serialize(it))
            }
            return output
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<*> {
        // A lone object or primitive becomes a one-element list, matching how serialize writes single
        // items.
        if(json is JsonObject || json is JsonPrimitive) {
            return listOf(context.deserialize<Any>(json, elementClass))
        }
        else if(json is JsonArray) {
            return json.map { context.deserialize<Any>(it, elementClass) }
        }
        // Null and any other element kind give an empty list.
        return emptyList<Any>()
    }
}
