/*
 * Holds the scheduler settings shared by job types. Subclasses pass them up through the
 * four-argument constructor, while the empty one leaves the numbers at 0 and the option string
 * null, which by the field's rule means a single chunk.
 */
package ilib.server.api.dto;

/**
 * Scheduler settings that every job type is submitted with.
 */
public abstract class JobSubmissionDetailsDTO {


	// Constructors
	public JobSubmissionDetailsDTO() {}


	/**
	 * Arguments are stored as given with no range check, so a negative chunk size or slot count
	 * reaches the code that reads them unchanged.
	 */
	public JobSubmissionDetailsDTO(int schedulerSlotsPerJob, int maxChunkSize, int negativePriority, String sgeOptionString) {
		this.schedulerSlotsPerJob = schedulerSlotsPerJob;
		this.maxChunkSize = maxChunkSize;
		this.negativePriority = negativePriority;
		this.sgeOptionString = sgeOptionString;
	}
	//</>




	// Methods
	public int getMaxChunkSize() {
		return maxChunkSize;
	}


	public int getNegativePriority() {
		return negativePriority;
	}


	public int getSchedulerSlotsPerJob() {
		return schedulerSlotsPerJob;
	}


	public String getSgeOptionString() {
		return sgeOptionString;
	}


	public void setMaxChunkSize(int maxChunkSize) {
		this.maxChunkSize = maxChunkSize;
	}


	public void setNegativePriority(int negativePriority) {
		this.negativePriority = negativePriority;
	}


	public void setSchedulerSlotsPerJob(int schedulerSlotsPerJob) {
		this.schedulerSlotsPerJob = schedulerSlotsPerJob;
	}


	public void setSgeOptionString(String sgeOptionString) {
		this.sgeOptionString = sgeOptionString;
	}
	//</>




	// Fields
	private int schedulerSlotsPerJob;
	/**
	 * 0 submits the whole job as one chunk.
	 */
	private int maxChunkSize;
	private int negativePriority;
	private String sgeOptionString;
	//</>
}
