/*
 * Wraps the search-history DAO in RxJava types whose database work runs on the io scheduler once
 * subscribed. The search and latest-entries calls emit one SearchHistory per row. Saving a search
 * first reuses a stored entry with the same term and coordinates, and only inserts a new one when
 * none exists.
 */
package search

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.search.SearchHistory

import app.logging.Logger

import org.threeten.bp.LocalDateTime

class SearchHistoryRepository(private val database: ElverixDatabase) {

    fun searchAddresses(search: String, limit: Int = 5): Observable<SearchHistory> {

        // Logs at call time; the query itself waits until subscription.
        Logger.info("Retrieving %d search history addresses from term %s", limit, search)

        return Observable
            .defer {
                return@defer Observable.fromIterable(
                    database.searchHistoryDao().searchByTerm("%$search%", limit)
                )
            }
            .subscribeOn(Schedulers.io())
    }

    fun lastAddresses(limit: Int = 15): Observable<SearchHistory> {

        Logger.info("Retrieving %d last search history addresses", limit)

        return Observable
            .defer {
                return@defer Observable.fromIterable(
                    database.searchHistoryDao().findLatest(limit)
                )
            }
            .subscribeOn(Schedulers.io())
    }

    fun saveSearch(term: String, address: String, latitude: Double, longitude: Double): Single<SearchHistory> =
        Single
            .fromCallable {
                // An existing match is returned unchanged, keeping its old address and creation
                // date. Only when none exists is a new row inserted, with id 0 and the current
                // time.
                database.searchHistoryDao().findByTermAndLocation(term, latitude, longitude)
                    ?: database
                        .searchHistoryDao()
                        .insertAndGet(SearchHistory(id = 0L, term = term, address = address, creationDate = LocalDateTime.now(), latitude = latitude, longitude = longitude))
            }
            .subscribeOn(Schedulers.io())

}
