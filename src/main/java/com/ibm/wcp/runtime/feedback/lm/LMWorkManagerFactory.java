package com.ibm.wcp.runtime.feedback.lm;

import com.ibm.websphere.personalization.workmanager.ThreadFactory;
import com.ibm.websphere.personalization.workmanager.impl.was.WasThreadFactory;

/**
 * Gives the feedback code one shared thread factory, used for worker threads and alarms.
 */
public class LMWorkManagerFactory {

	private static ThreadFactory factory;

	private LMWorkManagerFactory() {
	}

	/**
	 * Returns the shared thread factory, creating it on first use.
	 *
	 * @return the thread factory
	 */
	public static synchronized ThreadFactory getThreadFactory() {
		if (factory == null) {
			factory = new WasThreadFactory();
		}
		return factory;
	}
}
