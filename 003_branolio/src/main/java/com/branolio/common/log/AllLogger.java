/*
 * Sends info messages to an SLF4J logger for this class, creating that logger on first use.
 */
package com.branolio.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllLogger {
	private static Logger logger;

	private AllLogger() {
		// No instances for this class
	}

	public static void info(String message) {
		if (logger == null) {
			logger = LoggerFactory.getLogger(AllLogger.class);
		}
		logger.info(message);
	}
}
