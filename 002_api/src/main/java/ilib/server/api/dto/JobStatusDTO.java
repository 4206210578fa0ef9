/*
 * Holds the status fields that every job status record shares: id, name, creation and finish
 * times, a finished flag, an error text that can be built up line by line, and a job state. The
 * class is abstract, so only subclasses such as ConfGenJobStatusDTO are created. The finished flag
 * and jobState are set separately, and nothing here keeps them consistent.
 */
package ilib.server.api.dto;

import java.util.Date;

public abstract class JobStatusDTO {


	// Constants
	public static final String NO_ERROR = "";
	//</>


	public enum JobState {
		FINISHED_CANCELED, FINISHED_ERROR, FINISHED_SUCCESS,  RUNNING_OR_PENDING, NOT_AVAILABLE
	}


	
	// Methods
	public void addErrorMessage(String string) {
		// Covers a null left by setErrorMessage(null); without this check the text would begin
		// with "null". Starting from the empty default, adding "disk full" and then "timeout"
		// gives "disk full\ntimeout\n".
		if (errorMessage == null) errorMessage = NO_ERROR;
		errorMessage += string + "\n";
	}


	public Date getCreated() {
		return created;
	}


	public JobState getJobState() {
		
		// An unset state is reported as NOT_AVAILABLE, so this getter never returns null, even
		// though the field itself may be null.
		if (jobState == null) return JobState.NOT_AVAILABLE;
		
		return jobState;
	}
	
	
	
	public void setJobState(JobState jobState) {
		this.jobState = jobState;
	}


	public String getErrorMessage() {
		return errorMessage;
	}


	public Date getFinishedTimestamp() {
		return finishedTimestamp;
	}


	public Long getInternadId() {
		return internadId;
	}


	public String getName() {
		return name;
	}


	public boolean isFinished() {
		return finished;
	}


	public void setCreated(Date created) {
		this.created = created;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public void setFinished(boolean finished) {
		this.finished = finished;
	}


	public void setFinishedTimestamp(Date finishedTimestamp) {
		this.finishedTimestamp = finishedTimestamp;
	}


	public void setInternadId(Long internadId) {
		this.internadId = internadId;
	}


	public void setName(String name) {
		this.name = name;
	}
	
	
	@Override
	public String toString() {
		// Leaves out errorMessage and jobState.
		return "JobStatusDTO [internadId=" + internadId + ", name=" + name + ", created=" + created + ", finishedTimestamp=" + finishedTimestamp + ", finished="
				+ finished + "]";
	}
	//</>




	// Fields
	private Long internadId;
	private String name;
	private Date created;
	private Date finishedTimestamp;
	/**
	 * Starts as NO_ERROR, so getErrorMessage returns an empty string rather than null until
	 * something sets it.
	 */
	private String errorMessage = NO_ERROR;
	
	private boolean finished;
	private JobState jobState;
	//</>
}
