/*
 * Converts domain values to storable strings or integers and back. Behavior types go through their
 * own string form, and enums are stored by their ordinal position.
 */
package app.db

import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.settings.ProviderType

class TypeConverters {

    fun accuracyBehaviorToString(behavior: AccuracyBehavior?) = behavior?.toStringValue()
    fun toAccuracyBehavior(s: String?) = AccuracyBehavior.fromString(s)

    fun altitudeBehaviorToString(behavior: AltitudeBehavior?) = behavior?.toStringValue()
    fun toAltitudeBehavior(s: String?) = AltitudeBehavior.fromString(s)

    fun speedBehaviorToString(behavior: SpeedBehavior?) = behavior?.toStringValue()
    fun toSpeedBehavior(s: String?) = SpeedBehavior.fromString(s)

    fun itineraryModeToInt(value: ItineraryMode) = value.ordinal
    /**
     * The stored int is an index into the enum's declaration order. Reordering or inserting
     * constants changes what old rows decode to, and an out-of-range value throws.
     */
    fun itineraryModeFromInt(i: Int) = ItineraryMode.values()[i]

    fun providerTypeToInt(type: ProviderType?) = type?.ordinal
    /**
     * A null integer yields null instead of being used as an index.
     */
    fun toProviderType(integer: Int?) = integer?.let { ProviderType.values()[integer] }

}
