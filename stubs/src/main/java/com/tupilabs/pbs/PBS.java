package com.tupilabs.pbs;

import com.tupilabs.pbs.model.Job;
import com.tupilabs.pbs.model.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.SlurmCommands;

/**
 * Stand-in for pbs-java's command wrapper (not served by Maven Central): it runs the "#PBS" job
 * scripts on Slurm, taking their -N, -o, -e, -l nodes=1:ppn=N and -p lines as sbatch options, and
 * lists Slurm's nodes as the cluster's nodes.
 * Failures are thrown unchecked, as pbs-java does.
 */
public class PBS {

	/**
	 * @return the job id in Torque's form "id.server"
	 */
	public static String qsub(String scriptPath) {
		try {
			List<String> options = new ArrayList<>();
			for (String[] directive : SlurmCommands.directives(scriptPath, "#PBS")) {
				if (directive.length < 2) {
					continue;
				}
				switch (directive[0]) {
					case "-N":
						options.add("--job-name=" + directive[1]);
						break;
					case "-o":
					case "-e":
						options.add(directive[0]);
						options.add(directive[1]);
						break;
					case "-l":
						// Only nodes and ppn are kept; walltime, mem and other resources are
						// dropped, while Torque's qsub honours them.
						for (String resource : directive[1].split(":")) {
							if (resource.startsWith("nodes=")) {
								options.add("--nodes=" + resource.substring("nodes=".length()));
							} else if (resource.startsWith("ppn=")) {
								options.add("--cpus-per-task=" + resource.substring("ppn=".length()));
							}
						}
						break;
					case "-p":
						// Torque's priority rises with its value, Slurm's falls with the nice value
						options.add("--nice=" + (-Integer.parseInt(directive[1])));
						break;
					// Other directives, which Torque's qsub would apply, are dropped here.
					default:
						break;
				}
			}
			return SlurmCommands.submitScript(scriptPath, options) + ".localhost";
		} catch (IOException | NumberFormatException e) {
			throw new IllegalStateException("qsub " + scriptPath + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the job with its state letter, or an empty list when the job is unknown or was
	 *         deleted, which Torque forgets
	 */
	public static List<Job> qstat(String jobId) {
		String state;
		try {
			state = SlurmCommands.state(jobId);
		} catch (IOException e) {
			return Collections.emptyList();
		}
		if (state.equals("CANCELLED")) {
			return Collections.emptyList();
		}
		String letter;
		switch (state) {
			case "PENDING":
			case "CONFIGURING":
				letter = "Q";
				break;
			case "RUNNING":
			case "COMPLETING":
				letter = "R";
				break;
			default:
				letter = "C";
				break;
		}
		return Collections.singletonList(new Job(letter));
	}

	public static void qdel(String jobId) {
		try {
			SlurmCommands.cancel(jobId);
		} catch (IOException e) {
			throw new IllegalStateException("qdel " + jobId + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * @return a node for each Slurm node, with a job for each of its allocated CPUs
	 */
	public static List<Node> qnodes() {
		String listing;
		try {
			listing = SlurmCommands.run(Arrays.asList("sinfo", "-h", "-N", "-o", "%N %C"));
		} catch (IOException e) {
			throw new IllegalStateException("qnodes failed: " + e.getMessage(), e);
		}
		// a node in several partitions is listed once for each; allocated/idle/other/total CPUs
		Map<String, Node> nodes = new LinkedHashMap<>();
		for (String line : listing.split("\n")) {
			String[] nameAndCpus = line.trim().split("\\s+");
			if (nameAndCpus.length != 2 || nodes.containsKey(nameAndCpus[0])) {
				continue;
			}
			String[] cpus = nameAndCpus[1].split("/");
			Node node = new Node(Integer.parseInt(cpus[3]));
			for (int cpu = 0; cpu < Integer.parseInt(cpus[0]); cpu++) {
				node.getJobs().add(new Job("R"));
			}
			nodes.put(nameAndCpus[0], node);
		}
		return new ArrayList<>(nodes.values());
	}
}
