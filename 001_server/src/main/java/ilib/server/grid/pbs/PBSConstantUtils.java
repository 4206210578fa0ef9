/*
 * Translates a PBS/Torque job state letter into the matching job status string: Q queued, R
 * running, C done.
 */
package ilib.server.grid.pbs;

import ilib.server.api.constants.JobProgramStatusStrings;

public class PBSConstantUtils {

	public static  String getStatusStringForPBSLetter(String pbsLetter) {
		String retStr;
		// A null letter makes this String switch throw NullPointerException; any other letter,
		// such as "H", returns the default text.
		switch(pbsLetter) {
		case "Q": retStr=JobProgramStatusStrings.QUEUED_ACTIVE.toString(); break;
		case "R": retStr=JobProgramStatusStrings.RUNNING.toString(); break;
		case "C": retStr=JobProgramStatusStrings.DONE.toString(); break;
		default:
			retStr = "constant not defined";
		}
		return retStr;
	}
}
