// Stand-in for the unserved j7goodies Windows taskbar library, written from the program's calls:
// a plain stand-in for the Windows 7 taskbar, which this host lacks. It keeps what it is given and
// shows nothing.
package com.strixcode.j7goodies;

import javax.swing.JFrame;

/** The shell properties of a frame: its application id and how to relaunch it. */
public class WindowProperties {

	private final JFrame frame;
	private String appUserModelID;
	private String relaunchCommand;
	private String relaunchDisplayName;
	private String relaunchIcon;

	public WindowProperties(JFrame frame) {
		this.frame = frame;
	}

	public void setAppUserModelID(String id) {
		appUserModelID = id;
	}

	public void setRelaunchCommand(String command) {
		relaunchCommand = command;
	}

	public void setRelaunchDisplayName(String name) {
		relaunchDisplayName = name;
	}

	public void setRelaunchIcon(String path) {
		relaunchIcon = path;
	}

	/** Stores the properties on the window; there is no shell to store them in on this host. */
	public void save() {
	}
}
