/*
 * Spring Data JPA repository for users with a lookup by name.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository extends JpaRepository<User, Long> {

	/**
	 * Returns null for an unknown name; the name column is unique.
	 */
	User findByName(String name);
}
