/*
 * Tests three API rules: hashLdbDatabase depends only on a database's molecule file and gives null
 * when there is no database directory, confgen output names must be .ldb names, and
 * addErrorMessage appends lines after a null message.
 */
package ilib.server.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilib.server.api.dto.confgen.ConfgenRequestDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApiRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates parent/name inside the temporary folder as a directory holding one molecules.sdf
	 * with the given text; separate parents let tests reuse a name such as lib.ldb.
	 */
	private Path database(String parent, String name, String molecules) throws Exception {
		Path ldb = folder.getRoot().toPath().resolve(parent).resolve(name);
		Files.createDirectories(ldb);
		Files.write(ldb.resolve("molecules.sdf"), molecules.getBytes(StandardCharsets.UTF_8));
		return ldb;
	}

	@Test
	public void hashDependsOnContentOnly() throws Exception {
		String first = UtilsForServerAndLS.hashLdbDatabase(database("a", "lib.ldb", "m1\n$$$$\n"));
		assertNotNull(first);
		assertEquals(first, UtilsForServerAndLS.hashLdbDatabase(database("b", "copy.ldb", "m1\n$$$$\n")));
		assertNotEquals(first, UtilsForServerAndLS.hashLdbDatabase(database("c", "lib.ldb", "m2\n$$$$\n")));
	}

	@Test
	public void hashOfNoDatabaseIsNull() throws Exception {
		// newFile creates an empty regular file, so a .ldb name alone does not make a database.
		Path plainFile = folder.newFile("plain.ldb").toPath();
		assertNull(UtilsForServerAndLS.hashLdbDatabase(plainFile));
		assertNull(UtilsForServerAndLS.hashLdbDatabase(folder.getRoot().toPath().resolve("missing.ldb")));
	}

	@Test
	public void outputDatabaseNameMustBeAnLdbName() {
		Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
		ConfgenRequestDTO request = new ConfgenRequestDTO();
		request.setOutputDatabaseName("results_1.ldb");
		assertTrue(validator.validate(request).isEmpty());
		// Each refused name (null, a wrong extension, an embedded space) must yield exactly one
		// violation, and the value doubles as the assertion message.
		for (String refused : new String[] { null, "results.sdf", "my results.ldb" }) {
			request.setOutputDatabaseName(refused);
			assertEquals(refused, 1, validator.validate(request).size());
		}
	}

	@Test
	public void addErrorMessageAfterNullMessage() {
		ScreeningJobStatusDTO status = new ScreeningJobStatusDTO();
		status.setErrorMessage(null);
		status.addErrorMessage("a");
		status.addErrorMessage("b");
		// The null start leaves no text behind, and every added message ends with its own newline.
		assertEquals("a\nb\n", status.getErrorMessage());
	}
}
