/*
 * Carries the parameters of a screening run as a mutable bean: eight private fields, each with a
 * getter and a setter that store or return the value as given, with no checks or conversion, plus
 * a constructor that fills all eight at once.
 */
package ilib.server.api.dto.screening;

/**
 * Screening parameters. With the no-arg constructor, numbers are 0, flags false and texts null
 * until set.
 */
public class ScreeningSettingsDTO {


	// Constructors
	public ScreeningSettingsDTO() {}


	/**
	 * Arguments come in the order the fields are declared; allowOmitFeatures, minRequiredFeatures
	 * and timeOut are all ints, so passing them in the wrong order still compiles and only shows
	 * up as wrong settings.
	 */
	public ScreeningSettingsDTO(String conformationMatchMode, boolean disableExclusionVolumes, boolean enableFragmentScreeningMode, int allowOmitFeatures,
			int minRequiredFeatures, String scoringFunction, int timeOut, String booleanExpression) {
		this.conformationMatchMode = conformationMatchMode;
		this.disableExclusionVolumes = disableExclusionVolumes;
		this.enableFragmentScreeningMode = enableFragmentScreeningMode;
		this.allowOmitFeatures = allowOmitFeatures;
		this.minRequiredFeatures = minRequiredFeatures;
		this.scoringFunction = scoringFunction;
		this.timeOut = timeOut;
		this.booleanExpression = booleanExpression;
	}
	//</>




	// Methods
	public int getAllowOmitFeatures() {
		return allowOmitFeatures;
	}


	public String getBooleanExpression() {
		return booleanExpression;
	}


	public String getConformationMatchMode() {
		return conformationMatchMode;
	}


	public int getMinRequiredFeatures() {
		return minRequiredFeatures;
	}


	public String getScoringFunction() {
		return scoringFunction;
	}


	public int getTimeOut() {
		return timeOut;
	}


	/**
	 * The two boolean properties use the is prefix, so JavaBeans-based mappers see them as
	 * disableExclusionVolumes and enableFragmentScreeningMode.
	 */
	public boolean isDisableExclusionVolumes() {
		return disableExclusionVolumes;
	}


	public boolean isEnableFragmentScreeningMode() {
		return enableFragmentScreeningMode;
	}


	public void setAllowOmitFeatures(int allowOmitFeatures) {
		this.allowOmitFeatures = allowOmitFeatures;
	}


	/**
	 * The expression is stored as raw text, without parsing or validation.
	 */
	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}


	/**
	 * The conformation match mode and the scoring function are free strings, so any value, null
	 * included, is kept as is.
	 */
	public void setConformationMatchMode(String conformationMatchMode) {
		this.conformationMatchMode = conformationMatchMode;
	}


	public void setDisableExclusionVolumes(boolean disableExclusionVolumes) {
		this.disableExclusionVolumes = disableExclusionVolumes;
	}


	public void setEnableFragmentScreeningMode(boolean enableFragmentScreeningMode) {
		this.enableFragmentScreeningMode = enableFragmentScreeningMode;
	}


	public void setMinRequiredFeatures(int minRequiredFeatures) {
		this.minRequiredFeatures = minRequiredFeatures;
	}


	public void setScoringFunction(String scoringFunction) {
		this.scoringFunction = scoringFunction;
	}


	/**
	 * The value is stored unchecked, and readers must treat 0 as meaning no timeout.
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	//</>




	// Fields
	private String conformationMatchMode;
	private boolean disableExclusionVolumes;
	private boolean enableFragmentScreeningMode;
	private int allowOmitFeatures;
	private int minRequiredFeatures;
	private String scoringFunction;
	/**
	 * 0 means no timeout.
	 */
	private int timeOut;
	private String booleanExpression;
	//</>
}
