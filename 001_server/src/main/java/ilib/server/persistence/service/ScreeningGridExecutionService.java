package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.repository.ScreeningGridExecutionRepository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Finds and saves screening grid executions in the pattern of ConfgenGridExecutionService.
 */
@Service
@Qualifier("ScreeningGridExecutionService")
public class ScreeningGridExecutionService {

	private static final Logger log = LogManager.getLogger(ScreeningGridExecutionService.class);

	private final ScreeningGridExecutionRepository repository;

	@Autowired
	public ScreeningGridExecutionService(ScreeningGridExecutionRepository repository) {
		this.repository = repository;
	}

	/**
	 * Returns the ScreeningGridExecution with a certain scheduler id.
	 * 
	 * @param id scheduler id of the ScreeningGridExecution
	 * @return ScreeningGridExecution. If none is present, null is returned.
	 * @throws ServiceException on errors
	 */
	public ScreeningGridExecution findBySchedulerID(Long id) throws ServiceException {

		log.debug("findBySchedulerID() called in screeningGridExecutionservice: id = " + id);

		// A null id is a caller error and stays an IllegalArgumentException, not a
		// ServiceException.
		if (id == null) {
			throw new IllegalArgumentException("id");
		}

		ScreeningGridExecution screeningGridExecution;

		// ServiceException is Hibernate's unchecked type, so the throws clause does not force
		// callers to catch it.
		try {
			// Two executions with one scheduler id make this throw
			// IncorrectResultSizeDataAccessException, which is a DataAccessException and so
			// surfaces as ServiceException.
			screeningGridExecution = this.repository.findOneBySchedulerId(id);
		} catch (DataAccessException ex) {
			log.error("error retrieving screeningGridExecution with scheduler id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving screeningGridExecution with scheduler id '" + id + "'.", ex);
		}

		if (screeningGridExecution != null) {
			log.debug("screeningGridExecution retrieved: " + screeningGridExecution);
		} else {
			log.debug("No screeningGridExecution with scheduler id '" + id + "' found!");
		}

		return screeningGridExecution;
	}

	/**
	 * Saves a ScreeningGridExecution.
	 * 
	 * @param screeningGridExecution ScreeningGridExecution which should be persisted.
	 * @return the persisted ScreeningGridExecution.
	 * @throws ServiceException on errors
	 */
	public ScreeningGridExecution saveScreeningGridExecution(ScreeningGridExecution screeningGridExecution) throws ServiceException {

		log.debug("saveScreeningGridExecution() called in screeningGridExecutionservice: ScreeningGridExecution = " + screeningGridExecution);

		ScreeningGridExecution saved;

		try {
			// Callers should keep the returned instance; a new execution gets its generated id
			// there.
			saved = this.repository.save(screeningGridExecution);
		} catch (DataAccessException ex) {
			log.error("error saving screeningGridExecution " + screeningGridExecution, ex);
			throw new ServiceException("An unexpected error occurred saving screeningGridExecution " + screeningGridExecution, ex);
		}

		log.debug("ScreeningGridExecution saved: " + saved);

		return saved;
	}
}
