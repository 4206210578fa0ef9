/*
 * Converts a DRMAA job program status code from Session into the matching job status string,
 * mapping the RUNNING, DONE, FAILED, QUEUED_ACTIVE and UNDETERMINED codes.
 */
package ilib.server.grid.sge;

import ilib.server.api.constants.JobProgramStatusStrings;

import org.ggf.drmaa.Session;

public class SgeConstantUtils {
	
	public static  String getStatusStringForIntCode(int jobProgramStatus) {
		String retStr;
		switch(jobProgramStatus) {
		case Session.RUNNING: retStr=JobProgramStatusStrings.RUNNING.toString(); break;
		case Session.DONE: retStr=JobProgramStatusStrings.DONE.toString(); break;
		case Session.FAILED: retStr=JobProgramStatusStrings.FAILED.toString(); break;
		case Session.QUEUED_ACTIVE: retStr=JobProgramStatusStrings.QUEUED_ACTIVE.toString(); break;
		case Session.UNDETERMINED: retStr=JobProgramStatusStrings.UNDETERMINED.toString(); break;
		// Other Session codes, such as the hold and suspend states, return this text instead of
		// throwing.
		default:
			retStr = "constant not defined";
		}
		return retStr;
	}

}
