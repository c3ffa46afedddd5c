/*
 * Reports how long the user has been idle, in milliseconds, through native calls made with JNA.
 * Windows uses GetLastInputInfo and GetTickCount, Linux uses the X screen saver extension, and
 * macOS uses a Core Graphics event query. The static block loads only the current platform's
 * libraries into static fields and sets loaded when they all succeed. getIdleMillis then
 * dispatches to the matching helper, and returns 0 when nothing loaded or on any other platform.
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

public class IdleTime 
{
	private static Logger logger = LoggerFactory.getLogger(IdleTime.class.getName());
    private static Kernel32 kernel32;
    private static User32 user32;
    /**
     * One LASTINPUTINFO is reused by every Windows query, and GetLastInputInfo fills it in place.
     */
    private static User32.LASTINPUTINFO lastInputInfo;
    private static Xss xScreenSaver;
    private static X11 x11;
    private static Cocoa cocoa;
    private static boolean loaded;

    static 
    {
    	// A load failure is logged, the platform's fields are nulled and loaded stays false, so
    	// getIdleMillis returns 0 instead of calling a null library.
    	if(Platform.isWindows())
    	try		
    	{
            kernel32 = (Kernel32) Native.loadLibrary("kernel32", Kernel32.class);
            user32 = (User32) Native.loadLibrary("user32", User32.class);
            lastInputInfo = new User32.LASTINPUTINFO();
            loaded = true;
        } 
        catch(Throwable t) 
        {
        	logger.warn("JNA failed to load Windows libraries", t);
            kernel32 = null;
            user32 = null;
            loaded = false;
        }
        
    	else
    	if(Platform.isLinux())    	
    	try		
    	{
            xScreenSaver = (Xss)Native.loadLibrary("Xss",Xss.class);
            x11 = (X11)Native.loadLibrary("X11",X11.class);
            loaded = true;
        } 
        catch(Throwable t) 
        {
        	logger.warn("JNA failed to load Linux libraries", t);
            x11 = null;
            xScreenSaver = null;
            loaded = false;
        }
    	
    	else
    	if(Platform.isMac())    	
    	try		
    	{
            cocoa = (Cocoa)Native.loadLibrary("Cocoa",Cocoa.class);
            loaded = true;
        } 
        catch(Throwable t) 
        {
        	logger.warn("JNA failed to load Mac libraries", t);
        	cocoa = null;
            loaded = false;
        }
    }
    
    public static boolean isAvailable()
    {
    	return loaded;
    }
    
    /**
     * A result of 0 can mean the user just acted or that no backend is available; isAvailable
     * tells the two apart.
     */
    public static long getIdleMillis()
    {
    	if(isAvailable())
    	{
	    	if(Platform.isWindows())
	    		return getIdleMillisWindows();    	
	    	else
	    	if(Platform.isLinux())
	    		return getIdleMillisLinux();
	    	else
	    	if(Platform.isMac())
	    		return getIdleMillisMac();
    	}
    	
    	return 0;
    }

	private static long getIdleMillisWindows() 
	{
        user32.GetLastInputInfo(lastInputInfo);
        // Both values are millisecond tick counts. With a tick of 500000 and a last input at
        // 497500, the idle time is 2500 ms.
        return kernel32.GetTickCount()- lastInputInfo.dwTime;
    }
    
    private static long getIdleMillisLinux() 
    {
        X11.Display display = null;
        Xss.XScreenSaverInfo info = null;
        
        try
        {          
            // A new display connection is opened on each call. The finally block releases it and
            // the info struct even if the query throws.
            display = x11.XOpenDisplay(null);            
            X11.Window window = x11.XDefaultRootWindow(display);
            info = xScreenSaver.XScreenSaverAllocInfo();
            xScreenSaver.XScreenSaverQueryInfo(display, window, info);
            // The screen saver extension already reports idle time in milliseconds.
            return info.idle.longValue();
        } 
        finally 
        {
            if (info != null)
                x11.XFree(info.getPointer());
            
            info = null;
            
            if (display != null)
                x11.XCloseDisplay(display);
            
            display = null;
        }
    }
    
    private static long getIdleMillisMac()
	{
		double idleSecs = cocoa.CGEventSourceSecondsSinceLastEventType(Cocoa.kCGEventSourceStateCombinedSessionState, Cocoa.kCGAnyInputEventType);
        
		// out-of-range values count as no idle time
		if(idleSecs >= 1.8446744E10)
			idleSecs = 0;
		
        // Seconds become milliseconds with truncation, so 2.5678 s gives 2567 ms.
        return (long)(idleSecs * 1000);		
	}
}
