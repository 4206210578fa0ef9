/*
 * Extends the shared job status with conformer-generation details: settings, statistics, a
 * progress percentage, and two lists, one of scheduler executions and one of screening database
 * properties. The two lists are created lazily by their add methods. Their getters return null
 * until an add or a set call has happened. The setters store the caller's list reference, so later
 * adds write into that same list. The inherited fields are not part of this class's toString.
 */
package ilib.server.api.dto.confgen;

import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.SchedulerExecutionDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;

import java.util.ArrayList;
import java.util.List;

public class ConfGenJobStatusDTO extends JobStatusDTO {


	// Methods
	public void addSchedulerExecution(SchedulerExecutionDTO schedulerExecutionDTO) {
		// Creates the list on the first add. Until this or setSchedulerExecutions runs,
		// getSchedulerExecutions returns null rather than an empty list.
		if (schedulerExecutions == null) schedulerExecutions = new ArrayList<>();

		schedulerExecutions.add(schedulerExecutionDTO);
	}


	public void addScreeningDatabasePropertiesDTO(ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO) {
		// Follows the same lazy creation as the scheduler list, so
		// getScreeningDatabasePropertiesDTOs returns null until the first add or set.
		if (screeningDatabasePropertiesDTOs == null) screeningDatabasePropertiesDTOs = new ArrayList<>();

		screeningDatabasePropertiesDTOs.add(screeningDatabasePropertiesDTO);
	}


	public ConfgenSettingsDTO getConfgenSettingsDTO() {
		return confgenSettingsDTO;
	}


	public ConfGenStatisticsDTO getConfGenStatisticsDTO() {
		return confGenStatisticsDTO;
	}


	/**
	 * Defaults to 0. No range check is made anywhere here, so values outside 0 to 100 are stored
	 * and returned as given.
	 */
	public int getProgressPercent() {
		return progressPercent;
	}


	public List<SchedulerExecutionDTO> getSchedulerExecutions() {
		return schedulerExecutions;
	}


	public void setConfgenSettingsDTO(ConfgenSettingsDTO confgenSettingsDTO) {
		this.confgenSettingsDTO = confgenSettingsDTO;
	}


	public void setConfGenStatisticsDTO(ConfGenStatisticsDTO confGenStatisticsDTO) {
		this.confGenStatisticsDTO = confGenStatisticsDTO;
	}


	@Override
	public String toString() {
		// Omits the screening database list and all inherited fields, including the id and job
		// state.
		return "ConfGenJobStatusDTO [confgenSettingsDTO=" + confgenSettingsDTO + ", confGenStatisticsDTO=" + confGenStatisticsDTO + ", progressPercent="
				+ progressPercent + ", schedulerExecutions=" + schedulerExecutions + "]";
	}


	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}


	public void setSchedulerExecutions(List<SchedulerExecutionDTO> schedulerExecutions) {
		// Stores the reference without copying. A later addSchedulerExecution appends to the
		// caller's list. Passing null makes the next add start a fresh list.
		this.schedulerExecutions = schedulerExecutions;
	}
	//</>




	// Properties
	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}


	/**
	 * Shares the caller's list in the same way as setSchedulerExecutions.
	 */
	public void setScreeningDatabasePropertiesDTOs(List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}
	//</>




	// Fields
	private ConfgenSettingsDTO confgenSettingsDTO;


	private ConfGenStatisticsDTO confGenStatisticsDTO;
	private int progressPercent;
	private List<SchedulerExecutionDTO> schedulerExecutions;
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	//</>
}
