package ilib.server.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers that the server and its desktop client both use, so that both compute the same values.
 */
public class UtilsForServerAndLS {


	// Methods
	/**
	 * The MD5 of an .ldb database, a directory whose name ends in ".ldb", as lower-case hex. It
	 * covers the relative path and the content of every file inside, in path order, so a copy of
	 * the database gets the same hash wherever it lies.
	 *
	 * @return the hash, or null when the path is no such directory
	 */
	public static String hashLdbDatabase(Path ldbDatabase) throws IOException, NoSuchAlgorithmException {
		// Both upper- and lower-case ".ldb" are accepted.
		if (!Files.isDirectory(ldbDatabase) || !ldbDatabase.getFileName().toString().toLowerCase().endsWith(".ldb")) return null;

		List<Path> files;
		// The stream holds directory handles, so it is closed here. The walk also yields the root
		// and subdirectories, which the filter drops.
		try (Stream<Path> walk = Files.walk(ldbDatabase)) {
			// Sorting fixes the order, which walk does not guarantee, so equal contents always
			// give equal hashes.
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}

		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		for (Path file : files) {
			// Backslashes become slashes so that Windows and Unix paths hash alike.
			messageDigest.update(ldbDatabase.relativize(file).toString().replace('\\', '/').getBytes(StandardCharsets.UTF_8));
			// A zero byte ends the name, so "ab" followed by content "c" hashes differently from
			// "a" followed by "bc".
			messageDigest.update((byte) 0);
			messageDigest.update(Files.readAllBytes(file));
		}

		StringBuilder hex = new StringBuilder();
		for (byte digestByte : messageDigest.digest()) {
			// A negative byte is formatted with 256 added, so (byte) -1 gives "ff". The 16 digest
			// bytes make 32 characters.
			hex.append(String.format("%02x", digestByte));
		}
		return hex.toString();
	}
	//</>
}
