/*
 * Serializes Unit by passing descriptor, encoding and decoding to one ObjectSerializer named
 * kotlin.Unit, so Unit is written and read as an object with no fields.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ObjectSerializer

object UnitSerializer : KSerializer<Unit> {
    private val serialDescriptor = ObjectSerializer("kotlin.Unit", Unit)

    override val descriptor: SerialDescriptor
        get() = serialDescriptor.descriptor

    /**
     * The decoded value is discarded because Unit has only one value.
     */
    override fun deserialize(decoder: Decoder) {
        serialDescriptor.deserialize(decoder)
    }

    override fun serialize(encoder: Encoder, value: Unit) {
        serialDescriptor.serialize(encoder, value)
    }
}
