package com.branolio.common.skin;

/**
 * Holds the name of the skin chosen in the settings, as Main applies it at start-up.
 */
public final class SkinSupport {

	private static String skin = "";

	private SkinSupport() {
	}

	public static void setSkin(String name) {
		skin = name;
	}
}
