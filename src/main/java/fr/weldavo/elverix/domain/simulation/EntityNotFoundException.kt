/*
 * Unchecked exception that can carry a message, a cause, or both.
 */
package fr.weldavo.elverix.domain.simulation

class EntityNotFoundException : RuntimeException {

    constructor(message: String, e: Exception) : super(message, e)

    constructor(message: String) : super(message)

    constructor(ex: Exception) : super(ex)
}
