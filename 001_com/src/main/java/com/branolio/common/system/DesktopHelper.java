/*
 * Collects static desktop helpers that branch on the host OS: opening URIs and files, revealing
 * files in the file manager, locating per-user folders, bringing a frame forward, reading a
 * machine id and a MAC address, managing a Windows startup shortcut, making temp directories and
 * setting the dock menu. Most methods test SystemUtils OS flags and run OS commands through
 * Runtime.exec. For the MAC address, getMacAddress tries a platform command first and then falls
 * back to NetworkInterface lookup; command output goes through runForMacAddress or the ipconfig
 * parser, then parseHexBytes. No state is shared between calls.
 */
package com.branolio.common.system;

import java.awt.Desktop;
import java.awt.PopupMenu;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class DesktopHelper {

	/**
	 * A malformed string fails in the URI constructor with URISyntaxException before any browser
	 * is launched.
	 */
	public static void openUri(String uri) throws Exception {
		 Desktop.getDesktop().browse(new URI(uri));
	}
	
	/**
	 * Only Windows and macOS are handled; on any other OS the call returns without doing anything.
	 */
	public static void revealInFileManager(File f) throws Exception {
		if(SystemUtils.IS_OS_WINDOWS) {
			// Explorer's /select switch opens the parent folder with the file highlighted.
			Runtime.getRuntime().exec("explorer.exe /select," + f.getAbsolutePath());
		}else if(SystemUtils.IS_OS_MAC_OSX) {
			// The array form keeps a path with spaces as a single argument to open -R, which
			// reveals the file in Finder.
			Runtime.getRuntime().exec(new String[] { "open", "-R", f.getAbsolutePath() });
		}
	}
	
	public static boolean isDesktopOs() {
		return SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC_OSX;
	}

	/**
	 * Opens the file with its default application; a Linux xdg-open fallback runs when AWT Desktop
	 * throws IOException.
	 */
	public static void openFile(File file) throws Exception {
		File toOpen = file;
		// A name containing "html#" is an HTML page with a fragment, and Desktop.open cannot pass
		// a fragment on.
		if(file.getName().contains("html#")) {
			toOpen = File.createTempFile("apphelp", ".html");
			// toURI encodes '#' as %23, so help.html#intro becomes .../help.html%23intro; the
			// replace restores .../help.html#intro, and the meta refresh sends the browser to that
			// anchor.
			String fileString = "<html><head><meta http-equiv='refresh' content='0;url="+file.toURI().toURL().toString().replace("%23", "#")+"'/></head></html>";
			FileUtils.writeStringToFile(toOpen, fileString);
		}
		try {
			Desktop.getDesktop().open(toOpen);	
		}catch(IOException ex) {
			// On any OS other than Linux, the IOException is swallowed and nothing opens.
			if(SystemUtils.IS_OS_LINUX) {
				Runtime.getRuntime().exec(new String[]{"xdg-open",file.getAbsolutePath()});
			}
		}
	}
	
	/**
	 * Gets the AppData directory, or null if it is not set or not a directory.
	 */
	public static File getAppDataDirectory() {
	    // This reads a JVM system property named APPDATA, not the environment variable.
	    final String support = System.getProperty("APPDATA");
	    // The literal text %APPDATA% is treated the same as a missing value.
	    if (!"%APPDATA%".equals(support)) {
	      if (support != null && support.length() > 0) {
	        File f = new File(support);
	        // A path that does not exist yet is still returned; null is returned only when the
	        // path exists and is not a directory.
	        if(f.isDirectory() || !f.exists()) {
	        	return f;
	        }
	      }
	    }
	  return null;
	}
	
	/**
	 * Gets the preferences directory in MacOS
	 */
	public static File getPreferencesDirectory() {
		return new File(System.getProperty("user.home"), "Library/Preferences/");
	}
	
	/**
	 * Built from user.home plus a fixed relative path, like the preferences directory; it is
	 * neither checked nor created.
	 */
	public static File getLogsDirectory() {
		return new File(System.getProperty("user.home"), "Library/Logs/");
	}
	
	public static File getApplicationSupportDirectory() {
		return new File(System.getProperty("user.home"), "Library/Application Support/");
	}

    /**
     * Shows a hidden frame or raises a visible one, and on macOS also asks the OS to give the
     * application focus.
     */
    public static void bringToFront(JFrame frame) {
        if (!frame.isVisible()) {
            frame.setVisible(true);
        } else {
            frame.toFront();
        }
        // Setting NORMAL restores a frame that was minimized, which toFront alone does not do.
        frame.setState(JFrame.NORMAL);

        if (SystemUtils.IS_OS_MAC_OSX) {

            // On Java 9 and later, Desktop.requestForeground is used; on older runtimes the Apple
            // eawt Application class is used instead.
            if(SystemUtils.isJavaVersionAtLeast((float) 9.0)){
                try {

                    // Reflection means neither API is referenced at compile time, so the class
                    // still loads on runtimes that lack one; any failure falls into the empty
                    // catch.
                    Class desktop = Class.forName("java.awt.Desktop");
                    Method getDesktopMethod = desktop.getDeclaredMethod("getDesktop", (Class[]) null );
                    Method requestForegroundMethod = desktop.getDeclaredMethod("requestForeground", new Class[]{ boolean.class });
                    requestForegroundMethod.invoke( getDesktopMethod.invoke(null, (Object[])null ) , Boolean.TRUE );

                } catch (Exception e) {
                    // not supported, ignore
                }
            }
            else{
                try {

                    Class application = Class.forName("com.apple.eawt.Application");
                    Method getApplicationMethod = application.getDeclaredMethod("getApplication", (Class[]) null );
                    Method requestForegroundMethod = application.getDeclaredMethod("requestForeground", new Class[]{ boolean.class });
                    requestForegroundMethod.invoke( getApplicationMethod.invoke(null, (Object[])null ) , Boolean.TRUE );

                } catch (Exception e) {
                    // not supported, ignore
                }
            }
        }
    }
	
	/**
	 * Turns the Linux D-Bus machine-id into a UUID, or returns null if the first line is not 32
	 * characters long.
	 */
	public static UUID getMachineId() throws Exception {
        Process process = Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", "cat /var/lib/dbus/machine-id"});
        StringBuffer sb = new StringBuffer();
        if (process != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Only the first line is read; with empty output, readLine gives null, which is
            // appended as the text "null" and then rejected by the length check.
            sb.append( reader.readLine() );

            reader.close();
            reader = null;

            line = sb.toString();
            if( line.length() != 32 ){
                return null;
            }

            // Splits the 32 characters into groups of 8-4-4-4-12, so
            // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef, the
            // form UUID.fromString accepts.
            line = line.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");

            return UUID.fromString( line );
        } else {
            throw new Exception("Cannot extract the system id from /var/lib/dbus/machine-id. Process is null.");
        }
	}
	
	
	/**
	 * Exceptions from the platform-specific lookup are discarded, so any failure there goes on to
	 * the fallback.
	 */
	public static byte[] getMacAddress() throws Exception {
		byte[] mac = null;
		try {
			if (SystemUtils.IS_OS_WINDOWS) {
				mac = getWindowsMacAddress();
			} else if(SystemUtils.IS_OS_LINUX) {
				mac = getLinuxMacAddress();
			} else if(SystemUtils.IS_OS_MAC_OSX) {
				mac = getMacOsMacAddress();
			}
		}catch(Exception ex) {}
		
     	// fallback to inet addresses
        if(mac==null || mac.length==0) {
        	// Also used on platforms other than Windows, Linux and macOS, where mac is still null
        	// at this point.
        	mac = getFallbackMacAddress();
        }
        // Throws when both routes produce null or an empty array.
        if(mac!=null && mac.length!=0) {
        	return mac;
        }else {
        	throw new Exception("Can't find a MAC address");
        }
	}
	
	/**
	 * Returns the hardware address of the interface that owns the chosen local IP.
	 */
	private static byte[] getFallbackMacAddress() throws Exception {
		byte[] mac;

    	InetAddress ip = null;
		 
		// On Linux, getLocalHost can resolve to a loopback address, and a loopback interface has
		// no hardware address, so a non-loopback address is found first.
		if (SystemUtils.IS_OS_LINUX) {
   		 	ip = getLocalNonLoopbackAddress();
		}else {
			ip = InetAddress.getLocalHost();
		}

		NetworkInterface network = NetworkInterface.getByInetAddress(ip);
		mac = network.getHardwareAddress();
		return mac;
	}
	
	/**
	 * Parses the full ipconfig /all listing for dash-separated MAC addresses and keeps the last
	 * one seen before the host's own IP line.
	 */
	private static byte[] getWindowsMacAddress() throws Exception {
        Process process = Runtime.getRuntime().exec("ipconfig /all");
        StringBuffer sb = new StringBuffer();
        if (process != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
            // The output has already been read to the end, so waiting here does not block on a
            // full pipe; the other streams are then closed.
            process.waitFor();
            process.getErrorStream().close();
            process.getOutputStream().close();
            
        	// This IP marks which adapter section to stop in.
        	String localHostAddress = null;
            try {
                localHostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
               throw new Exception("Invalid localhost address");
            }
            
            String macAddress = null;
            StringTokenizer tokenizer = new StringTokenizer(sb.toString(), "\n");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken().trim();
                
                // stop at the host's address once a MAC address was found before it
                if(token.endsWith(localHostAddress) && macAddress!=null) {
                	break;
                }
                // Lines are split at their first colon, e.g. "Physical Address. . . :
                // 00-1A-2B-3C-4D-5E"; lines without a colon, or starting with one, are skipped.
                int sepIndex = token.indexOf(":");
                if (sepIndex <= 0) {
                	continue;
                }
                String candidate = token.substring(sepIndex + 1).trim();
            	// Only six uppercase hex pairs joined by dashes are accepted, so IPv6 and other
            	// colon-bearing values are rejected.
            	if(candidate.length() != 17 || !candidate.matches("^[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}$")) {
            		continue;
            	}
                // Later matches overwrite earlier ones, so the adapter listed closest before the
                // host IP wins.
                macAddress = candidate;
                
            }
            if(macAddress==null) {
            	throw new Exception("MAC address is empty");
            }else {
            	// 00-1A-2B-3C-4D-5E gives a six-byte array.
            	return parseHexBytes(macAddress, "-");
            }
        } else {
            throw new Exception("Process is null");
        }
	}
	
	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv6, or
	 * getLocalHost if every address is loopback.
	 */
	private static InetAddress getLocalNonLoopbackAddress() throws Exception {
	    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	    while(interfaces.hasMoreElements()) {
	        Enumeration<InetAddress> ips = interfaces.nextElement().getInetAddresses();
	        while(ips.hasMoreElements()){
	            InetAddress ip = ips.nextElement();
	            if(!ip.isLoopbackAddress()) return ip;
	        }
	    }
	    return InetAddress.getLocalHost();
	}

	/**
	 * Reads the en0 interface only; awk reduces the ether line to the address field.
	 */
	private static byte[] getMacOsMacAddress() throws Exception {
		String[] commands = new String[] {
				"/bin/sh",
		        "-c",
		        "/sbin/ifconfig en0 | grep ether | awk '{print $2}'"
		};
		return runForMacAddress(commands);
	}


	/**
	 * If the ip command is missing or its output has no ether line, runForMacAddress throws and
	 * the ifconfig variant is tried.
	 */
	private static byte[] getLinuxMacAddress() throws Exception {
		try {
			// try common cmd
			String[] commands = new String[] {
					"/bin/sh",
			        "-c",
			        "/sbin/ip link show | grep ether"
			};
			return runForMacAddress(commands);
		}catch(Exception ex) {
			String[] commands = new String[] {
					"/bin/sh",
			        "-c",
			        "/sbin/ifconfig | grep Ether"
			};
			return runForMacAddress(commands);
		}
	}
	
	/**
	 * Runs a shell pipeline and pulls the first colon-separated MAC address out of its first
	 * output line.
	 */
	private static byte[] runForMacAddress(String[] commands) throws Exception { 
		Process process = Runtime.getRuntime().exec(commands);
        StringBuffer sb = new StringBuffer();
        if (process != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Only one line is read, which is why each pipeline greps the output down to the line
            // it needs first.
            sb.append( reader.readLine() );

            reader.close();
            reader = null;

            line = sb.toString();
            // The first match wins, so in "link/ether 08:00:27:ab:cd:ef brd ff:ff:ff:ff:ff:ff" the
            // interface address is taken, not the broadcast address.
            Pattern p = Pattern.compile("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}");
            Matcher m = p.matcher(line);
            if (m.find()) {
	          String mac = m.group();
	          return parseHexBytes(mac, ":");
	        } 
            throw new Exception("MAC address cannot be extracted from '" + sb.toString() + "'");
        } else {
            throw new Exception("Cannot extract the MAC address. Process is null.");
        }
	}
	
	
	
	/**
	 * The array length equals the token count; each token is parsed as hex and narrowed to a byte,
	 * so FF gives 255, stored as -1.
	 */
	private static byte[] parseHexBytes(String mac, String separator) {
		StringTokenizer tokenizer = new StringTokenizer(mac, separator);
		byte[] macAddressBytes = new byte[tokenizer.countTokens()];
		int index = 0;
		while (tokenizer.hasMoreTokens()) {
		    macAddressBytes[index++] = (byte) Integer.parseInt(tokenizer.nextElement().toString(), 16);
		}
		return macAddressBytes;
	}
	
	
    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }
	
	
	/**
	 * Does nothing outside Windows. Enabling copies "<appName> Startup.lnk" from the current
	 * working directory into the Startup folder; disabling deletes that copy.
	 */
	public static void setStartupShortcut(boolean value, String appName) throws Exception {
		if(SystemUtils.IS_OS_WINDOWS) {
			 // The folder under the home directory is tried first, then the one under the APPDATA
			 // system property; if neither exists, IOException is thrown.
			 File f = new File(System.getProperty("user.home"), "Start Menu\\Programs\\Startup");
		     if(!f.exists()) {
		    	 f = new File(System.getProperty("APPDATA"), "Microsoft\\Windows\\Start Menu\\Programs\\Startup");
		    	 if(!f.exists()) {
		    		 throw new IOException("Cannot find a Startup folder to copy the shortcut.");
		    	 }
		     }
		     File copyFrom = new File(appName + " Startup.lnk");
		     File copyTo =  new File(f, appName + " Startup.lnk");
		     if (value) {
		    	// Enabling does nothing if the source shortcut is missing or a copy is already in
		    	// place.
		    	if(copyFrom.exists() && !copyTo.exists()) {
		    		FileUtils.copyFile(copyFrom, copyTo);
		    	}
		     }           
		     else {
		    	 // Disabling when no shortcut exists succeeds silently; only a failed delete
		    	 // throws.
		    	 if(copyTo.exists()) {
		    		 if(!copyTo.delete()) {
		    			 throw new IOException("Failed to delete the shortcut file from the Startup menu: " + copyTo);
		    		 }
		    	 }
		     }
		}
	}
	
	/**
	 * Creates a temporary directory whose name starts with the given prefix.
	 * @return The temp directory
	 */
	public static File createTempDirectory(String prefix) throws IOException
	{
	    final File temp;

	    // createTempFile reserves a unique name, with a .tmp suffix because the suffix is null;
	    // the file is then swapped for a directory of the same name.
	    temp = File.createTempFile(prefix, null);

	    // The directory can only be created once the placeholder file is gone.
	    if(!(temp.delete()))
	    {
	        throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
	    }

	    if(!(temp.mkdir()))
	    {
	        throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
	    }

	    return (temp);
	}

	/**
	 * Sets the application's dock or taskbar menu: Java 9 and later use java.awt.Taskbar.setMenu,
	 * older runtimes use the Apple eawt setDockMenu. Both are called through reflection, and any
	 * failure is ignored.
	 */
	public static void setDockMenu(PopupMenu popupMenu) {
        if(SystemUtils.isJavaVersionAtLeast((float) 9.0)){
            try {

                Class taskbar = Class.forName("java.awt.Taskbar");
                Method getTaskbarMethod = taskbar.getDeclaredMethod("getTaskbar", (Class[]) null );
                Method setMenuMethod = taskbar.getDeclaredMethod("setMenu", new Class[]{ PopupMenu.class });
                setMenuMethod.invoke( getTaskbarMethod.invoke(null, (Object[])null ) , popupMenu );

            } catch (Exception e) {
                // not supported, ignore
            }
        }
        else{
            try {

                Class application = Class.forName("com.apple.eawt.Application");
                Method getApplicationMethod = application.getDeclaredMethod("getApplication", (Class[]) null );
                Method setDockMenuMethod = application.getDeclaredMethod("setDockMenu", new Class[]{ PopupMenu.class });
                setDockMenuMethod.invoke( getApplicationMethod.invoke(null, (Object[])null ) , popupMenu );

            } catch (Exception e) {
                // not supported, ignore
            }
        }
    }
}
