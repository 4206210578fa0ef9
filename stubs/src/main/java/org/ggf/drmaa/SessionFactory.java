package org.ggf.drmaa;

import com.sun.grid.drmaa.SessionImpl;

/**
 * Stand-in for the DRMAA Java binding's session factory; its sessions hand the jobs on to Slurm.
 */
public class SessionFactory {

	private static final SessionFactory FACTORY = new SessionFactory();

	public static SessionFactory getFactory() {
		return FACTORY;
	}

	public Session getSession() {
		return new SessionImpl();
	}
}
