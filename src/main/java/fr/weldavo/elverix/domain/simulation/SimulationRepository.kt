/*
 * Stores and reshapes simulations through the database's DAOs, wrapping each operation in an
 * RxJava Single, Observable or Completable that runs on Schedulers.io() once subscribed. A
 * simulation holds parts ordered by sort, and waypoints and legs alternate: adding a waypoint puts
 * a leg at sort + 1 and the waypoint at sort + 2. Each leg owns points keyed by legId. Add, move,
 * remove and split run inside a database transaction, rebuild the affected legs' point lists and
 * return result objects naming the changed parts. The loading methods attach the config and parts
 * to each simulation, and loadLegPoints fills in the points of every leg.
 */
package fr.weldavo.elverix.domain.simulation

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.settings.ItinerariesOrder
import app.logging.Logger
import org.threeten.bp.LocalDateTime
import app.ui.SimulationEditor
import app.util.Distances
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Every public method defers its database work to subscription time, so nothing is written until
 * the returned stream is subscribed.
 */
class SimulationRepository(
    private val context: Context,
    private val elverixDatabase: ElverixDatabase,
    private val simulationEditor: SimulationEditor
) {

    /**
     * Mutates the given parts in place, appending each leg's stored points without clearing what
     * is already there, and returns the same list. Non-leg parts are left untouched.
     */
    private fun loadLegPoints(parts: List<Part>): List<Part> {
        parts.forEach {
            if (it.isLeg) {
                elverixDatabase.pointDao()
                    .findByLegId(it.id)
                    .forEach(it::addPoint)
            }
        }
        return parts
    }

    /**
     * Inserts two points for given coordinates and returns them
     */
    private fun buildLegPoints(
        legId: Long,
        fromLatitude: Double,
        fromLongitude: Double,
        toLatitude: Double,
        toLongitude: Double
    ): List<Point> {
        // Id 0 is passed for both points, and sorts 0 and 1 place the start coordinate before the
        // end coordinate within the leg.
        val p1 = Point(0, legId, 0, fromLatitude, fromLongitude)
        val p2 = Point(0, legId, 1, toLatitude, toLongitude)
        val points = elverixDatabase.pointDao().insertAll(p1, p2)
        return points.toList()
    }

    /**
     * Single.just captures the instance eagerly, but the update only runs in doOnSuccess on the io
     * thread when subscribed. The same instance is emitted back.
     */
    fun updateConfig(simulationConfig: SimulationConfig): Single<SimulationConfig> =
        Single.just(simulationConfig)
            .doOnSuccess { elverixDatabase.simulationConfigDao().updateOne(it) }
            .subscribeOn(Schedulers.io())

    fun addPart(part: Part): Single<Part> =
        Single.just(part)
            .doOnSuccess { elverixDatabase.partDao().insert(it) }
            .subscribeOn(Schedulers.io())

    /**
     * Accepts any part id, not only waypoints. A null address is stored as is, and a missing id
     * fails the Single with EntityNotFoundException.
     */
    fun renameWaypoint(waypointId: Long, address: String?): Single<Part> {
        return Single.fromCallable {
            val part = elverixDatabase.partDao().findById(waypointId)
                ?: throw EntityNotFoundException("Waypoint $waypointId not found")
            part.address = address
            elverixDatabase.partDao().update(part)
            part
        }.subscribeOn(Schedulers.io())
    }

    fun addWaypoint(simulationId: Long, waypointLocation: LatLng): Single<AddWaypointResult> {
        Logger.trace(
            "Adding waypoint part at location %s for simulation %s with itinerary mode %s",
            waypointLocation,
            simulationId,
            simulationEditor.itineraryMode
        )
        return Single.fromCallable {
            // The new leg, its two points and the waypoint are written in one transaction, so a
            // failure persists none of them.
            elverixDatabase.runInTransaction(Callable<AddWaypointResult> {
                var previousLeg: Part? = null
                // When the simulation has a last part, a leg is created at sort + 1 from that part
                // to the new location, and the waypoint goes at sort + 2. Otherwise the waypoint
                // gets sort 0 and no leg is created.
                val sort = elverixDatabase.partDao().findLastPart(simulationId)?.let { previousPart ->
                    val sort = previousPart.sort

                    // Example: if the last part has sort 4, the connecting leg is inserted at sort
                    // 5 and the waypoint at sort 6. The leg runs straight from the last part's
                    // coordinates to the new location.
                    previousLeg = elverixDatabase.partDao()
                        .insert(simulationEditor.createLeg(simulationId, sort + 1))
                    // The DAO returns the inserted leg, and its point list is reset so it holds
                    // exactly the two freshly inserted points.
                    previousLeg!!.points.clear()
                    previousLeg!!.points.addAll(
                        buildLegPoints(
                            legId = previousLeg!!.id,
                            fromLatitude = previousPart.latitude,
                            fromLongitude = previousPart.longitude,
                            toLatitude = waypointLocation.latitude,
                            toLongitude = waypointLocation.longitude
                        )
                    )

                    sort + 2
                } ?: 0
                // previousLeg stays null when the simulation had no parts, and callers receive it
                // as such in AddWaypointResult.
                val part = elverixDatabase.partDao()
                    .insert(Part.createWaypoint(simulationId, sort, waypointLocation.latitude, waypointLocation.longitude))
                AddWaypointResult(part, previousLeg)
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * @return [Observable] that emits each [Simulation] once it is deleted and errors on failure.
     */
    fun deleteSimulations(simulations: List<Simulation>): Observable<Simulation> {
        Logger.trace("Deleting simulations %s", simulations)
        // There is no transaction across the list: if one delete throws, the stream errors, later
        // simulations are not deleted and earlier deletions remain.
        return Observable.fromIterable(simulations)
            .subscribeOn(Schedulers.io())
            .doOnNext { elverixDatabase.simulationDao().delete(it) }
    }

    /**
     * Example: with parts W0, L1, W2, L3, W4, removing W2 deletes L1, rebuilds L3 straight from W0
     * to W4 and shifts it to sort 1 and W4 to sort 2. Removing W0 instead deletes L1 as the
     * unmerged next leg.
     */
    fun removeWaypoint(waypointId: Long): Single<RemoveWaypointResult> {
        return Single.fromCallable {
            elverixDatabase.runInTransaction(Callable<RemoveWaypointResult> {
                val partDao = elverixDatabase.partDao()
                val pointDao = elverixDatabase.pointDao()
                // Retrieve target waypoint
                val waypoint = partDao.findById(waypointId) ?: throw EntityNotFoundException("Waypoint $waypointId not found")

                // The waypoint is deleted first, but its sort and simulationId are still read
                // below to locate its neighbours.
                partDao.delete(waypoint)
                val result = RemoveWaypointResult(waypoint)

                // Remove previous leg
                partDao.findPrevious(waypoint.simulationId, waypoint.sort)?.let { previousLeg ->
                    pointDao.deleteByLegId(previousLeg.id)
                    // The leg's points were deleted just before so that no rows remain with this
                    // legId.
                    partDao.delete(previousLeg)
                    result.previousLeg = previousLeg
                }

                // Try to merge next leg, if a previous leg has been erased and we have both previous and next leg endpoints
                partDao.findNext(waypoint.simulationId, waypoint.sort)?.let { nextLeg ->
                    pointDao.deleteByLegId(nextLeg.id)
                    val previousWaypoint = partDao.findPreviousOfType(waypoint.simulationId, waypoint.sort, Part.TYPE_WAYPOINT)
                    val nextWaypoint = partDao.findNextOfType(waypoint.simulationId, waypoint.sort, Part.TYPE_WAYPOINT)
                    if (result.previousLeg != null && previousWaypoint != null && nextWaypoint != null) {
                        nextLeg.points.clear()
                        nextLeg.points.addAll(
                            buildLegPoints(
                                legId = nextLeg.id,
                                fromLatitude = previousWaypoint.latitude,
                                fromLongitude = previousWaypoint.longitude,
                                toLatitude = nextWaypoint.latitude,
                                toLongitude = nextWaypoint.longitude
                            )
                        )
                        // The reused leg keeps its id but now spans the two surviving waypoints
                        // with only two points.
                        result.mergedLeg = nextLeg
                    } else {
                        partDao.delete(nextLeg)
                        // When the next leg is deleted, it overwrites previousLeg in the result,
                        // so callers see it in that field.
                        result.previousLeg = nextLeg
                    }
                }

                // Shift down all parts after the removed one by two sort indexes
                partDao.shiftSorts(waypoint.simulationId, waypoint.sort, -2)
                // nextLeg was loaded before shiftSorts ran, so its in-memory sort is lowered to
                // match the shifted row.
                result.mergedLeg?.apply { sort -= 2 }
                // Sort - 1 is where the merged leg now sits, so affectedParts covers it and every
                // part after it.
                result.affectedParts.addAll(partDao.findFrom(waypoint.simulationId, waypoint.sort - 1))

                // Identify next waypoint to select after removal
                result.replacementWaypoint = partDao.findNextOfType(waypoint.simulationId, waypoint.sort - 1, Part.TYPE_WAYPOINT)
                    ?: partDao.findPreviousOfType(waypoint.simulationId, waypoint.sort - 1, Part.TYPE_WAYPOINT)

                // Return result
                result
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Has no subscribeOn of its own, so the transaction runs on whichever thread subscribes.
     * duplicateSimulations subscribes to it from the io scheduler.
     */
    fun duplicateSimulation(simulationId: Long): Single<Simulation> {
        Logger.trace("Duplicating simulation %d", simulationId)
        return Single.fromCallable {
            elverixDatabase.runInTransaction(Callable<Simulation> {
                val simulationDao = elverixDatabase.simulationDao()
                val configDao = elverixDatabase.simulationConfigDao()
                val partDao = elverixDatabase.partDao()
                val pointDao = elverixDatabase.pointDao()
                // 1. Copy simulation entity
                val source = simulationDao.findById(simulationId)
                if (source != null) {
                    // The copy's name is built from the copy_of string resource with the source
                    // name as its argument.
                    val copyName = context.getString(R.string.copy_of, source.name)
                    // Id 0, a null config and an empty part list make the insert create a fresh
                    // row. The config and children are copied separately below.
                    val destination: Simulation? = simulationDao.insert(
                        source.copy(id = 0, name = copyName, config = null, parts = ArrayList())
                    )
                    if (destination != null) {
                        // 2. Copy configuration
                        val config: SimulationConfig? = configDao.findBySimulationId(simulationId)
                        // Without a source config, the duplicate ends up with a null config.
                        destination.config = if (config != null) configDao.insert(config.copy(id = 0, simulationId = destination.id)) else null
                        // 3. Copy parts and points
                        for (part in partDao.findBySimulationId(simulationId)) {
                            val partCopy: Part = partDao.insert(
                                part.copy(id = 0, simulationId = destination.id, points = ArrayList())
                            )
                            for (point in pointDao.findByLegId(part.id)) {
                                pointDao.insert(point.copy(id = 0, legId = partCopy.id))
                            }
                        }
                        // 4. Return the duplicate
                        return@Callable destination
                    }
                }
                // Reached when the source is missing or its copy could not be inserted. The thrown
                // exception rolls the transaction back.
                throw IllegalArgumentException("Simulation $simulationId couldn't be found")
            })
        }
    }

    /**
     * flatMapSingle may emit duplicates in a different order from the input. Each duplicate is
     * committed in its own transaction.
     */
    fun duplicateSimulations(simulations: List<Simulation>): Observable<Simulation> {
        Logger.trace("Duplicating simulations %s", simulations)
        return Observable.fromIterable(simulations)
            .subscribeOn(Schedulers.io())
            .flatMapSingle { duplicateSimulation(it.id) }
    }

    fun loadPartAsync(partId: Long): Single<Part> {
        return Single.fromCallable {
            // Points are added for any part type; for a part with no points the list is simply
            // unchanged.
            val part = elverixDatabase.partDao().findById(partId) ?: throw EntityNotFoundException("Part $partId not found")
            part.points.addAll(elverixDatabase.pointDao().findByLegId(part.id))
            part
        }.subscribeOn(Schedulers.io())
    }

    fun loadSimulation(simulationId: Long): Single<Simulation> {
        Logger.trace("Loading simulation %d", simulationId)
        return Single.fromCallable {
            val simulation = elverixDatabase.simulationDao().findById(simulationId)
                ?: throw EntityNotFoundException("Simulation $simulationId not found")
            // The config may be null when none is stored for this simulation.
            simulation.config = elverixDatabase.simulationConfigDao().findBySimulationId(simulationId)
            loadLegPoints(elverixDatabase.partDao().findBySimulationId(simulation.id))
                .forEach(simulation::addPart)
            simulation
        }.subscribeOn(Schedulers.io())
    }

    fun loadSimulations(searchTerm: String?, itinerariesOrder: ItinerariesOrder): Observable<Simulation> {
        Logger.trace("Loading simulations")
        // Defer rebuilds the query on each subscription, so the current search term and order are
        // used every time.
        return Observable.defer {
            // The term is only lowercased with Locale.ROOT; an empty term still adds a filter, but
            // "%%" matches every name.
            val escaped = searchTerm?.lowercase(Locale.ROOT)

            // The when covers every ItinerariesOrder value, so sort is always assigned.
            val sort: String = when (itinerariesOrder) {
                ItinerariesOrder.ALPHANUMERIC -> "s.name ASC"
                ItinerariesOrder.LAST_CREATED_FIRST -> "s.creation_date DESC"
                ItinerariesOrder.LAST_UPDATED_FIRST -> "s.update_date DESC"
                ItinerariesOrder.MOST_PLAYED_FIRST -> "s.play_counter DESC"
            }

            val where: String
            val args = mutableListOf<Any?>()
            if (escaped != null) {
                where = "WHERE s.name LIKE ? "
                // The term is bound as a query argument wrapped in % wildcards rather than
                // concatenated into the SQL.
                args.add("%${escaped}%")
            } else {
                where = ""
            }

            // Each row also gets total_distance, the sum of the distance column over that
            // simulation's parts with type 1. Favourites are always listed before the chosen order
            // is applied.
            val sql = "SELECT s.*, (SELECT SUM(p.distance) FROM Part p WHERE p.simulation_id = s.id AND p.type = 1) AS total_distance FROM Simulation s " +
                "${where}ORDER BY s.favorite DESC, $sort"

            Observable.fromIterable(elverixDatabase.simulationDao().rawQuery(SimpleSQLiteQuery(sql, args.toTypedArray())))
        }.subscribeOn(Schedulers.io())
            .doOnNext {
                it.config = elverixDatabase.simulationConfigDao().findBySimulationId(it.id)
                loadLegPoints(elverixDatabase.partDao().findBySimulationId(it.id)).forEach(it::addPart)
            }
    }

    /**
     * The moved waypoint's row is updated first, then each adjacent leg is redrawn according to
     * its own itinerary mode.
     */
    fun moveWaypoint(waypointId: Long, location: LatLng): Single<MoveWaypointResult> {
        return Single.fromCallable {
            elverixDatabase.runInTransaction(Callable<MoveWaypointResult> {
                val partDao = elverixDatabase.partDao()
                val pointDao = elverixDatabase.pointDao()

                val movedWaypoint = partDao.findById(waypointId)
                    ?: throw EntityNotFoundException("Waypoint $waypointId not found")
                // The address is cleared because it no longer describes the new coordinates.
                movedWaypoint.address = null
                movedWaypoint.latitude = location.latitude
                movedWaypoint.longitude = location.longitude

                partDao.update(movedWaypoint)

                // A leg with a selectable mode is replaced by a straight two-point leg from the
                // previous waypoint. Otherwise the new location is appended after the last point:
                // a last sort of 7 gives 8, and an empty leg gives 0.
                val previousLeg = partDao.findPreviousOfType(movedWaypoint.simulationId, movedWaypoint.sort, Part.TYPE_LEG)?.apply {
                    points.clear()
                    if (itineraryMode.selectable) {
                        pointDao.deleteByLegId(id)
                        val previousWaypoint = partDao.findPreviousOfType(movedWaypoint.simulationId, movedWaypoint.sort, Part.TYPE_WAYPOINT)
                            ?: throw EntityNotFoundException("Previous waypoint not found from part number ${movedWaypoint.sort}")
                        points.addAll(
                            buildLegPoints(
                                legId = id,
                                fromLatitude = previousWaypoint.latitude,
                                fromLongitude = previousWaypoint.longitude,
                                toLatitude = movedWaypoint.latitude,
                                toLongitude = movedWaypoint.longitude
                            )
                        )
                    } else {
                        val previousPoint = pointDao.findLastByLegId(id)
                        val sort = previousPoint?.sort ?: -1
                        pointDao.insert(Point(0, id, sort + 1, location.latitude, location.longitude))
                        // The list is reloaded from the database, so it holds the old points plus
                        // the appended one.
                        points.addAll(pointDao.findByLegId(id))
                    }
                }
                // A leg with a selectable mode is rebuilt straight to the next waypoint. Otherwise
                // every point's sort is raised by one and the location is inserted at sort 0:
                // points 0..5 become 1..6 plus the new 0.
                val nextLeg = partDao.findNextOfType(movedWaypoint.simulationId, movedWaypoint.sort, Part.TYPE_LEG)?.apply {
                    points.clear()
                    if (itineraryMode.selectable) {
                        pointDao.deleteByLegId(id)
                        val nextWaypoint = partDao.findNextOfType(movedWaypoint.simulationId, movedWaypoint.sort, Part.TYPE_WAYPOINT)
                            ?: throw EntityNotFoundException("Next waypoint not found from part number ${movedWaypoint.sort}")
                        points.addAll(
                            buildLegPoints(
                                legId = id,
                                fromLatitude = movedWaypoint.latitude,
                                fromLongitude = movedWaypoint.longitude,
                                toLatitude = nextWaypoint.latitude,
                                toLongitude = nextWaypoint.longitude
                            )
                        )
                    } else {
                        pointDao.shiftSorts(id, 0, 1)
                        pointDao.insert(Point(0, id, 0, location.latitude, location.longitude))
                        points.addAll(pointDao.findByLegId(id))
                    }
                }
                MoveWaypointResult(movedWaypoint, previousLeg, nextLeg)
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * @return [Single] that emits the newly created [Simulation]
     */
    fun createSimulation(name: String): Single<Simulation> {
        Logger.trace("Creating new simulation with name %s", name)
        return Single.fromCallable {
            val simulation = Simulation(
                id = 0,
                name = name.ifBlank { context.getString(R.string.untitled) },
                creationDate = LocalDateTime.now()
            )
            elverixDatabase.runInTransaction(Runnable {
                elverixDatabase.simulationDao().insert(simulation)
                simulation.config = elverixDatabase.simulationConfigDao().insert(SimulationConfig(id = 0, simulationId = simulation.id))
            })
            simulation
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The passed object is renamed in memory inside fromAction, so the change happens on the io
     * thread only when subscribed.
     */
    fun renameSimulation(simulation: Simulation, name: String): Completable {
        Logger.trace("Renaming simulation %s to %s", simulation, name)
        return Completable.fromAction {
            simulation.name = name
            elverixDatabase.simulationDao().update(simulation)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Parents are inserted before their children so that simulation.id and part.id can be copied
     * into the config, parts and points before those rows are written.
     */
    fun saveSimulation(simulation: Simulation): Single<Simulation> {
        return Single.fromCallable {
            elverixDatabase.runInTransaction(Callable<Simulation> {
                elverixDatabase.simulationDao().insert(simulation)
                simulation.config?.let {
                    it.simulationId = simulation.id
                    elverixDatabase.simulationConfigDao().insert(it)
                }
                simulation.parts.forEach { part ->
                    part.simulationId = simulation.id
                    elverixDatabase.partDao().insert(part)
                    part.points.forEach { point ->
                        point.legId = part.id
                        elverixDatabase.pointDao().insert(point)
                    }
                }
                simulation
            })
        }.subscribeOn(Schedulers.io())
    }

    fun splitLeg(legId: Long): Single<SplitResult> {
        return Single.fromCallable {
            elverixDatabase.runInTransaction(Callable<SplitResult> {
                val partDao = elverixDatabase.partDao()
                val pointDao = elverixDatabase.pointDao()
                // Retrieve datas
                val prevLeg = partDao.findById(legId) ?: throw EntityNotFoundException("Leg $legId not found")
                val oldPoints = pointDao.findByLegId(legId)
                // A leg needs at least two points so that both halves are non-empty; otherwise a
                // plain Exception is thrown.
                if (oldPoints.size < 2) throw Exception("Not enough points to split leg")

                // Make room for the new waypoint and leg
                partDao.shiftSorts(prevLeg.simulationId, prevLeg.sort + 1, 2)
                // Example: five points split into indexes 0..1 and 2..4. The cut point averages
                // point 1 and point 2.
                val firstSplitPoints = oldPoints.subList(0, oldPoints.size / 2).toMutableList()
                val secondSplitPoints = oldPoints.subList(oldPoints.size / 2, oldPoints.size).toMutableList()
                // Average the two points on either side of the cut, keep the accuracy of the first
                // half's last point
                val averageCoordinate = Coordinate(
                    latitude = (firstSplitPoints.last().latitude + secondSplitPoints.first().latitude) / 2,
                    longitude = (firstSplitPoints.last().longitude + secondSplitPoints.first().longitude) / 2,
                    altitude = (firstSplitPoints.last().altitude + secondSplitPoints.first().altitude) / 2,
                    speed = (firstSplitPoints.last().speed + secondSplitPoints.first().speed) / 2
                )
                // Accuracy is copied from the first half's last point rather than averaged.
                val accuracy = firstSplitPoints.last().accuracy

                // Create new nextWaypoint
                val nextWaypoint: Part = partDao.insert(
                    Part.createWaypoint(
                        prevLeg.simulationId,
                        prevLeg.sort + 1,
                        averageCoordinate.latitude,
                        averageCoordinate.longitude
                    )
                )

                // Create new next leg
                val nextLeg: Part = partDao.insert(Part.createLeg(prevLeg.simulationId, prevLeg.sort + 2, prevLeg.itineraryMode).apply {
                    speedBehavior = prevLeg.speedBehavior
                    accuracyBehavior = prevLeg.accuracyBehavior
                    altitudeBehavior = prevLeg.altitudeBehavior
                })

                // Set points for destination leg
                firstSplitPoints.add(
                    pointDao.insert(
                        Point(
                            0,
                            prevLeg.id,
                            firstSplitPoints.size,
                            averageCoordinate.latitude,
                            averageCoordinate.longitude,
                            averageCoordinate.altitude,
                            averageCoordinate.speed,
                            accuracy
                        )
                    )
                )
                prevLeg.points.clear()
                prevLeg.points.addAll(firstSplitPoints)

                // Set points for new leg
                secondSplitPoints.add(
                    0,
                    pointDao.insert(
                        Point(
                            0,
                            nextLeg.id,
                            0,
                            averageCoordinate.latitude,
                            averageCoordinate.longitude,
                            averageCoordinate.altitude,
                            averageCoordinate.speed,
                            accuracy
                        )
                    )
                )
                // Renumbers the whole second half from 0 under the new leg, including the
                // just-inserted cut point. In the example, sorts 0..3 result.
                secondSplitPoints.forEachIndexed { index, point ->
                    point.legId = nextLeg.id
                    point.sort = index
                    pointDao.update(point)
                }
                nextLeg.points.clear()
                nextLeg.points.addAll(secondSplitPoints)

                // Distances are recomputed from the in-memory point lists and truncated to Long
                // before each leg is updated.
                prevLeg.distance = Distances.listPathLength(prevLeg.points).toLong()
                partDao.update(prevLeg)
                nextLeg.distance = Distances.listPathLength(nextLeg.points).toLong()
                partDao.update(nextLeg)

                SplitResult(prevLeg, nextWaypoint, nextLeg)
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * As with updateConfig, the part is captured eagerly and written in doOnSuccess on
     * subscription.
     */
    fun updatePart(part: Part): Single<Part> =
        Single.just(part)
            .doOnSuccess { elverixDatabase.partDao().update(it) }
            .subscribeOn(Schedulers.io())

    fun updateSimulation(simulation: Simulation): Single<Simulation> {
        Logger.trace("Updating simulation %s", simulation)
        return Single.just(simulation)
            .doOnSuccess { elverixDatabase.simulationDao().update(it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * previousLeg is null when the waypoint was the simulation's first part.
     */
    class AddWaypointResult(val waypoint: Part, val previousLeg: Part?)
    /**
     * Filled in step by step during removal. previousLeg may end up holding the deleted next leg,
     * and mergedLeg is set only when two legs were joined.
     */
    class RemoveWaypointResult(val waypoint: Part) {
        val affectedParts = mutableListOf<Part>()
        var previousLeg: Part? = null
        var mergedLeg: Part? = null
        var replacementWaypoint: Part? = null
    }

    /**
     * Either leg is null when the waypoint has no leg on that side.
     */
    class MoveWaypointResult(val waypoint: Part, val previousLeg: Part?, val nextLeg: Part?)
    /**
     * previousLeg is the original leg, now ending at the new waypoint, and nextLeg starts there.
     */
    class SplitResult(val previousLeg: Part, val newWaypoint: Part, val nextLeg: Part)
}
