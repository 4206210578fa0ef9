package ilib.server.persistence.service;

import ilib.server.persistence.entity.ConfGenStatistics;
import ilib.server.persistence.repository.ConfGenStatisticsRepository;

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
 * Every repository call is wrapped so that Spring's DataAccessException is logged and rethrown as
 * Hibernate's ServiceException, which keeps callers from handling Spring data exceptions directly.
 */
@Service
@Qualifier("ConfGenStatisticsService")
public class ConfGenStatisticsService {

	private static final Logger log = LogManager.getLogger(ConfGenStatisticsService.class);

	private final ConfGenStatisticsRepository repository;

	@Autowired
	public ConfGenStatisticsService(ConfGenStatisticsRepository repository) {
		this.repository = repository;
	}

	/**
	 * Delete a ConfGenStatistics from am ID.
	 * 
	 * @param id The ConfGenStatisticsID which should be deleted.
	 * @throws ServiceException on errors.
	 */
	public void deleteConfGenStatistics(Long id) throws ServiceException {

		log.debug("deleteConfGenStatistics() called in confGenStatisticsservice: ID = " + id);

		// A null id is rejected with IllegalArgumentException before the repository is touched, so
		// this path never produces a ServiceException.
		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		try {
			// Only DataAccessException is translated; any other runtime exception from the
			// repository passes through unchanged.
			this.repository.delete(id);
		} catch (DataAccessException ex) {
			log.error("error deleting confGenStatistics with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting confGenStatistics with id: " + id, ex);
		}
	}

	/**
	 * Returns a list of all ConfGenStatisticss.
	 * 
	 * @return a (maybe empty) list of ConfGenStatisticss.
	 * @throws ServiceException on errors.
	 */
	public List<ConfGenStatistics> findAll() throws ServiceException {

		log.debug("findAll() called in confGenStatisticsservice.");

		List<ConfGenStatistics> confGenStatisticss;

		try {
			confGenStatisticss = this.repository.findAll();
		} catch (DataAccessException ex) {
			log.error("error while retrieving confGenStatisticss", ex);
			throw new ServiceException("An unexpected error occurred while retrieving all confGenStatisticss.", ex);
		}

		// The whole list is joined into one string before debug is called, so this concatenation
		// runs for every row even when debug logging is off.
		log.debug("confGenStatisticss retrieved: "
				+ confGenStatisticss.stream().map(Object::toString).collect(Collectors.joining(", ")));

		return confGenStatisticss;
	}

	/**
	 * Returns a ConfGenStatistics with a certain id.
	 * 
	 * @param id id of the ConfGenStatistics
	 * @return ConfGenStatistics. If no ConfGenStatistics with the given id is
	 *         present, null is returned.
	 * @throws ServiceException on errors
	 */

	public ConfGenStatistics findByID(Long id) throws ServiceException {

		log.debug("findByID() called in confGenStatisticsservice: id = " + id);

		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ConfGenStatistics confGenStatistics;

		try {
			// findOne returns null rather than throwing when nothing matches, so callers must
			// check the result for null.
			confGenStatistics = this.repository.findOne(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving confGenStatistics with id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving confGenStatistics with id '" + id
					+ "'.", ex);
		}

		if (confGenStatistics != null) {
			log.debug("confGenStatistics retrieved: " + confGenStatistics);
		} else {
			log.debug("No confGenStatistics with id '" + id + "' found!");
		}

		return confGenStatistics;
	}

	/**
	 * Saves a ConfGenStatistics.
	 * 
	 * @param confGenStatistics ConfGenStatistics which should be persisted.
	 * @return the persisted ConfGenStatistics.
	 * @throws ServiceException on errors
	 */
	public ConfGenStatistics saveConfGenStatistics(ConfGenStatistics confGenStatistics) throws ServiceException {

		log.debug("saveConfGenStatistics() called in confGenStatisticsservice: ConfGenStatistics = " + confGenStatistics);

		// No null check on the argument: a null entity goes straight to the repository, and only a
		// DataAccessException raised there is wrapped.
		ConfGenStatistics saved;

		try {
			saved = this.repository.save(confGenStatistics);
		} catch (DataAccessException ex) {
			log.error("error saving confGenStatistics " + confGenStatistics, ex);
			throw new ServiceException("An unexpected error occurred saving confGenStatistics " + confGenStatistics, ex);
		}

		log.debug("ConfGenStatistics saved: " + saved);

		return saved;
	}

}
