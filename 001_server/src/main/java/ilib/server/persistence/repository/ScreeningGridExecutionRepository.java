package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningGridExecution;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScreeningGridExecutionRepository extends JpaRepository<ScreeningGridExecution, Long> {

	/**
	 * Derived query on schedulerId; returns null when no row matches and throws when more than one
	 * does.
	 */
	ScreeningGridExecution findOneBySchedulerId(Long schedulerId);
}
