package fr.weldavo.elverix.core.simulation.exception

/**
 * This exception is thrown whenever the mock location provider cannot be used.
 */

class NotMockLocationProviderException(message : String, cause : Throwable) : Exception(message, cause)
