/*
 * Bundles three values a client reopens a job with. Each setter stores the reference it is given
 * and each getter returns it, so the list is shared, not copied, and all three are null until set.
 */
package ilib.server.api.dto.screening;

import java.util.List;

/**
 * What a client needs to reopen a screening job: its databases, boolean expression and status.
 */
public class ScreeningJobSessionDTO {


	// Methods
	public String getBooleanExpression() {
		return booleanExpression;
	}


	public ScreeningJobStatusDTO getJobStatus() {
		return jobStatus;
	}


	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}


	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}


	public void setJobStatus(ScreeningJobStatusDTO jobStatus) {
		this.jobStatus = jobStatus;
	}


	public void setScreeningDatabasePropertiesDTOs(List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}
	//</>




	// Fields
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	private String booleanExpression;
	private ScreeningJobStatusDTO jobStatus;
	//</>
}
