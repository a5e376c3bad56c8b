/*
 * Gives DAOs a way to insert points and get them back with their database ids set. It builds on
 * abstract insert, update, delete and per-leg lookup methods. insert and insertAll change the
 * points passed in and return those same objects.
 */
package app.simulation.dao

import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.simulation.Point

/**
 * Base of [PointDao]; inserts write the new ids back onto the points.
 */
abstract class BaseEntityDao {

    abstract fun insertIdsList(list: List<BaseIdEntity>): LongArray

    abstract fun insertIdsArray(array: Array<BaseIdEntity>): LongArray

    abstract fun insertAndReturnId(entity: BaseIdEntity): Long

    abstract fun update(point: BaseIdEntity)

    abstract fun deleteByLegId(legId: Long)

    abstract fun findLastByLegId(legId: Long): Point?

    abstract fun shiftSorts(partId: Long, fromSort: Int, delta: Int)

    fun insert(point: Point): Point {
        point.id = insertAndReturnId(point)
        return point
    }

    /**
     * The vararg form turns the points into a list and delegates, so both forms set ids the same
     * way.
     */
    fun insertAll(vararg points: Point): List<Point> = insertAll(points.toList())

    fun insertAll(points: List<Point>): List<Point> {
        // The returned ids are matched by position: the i-th id is written onto the i-th point of
        // the list.
        insertIdsList(points).forEachIndexed { i, id -> points[i].id = id }
        return points
    }
}
