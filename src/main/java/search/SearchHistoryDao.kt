/*
 * A Room DAO for search history: single and bulk inserts, a LIKE match on term or address, the
 * newest entries by creation date, and an exact lookup by term and coordinates.
 */
package search

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import fr.weldavo.elverix.domain.search.SearchHistory

@Dao
abstract class SearchHistoryDao {

    @Insert
    abstract fun insertOne(entity: SearchHistory): Long

    @Insert
    abstract fun insertAll(entities: Array<out SearchHistory>): LongArray

    @Insert
    protected abstract fun insertList(entities: List<SearchHistory>): LongArray

    /**
     * The caller supplies any % wildcards in term, and the same pattern is tried against both
     * columns.
     */
    @Query("SELECT s.* FROM SearchHistory s WHERE s.term LIKE :term OR s.address LIKE :term LIMIT :limit")
    abstract fun searchByTerm(term: String, limit: Int): List<SearchHistory>

    @Query("SELECT s.* FROM SearchHistory s ORDER BY s.creation_date DESC LIMIT :limit")
    abstract fun findLatest(limit: Int): List<SearchHistory>

    @Query("SELECT s.* FROM SearchHistory s WHERE s.term = :term AND s.latitude = :latitude AND s.longitude = :longitude")
    abstract fun findByTermAndLocation(term: String, latitude: Double, longitude: Double): SearchHistory?

    fun insertAndGet(searchHistory: SearchHistory): SearchHistory {
        // The row id Room returns is copied into the entity, so the caller gets back the same
        // object with its id set.
        searchHistory.id = insertOne(searchHistory)
        return searchHistory
    }
}
