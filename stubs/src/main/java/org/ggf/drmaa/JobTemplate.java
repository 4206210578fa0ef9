package org.ggf.drmaa;

/**
 * Stand-in for the DRMAA Java binding's job template: the script to run and the scheduler options
 * to run it with.
 */
public interface JobTemplate {

	void setRemoteCommand(String remoteCommand) throws DrmaaException;

	String getRemoteCommand() throws DrmaaException;

	void setNativeSpecification(String nativeSpecification) throws DrmaaException;

	String getNativeSpecification() throws DrmaaException;
}
