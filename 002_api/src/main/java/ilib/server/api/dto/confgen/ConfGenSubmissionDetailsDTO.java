/*
 * Adds no fields of its own: it names the conformer-generation case and passes all four settings
 * straight to JobSubmissionDetailsDTO.
 */
package ilib.server.api.dto.confgen;

import ilib.server.api.dto.JobSubmissionDetailsDTO;

/**
 * Scheduler settings of a conformer generation job.
 */
public class ConfGenSubmissionDetailsDTO extends JobSubmissionDetailsDTO {


	// Constructors
	public ConfGenSubmissionDetailsDTO() {}


	public ConfGenSubmissionDetailsDTO(int schedulerSlotsPerJob, int maxChunkSize, int negativePriority, String sgeOptionString) {
		super(schedulerSlotsPerJob, maxChunkSize, negativePriority, sgeOptionString);
	}
	//</>
}
