/*
 * Checks the text AbstractJobOutputParser builds from a job's chunk executions: which scheduler
 * ids it lists, and when it replaces a raw tool error with an explanation.
 */
package ilib.server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.ScreeningGridExecution;

import java.util.Arrays;

import org.junit.Test;

public class ErrorMessageTest {

	/**
	 * An empty anonymous subclass is enough to instantiate the abstract parser and call its
	 * inherited method.
	 */
	private final AbstractJobOutputParser parser = new AbstractJobOutputParser() {
	};

	private static GridExecution execution(long schedulerId, String errorMessage) {
		GridExecution execution = new ScreeningGridExecution("db.ldb:f", 1, 10, -1L);
		execution.setSchedulerId(schedulerId);
		execution.setErrorMessage(errorMessage);
		return execution;
	}

	@Test
	public void listsTheChunksThatHadErrors() {
		// Only executions with a non-null error message are listed, joined by ", ", so 5 and 7
		// appear and 6 does not.
		assertEquals("Job could not be finished successfully. Errors during scheduler executions 5, 7.",
				parser.constructErrorMessageFromGridExecutions(Arrays.asList(execution(5, "x"), execution(6, null), execution(7, "y"))));
	}

	@Test
	public void keepsItsTextWhenNoChunkHadAnError() {
		// With no erroneous chunk the sentence keeps its wording and ends in " ." after an empty
		// list.
		assertEquals("Job could not be finished successfully. Errors during scheduler executions .",
				parser.constructErrorMessageFromGridExecutions(Arrays.asList(execution(5, null))));
	}

	@Test
	public void knownToolErrorIsTranslated() {
		String message = parser.constructErrorMessageFromGridExecutions(Arrays.asList(execution(5, "x"), execution(6, "ERROR: Could not load chemical feature definitions")));
		assertTrue(message, message.contains("failed to read 'chemicalFeatureDefinitions.xml'"));
	}
}
