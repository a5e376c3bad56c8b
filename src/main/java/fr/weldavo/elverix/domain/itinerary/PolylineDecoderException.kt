/*
 * Exception type that carries a message and keeps the wrapped exception as its cause.
 */
package fr.weldavo.elverix.domain.itinerary

class PolylineDecoderException(message: String, cause: Exception): Exception(message, cause)
