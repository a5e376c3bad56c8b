/*
 * Bundles a content locator, extractor and transform into one serializable lookup.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import java.io.Serializable

data class ValueLookup(
    val locator: ContentLocator,
    val extractor: Extractor,
    val transform: Transform,
) : Serializable
