package com.branolio.ui;

public enum RunMode {
	/**
	 * The application was started in standalone mode.
	 */
	STANDALONE,
	/**
	 * The application was started in server mode.
	 */
	SERVER,
	/**
	 * The application was started in client mode.
	 */
	CLIENT
}
