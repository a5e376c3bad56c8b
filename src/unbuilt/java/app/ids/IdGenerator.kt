/*
 * Produces identifiers as the string form of a random Uuid.
 */
package app.ids

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
fun IdGenerator.generateUuid(): String = Uuid.random().toString()
