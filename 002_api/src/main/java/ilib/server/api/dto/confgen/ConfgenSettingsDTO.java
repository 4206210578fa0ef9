/*
 * Holds the options for one conformer-generation run: a type string, an energy window, an RMS
 * threshold, six boolean switches, and four integer limits. The no-argument constructor leaves
 * Java defaults (null, 0, 0.0, false), and the other constructor sets all thirteen fields at once.
 * No value is checked or converted, so ranges and units come only from whatever reads these
 * settings. toString lists the fields in declaration order.
 */
package ilib.server.api.dto.confgen;

public class ConfgenSettingsDTO {


	// Constructors
	public ConfgenSettingsDTO() {}



	/**
	 * The parameters are in alphabetical order, not field order. Several same-typed parameters sit
	 * side by side, such as maxConfs, maxFragmentBuildTime and maxPoolSize, or enumNitrogen,
	 * enumRing, generateCoords and includeInput. Swapping two of them at a call site still
	 * compiles and silently stores the wrong values.
	 */
	public ConfgenSettingsDTO(String confgenType, double energyWindow, boolean enumNitrogen, boolean enumRing, boolean generateCoords, boolean includeInput,
			int maxConfs, int maxFragmentBuildTime, int maxPoolSize, double rmsThreshold, boolean skipIf3DCoordsExist, int timeout, boolean torsionDrive) {
		this.confgenType = confgenType;
		this.energyWindow = energyWindow;
		this.enumNitrogen = enumNitrogen;
		this.enumRing = enumRing;
		this.generateCoords = generateCoords;
		this.includeInput = includeInput;
		this.maxConfs = maxConfs;
		this.maxFragmentBuildTime = maxFragmentBuildTime;
		this.maxPoolSize = maxPoolSize;
		this.rmsThreshold = rmsThreshold;
		this.skipIf3DCoordsExist = skipIf3DCoordsExist;
		this.timeout = timeout;
		this.torsionDrive = torsionDrive;
	}
	//</>





	// Methods
	public String getConfgenType() {
		return confgenType;
	}


	public double getEnergyWindow() {
		return energyWindow;
	}


	public int getMaxConfs() {
		return maxConfs;
	}


	public int getMaxFragmentBuildTime() {
		return maxFragmentBuildTime;
	}


	public int getMaxPoolSize() {
		return maxPoolSize;
	}


	public double getRmsThreshold() {
		return rmsThreshold;
	}


	public int getTimeout() {
		return timeout;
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


	public boolean isTorsionDrive() {
		return torsionDrive;
	}


	public void setConfgenType(String confgenType) {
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


	/**
	 * Reads skipIf3DCoordsExist without an is or get prefix. JavaBeans introspection therefore
	 * finds a setter for this property but no reader, so callers must call this method by name.
	 */
	public boolean skipIf3DCoordsExist() {
		return skipIf3DCoordsExist;
	}



	@Override
	public String toString() {
		// Includes all thirteen fields in declaration order, so a new field needs adding here by
		// hand.
		return "ConfgenSettingsDTO [confgenType=" + confgenType + ", energyWindow=" + energyWindow + ", rmsThreshold=" + rmsThreshold + ", torsionDrive=" + torsionDrive
				+ ", enumNitrogen=" + enumNitrogen + ", enumRing=" + enumRing + ", includeInput=" + includeInput + ", generateCoords=" + generateCoords + ", maxPoolSize="
				+ maxPoolSize + ", maxFragmentBuildTime=" + maxFragmentBuildTime + ", timeout=" + timeout + ", maxConfs=" + maxConfs + ", skipIf3DCoordsExist="
				+ skipIf3DCoordsExist + "]";
	}
	//</>




	// Fields
	private String confgenType;
	/**
	 * Like rmsThreshold, defaults to 0.0 under the no-argument constructor.
	 */
	private double energyWindow;
	private double rmsThreshold;
	/**
	 * Has package access rather than private, so classes in this package can read or change it
	 * without going through the setter.
	 */
	boolean torsionDrive;
	private boolean enumNitrogen;
	private boolean enumRing;
	private boolean includeInput;
	private boolean generateCoords;
	/**
	 * Together with the three int fields that follow, defaults to 0 under the no-argument
	 * constructor. The setters accept zero and negative values unchanged.
	 */
	private int maxPoolSize;
	private int maxFragmentBuildTime;
	private int timeout;
	private int maxConfs;
	private boolean skipIf3DCoordsExist;
	//</>
}
