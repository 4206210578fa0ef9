/*
 * Records one chunk of a job that runs as a separate grid execution over the inclusive index range
 * firstIndex..lastIndex. Each concrete subclass has its own table and supplies the identifier used
 * to name the chunk's files. The chunk links back to its Job through job_fk.
 */
package ilib.server.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * GridExecution handles the mapping to database for each individual job.
 */

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class GridExecution {
	
	private String errorMessage;
	
	private int firstIndex;
	
	@Id
	@GeneratedValue
	private Long id;
	
	private int lastIndex;
	
	private int progress;
	
	/**
	 * Owning side of Job.gridExecutions, so this field decides the stored link.
	 */
	@ManyToOne
	@JoinColumn(name = "job_fk")
	public Job job;
	
	private Long schedulerId;
	
	public GridExecution() {
	}
	
	public GridExecution(int firstIndex, int lastIndex) {
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public abstract String getFileIdentifier();
	
	public int getFirstIndex() {
		return firstIndex;
	}
	
	public Long getId() {
		return id;
	}
	
	/**
	 * Counts both ends of the inclusive range, so indices 0 to 99 give 100; this value is not
	 * mapped to a column.
	 */
	@Transient
	public int getJobSize() {
		return lastIndex - firstIndex + 1;
	}
	
	public int getLastIndex() {
		return lastIndex;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public Long getSchedulerId() {
		return schedulerId;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setSchedulerId(Long schedulerId) {
		this.schedulerId = schedulerId;
	}
	
	/**
	 * Parses the scheduler's id text; non-numeric text or null throws NumberFormatException.
	 */
	public void setSchedulerId(String schedulerId) {
		this.schedulerId = Long.parseLong(schedulerId);
	}
	
	public Job getJob() {
		return this.job;
	}
	
	public void setJob(Job job) {
		this.job = job;
	}
	
}
