// Stand-in for the unserved j7goodies Windows taskbar library, written from the program's calls:
// a plain stand-in for the Windows 7 taskbar, which this host lacks. It keeps what it is given and
// shows nothing.
package com.strixcode.j7goodies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/** The buttons under a window's taskbar thumbnail: kept in order, with their visibility. */
public class ThumbnailToolBar {

	private final List<Action> actions = new ArrayList<>();
	private final Map<Action, Boolean> visible = new HashMap<>();

	public void addAction(Action action) {
		actions.add(action);
		visible.put(action, Boolean.TRUE);
	}

	/** A separator is a null entry. */
	public void addSeparator() {
		actions.add(null);
	}

	public void setButtonVisible(Action action, boolean isVisible) {
		if (actions.contains(action))
			visible.put(action, isVisible);
	}

	public void show() {
	}
}
