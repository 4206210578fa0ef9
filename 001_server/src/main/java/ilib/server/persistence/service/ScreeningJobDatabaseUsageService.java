package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsageId;
import ilib.server.persistence.repository.ScreeningJobDatabaseUsageRepository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Finds, saves and deletes the usages of databases by screening jobs in the pattern of
 * ConfgenJobService.
 */
@Service
@Qualifier("ScreeningJobDatabaseUsageService")
public class ScreeningJobDatabaseUsageService {

	private static final Logger log = LogManager.getLogger(ScreeningJobDatabaseUsageService.class);

	private final ScreeningJobDatabaseUsageRepository repository;

	@Autowired
	public ScreeningJobDatabaseUsageService(ScreeningJobDatabaseUsageRepository repository) {
		this.repository = repository;
	}

	/**
	 * Delete a ScreeningJobDatabaseUsage by its ID.
	 * 
	 * @param id The ID of the ScreeningJobDatabaseUsage which should be deleted.
	 * @throws ServiceException on errors.
	 */
	public void deleteScreeningJobDatabaseUsage(ScreeningJobDatabaseUsageId id) throws ServiceException {

		log.debug("deleteScreeningJobDatabaseUsage() called in screeningJobDatabaseUsageservice: ID = " + id);

		// Rejected before any query; the IllegalArgumentException is not wrapped.
		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		// ServiceException is Hibernate's unchecked type, so the throws clauses here do not force
		// callers to catch it.
		try {
			// Spring Data raises EmptyResultDataAccessException when no usage has the key; as a
			// DataAccessException it surfaces as ServiceException.
			this.repository.delete(id);
		} catch (DataAccessException ex) {
			log.error("error deleting screeningJobDatabaseUsage with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting screeningJobDatabaseUsage with id: " + id, ex);
		}
	}

	/**
	 * Returns the ScreeningJobDatabaseUsage with a certain id.
	 * 
	 * @param id id of the ScreeningJobDatabaseUsage
	 * @return ScreeningJobDatabaseUsage. If none is present, null is returned.
	 * @throws ServiceException on errors
	 */
	public ScreeningJobDatabaseUsage findByID(ScreeningJobDatabaseUsageId id) throws ServiceException {

		log.debug("findByID() called in screeningJobDatabaseUsageservice: id = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ScreeningJobDatabaseUsage screeningJobDatabaseUsage;

		try {
			// The key carries the database and the job; null comes back when that job does not use
			// that database.
			screeningJobDatabaseUsage = this.repository.findOne(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving screeningJobDatabaseUsage with id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving screeningJobDatabaseUsage with id '" + id + "'.", ex);
		}

		if (screeningJobDatabaseUsage != null) {
			log.debug("screeningJobDatabaseUsage retrieved: " + screeningJobDatabaseUsage);
		} else {
			log.debug("No screeningJobDatabaseUsage with id '" + id + "' found!");
		}

		return screeningJobDatabaseUsage;
	}

	/**
	 * Saves a ScreeningJobDatabaseUsage.
	 * 
	 * @param screeningJobDatabaseUsage ScreeningJobDatabaseUsage which should be persisted.
	 * @return the persisted ScreeningJobDatabaseUsage.
	 * @throws ServiceException on errors
	 */
	public ScreeningJobDatabaseUsage saveScreeningJobDatabaseUsage(ScreeningJobDatabaseUsage screeningJobDatabaseUsage) throws ServiceException {

		log.debug("saveScreeningJobDatabaseUsage() called in screeningJobDatabaseUsageservice: ScreeningJobDatabaseUsage = " + screeningJobDatabaseUsage);

		ScreeningJobDatabaseUsage saved;

		try {
			// The key is set before saving, so save merges: a usage with the same database and job
			// gets its flag overwritten rather than a second row.
			saved = this.repository.save(screeningJobDatabaseUsage);
		} catch (DataAccessException ex) {
			log.error("error saving screeningJobDatabaseUsage " + screeningJobDatabaseUsage, ex);
			throw new ServiceException("An unexpected error occurred saving screeningJobDatabaseUsage " + screeningJobDatabaseUsage, ex);
		}

		log.debug("ScreeningJobDatabaseUsage saved: " + saved);

		return saved;
	}
}
