package com.branolio.common.security;

import java.io.File;

/**
 * The location and password of the local trust store, the folder where trusted certificates are
 * kept (Main sets it to the data folder's certs).
 */
public final class TrustStore {

	private static File folder;
	private static char[] password;

	private TrustStore() {
	}

	public static void setFolder(File trustStoreFolder) {
		folder = trustStoreFolder;
	}

	public static void setPassword(char[] trustStorePassword) {
		password = trustStorePassword;
	}
}
