/*
 * Lists a job's states: three finished outcomes and one still-active state.
 */
package ilib.server.persistence.entity;

public enum JobStatus {
	FINISHED_SUCCESS, FINISHED_ERROR, FINISHED_CANCELED, RUNNING_OR_PENDING;
}
