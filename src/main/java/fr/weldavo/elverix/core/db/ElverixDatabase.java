/*
 * Declares a Room database that exposes five data-access objects through abstract accessors, one
 * per DAO type; an instance comes from Room's generated subclass, and every DAO shares that
 * database.
 */
package fr.weldavo.elverix.core.db;

import androidx.room.RoomDatabase;

import app.simulation.dao.PartDao;
import app.simulation.dao.PointDao;
import app.simulation.dao.SimulationConfigDao;
import app.simulation.dao.SimulationDao;
import search.SearchHistoryDao;

/**
 * Room supplies the implementation.
 */
public abstract class ElverixDatabase extends RoomDatabase {
    public abstract PartDao partDao();

    public abstract SimulationConfigDao simulationConfigDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract SimulationDao simulationDao();

    public abstract PointDao pointDao();
}
