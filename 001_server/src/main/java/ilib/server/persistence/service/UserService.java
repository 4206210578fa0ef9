package ilib.server.persistence.service;

import ilib.server.persistence.entity.User;
import ilib.server.persistence.repository.UserRepository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Finds and saves users in the pattern of ConfgenJobService.
 */
@Service
@Qualifier("UserService")
public class UserService {

	private static final Logger log = LogManager.getLogger(UserService.class);

	private final UserRepository repository;

	@Autowired
	public UserService(UserRepository repository) {
		this.repository = repository;
	}

	/**
	 * Returns the User with a certain name.
	 * 
	 * @param name name of the User
	 * @return User. If none is present, null is returned.
	 * @throws ServiceException on errors
	 */
	public User findByName(String name) throws ServiceException {

		// Logged before the null check, so a null name still appears in the debug log as "name =
		// null".
		log.debug("findByName() called in userservice: name = " + name);

		// A null name is refused with IllegalArgumentException, not with the declared
		// ServiceException.
		if (name == null) {
			throw new IllegalArgumentException("name");
		}

		User user;

		try {
			user = this.repository.findByName(name);
		} catch (DataAccessException ex) {
			// Only DataAccessException is wrapped. Hibernate's ServiceException is unchecked, so
			// callers are not forced to catch it.
			log.error("error retrieving user with name " + name, ex);
			throw new ServiceException("An unexpected error occurred retrieving user with name '" + name + "'.", ex);
		}

		if (user != null) {
			log.debug("user retrieved: " + user);
		} else {
			log.debug("No user with name '" + name + "' found!");
		}

		// When no user matches, the result is null rather than an exception.
		return user;
	}

	/**
	 * Saves a User.
	 * 
	 * @param user User which should be persisted.
	 * @return the persisted User.
	 * @throws ServiceException on errors
	 */
	public User saveUser(User user) throws ServiceException {

		log.debug("saveUser() called in userservice: User = " + user);

		User saved;

		try {
			saved = this.repository.save(user);
		} catch (DataAccessException ex) {
			log.error("error saving user " + user, ex);
			throw new ServiceException("An unexpected error occurred saving user " + user, ex);
		}

		log.debug("User saved: " + saved);

		// Callers should keep the returned instance, because a repository save may return a
		// different object than the one passed in.
		return saved;
	}
}
