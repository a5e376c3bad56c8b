/*
 * Data class holding an optional close action that defaults to null.
 */
package app.koin

import callback.ValueAction

data class Callbacks(private val onClose: ValueAction? = null)
