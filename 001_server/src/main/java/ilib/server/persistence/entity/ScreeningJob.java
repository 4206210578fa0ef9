/*
 * Stores the settings and counters of one screening job, in addition to the columns every Job
 * carries. The pharmacophore names go into a separate collection table. The database usages are
 * separate entities whose composite key includes this job. The total compound count is derived on
 * demand from the used databases, while the screened and hit counts are plain columns that only
 * their setters change.
 */
package ilib.server.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

@Entity
public class ScreeningJob extends Job {
	
	/**
	 * Maximum number of allowed omitted pharmacophore features.
	 */
	private int allowOmitFeatures;
	
	private String booleanExpression;
	
	/**
	 * Stored as free text with no check against a fixed set of values, as are execMode,
	 * progressMode and scoringFunction.
	 */
	private String conformationMatchMode;
	
	private int currentCompundsScreened;
	
	private int currentHitCount;
	
	/**
	 * If exclusion volumes should be disabled during the screening.
	 */
	private boolean disableExclusionVolumes;
	
	private String execMode;
	
	private boolean fragmentScreeningMode;
	
	private String inputPharmacophoreFile;
	
	private int minRequiredFeatures;
	
	/**
	 * Number of used threads for the screening job.
	 */
	private int numCores;
	
	private boolean includeNonMatchingMolecules;
	
	/**
	 * Kept in its own collection table joined to this job; setPharmacophoreNames replaces the
	 * whole list reference.
	 */
	@ElementCollection
	private List<String> pharmacophoreNames;
	
	private String progressMode;
	
	private String scoringFunction;
	
	/**
	 * Inverse side of a mapping owned by pk.job in each usage, loaded lazily; persist, merge and
	 * remove cascade to the usages.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "pk.job", cascade = { CascadeType.ALL })
	private List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages;
	
	/**
	 * Timeout for the screening
	 */
	private int timeout;
	
	/**
	 * No-argument constructor for JPA; the usages list stays null until it is set, added to or
	 * loaded.
	 */
	public ScreeningJob() {
	}
	
	/**
	 * Creates the list on first use so a new job can collect usages before any list exists. This
	 * links only this side, so the usage's pk.job must also be this job for the stored row to
	 * refer to it.
	 */
	public void addScreeningDatabaseUsage(ScreeningJobDatabaseUsage screeningJobDatabaseUsage) {
		if (screeningJobDatabaseUsages == null) {
			screeningJobDatabaseUsages = new ArrayList<>();
		}
		screeningJobDatabaseUsages.add(screeningJobDatabaseUsage);
	}
	
	public int getAllowOmitFeatures() {
		return allowOmitFeatures;
	}
	
	public String getBooleanExpression() {
		return booleanExpression;
	}
	
	public String getConformationMatchMode() {
		return conformationMatchMode;
	}
	
	public int getCurrentCompundsScreened() {
		return currentCompundsScreened;
	}
	
	public int getCurrentHitCount() {
		return currentHitCount;
	}
	
	public String getExecMode() {
		return execMode;
	}
	
	public String getInputPharmacophoreFile() {
		return inputPharmacophoreFile;
	}
	
	public int getMinRequiredFeatures() {
		return minRequiredFeatures;
	}
	
	public int getNumCores() {
		return numCores;
	}
	
	public List<String> getPharmacophoreNames() {
		return pharmacophoreNames;
	}
	
	public String getProgressMode() {
		return progressMode;
	}
	
	public String getScoringFunction() {
		return scoringFunction;
	}
	
	public List<ScreeningJobDatabaseUsage> getScreeningJobDatabaseUsages() {
		return screeningJobDatabaseUsages;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Sums getLibSize over each usage's database: libraries of 1000 and 2500 give 3500, and an
	 * empty list gives 0. A list that was never set or loaded is null and throws
	 * NullPointerException. This value is not mapped to a column.
	 */
	@Transient
	public int getTotalNumberCompounds() {
		int totalNumberCompounds = 0;
		for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : getScreeningJobDatabaseUsages()) {
			totalNumberCompounds += screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize();
		}
		return totalNumberCompounds;
	}
	
	public boolean isDisableExclusionVolumes() {
		return disableExclusionVolumes;
	}
	
	public boolean isFragmentScreeningMode() {
		return fragmentScreeningMode;
	}
	
	public void setAllowOmitFeatures(int allowOmitFeatures) {
		this.allowOmitFeatures = allowOmitFeatures;
	}
	
	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}
	
	public void setConformationMatchMode(String conformationMatchMode) {
		this.conformationMatchMode = conformationMatchMode;
	}
	
	public void setCurrentCompundsScreened(int currentCompundsScreened) {
		this.currentCompundsScreened = currentCompundsScreened;
	}
	
	public void setCurrentHitCount(int currentHitCount) {
		this.currentHitCount = currentHitCount;
	}
	
	public void setDisableExclusionVolumes(boolean disableExclusionVolumes) {
		this.disableExclusionVolumes = disableExclusionVolumes;
	}
	
	public void setExecMode(String execMode) {
		this.execMode = execMode;
	}
	
	public void setFragmentScreeningMode(boolean fragmentScreeningMode) {
		this.fragmentScreeningMode = fragmentScreeningMode;
	}
	
	public void setInputPharmacophoreFile(String inputPharmacophoreFile) {
		this.inputPharmacophoreFile = inputPharmacophoreFile;
	}
	
	public void setMinRequiredFeatures(int minRequiredFeatures) {
		this.minRequiredFeatures = minRequiredFeatures;
	}
	
	/**
	 * Number of used threads for the screening job.
	 */
	public void setNumCores(int numCores) {
		this.numCores = numCores;
	}
	
	public void setPharmacophoreNames(List<String> pharmacophoreNames) {
		this.pharmacophoreNames = pharmacophoreNames;
	}
	
	public void setProgressMode(String progressMode) {
		this.progressMode = progressMode;
	}
	
	public void setScoringFunction(String scoringFunction) {
		this.scoringFunction = scoringFunction;
	}
	
	public void setScreeningJobDatabaseUsages(List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages) {
		this.screeningJobDatabaseUsages = screeningJobDatabaseUsages;
	}
	
	/**
	 * Timeout for the screening
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public boolean isIncludeNonMatchingMolecules() {
		return includeNonMatchingMolecules;
	}
	
	public void setIncludeNonMatchingMolecules(boolean includeNonMatchingMolecules) {
		this.includeNonMatchingMolecules = includeNonMatchingMolecules;
	}
}
