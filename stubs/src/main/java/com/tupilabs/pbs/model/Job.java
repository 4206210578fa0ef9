package com.tupilabs.pbs.model;

/**
 * Stand-in for pbs-java's job model (not served by Maven Central): a job and its Torque state
 * letter.
 */
public class Job {

	private final String state;

	public Job(String state) {
		this.state = state;
	}

	/**
	 * Q queued, R running, C completed.
	 */
	public String getState() {
		return state;
	}
}
