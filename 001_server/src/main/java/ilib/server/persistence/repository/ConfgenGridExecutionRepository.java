package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ConfGenGridExecution;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfgenGridExecutionRepository extends JpaRepository<ConfGenGridExecution, Long> {

	/**
	 * Derived query on schedulerId; returns null when no row matches and throws when more than one
	 * does.
	 */
	ConfGenGridExecution findOneBySchedulerId(Long schedulerId);
}
