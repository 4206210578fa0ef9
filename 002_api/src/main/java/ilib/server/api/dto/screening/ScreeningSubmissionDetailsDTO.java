package ilib.server.api.dto.screening;

import ilib.server.api.dto.JobSubmissionDetailsDTO;

/**
 * Scheduler settings of a screening job, with the cores and memory each chunk's screening tool
 * gets.
 */
public class ScreeningSubmissionDetailsDTO extends JobSubmissionDetailsDTO {


	// Constructors
	public ScreeningSubmissionDetailsDTO() {}


	public ScreeningSubmissionDetailsDTO(int iscreenCores, int iscreenMemory, int maxChunkSize, int negativePriority, int schedulerSlotsPerJob,
			String sgeOptionString) {
		// The superclass gets schedulerSlotsPerJob first, then chunk size, priority and options,
		// not in this constructor's parameter order. All but the last are ints, so a mix-up still
		// compiles.
		super(schedulerSlotsPerJob, maxChunkSize, negativePriority, sgeOptionString);
		this.iscreenCores = iscreenCores;
		this.iscreenMemory = iscreenMemory;
	}
	//</>




	// Methods
	public int getIscreenCores() {
		return iscreenCores;
	}


	public int getIscreenMemory() {
		return iscreenMemory;
	}


	public void setIscreenCores(int iscreenCores) {
		this.iscreenCores = iscreenCores;
	}


	public void setIscreenMemory(int iscreenMemory) {
		this.iscreenMemory = iscreenMemory;
	}
	//</>




	// Fields
	private int iscreenCores;
	/**
	 * 0 leaves the memory to the tool.
	 */
	private int iscreenMemory;
	//</>
}
