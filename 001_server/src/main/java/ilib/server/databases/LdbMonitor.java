/*
 * Keeps an in-memory index from a hash of each .ldb screening database to its path, built from the
 * configured directories. The constructor runs hardRefresh once, and later calls rebuild the index
 * from scratch. Rebuilds and reads both hold mapLock, so a reader's copy is taken either before or
 * after a rebuild, never halfway.
 */
package ilib.server.databases;

import ilib.server.api.UtilsForServerAndLS;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LdbMonitor
{

    /**
     * Matches by name alone and ignores case, so a file or directory named x.LDB counts as a
     * database.
     */
    private class LdbFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            return name.toLowerCase().endsWith(".ldb");
        }
    }

    /**
     * Serves as the directory filter in recursive mode: a directory whose name ends in .ldb is
     * neither listed nor descended into.
     */
    private class RemoveLdbFilter implements IOFileFilter
    {
        public boolean accept(File file)
        {
            return !file.getName().toLowerCase().endsWith(".ldb");
        }

        public boolean accept(File dir, String name)
        {
            return false;
        }
    }

    private static final Logger logger = LogManager.getLogger(LdbMonitor.class.getName());

    @SuppressWarnings("unchecked")
    static <T> WatchEvent<T> cast(WatchEvent<?> event)
    {
        return (WatchEvent<T>) event;
    }

    private final HashMap<String, Path> hashToDirectoryMap = new HashMap<>();
    private final List<String> ldbDirectoriesToMonitor;

    private final ReentrantLock mapLock = new ReentrantLock();

    private final boolean recursive;

    /**
     * The directory list is the property split on commas with no trimming, so spaces around a
     * comma stay part of the path.
     */
    public LdbMonitor(
            @Value("#{'${ldb.directories}'.split(',')}") List<String> ldbDirectoriesToMonitor,
            @Value("${ldb.directories.monitoring.recursive}") boolean recursive)
            throws IOException, NoSuchAlgorithmException
    {

        this.recursive = recursive;
        this.ldbDirectoriesToMonitor = ldbDirectoriesToMonitor;

        hardRefresh();
    }

    public HashMap<String, Path> getHashToDirectoryMap()
    {
        mapLock.lock();
        try {
            // Callers get a copy, so they can iterate without holding the lock and a later rebuild
            // does not change what they hold.
            return new HashMap<>(hashToDirectoryMap);
        } finally {
            mapLock.unlock();
        }
    }

    /**
     * Only called from hardRefresh, which already holds mapLock. A null hash skips the file; when
     * two databases hash alike, the first one found keeps the entry and the other is only logged.
     */
    private void handleDirectory(Path dir) throws IOException, NoSuchAlgorithmException
    {

        logger.info("The following path will now be searched for .ldb libraries: " + dir.toString());
        for (File ldbDatabase : dir.toFile().listFiles(new LdbFilter())) {
            String hex = UtilsForServerAndLS.hashLdbDatabase(ldbDatabase.toPath());
            if (hex != null) {
                if (hashToDirectoryMap.get(hex) == null) {
                    hashToDirectoryMap.put(hex, ldbDatabase.toPath());
                    logger.info("A .ldb compound library (" + ldbDatabase.toString()
                            + ") with the following Md5 has been registered: " + hex);
                } else {
                    logger.warn(
                            "Tried to insert hash for a screening database that was already present.\n"
                                    + "New duplicate database: " + ldbDatabase.toString() + "\n"
                                    + "Existing database: " + hashToDirectoryMap.get(hex)
                    );
                }
            }
        }
    }

    public void hardRefresh() throws NoSuchAlgorithmException, IOException
    {
        mapLock.lock();
        try {
            // If hashing throws part-way, the map keeps only what was registered before the
            // failure.
            hashToDirectoryMap.clear();
            for (String ldbDirectory : ldbDirectoriesToMonitor) {
                if (recursive) {
                    // The result holds the start directory and every nested non-.ldb directory but
                    // no plain files, so each folder is scanned once by handleDirectory.
                    Collection<File> files = FileUtils
                            .listFilesAndDirs(new File(ldbDirectory), FalseFileFilter.INSTANCE,
                                    new RemoveLdbFilter());
                    for (File file : files) {
                        handleDirectory(file.toPath());
                    }
                } else {
                    handleDirectory(Paths.get(ldbDirectory));
                }
            }
        } finally {
            mapLock.unlock();
        }
    }
}
