/*
 * Holds the playback settings for one simulation, which it references through simulationId.
 * Omitted behaviours fall back to the companion defaults: a fixed speed, a 2 to 4 accuracy range
 * and a fixed altitude of 0. Provider type starts unset, with askProviderType true.
 */
package fr.weldavo.elverix.domain.simulation

import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.settings.ProviderType

data class SimulationConfig(
    override var id: Long,

    var simulationId: Long,

    var speedBehavior: SpeedBehavior = defaultSpeedBehavior,

    var accuracyBehavior: AccuracyBehavior = defaultAccuracyBehavior,

    var altitudeBehavior: AltitudeBehavior = defaultAltitudeBehavior,

    var loop: Boolean = false,

    var providerType: ProviderType? = null,

    var askProviderType: Boolean = true,

) : BaseIdEntity() {

    /**
     * Gives zero ids and every default.
     */
    constructor() : this(
        id = 0,
        simulationId = 0L,
    )

    /**
     * Each default-built config points at these same shared behaviour instances.
     */
    companion object {
        const val TABLE_NAME = "SimulationConfig"
        const val DEFAULT_SPEED = 50F
        val defaultSpeedBehavior : SpeedBehavior.FixedSpeed = SpeedBehavior.FixedSpeed(DEFAULT_SPEED)

        const val DEFAULT_ACCURACY_FROM = 2F
        const val DEFAULT_ACCURACY_TO = 4F
        val defaultAccuracyBehavior : AccuracyBehavior.AccuracyRange =
            AccuracyBehavior.AccuracyRange(DEFAULT_ACCURACY_FROM, DEFAULT_ACCURACY_TO)

        const val DEFAULT_ALTITUDE = 0F
        val defaultAltitudeBehavior : AltitudeBehavior.FixedAltitude = AltitudeBehavior.FixedAltitude(DEFAULT_ALTITUDE)
    }
}
