package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.repository.ScreeningJobRepository;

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
 * Wrapper over ScreeningJobRepository in the pattern of ConfgenJobService: id lookups reject null,
 * list queries return empty lists rather than null, and failures surface as ServiceException.
 */
@Service
@Qualifier("ScreeningJobService")
public class ScreeningJobService {

	private static final Logger log = LogManager.getLogger(ScreeningJobService.class);

	private final ScreeningJobRepository repository;

	@Autowired
	public ScreeningJobService(ScreeningJobRepository repository) {
		this.repository = repository;
	}

	/**
	 * Delete a ScreeningJob by its ID.
	 * 
	 * @param id The ID of the ScreeningJob which should be deleted.
	 * @throws ServiceException on errors.
	 */
	public void deleteScreeningJob(Long id) throws ServiceException {

		log.debug("deleteScreeningJob() called in screeningJobservice: ID = " + id);

		// Checked after the debug line, so a null call still shows in the log; the
		// IllegalArgumentException is not wrapped.
		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		// ServiceException is Hibernate's unchecked type, so the throws clauses here do not force
		// callers to catch it.
		try {
			// Spring Data raises EmptyResultDataAccessException when no job has the id; as a
			// DataAccessException it surfaces as ServiceException.
			this.repository.delete(id);
		} catch (DataAccessException ex) {
			log.error("error deleting screeningJob with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting screeningJob with id: " + id, ex);
		}
	}

