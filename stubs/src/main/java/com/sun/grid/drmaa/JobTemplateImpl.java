package com.sun.grid.drmaa;

import org.ggf.drmaa.JobTemplate;

/**
 * Stand-in for Grid Engine's job template class: it only keeps what it is given.
 */
public class JobTemplateImpl implements JobTemplate {

	private String remoteCommand;

	private String nativeSpecification;

	@Override
	public void setRemoteCommand(String remoteCommand) {
		this.remoteCommand = remoteCommand;
	}

	@Override
	public String getRemoteCommand() {
		return remoteCommand;
	}

	@Override
	public void setNativeSpecification(String nativeSpecification) {
		this.nativeSpecification = nativeSpecification;
	}

	@Override
	public String getNativeSpecification() {
		return nativeSpecification;
	}
}
