package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningDatabase;
import ilib.server.persistence.repository.ScreeningDatabaseRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Lookups by id, absolute path or hash all return null when nothing matches; each rejects a null
 * key with IllegalArgumentException before querying.
 */
@Service
@Qualifier("ScreeningDatabaseService")
public class ScreeningDatabaseService {

	private static final Logger log = LogManager.getLogger(ScreeningDatabaseService.class);
	
	private final ScreeningDatabaseRepository repository;
	
	@Autowired
    public ScreeningDatabaseService(ScreeningDatabaseRepository repository) {
        this.repository = repository;
    }
	
	/**
     * Delete a ScreeningDatabase from am ID.
     * @param id The ScreeningDatabaseID which should be deleted.
     * @throws ServiceException on errors.
     */
	public void deleteScreeningDatabase(Long id) throws ServiceException {

		log.debug("deleteScreeningDatabase() called in screeningDatabaseservice: ID = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		try {
			// Only the id is needed; whatever the repository does when no such row exists is not
			// intercepted here unless it throws a DataAccessException.
			this.repository.delete(id);
		} catch (DataAccessException ex) {
			log.error("error deleting screeningDatabase with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting screeningDatabase with id: " + id, ex);
		}

	}
	
	/**
     * Returns a list of all ScreeningDatabases.
     * @return a (maybe empty) list of ScreeningDatabases.
     * @throws ServiceException on errors.
     */
	public List<ScreeningDatabase> findAll() throws ServiceException {

		log.debug("findAll() called in screeningDatabaseservice.");

		List<ScreeningDatabase> screeningDatabases;

		try {
			screeningDatabases = this.repository.findAll();
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningDatabases", ex);
			throw new ServiceException("An unexpected error occurred while retrieving all screeningDatabases.", ex);
		}

		// Every entity is converted to a string for this message, so the cost grows with the table
		// size on each call.
		log.debug(
				"screeningDatabases retrieved: " + screeningDatabases.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningDatabases;
	}
	
	/**
     * Returns a ScreeningDatabase with a certain id.
     * @param id   id of the ScreeningDatabase
     * @return ScreeningDatabase. If no ScreeningDatabase with the given id is present,
     * null is returned.
     * @throws ServiceException on errors
     */
    
    public ScreeningDatabase findByID(Long id) throws ServiceException {

        log.debug("findByID() called in screeningDatabaseservice: id = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        ScreeningDatabase screeningDatabase;

        try {
            screeningDatabase = this.repository.findOne(id);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningDatabase with id " + id, ex);
            throw new ServiceException("An unexpected error occurred retrieving screeningDatabase with id '" + id + "'.", ex);
        }

        if (screeningDatabase != null) {
            log.debug("screeningDatabase retrieved: " + screeningDatabase);
        } else {
            log.debug("No screeningDatabase with id '" + id + "' found!");
        }

        return screeningDatabase;
    }
    
    /**
     * Returns a ScreeningDatabase from a certain path.
     * @param path   Absolute path of the ScreeningDatabase
     * @return ScreeningDatabase. If no ScreeningDatabase with the given path is present,
     * null is returned.
     * @throws ServiceException on errors
     */
    
    public ScreeningDatabase findByAbsolutePath(String path) throws ServiceException {

        log.debug("findByAbsolutePath() called in screeningDatabaseservice: path = " + path);

        if (path == null) {
            throw new IllegalArgumentException("path");
        }

        ScreeningDatabase screeningDatabase;

        try {
            // The repository returns one entity, so the lookup relies on at most one row per
            // absolute path.
            screeningDatabase = this.repository.findByAbsolutePath(path);
        } catch (DataAccessException ex) {
            // The error log labels the path as an id, while the rethrown message correctly names
            // it as a path.
            log.error("error retrieving screeningDatabase with id " + path, ex);
            throw new ServiceException("An unexpected error occurred retrieving screeningDatabase with path '" + path + "'.", ex);
        }

        if (screeningDatabase != null) {
            log.debug("screeningDatabase retrieved: " + screeningDatabase);
        } else {
            log.debug("No screeningDatabase with path '" + path + "' found!");
        }

        return screeningDatabase;
    }
    
    /**
     * Returns a ScreeningDatabase with a specific hash.
     * Can be used to check if a ScreeningDatabase already
     * exists in the database.
     * @param hash   Hash of the ScreeningDatabase
     * @return ScreeningDatabase. If no ScreeningDatabase with the given hash is present,
     * null is returned.
     * @throws ServiceException on errors
     */
    
    public ScreeningDatabase findByHash(String hash) throws ServiceException {

        log.debug("findByHash() called in screeningDatabaseservice: hash = " + hash);

        if (hash == null) {
            throw new IllegalArgumentException("hash");
        }

        ScreeningDatabase screeningDatabase;

        try {
            // Returning a single entity assumes hashes are unique across rows.
            screeningDatabase = this.repository.findByHash(hash);
        } catch (DataAccessException ex) {
            // The error log labels the hash as an id, while the rethrown message correctly names
            // it as a hash.
            log.error("error retrieving screeningDatabase with id " + hash, ex);
            throw new ServiceException("An unexpected error occurred retrieving screeningDatabase with hash '" + hash + "'.", ex);
        }

        if (screeningDatabase != null) {
            log.debug("screeningDatabase retrieved: " + screeningDatabase);
        } else {
            log.debug("No screeningDatabase with hash '" + hash + "' found!");
        }

        return screeningDatabase;
    }
    
    /**
     * Saves a ScreeningDatabase.
     * @param screeningDatabase ScreeningDatabase which should be persisted.
     * @return the persisted ScreeningDatabase.
     * @throws ServiceException on errors
     */
    public ScreeningDatabase saveScreeningDatabase(ScreeningDatabase screeningDatabase) throws ServiceException {

        log.debug("saveScreeningDatabase() called in screeningDatabaseservice: ScreeningDatabase = " + screeningDatabase);

        ScreeningDatabase saved;

        try {
            // The returned entity should replace the argument in the caller, since save may return
            // a different managed instance.
            saved = this.repository.save(screeningDatabase);
        } catch (DataAccessException ex) {
            log.error("error saving screeningDatabase " + screeningDatabase, ex);
            throw new ServiceException("An unexpected error occurred saving screeningDatabase " + screeningDatabase, ex);
        }

        log.debug("ScreeningDatabase saved: " + saved);

        return saved;

    }
}
