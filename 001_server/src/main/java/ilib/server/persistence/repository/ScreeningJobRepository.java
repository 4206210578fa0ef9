/*
 * Queries behind ScreeningJobService: jobs of a user by name, jobs by status, and jobs of a user
 * narrowed by database name, pharmacophore name or both.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningJob;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Like ConfgenJobRepository; the filters by database and pharmacophore go through the job's
 * database usages and its pharmacophore names.
 */
@Repository
public interface ScreeningJobRepository extends JpaRepository<ScreeningJob, Long> {

	/**
	 * The underscore makes Spring Data follow the user association and match user.name exactly; it
	 * returns an empty list when nothing matches.
	 */
	List<ScreeningJob> findByUser_Name(String username);

	/**
	 * The enum constant is written fully qualified because a JPQL string cannot rely on Java
	 * imports.
	 */
	@Query("select j from ScreeningJob j where (j.jobStatus = ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING)")
	List<ScreeningJob> findRunningJobs();

	/**
	 * Every status other than RUNNING_OR_PENDING counts as finished here; directoryMoved = false
	 * leaves out the jobs that were already moved.
	 */
	@Query("select j from ScreeningJob j where ((j.jobStatus != ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING) AND j.directoryMoved = false)")
	List<ScreeningJob> findJobsToMove();

	/**
	 * The inner join drops jobs without usages; distinct keeps a job once even when several of its
	 * usages point to databases with the same name.
	 */
	@Query("select distinct j from ScreeningJob j join j.screeningJobDatabaseUsages u where j.user.name = :userName and u.pk.screeningDatabase.name = :databaseName")
	List<ScreeningJob> findByUser_NameAndDatabase(@Param("userName") String userName, @Param("databaseName") String databaseName);

	@Query("select distinct j from ScreeningJob j join j.pharmacophoreNames p where j.user.name = :userName and p = :pharmacophoreName")
	List<ScreeningJob> findByUser_NameAndPharmacophore(@Param("userName") String userName, @Param("pharmacophoreName") String pharmacophoreName);

	/**
	 * The two joins give one row per usage and pharmacophore pair, so distinct is what keeps each
	 * job once; a job must match both names to be returned.
	 */
	@Query("select distinct j from ScreeningJob j join j.screeningJobDatabaseUsages u join j.pharmacophoreNames p where j.user.name = :userName"
			+ " and u.pk.screeningDatabase.name = :databaseName and p = :pharmacophoreName")
	List<ScreeningJob> findByUser_NameAndDatabaseAndPharmacophore(@Param("userName") String userName, @Param("databaseName") String databaseName,
			@Param("pharmacophoreName") String pharmacophoreName);
}