	/**
	 * Returns the ScreeningJob with a certain id.
	 * 
	 * @param id id of the ScreeningJob
	 * @return ScreeningJob. If none is present, null is returned.
	 * @throws ServiceException on errors
	 */
	public ScreeningJob findByID(Long id) throws ServiceException {

		log.debug("findByID() called in screeningJobservice: id = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ScreeningJob screeningJob;

		try {
			// A missing id gives null, passed on to the caller rather than raised.
			screeningJob = this.repository.findOne(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving screeningJob with id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving screeningJob with id '" + id + "'.", ex);
		}

		if (screeningJob != null) {
			log.debug("screeningJob retrieved: " + screeningJob);
		} else {
			log.debug("No screeningJob with id '" + id + "' found!");
		}

		return screeningJob;
	}

	/**
	 * Returns a list of screening jobs of a user.
	 * 
	 * @param userName userName
	 * @return a (maybe empty) list of ScreeningJobs.
	 * @throws ServiceException on errors
	 */
	public List<ScreeningJob> findByUserName(String userName) throws ServiceException {

		log.trace("findByUserName() called in screeningJobservice.");

		List<ScreeningJob> screeningJobs;

		try {
			screeningJobs = this.repository.findByUser_Name(userName);
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving screening jobs of a user.", ex);
		}

		log.debug("screeningJobs retrieved: "
				+ screeningJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningJobs;
	}

	/**
	 * Returns a list of screening jobs of a user that screen a database.
	 * 
	 * @param userName userName
	 * @param databaseName databaseName
	 * @return a (maybe empty) list of ScreeningJobs.
	 * @throws ServiceException on errors
	 */
	public List<ScreeningJob> findByUser_NameAndDatabase(String userName, String databaseName) throws ServiceException {

		log.trace("findByUser_NameAndDatabase() called in screeningJobservice.");

		List<ScreeningJob> screeningJobs;

		try {
			// Neither name is checked; a null name compares as SQL null in the query and matches
			// no job.
			screeningJobs = this.repository.findByUser_NameAndDatabase(userName, databaseName);
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving screening jobs of a user that screen a database.", ex);
		}

		log.debug("screeningJobs retrieved: "
				+ screeningJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningJobs;
	}

	/**
	 * Returns a list of screening jobs of a user that use a pharmacophore.
	 * 
	 * @param userName userName
	 * @param pharmacophoreName pharmacophoreName
	 * @return a (maybe empty) list of ScreeningJobs.
	 * @throws ServiceException on errors
	 */
	public List<ScreeningJob> findByUser_NameAndPharmacophore(String userName, String pharmacophoreName) throws ServiceException {

		log.trace("findByUser_NameAndPharmacophore() called in screeningJobservice.");

		List<ScreeningJob> screeningJobs;

		try {
			// The pharmacophore name must equal one entry of the job's pharmacophoreNames exactly.
			screeningJobs = this.repository.findByUser_NameAndPharmacophore(userName, pharmacophoreName);
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving screening jobs of a user that use a pharmacophore.", ex);
		}

		log.debug("screeningJobs retrieved: "
				+ screeningJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningJobs;
	}

	/**
	 * Returns a list of screening jobs of a user that screen a database with a pharmacophore.
	 * 
	 * @param userName userName
	 * @param databaseName databaseName
	 * @param pharmacophoreName pharmacophoreName
	 * @return a (maybe empty) list of ScreeningJobs.
	 * @throws ServiceException on errors
	 */
	public List<ScreeningJob> findByUser_NameAndDatabaseAndPharmacophore(String userName, String databaseName, String pharmacophoreName) throws ServiceException {

		log.trace("findByUser_NameAndDatabaseAndPharmacophore() called in screeningJobservice.");

		List<ScreeningJob> screeningJobs;

		try {
			// A job is returned once when it has both a matching database usage and a matching
			// pharmacophore name.
			screeningJobs = this.repository.findByUser_NameAndDatabaseAndPharmacophore(userName, databaseName, pharmacophoreName);
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving screening jobs of a user that screen a database with a pharmacophore.", ex);
		}

		log.debug("screeningJobs retrieved: "
				+ screeningJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningJobs;
	}

	/**
	 * Returns a list of running or pending screening jobs.
	 * 
	 * @return a (maybe empty) list of ScreeningJobs.
	 * @throws ServiceException on errors
	 */
	public List<ScreeningJob> findRunningJobs() throws ServiceException {

		log.trace("findRunningJobs() called in screeningJobservice.");

		List<ScreeningJob> screeningJobs;

		try {
			// Only jobs whose status is RUNNING_OR_PENDING.
			screeningJobs = this.repository.findRunningJobs();
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving running or pending screening jobs.", ex);
		}

		log.debug("screeningJobs retrieved: "
				+ screeningJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningJobs;
	}

	/**
	 * Returns a list of finished screening jobs whose directory was not moved yet.
	 * 
	 * @return a (maybe empty) list of ScreeningJobs.
	 * @throws ServiceException on errors
	 */
	public List<ScreeningJob> findJobsToMove() throws ServiceException {

		log.trace("findJobsToMove() called in screeningJobservice.");

		List<ScreeningJob> screeningJobs;

		try {
			// A job stays in this list until directoryMoved is saved as true, so after moving a
			// directory the job must be saved or it comes back.
			screeningJobs = this.repository.findJobsToMove();
		} catch (DataAccessException ex) {
			log.error("error while retrieving screeningJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving finished screening jobs whose directory was not moved yet.", ex);
		}

		log.debug("screeningJobs retrieved: "
				+ screeningJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return screeningJobs;
	}

	/**
	 * Saves a ScreeningJob.
	 * 
	 * @param screeningJob ScreeningJob which should be persisted.
	 * @return the persisted ScreeningJob.
	 * @throws ServiceException on errors
	 */
	public ScreeningJob saveScreeningJob(ScreeningJob screeningJob) throws ServiceException {

		log.debug("saveScreeningJob() called in screeningJobservice: ScreeningJob = " + screeningJob);

		ScreeningJob saved;

		try {
			// A new job gets its generated id in the returned instance; for a detached job save
			// merges and returns another object, so use the result.
			saved = this.repository.save(screeningJob);
		} catch (DataAccessException ex) {
			log.error("error saving screeningJob " + screeningJob, ex);
			throw new ServiceException("An unexpected error occurred saving screeningJob " + screeningJob, ex);
		}

		log.debug("ScreeningJob saved: " + saved);

		return saved;
	}
}
