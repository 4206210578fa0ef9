package ilib.server.api.dto;

/**
 * Fields that every job request carries: the name the user gave the job and the user's name.
 */
public abstract class JobRequestDTO {


	// Methods
	public String getJobName() {
		return jobName;
	}


	public String getUsername() {
		return username;
	}


	/**
	 * No constructor fills the fields, so both stay null until their setters run.
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}


	public void setUsername(String username) {
		this.username = username;
	}
	//</>




	// Fields
	private String jobName;
	private String username;
	//</>
}
