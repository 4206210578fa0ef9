/*
 * Stores the settings and progress of one ConfGen job, in addition to the columns every Job
 * carries. The two nested enums map short lowercase strings to constants and back, and the
 * database saves both by constant name. Statistics attach through a one-to-one link that the
 * statistics side owns, and they cascade with the job. Every other field is a plain column with a
 * getter and setter that does no checking.
 */
package ilib.server.persistence.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToOne;

@Entity
public class ConfgenJob extends Job {
	
	/**
	 * Each constant holds the lowercase string that toString returns and fromString matches, so
	 * the two round-trip: fromString("icon-best") gives ICON_BEST.
	 */
	public enum ConfgenType {
		CUSTOM("custom"), ICON_BEST("icon-best"), ICON_FAST("icon-fast"), IMPORT("import");
		private final String typeString;
		
		ConfgenType(String typeString) {
			this.typeString = typeString;
		}
		
		@Override
		public String toString() {
			return typeString;
		}
		
		/**
		 * Scans the four constants with a case-sensitive match. Unknown text, including
		 * "ICON_BEST" or null, returns null instead of throwing, so callers must check the result.
		 */
		public static ConfgenType fromString(String text) {
			for (ConfgenType type : ConfgenType.values()) {
				if (type.typeString.equals(text)) {
					return type;
				}
			}
			return null;
		}
	}
	
	/**
	 * Same scheme as ConfgenType, keyed by the file extension without its dot: fromString("mol2")
	 * gives MOL2, while "MOL2" or ".sdf" gives null.
	 */
	public enum InputType {
		SDF("sdf"), SMI("smi"), MOL2("mol2");
		private final String extension;
		
		InputType(String extension) {
			this.extension = extension;
		}
		
		@Override
		public String toString() {
			return extension;
		}
		
		public static InputType fromString(String text) {
			for (InputType type : InputType.values()) {
				if (type.extension.equals(text)) {
					return type;
				}
			}
			return null;
		}
	}
	
	private boolean allowDuplicates;
	
	// Mapping of ConfGen statistics.
	@OneToOne(mappedBy = "confgenJob", cascade = CascadeType.ALL)
	private ConfGenStatistics confGenStatistics;
	
	/**
	 * Saved as the constant name, such as ICON_FAST, and not the lowercase string, so renaming a
	 * constant orphans existing rows; every current name fits in 32 characters.
	 */
	@Column(length = 32, columnDefinition = "varchar(32)")
	@Enumerated(EnumType.STRING)
	private ConfgenType confgenType;
	
	/**
	 * Also saved by constant name, SDF, SMI or MOL2, in a column of default length.
	 */
	@Enumerated(EnumType.STRING)
	private InputType inputType;
	
	private double energyWindow;
	
	private boolean enumNitrogen;
	
	private boolean enumRing;
	
	private boolean generateCoords;
	
	private boolean includeInput;
	
	private int maxConfs;
	
	private int maxFragmentBuildTime;
	
	private int maxPoolSize;
	
	private String outputDatabaseName;
	
	private int progressPercent;
	
	private double rmsThreshold;
	
	private boolean skipIf3DCoordsExist;
	
	private int timeout;
	
	boolean torsionDrive;
	
	/**
	 * JPA uses this no-argument constructor to build loaded rows; until then fields hold Java
	 * defaults (false, 0, null).
	 */
	public ConfgenJob() {
	}
	
	public ConfGenStatistics getConfGenStatistics() {
		return confGenStatistics;
	}
	
	public ConfgenType getConfgenType() {
		return confgenType;
	}
	
	public double getEnergyWindow() {
		return energyWindow;
	}
	
	public int getMaxConfs() {
		return maxConfs;
	}
	
	public InputType getInputType() {
		return inputType;
	}
	
	public void setInputType(InputType inputType) {
		this.inputType = inputType;
	}
	
	public int getMaxFragmentBuildTime() {
		return maxFragmentBuildTime;
	}
	
	public int getMaxPoolSize() {
		return maxPoolSize;
	}
	
	public String getOutputDatabaseName() {
		return outputDatabaseName;
	}
	
	public int getProgressPercent() {
		return progressPercent;
	}
	
	public double getRmsThreshold() {
		return rmsThreshold;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}
	
	public boolean isEnumNitrogen() {
		return enumNitrogen;
	}
	
	public boolean isEnumRing() {
		return enumRing;
	}
	
	public boolean isGenerateCoords() {
		return generateCoords;
	}
	
	public boolean isIncludeInput() {
		return includeInput;
	}
	
	public boolean isSkipIf3DCoordsExist() {
		return skipIf3DCoordsExist;
	}
	
	public boolean isTorsionDrive() {
		return torsionDrive;
	}
	
	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}
	
	/**
	 * Sets only the inverse side; because the mapping is mappedBy confgenJob, the statistics
	 * object must also point back at this job for the link to be written.
	 */
	public void setConfGenStatistics(ConfGenStatistics confGenStatistics) {
		this.confGenStatistics = confGenStatistics;
	}
	
	public void setConfgenType(ConfgenType confgenType) {
		this.confgenType = confgenType;
	}
	
	public void setEnergyWindow(double energyWindow) {
		this.energyWindow = energyWindow;
	}
	
	public void setEnumNitrogen(boolean enumNitrogen) {
		this.enumNitrogen = enumNitrogen;
	}
	
	public void setEnumRing(boolean enumRing) {
		this.enumRing = enumRing;
	}
	
	public void setGenerateCoords(boolean generateCoords) {
		this.generateCoords = generateCoords;
	}
	
	public void setIncludeInput(boolean includeInput) {
		this.includeInput = includeInput;
	}
	
	public void setMaxConfs(int maxConfs) {
		this.maxConfs = maxConfs;
	}
	
	public void setMaxFragmentBuildTime(int maxFragmentBuildTime) {
		this.maxFragmentBuildTime = maxFragmentBuildTime;
	}
	
	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}
	
	public void setOutputDatabaseName(String outputDatabaseName) {
		this.outputDatabaseName = outputDatabaseName;
	}
	
	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}
	
	public void setRmsThreshold(double rmsThreshold) {
		this.rmsThreshold = rmsThreshold;
	}
	
	public void setSkipIf3DCoordsExist(boolean skipIf3DCoordsExist) {
		this.skipIf3DCoordsExist = skipIf3DCoordsExist;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setTorsionDrive(boolean torsionDrive) {
		this.torsionDrive = torsionDrive;
	}
}
