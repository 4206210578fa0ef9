/*
 * Extends JobStatusDTO with screening counts, scheduler ids, per-chunk executions, the settings,
 * the pharmacophore names and the database names. Counts are ints that start at 0, and nothing
 * keeps schedulerIds and schedulerExecutions in step, so callers fill both.
 */
package ilib.server.api.dto.screening;

import ilib.server.api.dto.JobStatusDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of a screening job. The lists stay null until the first add or set.
 */
public class ScreeningJobStatusDTO extends JobStatusDTO {


	// Methods
	public void addSchedulerExecution(SchedulerExecutionDTO schedulerExecutionDTO) {
		// The list is created on first use, as in ConfGenJobStatusDTO.
		if (schedulerExecutions == null) schedulerExecutions = new ArrayList<>();

		// Appends to whatever list is held, so a list handed to setSchedulerExecutions is changed
		// in place and must accept add. A fixed-size list, such as one from Arrays.asList, throws
		// UnsupportedOperationException here.
		schedulerExecutions.add(schedulerExecutionDTO);
	}


	public int getCompoundsScreened() {
		return compoundsScreened;
	}


	public int getCurrentHitCount() {
		return currentHitCount;
	}


	public List<String> getPharmacophoreNames() {
		return pharmacophoreNames;
	}


	/**
	 * Returns the live list, or null when nothing was added or set.
	 */
	public List<SchedulerExecutionDTO> getSchedulerExecutions() {
		return schedulerExecutions;
	}


	public List<Long> getSchedulerIds() {
		return schedulerIds;
	}


	public List<String> getScreeningDatabases() {
		return screeningDatabases;
	}


	public ScreeningSettingsDTO getScreeningSettings() {
		return screeningSettings;
	}


	public int getTotalAmountCompounds() {
		return totalAmountCompounds;
	}


	public void setCompoundsScreened(int compoundsScreened) {
		this.compoundsScreened = compoundsScreened;
	}


	public void setCurrentHitCount(int currentHitCount) {
		this.currentHitCount = currentHitCount;
	}


	public void setPharmacophoreNames(List<String> pharmacophoreNames) {
		this.pharmacophoreNames = pharmacophoreNames;
	}


	/**
	 * Replaces the list wholesale, dropping any executions added before.
	 */
	public void setSchedulerExecutions(List<SchedulerExecutionDTO> schedulerExecutions) {
		this.schedulerExecutions = schedulerExecutions;
	}


	public void setSchedulerIds(List<Long> schedulerIds) {
		this.schedulerIds = schedulerIds;
	}


	public void setScreeningDatabases(List<String> screeningDatabases) {
		this.screeningDatabases = screeningDatabases;
	}


	public void setScreeningSettings(ScreeningSettingsDTO screeningSettings) {
		this.screeningSettings = screeningSettings;
	}


	public void setTotalAmountCompounds(int totalAmountCompounds) {
		this.totalAmountCompounds = totalAmountCompounds;
	}
	//</>




	// Fields
	private int totalAmountCompounds;
	private int compoundsScreened;
	private int currentHitCount;
	private List<Long> schedulerIds;
	private List<SchedulerExecutionDTO> schedulerExecutions;
	private ScreeningSettingsDTO screeningSettings;
	private List<String> pharmacophoreNames;
	private List<String> screeningDatabases;
	//</>
}
