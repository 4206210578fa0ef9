package ilib.server.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

/**
 * Key of a usage: the database and the job that screens it.
 */
@Embeddable
public class ScreeningJobDatabaseUsageId implements Serializable {
	
	/**
	 * JPA requires composite keys to be Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	@ManyToOne
	private ScreeningDatabase screeningDatabase;
	
	@ManyToOne
	private ScreeningJob job;
	
	public ScreeningJobDatabaseUsageId() {
	}
	
	public ScreeningJobDatabaseUsageId(ScreeningDatabase screeningDatabase, ScreeningJob job) {
		this.screeningDatabase = screeningDatabase;
		this.job = job;
	}
	
	public ScreeningJob getJob() {
		return job;
	}
	
	public ScreeningDatabase getScreeningDatabase() {
		return screeningDatabase;
	}
	
	/**
	 * Two keys are equal when they name the same database and job rows.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ScreeningJobDatabaseUsageId)) {
			return false;
		}
		ScreeningJobDatabaseUsageId that = (ScreeningJobDatabaseUsageId) other;
		// Compares ids rather than entity objects, so a key built from freshly loaded rows matches
		// one already held in the session.
		return Objects.equals(screeningDatabase.getId(), that.screeningDatabase.getId()) && Objects.equals(job.getId(), that.job.getId());
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two ids that equals compares.
		return Objects.hash(screeningDatabase.getId(), job.getId());
	}
}
