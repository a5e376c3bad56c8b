/*
 * Tags a parsed Profile with its origin, either bundled with the app or user-made, and prints only
 * its type and name.
 */
package fr.weldavo.elverix.domain.converter.importer

import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import java.io.File
import java.io.Serializable

sealed class ProfileSource(open val profile: Profile) : Serializable {

    data class BuiltIn(override val profile: Profile) : ProfileSource(profile) {
        override fun toString() = "BuiltIn(type=${profile.type}, name=${profile.name})"
    }

    /**
     * The file is nullable, so a custom profile can exist without a file on disk.
     */
    data class Custom(val file: File?, override val profile: Profile) : ProfileSource(profile) {
        override fun toString() = "Custom(file=$file, type=${profile.type}, name=${profile.name})"
    }

}
