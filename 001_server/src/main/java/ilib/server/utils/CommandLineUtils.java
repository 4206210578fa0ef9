/*
 * Runs external command-line tools as child processes and turns their text output into Java
 * results: a library size, a merge of several ldb databases into one file, and a queue usage
 * string from qstat. Each method builds an argument list, starts the process with stderr merged
 * into stdout, and reads lines until it finds the one it needs. It then waits for the process and
 * closes the reader. IO errors and interruption are rethrown as a method-specific exception.
 * Executable paths and the merge working directory come from the injected SettingsManager.
 */
package ilib.server.utils;

import ilib.server.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommandLineUtils {

	@Autowired
	SettingsManager settingsManager;
	
	/**
	 * Returns the first line of tool output that parses as an int; a line starting with ERROR is
	 * thrown as a tool failure once the tool has exited.
	 */
	public int libSize(Path ldbPath) throws LibsizeException, CommandLineToolException {

		ProcessBuilder ps = new ProcessBuilder(settingsManager.getLibSizeExecutablePath(), ldbPath.toString());

		// -1 marks "no count read yet", so a tool that prints -1 as its count is also reported as
		// a failure.
		int retval = -1;

		// Merging stderr into stdout lets an ERROR line and the count be read from one stream.
		ps.redirectErrorStream(true);

		Process pr;
		try {
			pr = ps.start();

			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith("ERROR")){
					pr.waitFor();
					in.close();
					throw new CommandLineToolException(line);
				}
				try {
					retval = Integer.parseInt(line);
					break;
				} catch (NumberFormatException e){
					// Lines that are not plain integers, such as progress text, are skipped.
					continue;
				}
			}

			pr.waitFor();
			in.close();
			if (retval == -1){
				// If the output ended without a number, line is null here, so the exception
				// message is null.
				throw new CommandLineToolException(line);
			}
			return retval;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			throw new LibsizeException(e.getMessage());
		}

		
	}

	public boolean mergeLdbDatabases (List<String> subJobLdbPaths, String outFileName) throws IdbMergerException
	{
		
		List<String> command = new ArrayList<String>();
		command.add(settingsManager.getIdbmergerExecutablePath());
		for (String subJobLdbPath : subJobLdbPaths)
		{
			command.add(subJobLdbPath);
		}
		command.add("-o");
		command.add(outFileName);
		

		ProcessBuilder ps = new ProcessBuilder(command);
		// Relative entries in subJobLdbPaths and outFileName resolve against this directory.
		ps.directory(new File(settingsManager.getJobConfgenDatabasesDirectory()));
		ps.redirectErrorStream(true);

		Process pr;
		try {
			pr = ps.start();

			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Returns as soon as the exact success text is seen, after waiting for the process
				// and closing the reader.
				if (line.equals("idbmerger finished successfully.")) {
					pr.waitFor();
					in.close();
					return true;
				}
			}
			pr.waitFor();
			in.close();

			// The exit code is not checked: only the success line decides the result.
			return false;
		} catch (IOException | InterruptedException e) {
			throw new IdbMergerException(e.getMessage());
		}

	}

	public String clusterUsage(String queue) throws ClusterUsageException {
		StringBuilder retVal = new StringBuilder();
		List<String> command = new ArrayList<String>();

		command.add("qstat");
		command.add("-g");
		command.add("c");

		ProcessBuilder ps = new ProcessBuilder(command);
		ps.redirectErrorStream(true);

		Process pr;
		try {
			pr = ps.start();

			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line, correctQueueLine = "";
			while ((line = in.readLine()) != null) {
				// Prefix match, so the first output line beginning with the queue text wins.
				if (line.startsWith(queue)) {
					correctQueueLine = line;
					break;
				}
			}
			pr.waitFor();
			in.close();
			// null means the queue was not found in the output.
			if (correctQueueLine.isEmpty()) {
				return null;
			}
			// Takes the fifth and sixth whitespace-separated fields, so a line "q 0.5 2 0 8 10"
			// yields "8/10"; a line with fewer fields throws an uncaught
			// ArrayIndexOutOfBoundsException.
			String[] columns = correctQueueLine.split("\\s+");
			retVal.append(columns[4]);
			retVal.append("/");
			retVal.append(columns[5]);
		} catch (IOException | InterruptedException e) {
			throw new ClusterUsageException(e.getMessage());
		}
		

		return retVal.toString();

	}

}
