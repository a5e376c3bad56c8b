/*
 * Stores Point rows through Room: the generic overrides from BaseEntityDao cast their BaseIdEntity
 * arguments to Point and pass them to protected typed Room methods, while queries select or delete
 * by part_id and order by sort.
 */
package app.simulation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.simulation.Point

@Dao
abstract class PointDao : BaseEntityDao() {

    @Insert
    protected abstract fun insertPoint(point: Point): Long

    @Insert
    protected abstract fun insertPoints(points: Array<Point>): LongArray

    @Update
    abstract fun updatePoint(point: Point)

    @Query("SELECT * FROM point WHERE part_id = :legId ORDER BY sort")
    abstract fun findByLegId(legId: Long): List<Point>

    /**
     * Room returns one generated row id per element, in list order.
     */
    override fun insertIdsList(list: List<BaseIdEntity>): LongArray = insertPointsList(list as List<Point>)
    @Insert
    protected abstract fun insertPointsList(list: List<Point>): LongArray

    @Query("DELETE FROM point WHERE part_id = :legId")
    abstract override fun deleteByLegId(legId: Long)

    override fun insertIdsArray(array: Array<BaseIdEntity>): LongArray                  = insertPoints(array as Array<Point>)
    /**
     * Gives back the row id Room generated for the inserted point.
     */
    override fun insertAndReturnId(entity: BaseIdEntity): Long                  = insertPoint(entity as Point)
    override fun update(point: BaseIdEntity) = updatePoint(point as Point)

    /**
     * Descending sort with limit one yields the point with the highest sort, or null when the leg
     * has none.
     */
    @Query("SELECT * FROM point WHERE part_id = :legId ORDER BY sort DESC LIMIT 1")
    abstract override fun findLastByLegId(legId: Long): Point?

    // Moves every point of the part at or after fromSort by delta positions
    @Query("UPDATE point SET sort = sort + :delta WHERE part_id = :partId AND sort >= :fromSort")
    abstract override fun shiftSorts(partId: Long, fromSort: Int, delta: Int)
}
