package fr.weldavo.elverix.domain

/**
 * A stored row with a generated id; 0 until the row is inserted.
 */
abstract class BaseIdEntity {
    /**
     * Kept mutable so the generated id can be written onto the same object after an insert.
     */
    abstract var id: Long
}
