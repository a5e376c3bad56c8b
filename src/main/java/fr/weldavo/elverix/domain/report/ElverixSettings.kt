/*
 * Immutable snapshot of twelve setting values: two Int, six Boolean and four String fields, all
 * non-null.
 */
package fr.weldavo.elverix.domain.report

/**
 * As a data class, equality and toString cover every field, and copy replaces chosen values while
 * keeping the rest.
 */
data class ElverixSettings(
    val generalLocationsDelayKey: Int,
    val generalMapTypeKey: Int,
    val generalHeadActionsEnabledKey: Boolean,
    val simulationsShowThumbnailsKey: Boolean,
    val simulationsOrderKey: String,
    val simulationVibrateOnMarkerUpdateKey: Boolean,
    val simulationDefaultItineraryModeKey: String,
    val simulationStopWhenFinishKey: Boolean,
    val advancedForceSimulationRunningKey: Boolean,
    val advancedForceMockSettingsKey: Boolean,
    val advancedProviderTypeKey: String,
    val advancedCustomItineraryResolverEnabledKey: String,
)
