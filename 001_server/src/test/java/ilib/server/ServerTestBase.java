/*
 * Boots the Spring application with a mock MVC layer and gives test subclasses helpers that build,
 * submit and poll screening and conformer-generation jobs over HTTP. The static block rebuilds the
 * run directory before the tests, so jobs see only sample.ldb and the generated big.ldb. Screening
 * requests carry the library hash read from the listing endpoint. Polling stops once the server
 * reports a job finished or in any state other than NOT_AVAILABLE. Tests that need jobs to stay
 * pending call occupyCluster first and must release the returned id, normally in a finally block.
 */
package ilib.server;

import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenJobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfgenRequestDTO;
import ilib.server.api.dto.confgen.ConfgenSettingsDTO;
import ilib.server.api.dto.screening.AvailableLibrariesDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;
import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.api.dto.screening.ScreeningSettingsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The server with the stand-in settings of stubs/server.properties (see the surefire settings in
 * pom.xml): jobs run on the local Slurm, data lies in target/test-run, which starts empty but for
 * the sample database and a library "big.ldb" of 250 molecules whose every tenth title has "eth".
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ServerTestBase {

	protected static final Path RUN = Paths.get(System.getProperty("stub.run.directory"));
	protected static final Path LIBRARY = RUN.resolve("databases/library");

	static {
		// Runs once, when the class is initialized: the whole run tree is deleted and recreated,
		// so files from an earlier build never show up in the library listings.
		try {
			FileUtils.deleteDirectory(RUN.toFile());
			for (String directory : new String[] { "jobs/screening", "jobs/confgen", "databases/library", "databases/upload", "databases/confgen" }) {
				Files.createDirectories(RUN.resolve(directory));
			}
			FileUtils.copyDirectory(new File(System.getProperty("stub.directory"), "sample/sample.ldb"), LIBRARY.resolve("sample.ldb").toFile());
			Files.createDirectories(LIBRARY.resolve("big.ldb"));
			// 250 records, so the titles mol0_eth, mol10_eth … mol240_eth give 25 titles
			// containing "eth", the 25 hits the chunked screening test expects.
			Files.write(LIBRARY.resolve("big.ldb/molecules.sdf"), molecules("mol", 250).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Wrapping the checked IOException lets it leave the static block; the class then
			// fails to initialize and every test in a subclass errors out.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected MockMvc mockMvc;

	@Autowired
	protected SettingsManager settingsManager;

	protected final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * SD records titled prefix0, prefix1, ...; every tenth title ends in "_eth".
	 */
	protected static String molecules(String prefix, int count) {
		StringBuilder sd = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// i % 10 == 0 picks 0, 10, 20 and so on. Each record is the title, a fixed block up to
			// M  END and the $$$$ separator, so n records split into n+1 pieces on $$$$, which is
			// why the tests subtract one.
			sd.append(prefix).append(i).append(i % 10 == 0 ? "_eth" : "").append("\n  test\n\n  0  0  0  0  0  0  0  0  0  0999 V2000\nM  END\n$$$$\n");
		}
		return sd.toString();
	}

	/**
	 * Makes the server rescan its libraries and returns the hash it lists for that name; a request
	 * whose hash does not match is refused.
	 */
	protected String hashOf(String databaseName) throws Exception {
		AvailableLibrariesDTO libraries = read(mockMvc.perform(get("/refreshAndlistLibraries")), AvailableLibrariesDTO.class);
		for (ScreeningDatabasePropertiesDTO database : libraries.getScreeningDatabasePropertiesDTOs()) {
			if (database.getName().equals(databaseName)) {
				return database.getHash();
			}
		}
		throw new AssertionError(databaseName + " is not listed");
	}

	protected <T> T read(ResultActions resultActions, Class<T> type) throws Exception {
		// Fails the test unless the status is 200, then maps the JSON body with the default
		// objectMapper.
		return objectMapper.readValue(resultActions.andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), type);
	}

	protected ScreeningRequestDTO screeningRequest(String databaseName, int maxChunkSize) throws Exception {
		ScreeningRequestDTO request = new ScreeningRequestDTO();
		request.setJobName("screen");
		request.setUsername("alice");
		// Only maxChunkSize varies between tests: 0 keeps a database in one chunk, and 100 splits
		// big.ldb into three.
		request.setScreeningSubmissionDetailsDTO(new ScreeningSubmissionDetailsDTO(1, 0, maxChunkSize, 0, 1, ""));
		request.setScreeningSettingsDTO(new ScreeningSettingsDTO("best", false, false, 0, 0, "relative", 0, null));
		request.setScreeningDatabasePropertiesDTOs(Collections.singletonList(new ScreeningDatabasePropertiesDTO(databaseName, hashOf(databaseName), "f")));
		// The pharmacophore name embeds the database name, so the status filter test can tell jobs
		// apart by it.
		request.setPharmacophoreNames(Arrays.asList("query-" + databaseName));
		return request;
	}

	/**
	 * Submits a screening whose query file holds the given words.
	 */
	protected ResultActions submitScreening(ScreeningRequestDTO request, String queryWords) throws Exception {
		// The server binds the two multipart parts by their names; the request goes as JSON and
		// the query file's content is just the given words.
		return mockMvc.perform(fileUpload("/jobs/screening")
				.file(new MockMultipartFile("screeningRequestDTO", "", "application/json", objectMapper.writeValueAsBytes(request)))
				.file(new MockMultipartFile("file", "query.pmz", "application/octet-stream", queryWords.getBytes(StandardCharsets.UTF_8))));
	}

	protected ConfgenRequestDTO confgenRequest(String outputDatabaseName, int maxChunkSize) {
		ConfgenSettingsDTO settings = new ConfgenSettingsDTO("icon-best", 10, false, false, false, false, 25, 30, 4000, 0.8, false, 600, true);
		// With maxChunkSize 100, 150 input molecules become two chunks; 0 keeps them in one.
		ConfgenRequestDTO request = new ConfgenRequestDTO(settings, new ConfGenSubmissionDetailsDTO(1, maxChunkSize, 0, ""));
		request.setJobName("confgen");
		request.setUsername("bob");
		request.setOutputDatabaseName(outputDatabaseName);
		return request;
	}

	protected ResultActions submitConfgen(ConfgenRequestDTO request, String fileName, String content) throws Exception {
		return mockMvc.perform(fileUpload("/jobs/confGen")
				.file(new MockMultipartFile("confgenRequestDTO", "", "application/json", objectMapper.writeValueAsBytes(request)))
				.file(new MockMultipartFile("file", fileName, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8))));
	}

	protected String submitted(ResultActions resultActions) throws Exception {
		return resultActions.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Polls the job's status until the server reports it finished, canceled or failed.
	 */
	protected <T extends JobStatusDTO> T awaitJob(String statusPath, Class<T> type) throws Exception {
		// 120 polls 500 ms apart wait about one minute.
		for (int attempt = 0; attempt < 120; attempt++) {
			T status = read(mockMvc.perform(get(statusPath)), type);
			if (status.isFinished() || status.getJobState() != JobStatusDTO.JobState.NOT_AVAILABLE) {
				return status;
			}
			Thread.sleep(500);
		}
		// fail throws an AssertionError, so the null return is never reached and only satisfies
		// the compiler.
		fail(statusPath + " did not finish");
		return null;
	}

	protected ScreeningJobStatusDTO awaitScreening(String jobId) throws Exception {
		return awaitJob("/jobs/screening/" + jobId + "/status", ScreeningJobStatusDTO.class);
	}

	protected ConfGenJobStatusDTO awaitConfgen(String jobId) throws Exception {
		return awaitJob("/jobs/confGen/" + jobId + "/status", ConfGenJobStatusDTO.class);
	}

	/**
	 * Fills all CPUs of the local Slurm with a sleeping job, so that jobs submitted after it stay
	 * pending until release.
	 *
	 * @return the Slurm id of the blocking job
	 */
	protected static String occupyCluster() throws Exception {
		// sbatch --parsable prints the job id, followed by ";cluster" on multi-cluster setups,
		// hence the split. The job asks for as many CPUs as this JVM sees.
		String id = run("sbatch", "--parsable", "-o", "/dev/null", "--cpus-per-task=" + Runtime.getRuntime().availableProcessors(), "--wrap", "sleep 300").split(";")[0];
		for (int attempt = 0; attempt < 120; attempt++) {
			// -h drops the header and %T prints only the state name, so the output equals RUNNING
			// once Slurm has started the job.
			if (run("squeue", "-h", "-t", "all", "-j", id, "-o", "%T").equals("RUNNING")) {
				return id;
			}
			Thread.sleep(500);
		}
		// On timeout the job is canceled before the test fails, so it cannot start later and block
		// other tests.
		release(id);
		throw new AssertionError("the blocking job " + id + " did not start");
	}

	protected static void release(String blockingJobId) throws Exception {
		run("scancel", blockingJobId);
	}

	private static String run(String... command) throws Exception {
		// Standard error is merged into the output, and the output is read to its end before
		// waitFor, so a full pipe cannot stall the process. The trimmed text is returned whatever
		// the exit code.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8).trim();
		process.waitFor();
		return output;
	}
}
