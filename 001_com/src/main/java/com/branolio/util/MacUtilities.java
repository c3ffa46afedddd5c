package com.branolio.util;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

/**
 * Utilities for Mac applications.
 */
public class MacUtilities {
	
	static {
		// Runs once when the class is first used, before any native method below can be called; if
		// System.load throws, the class fails to initialise and every native call fails.
		if (isModernMacOs()) {
			System.load(SystemUtilities.getLibraryPath("libmacutilities.jnilib"));
		} else {
			// Taken for Mac OS X before 10.11, for versions that do not parse, and also on any
			// non-Mac system.
			System.load(SystemUtilities.getLibraryPath("libmacutilities_x86_64.jnilib"));
		}
	}

	/**
	 * Check if we are in Mac OS X and the version is 10.11 or later
	 * @return true if running on Mac OS X 10.11 or later
	 */
	private static boolean isModernMacOs() {
		
		// If we are not in Mac
		if (!SystemUtils.IS_OS_MAC_OSX) {
			return false;
		}
		
		// Get the os version
		String osVersion = System.getProperty("os.version");
		// For example '10.15.7' gives major 10, minor 15 and counts as modern; '10.9' and a bare
		// '12' do not.
		String[] pieces = osVersion.split("\\.");
		
		// Sanity check
		try {
			if (pieces.length < 2)
				return false;

			// If a modern os
			int major = Integer.parseInt(pieces[0]);
			int minor = Integer.parseInt(pieces[1]);
			// Any major above 10 counts regardless of minor, so '11.2' is modern too.
			return (major == 10 && minor >= 11) || major > 10;

		} catch (Exception e) {
		}
		
		// Does not look like a modern Mac OS
		return false;
	}

	/**
	 * Update the dock icon to the one we use when running
	 * 
	 * @param iconName
	 */
	public static synchronized native void updateDockIconToRunning(String iconName);

	/**
	 * Restore the default dock icon
	 */
	public static synchronized native void updateDockIconToDefault();

	/**
	 * Power listener
	 */
	private static SystemPowerListener systemPowerListener = null;

	/**
	 * Set the system power listener.
	 * This is the listener that will be called when the systems changes from
	 * sleeping to awaken and the other way round.
	 */
	public static void setSystemPowerListener(SystemPowerListener systemPowerListener) {
		// Only one listener is held; setting another replaces it, and null stops the fire methods
		// from notifying anyone.
		MacUtilities.systemPowerListener = systemPowerListener;
	}

	/**
	 * @return Return the system power listener.
	 */
	public static SystemPowerListener getSystemPowerListener() {
		return systemPowerListener;
	}

	/**
	 * Inform the listener that the system is going to sleep
	 */
	public static void fireSystemSleeping() {
		if (systemPowerListener != null) {
			systemPowerListener.systemSleeping();
		}
	}
	
	/**
	 * Inform the listener that the system has woken up
	 */
	public static void fireSystemPowered() {
		if (systemPowerListener != null) {
			systemPowerListener.systemPowered();
		}
	}

	/**
	 * Enable the call to fire system power events.
	 */
	public static void enableSystemPowerNotification() {
		// The native call runs on a new thread, so this returns at once; an enable and a later
		// disable are not ordered against each other.
		new Thread(new Runnable() {
			@Override
			public void run() {
				enableSystemPowerNotificationImpl();
			}
		}).start();
	}

	/**
	 * Disable system power events.
	 */
	public static void disableSystemPowerNotification() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				disableSystemPowerNotificationImpl();
			}
		}).start();
	}
	
	/**
	 * Enable system power notification implementation
	 */
	private static native void enableSystemPowerNotificationImpl();
	
	/**
	 * Disable system power notification implementation
	 */
	private static native void disableSystemPowerNotificationImpl();
	
	/**
	 * Return the default name ordering.
	 */
	public static native int getABAddressBookDefaultNameOrdering();
	
	/**
	 * Get the Me record of the address book
	 */
	public static native String getABAddressBookMe();
	
	/**
	 * Return a list of records people of the address book
	 */
	public static native List<String> getABAddressBookPeople();
	
	/**
	 * Check that the record id exists
	 */
	public static native boolean hasABRecord(String uid);
	
	/**
	 * Get an int property
	 */
	public static native int getABPersonPropertyAsInt(String uid, String property);
	
	/**
	 * Get a date property
	 */
	public static native Date getABPersonPropertyAsDate(String uid, String property);
	
	/**
	 * Get a string property
	 */
	public static native String getABPersonPropertyAsString(String uid, String property);
	
	/**
	 * Get a label property
	 */
	public static native String getABPersonLabelAsString(String uid, String property, String label);
	
	/**
	 * Get a key property
	 */
	public static native String getABPersonKeyAsString(String uid, String property, String label, String key);
	
	/**
	 * Show a person in the address book
	 * @param uid
	 */
	public static native void showABPerson(String uid);
	
	/**
	 * Edit a person in the address book
	 * @param uid
	 */
	public static native void editABPerson(String uid);
	
		
}
