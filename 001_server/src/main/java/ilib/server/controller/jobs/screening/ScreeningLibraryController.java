package ilib.server.controller.jobs.screening;

import ilib.server.SettingsManager;
import ilib.server.api.dto.screening.AvailableLibrariesDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.databases.LdbMonitor;
import ilib.server.logging.LogExecution;
import ilib.server.utils.ApiException;
import ilib.server.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Endpoints for listing, checking and uploading .ldb screening databases. Databases are identified
 * by the hash that LdbMonitor computed for them.
 */
@RestController
public class ScreeningLibraryController
{

    @Autowired
    private LdbMonitor ldbMonitor;

    @Autowired
    private SettingsManager settingsManager;

    /**
     * Returns a list with available Libraries, identified by their hashes.
     *
     * @return list of all available databases
     */
    private AvailableLibrariesDTO constructAvailableLibrariesDTO()
    {
        AvailableLibrariesDTO availableLibrariesDTO = new AvailableLibrariesDTO();

        List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs = new ArrayList<>();
        // Iterates a copy of the map, so a refresh running at the same time cannot disturb the
        // loop. HashMap order is unspecified, so the list order can change between calls.
        for (Map.Entry<String, Path> entry : ldbMonitor.getHashToDirectoryMap().entrySet()) {
            String key = entry.getKey();
            // Only the file name is exposed, not the full path, so two databases in different
            // directories may show the same name.
            String value = entry.getValue().getFileName().toString();

            ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO = new ScreeningDatabasePropertiesDTO(value,
                    key, "n/a");
            screeningDatabasePropertiesDTOs.add(screeningDatabasePropertiesDTO);
        }
        availableLibrariesDTO.setScreeningDatabasePropertiesDTOs(screeningDatabasePropertiesDTOs);
        return availableLibrariesDTO;
    }

    /**
     * REST function to query the list of available screening databases.
     *
     * @return a ResponseEntity encapsulating an instance of the AvailableLibraries class
     */
    @RequestMapping(value = "/databases", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<AvailableLibrariesDTO> listLibraries()
    {
        // Reports the map as last built. New or removed files only show up after a refresh or an
        // upload.
        return new ResponseEntity<>(constructAvailableLibrariesDTO(), HttpStatus.OK);
    }

    /**
     * REST function to recompute the list of available screening databases (provides a way to get up-to-date results
     * when modifying/copying databases while the Server is running).
     *
     * @return a ResponseEntity encapsulating an instance of the AvailableLibraries class
     */
    @RequestMapping(value = "/refreshAndlistLibraries", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<AvailableLibrariesDTO> refreshAndListLibraries() throws ApiException
    {
        try {
            // A failed rescan surfaces as an ApiException carrying only the message. The stack
            // trace goes to stderr.
            ldbMonitor.hardRefresh();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            throw new ApiException(e.getMessage());
        }
        return new ResponseEntity<>(constructAvailableLibrariesDTO(), HttpStatus.OK);
    }

    /**
     * REST function to check whether a certain screening database is available (see the /databases service to query for
     * the available databases).
     *
     * @param hash the Hash corresponding to a certain screening database
     * @return a rest entity indicating whether the specified screening database is available
     */
    @LogExecution
    @RequestMapping(value = "/databases/{hash}/availability", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<Boolean> isLibraryAvailable(@PathVariable(value = "hash") String hash)
    {
        boolean available = false;
        // The hash must match exactly. An unknown hash still answers 200, with false.
        if (ldbMonitor.getHashToDirectoryMap().get(hash) != null) {
            available = true;
        }
        return new ResponseEntity<>(available, HttpStatus.OK);
    }

    /**
     * This service allows uploading a zip archive of screening databases to be processed by the server.
     * @param zippedDatabases  the zip archive containing screening databases
     * @return the list of refreshed screening databases
     * @throws IOException
     */
    @LogExecution
    @RequestMapping(value = "/databases/upload", method = RequestMethod.POST, consumes = {"multipart/form-data"})
    @ResponseBody
    public ResponseEntity<AvailableLibrariesDTO> upload(@RequestParam("file") MultipartFile zippedDatabases)
            throws IOException, ApiException
    {
        try {
            // An empty upload is rejected before anything is written to disk.
            if (zippedDatabases.isEmpty()) {
                throw new Exception("Failed to store empty file " + zippedDatabases.getOriginalFilename());
            }
            // Each upload unzips into its own directory named "upload" plus the current
            // milliseconds, for example upload1700000000000, so uploads do not overwrite each
            // other.
            PathUtils.unZipIt(zippedDatabases,
                    settingsManager.getLdbUploadDirectory() + "/upload" + System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure while unzipping, including the empty-file case, is reported with a
            // "Failed - " prefix.
            throw new ApiException("Failed - " + e.getMessage());
        }
        try {
            // The rescan covers only the configured directories. Uploaded files are listed only if
            // the upload directory lies inside one of them and recursive monitoring is on.
            ldbMonitor.hardRefresh();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new ApiException(e.getMessage());
        }
        return new ResponseEntity<>(constructAvailableLibrariesDTO(), HttpStatus.OK);
    }
}
