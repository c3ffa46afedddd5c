// Stand-in for the unserved j7goodies Windows taskbar library, written from the program's calls:
// a plain stand-in for the Windows 7 taskbar, which this host lacks. It keeps what it is given and
// shows nothing.
package com.strixcode.j7goodies;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.event.EventListenerList;

/** The taskbar button of a frame, with its overlay icon and thumbnail toolbar. */
public class TaskbarButton {

	private final JFrame frame;
	private final ThumbnailToolBar thumbnailToolBar = new ThumbnailToolBar();
	private final EventListenerList listeners = new EventListenerList();
	private Object overlayIcon;

	public TaskbarButton(JFrame frame) {
		this.frame = frame;
	}

	public ThumbnailToolBar getThumbnailToolBar() {
		return thumbnailToolBar;
	}

	public void setOverlayIcon(Image image) {
		overlayIcon = image;
	}

	public void setOverlayIcon(Icon icon) {
		overlayIcon = icon;
	}

	public void clearOverlayIcon() {
		overlayIcon = null;
	}

	public void addTaskbarButtonListener(TaskbarButtonListener listener) {
		listeners.add(TaskbarButtonListener.class, listener);
	}

	public void removeTaskbarButtonListener(TaskbarButtonListener listener) {
		listeners.remove(TaskbarButtonListener.class, listener);
	}

	public void dispose() {
		overlayIcon = null;
	}
}
