package ilib.server.persistence.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * A database screened by a job, with the flag it is screened with.
 */
@Entity
public class ScreeningJobDatabaseUsage {
	
	@EmbeddedId
	private ScreeningJobDatabaseUsageId pk;
	
	/**
	 * Flag of this usage, kept apart from the database's own flag.
	 */
	private String flag;
	
	/**
	 * JPA needs a no-argument constructor.
	 */
	public ScreeningJobDatabaseUsage() {
	}
	
	public ScreeningJobDatabaseUsage(String flag, ScreeningJobDatabaseUsageId pk) {
		this.flag = flag;
		this.pk = pk;
	}
	
	public String getFlag() {
		return flag;
	}
	
	public ScreeningJobDatabaseUsageId getPk() {
		return pk;
	}
}
