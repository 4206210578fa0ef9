package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in helper, not part of any scheduler's API: the Slurm commands through which the DRMAA and
 * pbs-java stand-ins of this folder run their jobs on a local Slurm.
 */
public final class SlurmCommands {

	private SlurmCommands() {
	}

	/**
	 * Runs a command and returns what it printed on standard output.
	 *
	 * @throws IOException with the command's error output when it exits with another code than 0
	 */
	public static String run(List<String> command) throws IOException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = readAll(process.getInputStream());
		try {
			if (process.waitFor() != 0) {
				throw new IOException(String.join(" ", command) + " failed: " + output.trim());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		return output.trim();
	}

	/**
	 * Submits a script that has no "#!" line with sbatch, running it with bash.
	 *
	 * @param options sbatch options taken from the script's own directives
	 * @return the Slurm job id
	 */
	public static String submitScript(String scriptPath, List<String> options) throws IOException {
		List<String> command = new ArrayList<>();
		command.add("sbatch");
		command.add("--parsable");
		command.addAll(options);
		command.add("--wrap");
		command.add("bash '" + scriptPath.replace("'", "'\\''") + "'");
		return run(command).split(";")[0];
	}

	/**
	 * The directive lines of a script that start with the given prefix, such as "#PBS", each split
	 * into its words after the prefix.
	 */
	public static List<String[]> directives(String scriptPath, String prefix) throws IOException {
		List<String[]> directives = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(scriptPath), StandardCharsets.UTF_8)) {
			if (line.startsWith(prefix + " ")) {
				directives.add(line.substring(prefix.length()).trim().split("\\s+", 2));
			}
		}
		return directives;
	}

	/**
	 * The Slurm state of a job, such as PENDING, RUNNING or COMPLETED.
	 *
	 * @throws IOException when Slurm does not know the job
	 */
	public static String state(String jobId) throws IOException {
		List<String> command = new ArrayList<>();
		command.add("squeue");
		command.add("-h");
		command.add("-t");
		command.add("all");
		command.add("-j");
		command.add(jobId);
		command.add("-o");
		command.add("%T");
		String state = run(command);
		if (state.isEmpty()) {
			throw new IOException("Slurm does not know the job " + jobId);
		}
		return state;
	}

	public static void cancel(String jobId) throws IOException {
		List<String> command = new ArrayList<>();
		command.add("scancel");
		command.add(jobId);
		run(command);
	}

	private static String readAll(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		while ((read = inputStream.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
