/*
 * Detects Windows logoff by replacing the window procedure of the toolbar's secondary frame
 * through JNA. `start` loads `user32` and saves the current procedure with the call that matches
 * the JVM's data model. It then installs a callback that tells the listener on a query-end-session
 * message and passes every message on to the saved procedure. `stop` puts the saved procedure
 * back, using the same 32- or 64-bit choice as `start`.
 */
package com.branolio.common.system.session;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.jna.User32;
import com.branolio.ui.ToolbarActions;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.W32APIOptions;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Windows Backend to {@link SessionMonitor}. 
 */
class WindowsBackend implements SessionBackend {
	static Logger LOG = LoggerFactory.getLogger(WindowsBackend.class.getName());
	
    private SessionMonitor session;
    private int originalProc32;
    private long originalProc64;
    private WinDef.HWND hwnd;
    /**
     * Kept in a field so the JNA callback stays reachable while native code holds only a pointer
     * to it.
     */
    private User32.WindowProc windowProc;
    private User32 user32;
	
	public WindowsBackend(SessionMonitor session) {
		this.session = session;
	}
	
	public void start() throws Exception {
        user32 = Native.loadLibrary("user32", User32.class, W32APIOptions.DEFAULT_OPTIONS);

        // get the frame and pull window handle from it
        JFrame frame = WindowManager.getInstance().getFrame(ToolbarActions.secondary);
        hwnd = new WinDef.HWND(Native.getComponentPointer(frame));

        // The property is "32" or "64", so at most one of the two saved procedures is non-zero;
        // any other value leaves both at zero and falls to the warning below.
        final String dataModel = System.getProperty("sun.arch.data.model");
        
        // -4 is GWL_WNDPROC
        originalProc64 = (dataModel.equals("64")) ? user32.GetWindowLongPtr(hwnd, -4).longValue() : 0;
        originalProc32 = (dataModel.equals("32")) ? user32.GetWindowLong(hwnd, -4) : 0;

        windowProc = new User32.WindowProc() {
			public WinDef.LRESULT callback(WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam) {
				// 17 is WM_QUERYENDSESSION
				if (uMsg == 17) { 
					LOG.debug("WM_QUERYENDSESSION");
					// The listener is only notified; the message still reaches the original
					// procedure, so the window's normal answer to the query is kept.
					session.getListener().onSessionEnd();
				}
				if (dataModel.equals("64")) {
					return user32.CallWindowProc(originalProc64, hwnd, uMsg, wParam, lParam);
				}
				return user32.CallWindowProc(originalProc32, hwnd, uMsg, wParam, lParam);
			}
        };

        // Zero in both fields means reading the old procedure failed, so nothing is installed and
        // `stop` will later only warn.
        if (originalProc32 != 0) {
            user32.SetWindowLong(hwnd, -4, windowProc);
        } 
        else if (originalProc64 != 0) {
            user32.SetWindowLongPtr(hwnd, -4, windowProc);
        } 
        else {
            LOG.warn("Couldn't register custom WindowProc. Error code = " + Native.getLastError());
        }
	}
	
	public void stop() throws Exception {
		// The restore branch mirrors `start`, so it must run on the same JVM data model that saved
		// the value.
		if (originalProc32 != 0) {
			user32.SetWindowLong(hwnd, -4, originalProc32);
			LOG.debug("Reinstalled default WindowProc (32-bit).");
		} 
		else if (originalProc64 != 0) {
			user32.SetWindowLongPtr(hwnd, -4, new BaseTSD.LONG_PTR(originalProc64));
			LOG.debug("Reinstalled default WindowProc (64-bit).");
		} 
		else {
			LOG.warn("Couldn't register default WindowProc. Error code = " + Native.getLastError());
		}
	}
}
