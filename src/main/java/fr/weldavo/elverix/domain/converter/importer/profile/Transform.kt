/*
 * A closed, serializable set of value transforms: either no change, or multiplication by a factor.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import java.io.Serializable

sealed class Transform : Serializable {
    data object Noop : Transform()
    data class Multiply(val factor: Double) : Transform()
}
