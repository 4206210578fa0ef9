/*
 * Carries a request to start a conformer-generation job. It holds the generation settings and the
 * submission details, an output database name, and two flags. It builds on JobRequestDTO, whose
 * job name and username appear in toString. The only checks are the Bean Validation annotations on
 * the output name.
 */
package ilib.server.api.dto.confgen;

import ilib.server.api.dto.JobRequestDTO;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class ConfgenRequestDTO extends JobRequestDTO {


	// Constructors
	public ConfgenRequestDTO() {}


	public ConfgenRequestDTO(ConfgenSettingsDTO confgenSettingsDTO, ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) {
		this.confgenSettingsDTO = confgenSettingsDTO;
		this.confGenSubmissionDetailsDTO = confGenSubmissionDetailsDTO;
	}
	//</>




	// Methods
	public ConfgenSettingsDTO getConfgenSettingsDTO() {
		return confgenSettingsDTO;
	}


	public ConfGenSubmissionDetailsDTO getConfGenSubmissionDetailsDTO() {
		return confGenSubmissionDetailsDTO;
	}


	public String getOutputDatabaseName() {
		return outputDatabaseName;
	}


	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}


	public boolean isWriteProperties() {
		return writeProperties;
	}


	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}


	public void setConfgenSettingsDTO(ConfgenSettingsDTO confgenSettingsDTO) {
		this.confgenSettingsDTO = confgenSettingsDTO;
	}


	public void setConfGenSubmissionDetailsDTO(ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) {
		this.confGenSubmissionDetailsDTO = confGenSubmissionDetailsDTO;
	}


	/**
	 * Stores the value without checking it. For example, "my results.ldb" is accepted here even
	 * though its space is outside the pattern's character set.
	 */
	public void setOutputDatabaseName(String outputDatabaseName) {
		this.outputDatabaseName = outputDatabaseName;
	}


	public void setWriteProperties(boolean writeProperties) {
		this.writeProperties = writeProperties;
	}


	@Override
	public String toString() {
		// Leaves out outputDatabaseName, allowDuplicates and writeProperties.
		return "ConfgenRequestDTO [confgenSettingsDTO=" + confgenSettingsDTO + ", confGenSubmissionDetailsDTO=" + confGenSubmissionDetailsDTO + ", getJobName()="
				+ getJobName() + ", getUsername()=" + getUsername() + "]";
	}
	//</>




	// Fields
	private ConfgenSettingsDTO confgenSettingsDTO;
	private ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO;
	/**
	 * These constraints only apply when a Bean Validation validator is run on this object. The
	 * whole name must match the pattern and end in ".ldb", for example "results_1.ldb".
	 */
	@NotNull
	@Pattern(regexp = "[a-zA-Z0-9_?!()=-]+\\.ldb")
	private String outputDatabaseName;

	/**
	 * Both flags default to false when the no-argument constructor is used or when the full
	 * constructor does not set them.
	 */
	private boolean allowDuplicates;
	private boolean writeProperties;
	//</>
}
