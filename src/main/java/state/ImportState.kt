package state

/**
 * Outcome of an import step: the selected profile source or the parsed simulation, or the error.
 */
sealed class ImportState {

    /** The value is null when no profile source matches the file. */
    data class Success(val value: Any?) : ImportState()

    /**
     * Carries the throwable itself, so a caller can check its type.
     */
    data class Failure(val error: Throwable) : ImportState()
}
