/*
 * Spring Data JPA repository for ScreeningDatabase rows with lookups by exact path or hash.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningDatabase;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScreeningDatabaseRepository extends JpaRepository<ScreeningDatabase, Long> {

	/**
	 * Returns null when no row has this path; several matches raise an exception.
	 */
	ScreeningDatabase findByAbsolutePath(String absolutePath);

	ScreeningDatabase findByHash(String hash);
}
