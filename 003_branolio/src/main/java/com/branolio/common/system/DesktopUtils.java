/*
 * Static helpers that connect the application to the desktop: they open URLs and files, reveal a
 * file in the file manager, locate per-user directories, raise a window, read a MAC address,
 * manage a Windows startup shortcut, create a temp directory and set a dock menu. Most methods
 * branch on the current OS through SystemUtils. When the Java API is unavailable or fails, they
 * fall back to shell commands or to reflective calls. The only static field is the lazily created
 * browser launcher. MAC lookup goes from NetworkInterface to per-OS commands, and the command text
 * is parsed by parseMacAddress.
 */
package com.branolio.common.system;

import com.apple.eio.FileManager;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.PopupMenu;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class DesktopUtils 
{
	/**
	 * Created on the first openUrl call and reused by every later call.
	 */
	private static BrowserLauncher browserLauncher;

	public static void openUrl(String url) throws Exception
	{
		if(browserLauncher == null)
			browserLauncher = new BrowserLauncher();
		
		browserLauncher.openURLinBrowser(url);
	}
	
	/**
	 * Windows passes one command string to explorer with the /select switch, and macOS uses open
	 * -R with an argument array. On any other OS nothing happens and no error is raised.
	 */
	public static void revealInFileManager(File file) throws Exception
	{
		if(SystemUtils.IS_OS_WINDOWS)		
			Runtime.getRuntime().exec("explorer.exe /select," + file.getAbsolutePath());
		else
		if(SystemUtils.IS_OS_MAC_OSX)		
			Runtime.getRuntime().exec(new String[] {"open", "-R", file.getAbsolutePath()});
	}
	
	public static boolean isWindowsOrMac()
	{
		return SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC_OSX;
	}
	
	/**
	 * Tries Desktop.open first. If that throws, macOS uses FileManager.openURL, Linux runs
	 * xdg-open, and other systems pass the file URL to openUrl, whose own failure propagates.
	 */
	public static void openFile(File file) throws Exception
	{
		File actualFile = file;
		
		// A name containing html# marks an HTML page with an anchor. Opening that path directly
		// would lose the fragment, so a temporary page that redirects to the full URL is opened
		// instead.
		if(file.getName().contains("html#"))
		{
			actualFile = File.createTempFile("apphelp", ".html");
			// redirect page that keeps the anchor of the target url
			String url = file.toURI().toURL().toString().replace("%23", "#");				
			
			FileUtils.writeStringToFile(actualFile, "<html><head><meta http-equiv='refresh' content='0;url=" + url + 
					"'/></head></html>");
		}		
		
		try
		{
			Desktop.getDesktop().open(actualFile);
		}
		catch(Exception e)
		{
			// fall back to the platform specific ways of opening the file
			if(SystemUtils.IS_OS_MAC_OSX)
			{
				FileManager.openURL(actualFile.toURI().toURL().toString());				
			}
			else 
			if(SystemUtils.IS_OS_LINUX)
			{
				Runtime.getRuntime().exec(new String[] {"xdg-open", actualFile.getAbsolutePath()});
			}
			else
				openUrl(actualFile.toURI().toURL().toString());
		}
	}
	
	/**
	 * Reads the APPDATA Java system property, not the environment variable. It returns null when
	 * the property is unset, empty or still the literal %APPDATA%, and also when it names an
	 * existing non-directory. A path that does not exist yet is returned as is.
	 */
	public static File getAppDataDir()
	{
		String appData = System.getProperty("APPDATA");
		
		// unexpanded variable
		if(appData != null && "%APPDATA%".equals(appData))
			return null;
		
		if(appData == null || appData.length() == 0)
			return null;
		
		File result = new File(appData);		
		return (result.isDirectory() || !result.exists()) ? result : null;
	}
	
	/**
	 * These three paths follow the macOS per-user Library layout. They are built from user.home
	 * without checking the OS or whether the directory exists.
	 */
	public static File getPreferencesDir()
	{
		return new File(System.getProperty("user.home"), "Library/Preferences/");
	}
	
	public static File getLogsDir()
	{
		return new File(System.getProperty("user.home"), "Library/Logs/");
	}
	
	public static File getAppSupportDir()
	{
		return new File(System.getProperty("user.home"), 
			"Library/Application Support/");
	}
	
	/**
	 * A hidden window is shown and a visible one is raised. In both cases setState(NORMAL) then
	 * de-iconifies it.
	 */
	public static void bringToFront(JFrame window)
	{
		if(!window.isVisible())
			window.setVisible(true);
		else window.toFront();
	    
	    // Restore the window.
	    window.setState(Frame.NORMAL);
	    
	    // On macOS the application itself is asked to come forward through
	    // com.apple.eawt.Application, looked up by reflection. If the class or a method is
	    // missing, the exception is swallowed and only the window-level steps above take effect.
	    if(SystemUtils.IS_OS_MAC_OSX)
	    try 
	    {
	    	// Bring the application to the foreground.
	        Class<?> applicationClass = Class.forName("com.apple.eawt.Application");
	        Method getApplication = applicationClass.getDeclaredMethod("getApplication", (Class<?>[])null); 
	        Method requestForeground = applicationClass.getDeclaredMethod("requestForeground", Boolean.TYPE);
	        Object application = getApplication.invoke(applicationClass, (Object[])null);
	        requestForeground.invoke(application, Boolean.TRUE);
	    } 
	    catch(Exception ignored)
	    { }
	}
	
	/**
	 * The NetworkInterface lookup is tried first, and any exception or empty result from it counts
	 * as a miss. Next the OS command helper runs, and exceptions it throws propagate. On other
	 * systems, or when both routes yield nothing, the method throws.
	 */
	public static byte[] getMacAddress() throws Exception
	{	
		byte[] macAddress = null;		
		
		try 
		{
			// getByInetAddress returns null when no interface owns the address, and the resulting
			// NullPointerException also lands in this catch.
			macAddress = getLocalHardwareAddress();
		} 
		catch(Exception e) 
		{
			// fall back to the platform commands below
		}		
		
		if (macAddress == null || macAddress.length == 0) 
		{
			if(SystemUtils.IS_OS_WINDOWS)
		   		macAddress = getWindowsMacAddress();			
			else
			if(SystemUtils.IS_OS_LINUX)
		   		macAddress = getMacAddressLinux();
			else
			if(SystemUtils.IS_OS_MAC_OSX)
				macAddress = getMacAddressMac();
		}
		
		if (macAddress == null || macAddress.length == 0) 
			throw new Exception("Can't find a MAC address");
		
		return macAddress;
	}
	
	private static byte[] getLocalHardwareAddress() throws Exception
	{
		InetAddress address = null;
		
		// On Linux the first non-loopback address from any interface is used instead of
		// getLocalHost.
		if(SystemUtils.IS_OS_LINUX)
			address = getLocalInetAddress();
		else
			address = InetAddress.getLocalHost();
		
     return NetworkInterface.getByInetAddress(address).getHardwareAddress();
	}
	
	/**
	 * Buffers all ipconfig /all output and scans it line by line. It keeps the latest value after
	 * a colon that is a 17-character, uppercase, dash-separated MAC. It stops at the first line
	 * ending with the local host IP once a MAC has been seen. The result is the last MAC listed
	 * before that IP line, or the last one in the whole output if no line matches.
	 */
	private static byte[] getWindowsMacAddress() throws Exception
	{
		 Process process = Runtime.getRuntime().exec("ipconfig /all");
		 StringBuffer resultBuffer = new StringBuffer();
		 
		 if( process != null ) 
		 {
			 BufferedReader reader = new BufferedReader(
			   new InputStreamReader(process.getInputStream() ) );
			 String temp = null;
			 
			 while ( ( temp = reader.readLine() ) != null ) 
			 {
				 resultBuffer.append(temp);
				 resultBuffer.append("\n");
			 }
			 
			 reader.close();
			 process.getErrorStream().close();
			 process.getOutputStream().close();
			 reader = null;
		 } 
		 else 
		 {
			 throw new Exception( "Process is null" );
		 }
		 
		 String ipConfigResult = resultBuffer.toString();
		 
		 String address = null;		 
		 try {			
			 address = InetAddress.getLocalHost().getHostAddress();
		 } 
		 catch( UnknownHostException e) 
		 {
			 throw new Exception("Invalid localhost address");
		 }
		 
		 StringTokenizer tokenizer = new StringTokenizer( ipConfigResult, "\n" );
		 String curStr = null;
		 String result = null;
		 
		 while ( tokenizer.hasMoreTokens() ) 
		 {
			 curStr = tokenizer.nextToken().trim();
			 // While result is still null, a line ending with the IP is ignored and scanning
			 // continues.
			 if ( curStr.endsWith( address ) && result != null ) 
			 {
				 break;
			 }
			 // Assumes the MAC address will be present in states:
			 //  curStr = <single word>
			 //  curStr = <single word> : <MAC Address>
			 int colonIndex = curStr.indexOf(":");
			 // colonIndex <= 0 skips lines without a colon and lines that start with one.
			 if (colonIndex <= 0) 
				 continue;
			 
			 curStr = curStr.substring(colonIndex+1).trim();
			 // For a line such as Physical Address . . : 00-1A-2B-3C-4D-5E, the text after the
			 // colon has exactly 17 characters and matches. Lowercase hex or colon separators do
			 // not match.
			 if (curStr.length() == 17
					 && curStr.matches("^[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}$")) 
			 {
				 result = curStr;
			 }
		 }

		 if ( result == null ) 		 
			 throw new Exception("MAC address is empty");
		 
		 return parseMacAddress(result, "-");
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6. It falls back to getLocalHost when every address is loopback or there are none.
	 */
	private static InetAddress getLocalInetAddress() throws Exception
	{
		// iterate over the network interfaces known to java
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	
		while(interfaces.hasMoreElements())
		{
			NetworkInterface interface_ = interfaces.nextElement();
			
			// iterate over the addresses associated with the interface
			Enumeration<InetAddress> addresses = interface_.getInetAddresses();
		
			while(addresses.hasMoreElements())
			{
				InetAddress address = addresses.nextElement();
				
				// we shouldn't care about loopback addresses
				if (address.isLoopbackAddress()) continue;
				
				// use a valid non-loopback address
				return address;
			}
		
		}
	
		// fall back to default
		return InetAddress.getLocalHost();
	}
	
	private static byte[] getMacAddressMac() throws Exception
	{
		// Queries en0 only, and awk prints the second field of its ether line for runForMacAddress
		// to pattern-match.
		String[] cmds = new String[] {"/bin/sh", "-c", "/sbin/ifconfig en0 | grep ether | awk \'{print $2}\'"}; 
		return runForMacAddress(cmds);
	}
	
	private static byte[] getMacAddressLinux() throws Exception
	{
		// grep is case-sensitive, so only lines containing Ether with that capitalisation pass.
		String[] cmds = new String[] {"/bin/sh", "-c", "/sbin/ifconfig | grep Ether"};
		return runForMacAddress(cmds);
	}
	
	/**
	 * Only the first output line is read. If there is none, readLine returns null and the buffer
	 * holds the text null, which fails the pattern and leads to the exception below. The first
	 * colon-separated six-group hex run in that line is parsed.
	 */
	private static byte[] runForMacAddress(String[] cmds) throws Exception
	{
		Process process = Runtime.getRuntime().exec(cmds);
		StringBuffer resultBuffer = new StringBuffer();
		
		if (process != null) 
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			resultBuffer.append(reader.readLine());
			reader.close();
			reader = null;
		} 
		else 
		{
		    throw new Exception("Cannot extract the MAC address. Process is null.");
		}
		
		Pattern compiledPattern = Pattern.compile("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:" +
			"[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}");

		Matcher matcher = compiledPattern.matcher(resultBuffer.toString());
		if(matcher.find())
			return parseMacAddress(matcher.group(), ":");

		throw new Exception("MAC address cannot be extracted from '" + resultBuffer.toString() + "'");
	}
	
	/**
	 * Splits on the separator and parses each token as hex into one byte, so the array length
	 * equals the token count. For 00-1A-2B-3C-4D-FF with "-", the bytes are 0, 26, 43, 60, 77 and
	 * -1, because the byte cast wraps 255 to -1.
	 */
	private static byte[] parseMacAddress(String macAddress, String separator)
	{
		StringTokenizer tokenizer = new StringTokenizer(macAddress, separator);
		byte[] dataBytes = new byte[ tokenizer.countTokens() ];
		int index = 0;
		
		while ( tokenizer.hasMoreTokens() ) 
		{
			dataBytes[index++] = (byte)Integer.parseInt(tokenizer.nextElement().toString(), 16);
		}
	
		return dataBytes;
	}
	
	public static boolean isWindows()
	{
		return SystemUtils.IS_OS_WINDOWS;
	}
	
	/**
	 * Acts on Windows only and does nothing elsewhere. The source is a relative path, appName plus
	 * " Startup.lnk", resolved against the working directory. Enabling copies it only when the
	 * source exists and the destination does not, so an existing shortcut is never overwritten and
	 * a missing source is skipped silently. Disabling deletes the copy and throws if the delete
	 * fails.
	 */
	public static void setStartupShortcut(boolean enabled, String appName) throws Exception
	{			
		if(SystemUtils.IS_OS_WINDOWS)
		{
			// The Start Menu path under user.home is tried first, and the path under the APPDATA
			// system property is the fallback. An IOException follows if neither exists.
			File startupDir = new File(System.getProperty("user.home"), "Start Menu\\Programs\\Startup");
			
			if(!startupDir.exists())
			{
				// fall back to the Startup folder under APPDATA
				startupDir = new File(System.getProperty("APPDATA"), "Microsoft\\Windows\\Start Menu\\Programs\\Startup");
				
				if(!startupDir.exists())
					throw new IOException("Cannot find a Startup folder to copy the shortcut.");
			}
			
			File sourceFile = new File(appName + " Startup.lnk");
			File destinationFile = new File(startupDir, appName + " Startup.lnk");
			
			if(enabled)
			{
				if(sourceFile.exists() && !destinationFile.exists())					
					FileUtils.copyFile(sourceFile, destinationFile);
			}
			else
			{
				if(destinationFile.exists() && !destinationFile.delete())
					throw new IOException("Failed to delete the shortcut file from the Startup menu: " + destinationFile);
			}
		}
	}
	
	/**
	 * Creates a temp file only to obtain a unique name, deletes it, then makes a directory with
	 * that name. A failure at either step throws an IOException that includes the path.
	 */
	public static File createTempDirectory(String filePrefix) throws IOException
	{
		File f = File.createTempFile(filePrefix, null);
		if (!f.delete()) throw new IOException("Could not delete temp file: " + f.getAbsolutePath());
		if (!f.mkdir()) throw new IOException("Could not create temp directory: " + f.getAbsolutePath());
		return f;
	}
	
	/**
	 * Uses the same reflective lookup as bringToFront. Where com.apple.eawt.Application or its
	 * setDockMenu is missing, the exception is ignored and the call does nothing.
	 */
	public static void setDockMenu(PopupMenu dockMenu)
	{
		try
		{
			// set the dock menu, if defined
	        Class<?> applicationClass = Class.forName("com.apple.eawt.Application");
	        Method getApplication = applicationClass.getDeclaredMethod("getApplication", (Class<?>[])null); 
	        Method setDockMenu = applicationClass.getDeclaredMethod("setDockMenu", PopupMenu.class);
	        Object application = getApplication.invoke(applicationClass, (Object[])null);
	        setDockMenu.invoke(application, dockMenu);
		}
		catch(Exception ignored){}
	}
}
