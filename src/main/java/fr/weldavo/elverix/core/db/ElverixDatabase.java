package fr.weldavo.elverix.core.db;

import androidx.room.RoomDatabase;

import app.simulation.dao.BaseEntityDao;
import app.simulation.dao.BaseIdEntityDao;
import app.simulation.dao.PartDao;
import app.simulation.dao.SimulationDao;
import e6.SearchHistoryDao;

/**
 * Room supplies the implementation. Method names differ from returned types, e.g. convertDao
 * returns SimulationDao.
 */
public abstract class ElverixDatabase extends RoomDatabase {
    public abstract PartDao itineraryDao();

    public abstract BaseIdEntityDao settingsDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract SimulationDao convertDao();

    public abstract BaseEntityDao simulationDao();
}
