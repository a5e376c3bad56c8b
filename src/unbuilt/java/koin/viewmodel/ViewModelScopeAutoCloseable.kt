/*
 * Deletes a Koin scope by id when closed, ending a view model scope.
 */
package koin.viewmodel

import org.koin.core.Koin

class ViewModelScopeAutoCloseable(
    private val scopeId: String,
    private val koin: Koin
) : AutoCloseable {
    override fun close() {
        koin.deleteScope(scopeId)
    }
}
