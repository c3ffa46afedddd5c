// Stand-in for the unserved j7goodies Windows taskbar library, written from the program's calls:
// a plain stand-in for the Windows 7 taskbar, which this host lacks. It keeps what it is given and
// shows nothing.
package com.strixcode.j7goodies;

public class AppUserModelId {

	private static String currentProcessId;

	private AppUserModelId() {
	}

	public static void setCurrentProcessId(String id) {
		currentProcessId = id;
	}
}
