package e6

import f7.a0_2
import f7.s_2

import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.search.SearchHistory

import j5.Logger

import org.threeten.bp.LocalDateTime

class SearchHistoryRepository(private val database: ElverixDatabase) {

    fun searchAddresses(search: String, limit: Int = 5): s_2 {

        // The limit is logged before the search term.
        Logger.info("Retrieving %d search history addresses from term %s", limit, search)

        return s_2
            .l {
                // The search is wrapped in % on both sides, so it matches the term anywhere in the
                // term or the address. With "par" the pattern is "%par%". A % or _ inside search
                // still acts as a wildcard.
                return@l s_2.E(
                    database.searchHistoryDao().searchByTerm("%$search%", limit)
                )
            }
            .U(p7.a_2.b())
    }

    /**
     * Default of 15 gives the most recent searches by creation date.
     */
    fun lastAddresses(limit: Int = 15): s_2 {

        Logger.info("Retrieving %d last search history addresses", limit)

        return s_2
            .l {
                return@l s_2.E(
                    database.searchHistoryDao().findLatest(limit)
                )
            }
            .U(p7.a_2.b())
    }

    /**
     * Saving the same term at exactly the same coordinates returns the existing row rather than
     * adding a duplicate, and that row keeps its original creation date.
     */
    fun saveSearch(term: String, address: String, latitude: Double, longitude: Double): a0_2 =
        a0_2
            .q {
                database.searchHistoryDao().findByTermAndLocation(term, latitude, longitude)
                    ?: database
                        .searchHistoryDao()
                        .insertAndGet(SearchHistory(id = 0L, term = term, address = address, creationDate = LocalDateTime.now(), latitude = latitude, longitude = longitude))
            }
            .z(p7.a_2.b())

}
