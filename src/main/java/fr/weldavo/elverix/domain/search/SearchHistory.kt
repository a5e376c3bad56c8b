package fr.weldavo.elverix.domain.search

import fr.weldavo.elverix.domain.BaseIdEntity
import org.threeten.bp.LocalDateTime

/**
 * Représentation d'un historique de recherche.
 */
data class SearchHistory(

    /** Identifiant de l'entité. */
    override var id: Long,

    /** Terme de la recherche. */
    var term: String,

    /** Adresse associée à la recherche, peut être nulle. */
    var address: String? = null,

    /** Date de la recherche. */
    var creationDate: LocalDateTime,

    /** Latitude de la position. */
    var latitude: Double = 0.0,

    /** Longitude de la position. */
    var longitude: Double = 0.0

) : BaseIdEntity() {

    /** Constructeur sans argument. */
    constructor() : this(0, "", "", LocalDateTime.now(), 0.0, 0.0)

    /**
     * The no-argument constructor sets id to 0, the address to an empty string rather than null,
     * coordinates to 0.0 and the date to the current time.
     */
    companion object {

        /** Nom de la table en base de données. */
        const val TABLE_NAME = "SearchHistory"
    }
}
