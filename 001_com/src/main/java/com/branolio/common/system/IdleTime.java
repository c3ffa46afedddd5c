/*
 * Reports how long the user has been idle by calling native OS APIs through JNA. The static
 * initializer loads Windows, Linux X11 or macOS libraries once and records success in loaded;
 * getIdleTime then sends the call to the matching platform method. Every platform path returns
 * milliseconds, and 0 when idle time is unavailable.
 */
package com.branolio.common.system;

import com.branolio.common.system.jna.Cocoa;
import com.branolio.common.system.jna.Kernel32;
import com.branolio.common.system.jna.User32;
import com.branolio.common.system.jna.X11;
import com.branolio.common.system.jna.Xss;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleTime {

    private static Logger LOG = LoggerFactory.getLogger(IdleTime.class.getName());
	
    private static Kernel32 kernel32;
    private static User32 user32;
    private static User32.LASTINPUTINFO lastInputInfo;
    private static Xss xss;
    private static X11 x11;
    private static Cocoa cocoa;
    /**
     * Stays false on unsupported platforms and when loading fails.
     */
    private static boolean loaded = false;

    static {
        // load the library
        if (Platform.isWindows()) {
            // Throwable is caught so that a missing native library, which raises an
            // UnsatisfiedLinkError, leaves loaded false instead of failing class initialization.
            try {
                kernel32 = Native.load("kernel32", Kernel32.class);
                user32 = Native.load("user32", User32.class);
                lastInputInfo = new User32.LASTINPUTINFO();
                loaded = true;
            } catch (Throwable e) {
                LOG.warn("JNA failed to load Windows libraries", e);
                kernel32 = null;
                user32 = null;
                loaded = false;
            }
        } else if (Platform.isLinux()) {
            try {
                xss = Native.load("Xss", Xss.class);
                x11 = Native.load("X11", X11.class);
                loaded = true;
            } catch (Throwable e) {
                LOG.warn("JNA failed to load Linux libraries", e);
                x11 = null;
                xss = null;
                loaded = false;
            }
        } else if (Platform.isMac()) {
            // catch possible exception from JNA
            try {
                cocoa = Native.load("Cocoa", Cocoa.class);
                loaded = true;
            } catch (Throwable e) {
                LOG.warn("JNA failed to load Mac libraries", e);
                cocoa = null;
                loaded = false;
            }
        }
    }

    // is it possible to get the idle time on the current OS?
    public static boolean isAvailable() {
        return loaded;
    }

    // return the idle time
    // if return 0, either not available or REALLY 0
    public static long getIdleTime() {
        // Platform checks here match the initializer's order, so only the libraries loaded for
        // this OS are used.
        if (isAvailable()) {
            if (Platform.isWindows()) {
                return getWindowsIdleTime();
            } else if (Platform.isLinux()) {
                return getLinuxIdleTime();
            } else if (Platform.isMac()) {
                return getMacIdleTime();
            }
        }
        return 0;
    }

    /**
     * Both values are millisecond tick counts, and the single lastInputInfo structure is refilled
     * on every call.
     */
    private static long getWindowsIdleTime() {
        // get time of last user input
        user32.GetLastInputInfo(lastInputInfo);
        // get elapsed milliseconds from now and subtract the last input time.
        return kernel32.GetTickCount() - lastInputInfo.dwTime;
    }

    /**
     * Opens a display connection for each call; a null display returns 0. The allocated info
     * struct and the display are released in the finally block even if the query throws.
     */
    private static long getLinuxIdleTime() {
        X11.Display display = null;
        X11.Window window;
        Xss.XScreenSaverInfo info = null;
        long idle = 0;
        try {
            display = x11.XOpenDisplay(null);
            if (display == null) {
                return 0;
            }
            window = x11.XDefaultRootWindow(display);
            info = xss.XScreenSaverAllocInfo();
            xss.XScreenSaverQueryInfo(display, window, info);
            // The X screensaver extension reports idle time in milliseconds.
            idle = info.idle.longValue();
        } finally {
            if (info != null) {
                x11.XFree(info.getPointer());
            }
            info = null;
            if (display != null) {
                x11.XCloseDisplay(display);
            }
            display = null;
        }
        return idle;
    }

    private static long getMacIdleTime() {
        // seconds since the last input event of any kind in the combined session state
        double idleTime = cocoa.CGEventSourceSecondsSinceLastEventType(
                Cocoa.kCGEventSourceStateCombinedSessionState, Cocoa.kCGAnyInputEventType);
        // Readings at or above this threshold are reported as 0 instead of a huge duration.
        if (idleTime >= 18446744000D) {
            idleTime = 0;
        }
        // Seconds are converted to milliseconds to match the other platforms, e.g. 2.5 gives 2500.
        return (long) (idleTime * 1000d);
    }
}
