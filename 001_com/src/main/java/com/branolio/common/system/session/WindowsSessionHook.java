/*
 * Watches for Windows session end by replacing the window procedure of the frame registered under
 * DialogKeys.dialogKey. start saves the frame's current procedure and installs a callback that
 * tells the handler's listener on WM_QUERYENDSESSION, then forwards every message to the saved
 * procedure; stop puts the saved one back. The sun.arch.data.model property decides whether the
 * pointer-sized or the 32-bit Win32 calls are used, and only that path's saved value can be
 * non-zero.
 */
package com.branolio.common.system.session;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.jna.User32;
import com.branolio.ui.DialogKeys;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.W32APIOptions;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WindowsSessionHook implements SessionBackend {
   
    static Logger log = LoggerFactory.getLogger (WindowsSessionHook.class.getName());

    private static final int GWL_WNDPROC = -4;
    private static final int WM_QUERYENDSESSION = 17;

    private SessionMonitor handler;
    private User32 user32;
    private WinDef.HWND hwnd;
    /**
     * Held in a field so the callback object stays reachable for as long as Windows may call it.
     */
    private User32.WindowProc windowProc;
    private long defaultWindowProcPtr;
    private int defaultWindowProcId;

    public WindowsSessionHook(SessionMonitor handler) {
        this.handler = handler;
    }
   
    @Override
    public void start() throws Exception {
        user32 = Native.load("user32", User32.class, W32APIOptions.DEFAULT_OPTIONS);

        // The frame must already exist, since its native handle is taken right away.
        JFrame dialog = WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        hwnd = new WinDef.HWND(Native.getComponentPointer(dialog));
        String arch = System.getProperty("sun.arch.data.model");
        defaultWindowProcPtr = (arch.equals("64")) ? user32.GetWindowLongPtr(hwnd, GWL_WNDPROC).longValue() : 0;
        // A data model other than 32 or 64 leaves both saved values zero, which the branch below
        // reports as a failure.
        defaultWindowProcId = (arch.equals("32")) ? user32.GetWindowLong(hwnd, GWL_WNDPROC) : 0;
        windowProc = new User32.WindowProc() {
            @Override
            public WinDef.LRESULT callback(WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam) {
              // The listener is told first, and the message is then still passed on, so the
              // default procedure gives Windows its normal answer.
              if (uMsg == WM_QUERYENDSESSION) {
                  log.debug("WM_QUERYENDSESSION");
                  handler.getListener().onSessionEnd();
              }
              if (arch.equals("64")) {
                  return user32.CallWindowProc(defaultWindowProcPtr, hwnd, uMsg, wParam, lParam);
              } else {
                  return user32.CallWindowProc(defaultWindowProcId, hwnd, uMsg, wParam, lParam);
              }
            }
        };
        if (defaultWindowProcId != 0) {
            user32.SetWindowLong(hwnd, GWL_WNDPROC, windowProc);
        } else if (defaultWindowProcPtr != 0) {
            user32.SetWindowLongPtr(hwnd, GWL_WNDPROC, windowProc);
        } else {
            log.warn("Couldn't register custom WindowProc. Error code = " + Native.getLastError());
        }
    }
    
    @Override
    public void stop() throws Exception {
        // Restores the proc saved by start, so it must run after start. If both saved values
        // are zero, nothing is restored.
        if (defaultWindowProcId != 0) {
            user32.SetWindowLong(hwnd, GWL_WNDPROC, defaultWindowProcId);
            log.debug("Reinstalled default WindowProc (32-bit).");
        } else if (defaultWindowProcPtr != 0) {
            user32.SetWindowLongPtr(hwnd, GWL_WNDPROC, new BaseTSD.LONG_PTR(defaultWindowProcPtr));
            log.debug("Reinstalled default WindowProc (64-bit).");
        } else {
            log.warn("Couldn't register default WindowProc. Error code = " + Native.getLastError());
        }
    }
}
