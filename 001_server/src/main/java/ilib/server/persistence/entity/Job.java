/*
 * Holds the state that every kind of job shares: working directory, command, owner, status,
 * timestamps, error text and the grid executions the job was split into. Each concrete subclass
 * gets its own table with these columns repeated, and ids come from one table-based counter, so
 * they stay unique across those tables. Status starts as RUNNING_OR_PENDING, a persist callback
 * stamps the creation time, and the is* helpers read the status for callers.
 */
package ilib.server.persistence.entity;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class Job {
	/**
	 * Path of the executed job command.
	 */
	private String command;
	
	@Temporal(value = TemporalType.TIMESTAMP)
	@Column(name = "created", nullable = false)
	private Date created;
	
	@Temporal(value = TemporalType.TIMESTAMP)
	private Date finishedTimestamp;
	
	/**
	 * Directory path with working files of job.
	 */
	@Column(nullable = false)
	private String directory;
	
	/**
	 * Boolean which indicates if directory was moved (to archive) and must be changed.
	 */
	@Column(nullable = false, columnDefinition = "BOOLEAN DEFAULT FALSE")
	private boolean directoryMoved;
	
	/**
	 * The default is set both in Java and in the column definition, so new objects and rows
	 * inserted without this column both start as running or pending.
	 */
	@Column(length = 32, columnDefinition = "varchar(32) default 'RUNNING_OR_PENDING'")
	@Enumerated(EnumType.STRING)
	private JobStatus jobStatus = JobStatus.RUNNING_OR_PENDING;
	
	/**
	 * Table-per-class inheritance needs ids that are unique over all subclass tables, so each new
	 * id is taken from the EMP_SEQ row of SEQUENCE_TABLE, which advances by one per allocation.
	 */
	@Id
	@TableGenerator(name = "TABLE_GEN", table = "SEQUENCE_TABLE", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_COUNT", pkColumnValue = "EMP_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "TABLE_GEN")
	@Column(name = "JOB_ID", unique = true, nullable = false)
	private Long id;
	
	/**
	 * Inverse side of GridExecution.job: the job_fk column lives on the execution rows, and
	 * persist, merge and remove cascade from the job to them.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "job")
	private List<GridExecution> gridExecutions;
	
	private String nativeSpecification;
	
	private String errorMessage;
	
	/**
	 * User-defined name. Can be null.
	 */
	private String name;
	
	/**
	 * Fetched lazily, so the User is loaded only when first accessed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id")
	private User user;
	
	
	public String getCommand() {
		return this.command;
	}
	
	public Date getCreated() {
		return this.created;
	}
	
	public String getDirectory() {
		return this.directory;
	}
	
	public Long getId() {
		return this.id;
	}
	
	public String getNativeSpecification() {
		return this.nativeSpecification;
	}
	
	public User getUser() {
		return this.user;
	}
	
	/**
	 * Boolean which indicates if directory was moved (to archive) and must be changed.
	 */
	public boolean isDirectoryMoved() {
		return this.directoryMoved;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		// Keeps the message within 255 characters: longer text is cut to its first 250 and gets
		// the five-character suffix [...], so a 300-character message becomes exactly 255. A null
		// argument throws NullPointerException here.
		if (errorMessage.length() > 255) {
			errorMessage = errorMessage.substring(0, 250) + "[...]";
		}
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Sets the creation date before the entity is first persisted.
	 */
	@PrePersist
	private void onCreate() {
		// Runs just before the first persist and overwrites any value given through setCreated,
		// which keeps the non-null created column filled.
		created = new Date();
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	/**
	 * Boolean which indicates if directory was moved (to archive) and must be changed.
	 */
	public void setDirectoryMoved(boolean directoryMoved) {
		this.directoryMoved = directoryMoved;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setNativeSpecification(String nativeSpecification) {
		this.nativeSpecification = nativeSpecification;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Date getFinishedTimestamp() {
		return finishedTimestamp;
	}
	
	public JobStatus getJobStatus() {
		return jobStatus;
	}
	
	public void setJobStatus(JobStatus jobStatus) {
		this.jobStatus = jobStatus;
	}
	
	public void setFinishedTimestamp(Date finishedTimestamp) {
		this.finishedTimestamp = finishedTimestamp;
	}
	
	/**
	 * A null status counts as not canceled. Of the four status checks, only isRunningOrPending
	 * treats null as true, so a job with no status reads as still active.
	 */
	public boolean isCanceled() {
		return jobStatus != null && jobStatus.equals(JobStatus.FINISHED_CANCELED);
	}
	
	public boolean isRunningOrPending() {
		return jobStatus == null || jobStatus.equals(JobStatus.RUNNING_OR_PENDING);
	}
	
	public boolean isFinishedSuccess() {
		return jobStatus != null && jobStatus.equals(JobStatus.FINISHED_SUCCESS);
	}
	
	public boolean isFinishedError() {
		return jobStatus != null && jobStatus.equals(JobStatus.FINISHED_ERROR);
	}
	
	public List<GridExecution> getGridExecutions() {
		return gridExecutions;
	}
	
	public void setGridExecutions(List<GridExecution> gridExecutions) {
		this.gridExecutions = gridExecutions;
	}
	
}
