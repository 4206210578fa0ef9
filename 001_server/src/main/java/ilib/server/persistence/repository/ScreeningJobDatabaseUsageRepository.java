/*
 * Repository for usages keyed by the composite ScreeningJobDatabaseUsageId, whose equals and
 * hashCode compare the ids of the database and the job.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsageId;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScreeningJobDatabaseUsageRepository extends JpaRepository<ScreeningJobDatabaseUsage, ScreeningJobDatabaseUsageId> {
}
