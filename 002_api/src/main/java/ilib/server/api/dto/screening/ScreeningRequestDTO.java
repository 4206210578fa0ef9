/*
 * Screening request as the client sends it. Besides the job and user names from JobRequestDTO, it
 * carries the scheduler settings, the screening settings, the chosen databases, a boolean
 * expression, the pharmacophore names and a flag for non-matching molecules. Only the no-argument
 * constructor exists, so the object is filled through setters, as a JSON mapper does.
 */
package ilib.server.api.dto.screening;

import ilib.server.api.dto.JobRequestDTO;

import java.util.List;

/**
 * Request to screen databases with the pharmacophores of the uploaded file.
 */
public class ScreeningRequestDTO extends JobRequestDTO {


	// Constructors
	public ScreeningRequestDTO() {}
	//</>




	// Methods
	public String getBooleanExpression() {
		return booleanExpression;
	}


	public List<String> getPharmacophoreNames() {
		return pharmacophoreNames;
	}


	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}


	public ScreeningSettingsDTO getScreeningSettingsDTO() {
		return screeningSettingsDTO;
	}


	public ScreeningSubmissionDetailsDTO getScreeningSubmissionDetailsDTO() {
		return screeningSubmissionDetailsDTO;
	}


	/**
	 * The boolean getter uses the is prefix, so bean tools see the property
	 * includeNonMatchingMolecules; it reads false unless set.
	 */
	public boolean isIncludeNonMatchingMolecules() {
		return includeNonMatchingMolecules;
	}


	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}


	public void setIncludeNonMatchingMolecules(boolean includeNonMatchingMolecules) {
		this.includeNonMatchingMolecules = includeNonMatchingMolecules;
	}


	public void setPharmacophoreNames(List<String> pharmacophoreNames) {
		this.pharmacophoreNames = pharmacophoreNames;
	}


	/**
	 * Stores the caller's list itself, so later changes to that list show through this request.
	 */
	public void setScreeningDatabasePropertiesDTOs(List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}


	public void setScreeningSettingsDTO(ScreeningSettingsDTO screeningSettingsDTO) {
		this.screeningSettingsDTO = screeningSettingsDTO;
	}


	public void setScreeningSubmissionDetailsDTO(ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) {
		this.screeningSubmissionDetailsDTO = screeningSubmissionDetailsDTO;
	}
	//</>




	// Fields
	private ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO;
	private ScreeningSettingsDTO screeningSettingsDTO;
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	private String booleanExpression;
	private List<String> pharmacophoreNames;
	private boolean includeNonMatchingMolecules;
	//</>
}
