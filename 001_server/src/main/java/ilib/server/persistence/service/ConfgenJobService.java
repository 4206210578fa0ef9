package ilib.server.persistence.service;

import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.repository.ConfgenJobRepository;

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
 * Thin wrapper over ConfgenJobRepository: id lookups reject null, list queries return empty lists
 * rather than null, and failures surface as ServiceException.
 */
@Service
@Qualifier("ConfgenJobService")
public class ConfgenJobService {

	private static final Logger log = LogManager.getLogger(ConfgenJobService.class);

	private final ConfgenJobRepository repository;

	@Autowired
	public ConfgenJobService(ConfgenJobRepository repository) {
		this.repository = repository;
	}

	/**
	 * Delete a ConfgenJob from am ID.
	 * 
	 * @param id The ConfgenJobID which should be deleted.
	 * @throws ServiceException on errors.
	 */
	public void deleteConfgenJob(Long id) throws ServiceException {

		log.debug("deleteConfgenJob() called in confgenJobservice: ID = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		try {
			this.repository.delete(id);
		} catch (DataAccessException ex) {
			log.error("error deleting confgenJob with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting confgenJob with id: " + id, ex);
		}
	}

	/**
	 * Returns a list of all ConfgenJobs.
	 * 
	 * @return a (maybe empty) list of ConfgenJobs.
	 * @throws ServiceException on errors.
	 */
	public List<ConfgenJob> findAll() throws ServiceException {

		log.trace("findAll() called in confgenJobservice.");

		List<ConfgenJob> confgenJobs;

		try {
			confgenJobs = this.repository.findAll();
		} catch (DataAccessException ex) {
			log.error("error while retrieving confgenJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving all confgenJobs.", ex);
		}

		log.debug("confgenJobs retrieved: "
				+ confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confgenJobs;
	}

	/**
	 * Returns a ConfgenJob with a certain id.
	 * 
	 * @param id id of the ConfgenJob
	 * @return ConfgenJob. If no ConfgenJob with the given id is present, null is
	 *         returned.
	 * @throws ServiceException on errors
	 */

	public ConfgenJob findByID(Long id) throws ServiceException {

		log.debug("findByID() called in confgenJobservice: id = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ConfgenJob confgenJob;

		try {
			confgenJob = this.repository.findOne(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving confgenJob with id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving confgenJob with id '" + id + "'.", ex);
		}

		if (confgenJob != null) {
			log.debug("confgenJob retrieved: " + confgenJob);
		} else {
			log.debug("No confgenJob with id '" + id + "' found!");
		}

		return confgenJob;
	}

	/**
	 * Returns a list of ConfgenJobs with a certain user id.
	 * 
	 * @param userId id of the user to find all ConfgenJobs of
	 * @return List<ConfgenJobs>. If no ConfgenJobs are associated with the user id,
	 *         an empty list is returned.
	 * @throws ServiceException on errors
	 */
	public List<ConfgenJob> findByUserId(Long userId) throws ServiceException {

		log.trace("findByUserId() called in confgenJobservice.");

		List<ConfgenJob> confgenJobs;

		try {
			confgenJobs = this.repository.findByUser_Id(userId);
		} catch (DataAccessException ex) {
			log.error("error while retrieving confgenJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving confgenJobs by user ID.", ex);
		}

		log.debug("confgenJobs retrieved: "
				+ confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confgenJobs;
	}

	/**
	 * Returns a list of ConfgenJobs with a certain user name.
	 * 
	 * @param userName name of the user to find all ConfgenJobs of.
	 * @return List<ConfgenJobs>. If no ConfgenJobs are associated with the user
	 *         name, an empty list is returned.
	 * @throws ServiceException on errors
	 */
	public List<ConfgenJob> findByUserName(String userName) throws ServiceException {

		log.trace("findByUserId() called in confgenJobservice.");

		List<ConfgenJob> confgenJobs;

		try {
			confgenJobs = this.repository.findByUser_Name(userName);
		} catch (DataAccessException ex) {
			log.error("error while retrieving confgenJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving confgenJobs by username.", ex);
		}

		log.debug("confgenJobs retrieved: "
				+ confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confgenJobs;
	}

	/**
	 * Saves a ConfgenJob.
	 * 
	 * @param confgenJob ConfgenJob which should be persisted.
	 * @return the persisted ConfgenJob.
	 * @throws ServiceException on errors
	 */
	public ConfgenJob saveConfgenJob(ConfgenJob confgenJob) throws ServiceException {

		log.debug("saveConfgenJob() called in confgenJobservice: ConfgenJob = " + confgenJob);

		ConfgenJob saved;

		try {
			saved = this.repository.save(confgenJob);
		} catch (DataAccessException ex) {
			log.error("error saving confgenJob " + confgenJob, ex);
			throw new ServiceException("An unexpected error occurred saving confgenJob " + confgenJob, ex);
		}

		log.debug("ConfgenJob saved: " + saved);

		return saved;
	}

	/**
	 * Returns a list of "running" ConfgenJobs.
	 * 
	 * @return List<ConfgenJobs> A list of currently running or pending ConfgenJOBs.
	 * @throws ServiceException on errors
	 */
	public List<ConfgenJob> findRunningJobs() throws ServiceException {

		log.trace("findRunningJobs() called in confgenJobservice.");

		List<ConfgenJob> confgenJobs;

		try {
			confgenJobs = this.repository.findRunningJobs();
		} catch (DataAccessException ex) {
			log.error("error while retrieving confgenJobs", ex);
			throw new ServiceException("An unexpected error occurred while retrieving running confgenJobs.", ex);
		}

		log.debug("confgenJobs retrieved: "
				+ confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confgenJobs;
	}

	/**
	 * Returns a list of ConfgenJobs which are no longer running or pending and
	 * whose directory has not been moved yet.
	 * 
	 * @return List<ConfgenJobs> A list of non-running confgenJobs whose directory
	 *         was not moved yet.
	 * @throws ServiceException on errors
	 */
	public List<ConfgenJob> findJobsToMove() throws ServiceException {

		log.trace("findCancelledAndFinishedJobs() called in confgenJobservice.");

		List<ConfgenJob> confgenJobs;

		try {
			confgenJobs = this.repository.findJobsToMove();
		} catch (DataAccessException ex) {
			log.error("error while retrieving confgenJobs", ex);
			throw new ServiceException(
					"An unexpected error occurred while retrieving cancelled and finished confgenJobs.", ex);
		}

		log.debug("confgenJobs retrieved: "
				+ confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confgenJobs;
	}
}
