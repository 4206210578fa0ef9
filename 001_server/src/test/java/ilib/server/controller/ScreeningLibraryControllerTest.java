/*
 * Drives the screening-library endpoints through MockMvc and checks the LdbMonitor behind them:
 * the listing with hashes, availability by hash, a refresh, and a zip upload.
 */
package ilib.server.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ilib.server.ServerTestBase;
import ilib.server.api.UtilsForServerAndLS;
import ilib.server.databases.LdbMonitor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

public class ScreeningLibraryControllerTest extends ServerTestBase {

	@Autowired
	private LdbMonitor ldbMonitor;

	@Test
	public void catalogueListsTheDatabasesWithTheirHashes() throws Exception {
		// The server must list sample.ldb with exactly the hash this shared helper computes from
		// the directory on disk.
		String sampleHash = UtilsForServerAndLS.hashLdbDatabase(LIBRARY.resolve("sample.ldb"));
		mockMvc.perform(get("/databases")).andExpect(status().isOk())
				.andExpect(jsonPath("$.screeningDatabasePropertiesDTOs[?(@.name == 'sample.ldb')].hash").value(sampleHash));
		mockMvc.perform(get("/refreshAndlistLibraries")).andExpect(jsonPath("$.screeningDatabasePropertiesDTOs[?(@.name == 'big.ldb')]").isNotEmpty());
		mockMvc.perform(get("/databases/" + sampleHash + "/availability")).andExpect(content().string("true"));
		// A hash that no listed database has yields the plain text false, not an error status.
		mockMvc.perform(get("/databases/0123/availability")).andExpect(content().string("false"));
	}

	@Test
	public void listedDatabasesStayWholeDuringARefresh() throws Exception {
		Iterator<Path> listed = ldbMonitor.getHashToDirectoryMap().values().iterator();
		ldbMonitor.hardRefresh();
		// Advancing an iterator taken before hardRefresh throws ConcurrentModificationException if
		// the refresh changed a fail-fast map in place, so the test passes only when the
		// pre-refresh view survives; it also needs at least one database listed beforehand.
		listed.next();
	}

	@Test
	public void uploadedDatabasesAreListed() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(zip)) {
			// The entry's path puts the file under a directory named uploaded.ldb, which becomes
			// the listed name.
			zipOutputStream.putNextEntry(new ZipEntry("uploaded.ldb/molecules.sdf"));
			zipOutputStream.write(molecules("up", 3).getBytes(StandardCharsets.UTF_8));
		}
		mockMvc.perform(fileUpload("/databases/upload").file(new MockMultipartFile("file", "dbs.zip", "application/zip", zip.toByteArray())))
				.andExpect(status().isOk()).andExpect(jsonPath("$.screeningDatabasePropertiesDTOs[?(@.name == 'uploaded.ldb')]").isNotEmpty());
		// Listing again shows the upload stays in the catalogue beyond its own response.
		mockMvc.perform(get("/databases")).andExpect(jsonPath("$.screeningDatabasePropertiesDTOs[?(@.name == 'uploaded.ldb')]").isNotEmpty());

		// A zero-byte upload fails with status 500 and a body that names the uploaded file.
		mockMvc.perform(fileUpload("/databases/upload").file(new MockMultipartFile("file", "empty.zip", "application/zip", new byte[0])))
				.andExpect(status().isInternalServerError()).andExpect(content().string("Failed - Failed to store empty file empty.zip"));
	}
}
