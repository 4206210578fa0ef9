/*
 * Spring Data JPA repository for ConfgenJob rows keyed by Long id, with finders by owning user and
 * two JPQL queries that split jobs on the RUNNING_OR_PENDING status.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ConfgenJob;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfgenJobRepository extends JpaRepository<ConfgenJob, Long> {

	/**
	 * The underscore makes Spring Data follow the user association and match on its id.
	 */
	List<ConfgenJob> findByUser_Id(Long userID);

	List<ConfgenJob> findByUser_Name(String username);

	@Query("select j from ConfgenJob j where (j.jobStatus = ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING)")
	List<ConfgenJob> findRunningJobs();

	/**
	 * Matches each job in any status other than RUNNING_OR_PENDING whose directoryMoved is false;
	 * a null directoryMoved does not match.
	 */
	@Query("select j from ConfgenJob j where ((j.jobStatus != ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING) AND j.directoryMoved = false)")
	List<ConfgenJob> findJobsToMove();
}
