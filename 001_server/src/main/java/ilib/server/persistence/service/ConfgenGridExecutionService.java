package ilib.server.persistence.service;

import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.repository.ConfgenGridExecutionRepository;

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
 * Follows the same pattern as the other services: null ids give IllegalArgumentException, and data
 * access failures are logged, then rethrown as ServiceException with the cause attached.
 */
@Service
@Qualifier("ConfgenGridExecutionService")
public class ConfgenGridExecutionService {

	private static final Logger log = LogManager.getLogger(ConfgenGridExecutionService.class);

	private final ConfgenGridExecutionRepository repository;

	@Autowired
	public ConfgenGridExecutionService(ConfgenGridExecutionRepository repository) {
		this.repository = repository;
	}

	/**
	 * Delete a ConfgenGridExecution from am ID.
	 * 
	 * @param id The ConfgenGridExecutionID which should be deleted.
	 * @throws ServiceException on errors.
	 */
	public void deleteConfgenGridExecution(Long id) throws ServiceException {

		log.debug("deleteConfgenGridExecution() called in confgenGridExecutionservice: ID = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		try {
			this.repository.delete(id);
		} catch (DataAccessException ex) {
			log.error("error deleting confgenGridExecution with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting confgenGridExecution with id: " + id, ex);
		}
	}

	/**
	 * Returns a list of all ConfgenGridExecutions.
	 * 
	 * @return a (maybe empty) list of ConfgenGridExecutions.
	 * @throws ServiceException on errors.
	 */
	public List<ConfGenGridExecution> findAll() throws ServiceException {

		// Entry is logged at trace here, but the retrieved list is still built and logged at
		// debug, so the string join over all rows happens regardless of the trace level.
		log.trace("findAll() called in confgenGridExecutionservice.");

		List<ConfGenGridExecution> confgenGridExecutions;

		try {
			confgenGridExecutions = this.repository.findAll();
		} catch (DataAccessException ex) {
			log.error("error while retrieving confgenGridExecutions", ex);
			throw new ServiceException("An unexpected error occurred while retrieving all confgenGridExecutions.", ex);
		}

		log.debug("confgenGridExecutions retrieved: "
				+ confgenGridExecutions.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confgenGridExecutions;
	}

	/**
	 * Returns a ConfgenGridExecution with a certain id.
	 * 
	 * @param id id of the ConfgenGridExecution
	 * @return ConfgenGridExecution. If no ConfgenGridExecution with the given id is
	 *         present, null is returned.
	 * @throws ServiceException on errors
	 */

	public ConfGenGridExecution findByID(Long id) throws ServiceException {

		log.debug("findByID() called in confgenGridExecutionservice: id = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ConfGenGridExecution confgenGridExecution;

		try {
			// A missing row yields null rather than an exception, and that null is returned to the
			// caller.
			confgenGridExecution = this.repository.findOne(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving confgenGridExecution with id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving confgenGridExecution with id '" + id
					+ "'.", ex);
		}

		if (confgenGridExecution != null) {
			log.debug("confgenGridExecution retrieved: " + confgenGridExecution);
		} else {
			log.debug("No confgenGridExecution with id '" + id + "' found!");
		}

		return confgenGridExecution;
	}

	/**
	 * Returns a ConfgenGridExecution with a specific scheduler ID id.
	 * 
	 * @param id id of the scheduler ID of the ConfgenGridExecution
	 * @return ConfgenGridExecution. If no ConfgenGridExecution with the given
	 *         scheduler id is present, null is returned.
	 * @throws ServiceException on errors
	 */

	public ConfGenGridExecution findBySchedulerID(Long id) throws ServiceException {

		log.debug("findBySchedulerID() called in confgenGridExecutionservice: id = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ConfGenGridExecution confgenGridExecution;

		try {
			// Only DataAccessException is caught; if more than one row shares a scheduler id,
			// whatever the repository throws for that case is wrapped here only when it is a
			// DataAccessException.
			confgenGridExecution = this.repository.findOneBySchedulerId(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving confgenGridExecution with scheduler id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving confgenGridExecution with scheduler id '"
					+ id + "'.", ex);
		}

		if (confgenGridExecution != null) {
			log.debug("confgenGridExecution retrieved: " + confgenGridExecution);
		} else {
			log.debug("No confgenGridExecution with id '" + id + "' found!");
		}

		return confgenGridExecution;
	}

	/**
	 * Saves a ConfgenGridExecution.
	 * 
	 * @param confgenGridExecution ConfgenGridExecution which should be persisted.
	 * @return the persisted ConfgenGridExecution.
	 * @throws ServiceException on errors
	 */
	public ConfGenGridExecution saveConfgenGridExecution(ConfGenGridExecution confgenGridExecution)
			throws ServiceException {

		log.debug("saveConfgenGridExecution() called in confgenGridExecutionservice: ConfgenGridExecution = " + confgenGridExecution);

		ConfGenGridExecution saved;

		try {
			// The returned entity is the one to keep using; the save call may hand back an
			// instance other than the argument.
			saved = this.repository.save(confgenGridExecution);
		} catch (DataAccessException ex) {
			log.error("error saving confgenGridExecution " + confgenGridExecution, ex);
			throw new ServiceException("An unexpected error occurred saving confgenGridExecution "
					+ confgenGridExecution, ex);
		}

		log.debug("ConfgenGridExecution saved: " + saved);

		return saved;
	}

}
