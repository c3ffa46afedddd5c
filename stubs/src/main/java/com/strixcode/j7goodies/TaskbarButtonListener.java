// Stand-in for the unserved j7goodies Windows taskbar library, written from the program's calls:
// a plain stand-in for the Windows 7 taskbar, which this host lacks. It keeps what it is given and
// shows nothing.
package com.strixcode.j7goodies;

import java.util.EventListener;

/** Told when the shell creates the taskbar button again; never happens on this host. */
public interface TaskbarButtonListener extends EventListener {

	void taskbarButtonCreated(TaskbarButtonEvent event);
}
