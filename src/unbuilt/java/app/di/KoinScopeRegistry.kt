/*
 * Keeps a Koin instance alongside an empty map keyed by any object.
 */
package app.di

import org.koin.core.Koin

class KoinScopeRegistry(private val koin: Koin) {
    private val cache = HashMap<Any, Any>()

}
