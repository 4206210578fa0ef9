package com.tupilabs.pbs.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pbs-java's node model (not served by Maven Central): a node of the cluster with its
 * processors and a job for each processor that a job holds.
 */
public class Node {

	private final int numberOfProcessors;

	private final List<Job> jobs = new ArrayList<>();

	public Node(int numberOfProcessors) {
		this.numberOfProcessors = numberOfProcessors;
	}

	public int getNumberOfProcessors() {
		return numberOfProcessors;
	}

	public List<Job> getJobs() {
		return jobs;
	}
}
