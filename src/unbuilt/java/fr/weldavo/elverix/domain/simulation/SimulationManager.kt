/*
 * Stores and edits route simulations in the app database, and returns most operations as RxJava
 * Single, Observable or Completable sources that do their database work on the io scheduler. A
 * simulation owns parts ordered by a sort index, where waypoints and legs alternate, and each leg
 * keeps its own ordered points. Public methods wrap private helpers. Edits that touch several
 * rows, such as adding, splitting, moving or deleting a waypoint, run in one database transaction
 * so that sort numbers and leg points change together. The small result classes hand the touched
 * parts back to the caller so it can refresh them.
 */
package fr.weldavo.elverix.domain.simulation

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.core.utils.DistanceCalculator
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.settings.ItinerariesOrder
import fr.weldavo.elverix.ui.SimulationEditor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import q4.b_2
import org.threeten.bp.LocalDateTime

class SimulationManager(
        private val context: Context,
        private val elverixDatabase: ElverixDatabase,
        private val simulationEditor: SimulationEditor,
) {
    /**
     * Result of splitting a leg: the original leg, which now ends at the new waypoint, the
     * inserted waypoint, and the new leg that holds the second half of the points.
     */
    class SplitLegResult(val previousLeg: Part, val newWaypoint: Part, val nextLeg: Part)
    /**
     * previousLeg and nextLeg are null when no leg is found directly before or after the moved
     * waypoint.
     */
    class WaypointMove(val waypoint: Part, val previousLeg: Part?, val nextLeg: Part?)
    /**
     * previousLeg is null when the simulation had no part before this waypoint, so no joining leg
     * was created.
     */
    class WaypointAddition(val waypoint: Part, val previousLeg: Part?)
    /**
     * Filled in step by step by removeWaypoint. previousLeg and nextLeg report legs that were
     * deleted or rebuilt, and affectedParts collects the parts found after the sort shift.
     * followingLeg holds the part looked up with the type argument 0 next to the closed gap.
     */
    class WaypointRemoval(val waypoint: Part) {
        var previousLeg: Part? = null
        var nextLeg: Part? = null
        val affectedParts: MutableList<Part> = mutableListOf()
        var followingLeg: Part? = null
    }

    /**
     * readPart raises EntityNotFoundException for an unknown id, and the Single delivers it as an
     * error.
     */
    fun loadPart(partId: Long) =
            Single.fromCallable { readPart(partId) }.subscribeOn(Schedulers.io())

    fun loadSimulations(
            nameFilter: String?,
            itinerariesOrder: ItinerariesOrder,
    ) = b_2.a.a("Loading simulations").let {
        // defer postpones the query until subscription, so it runs on the io thread picked below
        // and not on the caller's thread. doOnNext then runs one extra config query for each
        // emitted simulation.
        Observable.defer { querySimulations(itinerariesOrder, nameFilter) }
                .subscribeOn(Schedulers.io())
                .doOnNext { simulation ->
                    simulation.config = elverixDatabase.simulationConfigDao().findBySimulationId(simulation.id)
                }
    }

    fun loadSimulation(simulationId: Long) =
            b_2.a.a("Loading simulation %d", simulationId).let {
                Single.fromCallable { readSimulation(simulationId) }.subscribeOn(Schedulers.io())
            }

    fun saveSimulation(simulation: Simulation) =
            Single.fromCallable {
                // The simulation is inserted first because its id is read right after the insert
                // and copied into every child row. The transaction makes the whole graph commit or
                // fail together.
                elverixDatabase.runInTransaction<Simulation> {
                    elverixDatabase.simulationDao().insert(simulation)

                    simulation.config?.let { config ->
                        config.simulationId = simulation.id
                        elverixDatabase.simulationConfigDao().insert(config)
                    }

                    // Each part is inserted before its points, so point.legId can take the part's
                    // id once the insert has run.
                    simulation.parts.forEach { part ->
                        part.simulationId = simulation.id
                        elverixDatabase.partDao().insert(part)

                        part.points.forEach { point ->
                            point.legId = part.id
                            elverixDatabase.pointDao().insert(point)
                        }
                    }

                    simulation
                }
            }.subscribeOn(Schedulers.io())

    /**
     * Single.just emits the same instance after doOnSuccess has written it, so subscribers get
     * back the object they passed in.
     */
    fun updateSimulationConfig(simulationConfig: SimulationConfig) =
            Single
                    .just(simulationConfig)
                    .doOnSuccess { elverixDatabase.simulationConfigDao().update(it) }
                    .subscribeOn(Schedulers.io())

    fun duplicateSimulation(simulationId: Long) =
            b_2.a.a("Duplicating simulation %d", simulationId).let {
                // The whole copy runs in one transaction, so a failure halfway leaves no partial
                // duplicate.
                Single.fromCallable { elverixDatabase.runInTransaction<Simulation> { copySimulation(simulationId) } }
            }

    fun addWaypointPart(simulationId: Long, waypointLocation: LatLng) =
            b_2.a.a(
                    "Adding waypoint part at location %s for simulation %s with itinerary mode %s",
                    waypointLocation,
                    simulationId,
                    simulationEditor.currentItineraryMode(),
            ).let {
                Single.fromCallable {
                    // The joining leg, its two points and the waypoint are written in one
                    // transaction, so the sort sequence never shows a leg without its waypoint.
                    elverixDatabase.runInTransaction<WaypointAddition> {
                        insertWaypointPart(simulationId, waypointLocation)
                    }
                }
            }.subscribeOn(Schedulers.io())

    /**
     * Inserts a waypoint in the middle of an existing leg and splits that leg's points into two
     * legs.
     */
    fun splitLeg(partId: Long) =
            Single.fromCallable { elverixDatabase.runInTransaction<SplitLegResult> { splitLegEntities(partId) } }
                    .subscribeOn(Schedulers.io())

    /**
     * Deletes the waypoint, removes or rebuilds its neighbouring legs and closes the sort gap, all
     * in one transaction.
     */
    fun deleteWaypoint(partId: Long) =
            Single
                    .fromCallable { elverixDatabase.runInTransaction<WaypointRemoval> { removeWaypoint(partId) } }
                    .subscribeOn(Schedulers.io())

    fun duplicateSimulations(simulations: List<Simulation>) =
            b_2.a.a("Duplicating simulations %s", simulations).let {
                // Each simulation is copied through duplicateSimulation, so each copy gets its own
                // transaction.
                Observable.fromIterable(simulations).subscribeOn(Schedulers.io()).flatMapSingle { simulation ->
                    duplicateSimulation(simulation.id)
                }
            }

    fun deleteSimulations(simulations: List<Simulation>) =
            b_2.a.a("Deleting simulations %s", simulations).let {
                // Deletion happens in doOnNext, so nothing is deleted until subscription, and each
                // simulation is emitted after its row is deleted.
                Observable.fromIterable(simulations).subscribeOn(Schedulers.io()).doOnNext { simulation ->
                    elverixDatabase.simulationDao().delete(simulation)
                }
            }

    fun createSimulation(name: String) =
            b_2.a.a("Creating new simulation with name %s", name).let {
                Single.fromCallable { newSimulation(name) }.subscribeOn(Schedulers.io())
            }

    fun renameSimulation(
            simulation: Simulation,
            name: String,
    ) = b_2.a.a("Renaming simulation %s to %s", simulation, name).let {
        // Completable emits no value. The caller's Simulation object is renamed in place before
        // the update.
        Completable
                .fromAction { applyRename(simulation, name) }
                .subscribeOn(Schedulers.io())
    }

    fun updateWaypoint(part: Part) =
            Single
                    .just(part)
                    .doOnSuccess { elverixDatabase.partDao().update(it) }
                    .subscribeOn(Schedulers.io())

    fun setWaypointAddress(
            id: Long,
            address: String?,
    ) = Single.fromCallable { applyWaypointAddress(id, address) }.subscribeOn(Schedulers.io())

    /**
     * Reloads the row by id, so only the address changes and every other field comes from the
     * database, not from caller state.
     */
    private fun applyWaypointAddress(
            id: Long,
            address: String?,
    ): Part {
        val waypoint = elverixDatabase.partDao().findById(id) ?: throw EntityNotFoundException("Waypoint $id not found")
        waypoint.address = address
        elverixDatabase.partDao().update(waypoint)
        return waypoint
    }

    fun updatePart(part: Part) =
            Single
                    .just(part)
                    .doOnSuccess { elverixDatabase.partDao().update(it) }
                    .subscribeOn(Schedulers.io())

    fun updateSimulation(simulation: Simulation) =
            b_2.a.a("Updating simulation %s", simulation).let {
                Single
                        .just(simulation)
                        .doOnSuccess { elverixDatabase.simulationDao().update(it) }
                        .subscribeOn(Schedulers.io())
            }

    fun moveWaypoint(
            id: Long,
            location: LatLng,
    ) = Single.fromCallable { elverixDatabase.runInTransaction<WaypointMove> { relocateWaypoint(id, location) } }
            .subscribeOn(Schedulers.io())

    /**
     * Only legs get points, which are loaded per leg by id. The list is changed in place and
     * returned for chaining.
     */
    private fun attachLegPoints(parts: List<Part>): List<Part> {
        parts.forEach { part ->
            if (part.isLeg) {
                elverixDatabase.pointDao().findByLegId(part.id).forEach { part.addPoint(it) }
            }
        }
        return parts
    }

    /**
     * Builds a straight two-point leg from the first coordinate (sort 0) to the second (sort 1).
     * id 0 lets the database assign ids, and the inserted points come back as a mutable list.
     */
    private fun createLegPoints(
            legId: Long,
            latitude1: Double,
            longitude1: Double,
            latitude2: Double,
            longitude2: Double,
    ) = elverixDatabase.pointDao()
            .insertAll(
                    Point(
                            id = 0,
                            legId = legId,
                            sort = 0,
                            latitude = latitude1,
                            longitude = longitude1,
                    ),
                    Point(
                            id = 0,
                            legId = legId,
                            sort = 1,
                            latitude = latitude2,
                            longitude = longitude2,
                    ),
            )
            .toMutableList()

    private fun querySimulations(
            itinerariesOrder: ItinerariesOrder,
            nameFilter: String?,
    ): ObservableSource<Simulation> {
        // This secondary ordering always comes after favourites, which the query sorts first.
        val orderQuery =
                when (itinerariesOrder) {
                    ItinerariesOrder.ALPHANUMERIC -> "s.name ASC"
                    ItinerariesOrder.LAST_CREATED_FIRST -> "s.creation_date DESC"
                    ItinerariesOrder.LAST_UPDATED_FIRST -> "s.update_date DESC"
                    ItinerariesOrder.MOST_PLAYED_FIRST -> "s.play_counter DESC"
                }

        val params = mutableListOf<Any>()
        // A null filter adds no WHERE clause. Otherwise the filter is lowercased, wrapped in % for
        // a substring match and passed as a bound parameter. Example: "Paris" becomes "%paris%".
        val whereStatement =
                when (nameFilter) {
                    null -> ""
                    else -> {
                        params.add("%${nameFilter.lowercase()}%")
                        "WHERE s.name LIKE ? "
                    }
                }

        // The subquery adds total_distance by summing distance over the simulation's parts with
        // type 1. Each fragment ends with a space, so the concatenated SQL stays valid with or
        // without the WHERE clause.
        val queryStatement =
                "SELECT " +
                        "s.*, " +
                        "(SELECT SUM(p.distance) FROM Part p WHERE p.simulation_id = s.id AND p.type = 1) AS total_distance " +
                        "FROM Simulation s " +
                        whereStatement +
                        "ORDER BY s.favorite DESC, $orderQuery"

        return Observable
                .fromIterable(elverixDatabase.simulationDao().rawQuery(SimpleSQLiteQuery(queryStatement, params.toTypedArray())))
    }

    /**
     * Loads the simulation, its config and all its parts, with points attached to the legs. Throws
     * EntityNotFoundException for an unknown id.
     */
    private fun readSimulation(simulationId: Long): Simulation {
        val simulation =
                elverixDatabase.simulationDao().findById(simulationId)
                        ?: throw EntityNotFoundException("Simulation $simulationId not found")
        simulation.config = elverixDatabase.simulationConfigDao().findBySimulationId(simulationId)

        attachLegPoints(elverixDatabase.partDao().findBySimulationId(simulation.id)).forEach(simulation::addPart)

        return simulation
    }

    private fun readPart(partId: Long): Part {
        val part =
                elverixDatabase.partDao().findById(partId)
                        ?: throw EntityNotFoundException("Part $partId not found")

        // Points are loaded for any part type here, unlike attachLegPoints, which loads them for
        // legs only.
        part.points.addAll(elverixDatabase.pointDao().findByLegId(part.id))

        return part
    }

    /**
     * Copies the simulation row under a "copy of" name with id 0, so a new row is created. config
     * and parts are cleared on the copy because they are inserted separately below with new ids.
     * An unknown id throws IllegalArgumentException.
     */
    private fun copySimulation(simulationId: Long): Simulation {
        val simulationDao = elverixDatabase.simulationDao()
        val simulationConfigDao = elverixDatabase.simulationConfigDao()
        val partDao = elverixDatabase.partDao()
        val pointDao = elverixDatabase.pointDao()

        return simulationDao
                .findById(simulationId)
                ?.let { simulation ->
                    simulationDao.insert(
                            simulation.copy(
                                    name = context.getString(R.string.copy_of, simulation.name),
                                    id = 0,
                                    config = null,
                                    parts = mutableListOf(),
                            ),
                    )
                }
                ?.also { simulation ->
                    simulation.config = simulationConfigDao.findBySimulationId(simulationId)?.let {
                        // The config copy points at the new simulation id. It stays null when the
                        // source has no config.
                        simulationConfigDao.insert(it.copy(id = 0, simulationId = simulation.id))
                    }

                    // Points are looked up with the old part.id and moved to the new part's id, so
                    // the source's points are left untouched.
                    partDao.findBySimulationId(simulationId).forEach { part ->
                        partDao.insert(part.copy(
                                id = 0,
                                simulationId = simulation.id,
                                points = mutableListOf(),
                        )).also { newPart ->
                            pointDao.findByLegId(part.id).forEach { point ->
                                pointDao.insert(point.copy(
                                        id = 0,
                                        legId = newPart.id,
                                ))
                            }
                        }
                    }
                } ?: throw IllegalArgumentException("Simulation $simulationId couldn't be found")
    }

    /**
     * A blank name, such as "   ", falls back to the untitled string. The simulation and its
     * default config are inserted in one transaction.
     */
    private fun newSimulation(name: String): Simulation {
        val now = LocalDateTime.now()
        val title = name.ifBlank {
            context.getString(R.string.untitled)
        }
        val simulation = Simulation(id = 0, name = title, date = now)
        elverixDatabase.runInTransaction(Runnable {
            elverixDatabase.simulationDao().insert(simulation)

            simulation.config =
                    elverixDatabase.simulationConfigDao().insert(SimulationConfig(id = 0, simulationId = simulation.id))
        })
        return simulation
    }

    /**
     * Changes the passed object itself, then writes it, so the caller's instance shows the new
     * name.
     */
    private fun applyRename(
            simulation: Simulation,
            name: String,
    ) = simulation.also {
        simulation.name = name
        elverixDatabase.simulationDao().update(simulation)
    }

    private fun insertWaypointPart(
            simulationId: Long,
            waypointLocation: LatLng,
    ): WaypointAddition {
        // When the simulation already has parts, the new waypoint follows the last one through a
        // new leg. Example: a last part with sort 4 gives a leg at 5 and the waypoint at 6. The
        // first waypoint of a simulation gets sort 0 and no leg.
        val lastPart = elverixDatabase.partDao().findLastPart(simulationId)
        val leg: Part?
        val waypointSort: Int

        // A leg joining the last part is inserted before the new waypoint
        if (lastPart != null) {
            val legSort = lastPart.sort + 1

            leg =
                    elverixDatabase.partDao().insert(simulationEditor.createLeg(simulationId, legSort))

            // Any points already on the created leg are dropped, so the returned leg holds exactly
            // the two inserted points.
            leg.points.clear()

            leg.points.addAll(
                    createLegPoints(
                            leg.id,
                            lastPart.latitude,
                            lastPart.longitude,
                            waypointLocation.latitude,
                            waypointLocation.longitude,
                    ),
            )

            waypointSort = legSort + 1
        } else {
            leg = null
            waypointSort = 0
        }

        val waypoint =
                Part.createWaypoint(
                        simulationId,
                        waypointSort,
                        waypointLocation.latitude,
                        waypointLocation.longitude,
                )

        return WaypointAddition(elverixDatabase.partDao().insert(waypoint), leg)
    }

    /**
     * Needs at least two points. The leg keeps the first half of its points plus the new waypoint
     * as its end. The second half, led by the same waypoint, moves to a new leg.
     */
    private fun splitLegEntities(partId: Long): SplitLegResult {
        val partDao = elverixDatabase.partDao()
        val pointDao = elverixDatabase.pointDao()
        val leg =
                partDao.findById(partId) ?: throw EntityNotFoundException("Leg $partId not found")
        val points = pointDao.findByLegId(partId)

        // A leg with zero or one point cannot be split into two halves, so a plain Exception
        // aborts the transaction.
        if (points.size < 2) throw Exception("Not enough points to split leg")

        // Make room for the new waypoint and the new leg after this one
        partDao.shiftSorts(leg.simulationId, leg.sort + 1, 2)

        // Example with 5 points: the first half is indices 0 and 1, the second half 2 to 4. The
        // waypoint is the average of points 1 and 2 in latitude, longitude, altitude and speed.
        val legPoints1 = points.subList(0, points.size / 2).toMutableList()
        val legPoints2 = points.subList(points.size / 2, points.size).toMutableList()
        val waypointLocation =
                Coordinate(
                        (legPoints1.last().latitude + legPoints2.first().latitude) / 2,
                        (legPoints1.last().longitude + legPoints2.first().longitude) / 2,
                        (legPoints1.last().altitude + legPoints2.first().altitude) / 2,
                        (legPoints1.last().speed + legPoints2.first().speed) / 2,
                )
        // Accuracy is not averaged. It is taken from the last point of the first half.
        val waypointAccuracy = legPoints1.last().accuracy

        // The waypoint takes sort + 1, the slot freed by shiftSorts.
        val waypoint =
                partDao.insert(
                        Part.createWaypoint(
                                leg.simulationId,
                                leg.sort + 1,
                                waypointLocation.latitude,
                                waypointLocation.longitude,
                        ),
                )

        // The new leg takes sort + 2 and copies the original's itinerary mode and speed, accuracy
        // and altitude behaviours, so both halves replay the same way.
        val nextLeg = partDao.insert(Part.createLeg(
                leg.simulationId,
                leg.sort + 2,
                leg.itineraryMode,
        ).also {
            it.speedBehavior = leg.speedBehavior
            it.accuracyBehavior = leg.accuracyBehavior
            it.altitudeBehavior = leg.altitudeBehavior
        })

        // The waypoint becomes the end point of the first leg. Its sort equals the first half's
        // size before the add, which is 2 in the 5-point example.
        legPoints1.add(pointDao.insert(Point(
                id = 0,
                legId = leg.id,
                sort = legPoints1.size,
                latitude = waypointLocation.latitude,
                longitude = waypointLocation.longitude,
                altitude = waypointLocation.altitude,
                speed = waypointLocation.speed,
                accuracy = waypointAccuracy,
        )))

        leg.points.clear()
        leg.points.addAll(legPoints1)

        // The same waypoint position starts the second leg, so the two legs meet exactly.
        legPoints2.add(0, pointDao.insert(Point(
                id = 0,
                legId = nextLeg.id,
                sort = 0,
                latitude = waypointLocation.latitude,
                longitude = waypointLocation.longitude,
                altitude = waypointLocation.altitude,
                speed = waypointLocation.speed,
                accuracy = waypointAccuracy,
        )))

        // Renumbers the second half from 0 and moves the points to the new leg. In the example,
        // the 3 remaining points plus the new one get sorts 0 to 3.
        legPoints2.forEachIndexed { index, point ->
            point.legId = nextLeg.id
            point.sort = index
            pointDao.update(point)
        }
        nextLeg.points.clear()
        nextLeg.points.addAll(legPoints2)

        // Distances are recomputed from the in-memory point lists just built, then stored.
        leg.distance = DistanceCalculator.distance(leg.points).toLong()
        partDao.update(leg)

        nextLeg.distance = DistanceCalculator.distance(nextLeg.points).toLong()
        partDao.update(nextLeg)

        return SplitLegResult(leg, waypoint, nextLeg)
    }

    /**
     * Deletes a waypoint and the legs on either side of it. A waypoint in the middle is bridged by
     * reusing the following leg as a straight line between its neighbours.
     */
    private fun removeWaypoint(waypointId: Long): WaypointRemoval {
        val partDao = elverixDatabase.partDao()
        val pointDao = elverixDatabase.pointDao()

        val waypoint =
                partDao.findById(waypointId)
                        ?: throw EntityNotFoundException("Waypoint $waypointId not found")

        // The waypoint row is deleted first. Later lookups use the simulationId and sort still
        // held in memory.
        partDao.delete(waypoint)

        val result = WaypointRemoval(waypoint)

        // The previous part found here loses its points and its row, and is recorded so the caller
        // can remove it.
        partDao.findPrevious(waypoint.simulationId, waypoint!!.sort)?.also { previousLeg ->
            pointDao.deleteByLegId(previousLeg.id)
            partDao.delete(previousLeg)
            result.previousLeg = previousLeg
        }

        // The next part's points are always cleared, whether the leg is rebuilt below or deleted.
        partDao.findNext(waypoint.simulationId, waypoint!!.sort)?.also { nextLeg ->
            pointDao.deleteByLegId(nextLeg.id)

            val previousWaypoint = partDao.findBefore(waypoint.simulationId, waypoint!!.sort, 0)
            val nextWaypoint = partDao.findAfter(waypoint.simulationId, waypoint!!.sort, 0)

            // Reconnect the surrounding waypoints through the next leg, or drop it
            if (result.previousLeg != null &&
                            previousWaypoint != null &&
                            nextWaypoint != null
            ) {
                // The next leg is refilled as a straight two-point line from the previous waypoint
                // to the next one, and its row is kept.
                nextLeg.points.clear()
                nextLeg.points.addAll(
                        createLegPoints(
                                nextLeg.id,
                                previousWaypoint.latitude,
                                previousWaypoint.longitude,
                                nextWaypoint.latitude,
                                nextWaypoint.longitude,
                        ),
                )
                result.nextLeg = nextLeg
            } else {
                // At either end of the route there is nothing to bridge, so this leg is deleted
                // too and reported through previousLeg.
                partDao.delete(nextLeg)
                result.previousLeg = nextLeg
            }
        }

        // Two parts leave the sequence, so sorts move down by two from the deleted waypoint's
        // sort. Example: with parts 0 to 6 and the waypoint at 4, the call shifts from 4 by -2.
        partDao.shiftSorts(waypoint.simulationId, waypoint!!.sort, -2)
        // Parts are collected from sort - 1, which is 3 in the example, so the caller gets the
        // rows whose positions changed.
        partDao.findAffected(waypoint.simulationId, waypoint!!.sort - 2 + 1).forEach(
                result.affectedParts::add
        )

        // Looks first after and then before the same position, so one part is still found when the
        // gap is at the end.
        result.followingLeg =
                partDao.findAfter(waypoint.simulationId, waypoint!!.sort - 2 + 1, 0)
                        ?: partDao.findBefore(waypoint.simulationId, waypoint!!.sort - 2 + 1, 0)

        return result
    }

    /**
     * Moves a waypoint and updates the legs on either side. Legs with a selectable itinerary mode
     * are redrawn as straight lines, while other legs gain or lose points at the moved end.
     */
    private fun relocateWaypoint(
            waypointId: Long,
            location: LatLng,
    ): WaypointMove {
        val partDao = elverixDatabase.partDao()
        val pointDao = elverixDatabase.pointDao()

        val waypoint =
                partDao.findById(waypointId)
                        ?: throw EntityNotFoundException("Waypoint $waypointId not found")

        waypoint.also {
            // The stored address is cleared because it described the old position.
            it.address = null
            it.latitude = location.latitude
            it.longitude = location.longitude
        }
        partDao.update(waypoint)

        // The type argument 1 looks up the leg just before the waypoint.
        val previousLeg =
                partDao.findBefore(waypoint.simulationId, waypoint.sort, 1)?.also { leg ->
                    leg.points.clear()

                    // A selectable leg is rebuilt from the previous waypoint to the new position.
                    // Otherwise the new position is appended as the leg's last point.
                    if (leg.itineraryMode.selectable) {
                        pointDao.deleteByLegId(leg.id)

                        val previousWaypoint =
                                partDao.findBefore(waypoint.simulationId, waypoint.sort, 0)
                                        ?: throw EntityNotFoundException(
                                                "Previous waypoint not found from part number ${waypoint.sort}"
                                        )

                        leg.points.addAll(
                                createLegPoints(
                                        leg.id,
                                        previousWaypoint.latitude,
                                        previousWaypoint.longitude,
                                        waypoint.latitude,
                                        waypoint.longitude,
                                ),
                        )
                    } else {
                        // The next sort follows the last stored point. Example: a last sort of 7
                        // gives 8, and an empty leg gives -1 + 1 = 0.
                        val sort: Int =
                                (pointDao.findLast(leg.id)?.let { it.sort } ?: run { -1 }) + 1

                        pointDao.insert(Point(
                                id = 0,
                                legId = leg.id,
                                sort = sort,
                                latitude = location.latitude,
                                longitude = location.longitude,
                        ))

                        // Points are reloaded from the database, so the returned leg shows the
                        // stored order.
                        leg.points.addAll(pointDao.findByLegId(leg.id))
                    }
                }

        // The type argument 1 looks up the leg just after the waypoint.
        val nextLeg =
                partDao.findAfter(waypoint.simulationId, waypoint.sort, 1)?.also { leg ->
                    leg.points.clear()

                    // A selectable leg is rebuilt from the new position to the next waypoint.
                    // Otherwise the new position becomes the leg's first point.
                    if (leg.itineraryMode.selectable) {
                        pointDao.deleteByLegId(leg.id)

                        val nextWaypoint =
                                partDao.findAfter(waypoint.simulationId, waypoint.sort, 0)
                                        ?: throw EntityNotFoundException(
                                                "Next waypoint not found from part number ${waypoint.sort}"
                                        )

                        leg.points.addAll(
                                createLegPoints(
                                        leg.id,
                                        waypoint.latitude,
                                        waypoint.longitude,
                                        nextWaypoint.latitude,
                                        nextWaypoint.longitude,
                                ),
                        )
                    } else {
                        // Existing point sorts are shifted up by one from 0, freeing sort 0 for
                        // the new starting point.
                        pointDao.shiftSorts(leg.id, 0, 1)

                        pointDao.insert(Point(
                                id = 0,
                                legId = leg.id,
                                sort = 0,
                                latitude = location.latitude,
                                longitude = location.longitude,
                        ))

                        leg.points.addAll(pointDao.findByLegId(leg.id))
                    }
                }

        // Either leg is null when no leg was found on that side.
        return WaypointMove(waypoint, previousLeg, nextLeg)
    }
}
