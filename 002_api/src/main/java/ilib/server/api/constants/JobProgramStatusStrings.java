/*
 * Gives each job program status a display text. The enum constants and the matching *_STRING
 * constants hold the same five texts, so a change to one text must be made in both places.
 */
package ilib.server.api.constants;

public enum JobProgramStatusStrings {
	DONE("Done"), FAILED("Failed"), QUEUED_ACTIVE("Queued and Active"), RUNNING("Running"), 
	UNDETERMINED("Undetermined");
	
	
	// Constants
	public static final String DONE_STRING = "Done";
	public static final String FAILED_STRING = "Failed";
	public static final String QUEUED_ACTIVE_STRING = "Queued and Active";
	public static final String RUNNING_STRING = "Running";
	public static final String UNDETERMINED_STRING = "Undetermined";
	//</>


	// Constructors
	JobProgramStatusStrings(String statusStringText) {
		this.statusStringText = statusStringText;
	}
	//</>



	// Fields
	private final String statusStringText;
	//</>




	@Override
	public String toString() {
		// Returns the display text, so QUEUED_ACTIVE prints as "Queued and Active". Enum valueOf
		// still expects the constant name, not this text.
		return statusStringText;
	}
}
