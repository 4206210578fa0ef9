/*
 * Spring Data JPA repository for ConfGenStatistics, keyed by its Long id; it adds no methods to
 * the inherited ones.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ConfGenStatistics;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfGenStatisticsRepository extends JpaRepository<ConfGenStatistics, Long> {
}
