/*
 * Binds application actions to system-wide hotkeys. register walks a HotkeyBindings, resolves each
 * action through ActionManager, and for every usable entry adds a listener and registers the key
 * under the same sequential id. The ids and listeners are kept in two static lists that
 * unregisterAll walks to undo them. register calls unregisterAll first, so a new call replaces the
 * old bindings. Support depends on the static block loading the Linux library, or on JIntellitype
 * reporting support on Windows.
 */
package com.branolio.common.system;

import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.melloware.jintellitype.JIntellitype;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import jxgrabkey.HotkeyConflictException;
import jxgrabkey.JXGrabKey;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers hotkeys through JXGrabKey on Linux and JIntellitype on Windows. On any other platform,
 * register, unregisterAll and cleanUp do nothing.
 */
public class GlobalHotkeys 
{
	private static Logger logger = LoggerFactory.getLogger(GlobalHotkeys.class.getName());
	
	/**
	 * The served library (Debian's libjxgrabkey-jni) is built for the machine's own architecture
	 * under the one name.
	 */
	static
	{
		if(SystemUtils.IS_OS_LINUX)
		try
		{				
			// A failure leaves libraryLoaded false, which makes isSupported return false on Linux.
			System.loadLibrary("JXGrabKey");
			
			libraryLoaded = true;
		}
		catch(Exception | UnsatisfiedLinkError e)
		{	
			logger.warn("Failed to load the JXGRabKey library", e);
		}
	}

	/**
	 * Has no initializer. Static initializers run in textual order, so an explicit = false here
	 * would run after the block above and erase a successful load.
	 */
	private static boolean libraryLoaded;
	
	// Free up the resources used by JIntellitype or JXGrabKey
	public static void cleanUp()
	{
		if(!isSupported())
			return;
		
		if(SystemUtils.IS_OS_LINUX)
			JXGrabKey.getInstance().cleanUp();
		else
		if(SystemUtils.IS_OS_WINDOWS)
			JIntellitype.getInstance().cleanUp();
	}
	
	/**
	 * Filled by register. Both lists are null until the first supported register call and are
	 * emptied by unregisterAll.
	 */
	private static List<Integer> registeredIds;
	private static List<AbstractHotkeyListener> listeners;
	
	public static void register(HotkeyBindings bindings)
	{
		if(!isSupported())
			return;
		
		unregisterAll();						
		registeredIds = new ArrayList<Integer>();
		listeners = new ArrayList<AbstractHotkeyListener>();
		
		// index advances only for entries that get registered, so ids run from 0 to n-1 without
		// gaps. Entries whose key ActionManager does not know, or whose stroke is null, are
		// skipped.
		int index = 0;
		
		for(KeyValue kv : bindings.entries())
		{
			ActionKey actionKey = ActionManager.getInstance().findKey(kv.getKey().toString());
			if(actionKey == null)
				continue;
			
			BaseAction action = ActionManager.getInstance().getAction(actionKey);
			KeyStroke stroke = (KeyStroke)kv.getValue();
			if(stroke == null)
				continue;
			
	       	// Both calls take the same index, which ties the native callback id to this action.
	       	addListener(index, action);
	       	registerKey(index, stroke);
	       	index++;
		}
	}	
	
	public static boolean isSupported()
	{
		if(SystemUtils.IS_OS_LINUX)
			return libraryLoaded;
		else
		if(SystemUtils.IS_OS_WINDOWS)
			return com.melloware.jintellitype.JIntellitype.isJIntellitypeSupported();
		else
			return false;
	}
	
	private static void registerKey(int index, KeyStroke stroke)
	{
		// Keeps only the shift, alt and ctrl bits. For ctrl+meta, 2|4 = 6 and 6 & 11 = 2. Only the
		// Windows call uses this masked value; Linux receives the stroke's full modifiers.
		int modifiers = stroke.getModifiers() & 
			(KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK);
		
		int keyCode = stroke.getKeyCode();					
		
		if(SystemUtils.IS_OS_LINUX)
		{
			try 
			{
				JXGrabKey.getInstance().registerAwtHotkey(index, stroke.getModifiers(), keyCode);
			} 
			catch (HotkeyConflictException he) 
			{
				// The conflict is logged, but the id is still added to registeredIds below, so
				// unregisterAll will also try to release it.
				logger.warn("Conflicting hot key " + stroke, he);
			}
	   	}
	    else
	    if(SystemUtils.IS_OS_WINDOWS)
	    {
	    	JIntellitype.getInstance().registerSwingHotKey(index, modifiers, keyCode);			
	    }
		
		registeredIds.add(new Integer(index));
	}
	
	private static void addListener(int index, Action action)
	{
		// That's the global hotkey listener. 
		AbstractHotkeyListener listener = new AbstractHotkeyListener()
		{			
			@Override
			public void handleHotkey(int hotKey)
			{
				if(hotKey == index && action.isEnabled())
				action.actionPerformed(null);						
			}
		};
		
		if(SystemUtils.IS_OS_LINUX)		
			JXGrabKey.getInstance().addHotkeyListener(listener);
		else
		if(SystemUtils.IS_OS_WINDOWS)
			JIntellitype.getInstance().addHotKeyListener(listener);
		
		listeners.add(listener);
	}
	
    // Unregister all global key bindings
	public static void unregisterAll()
	{
		if(!isSupported())
			return;
		
		// The null checks cover the state before any register call has created the lists. Keys are
		// unregistered before their listeners are removed.
		if(registeredIds != null)
		{
			for(int i=0;i<registeredIds.size();i++)
				unregisterKey(registeredIds.get(i));
			
			registeredIds.clear();
		}
		
		if(listeners != null)
		{
			for(int i=0;i<listeners.size();i++)
				removeListener(listeners.get(i));
			
			listeners.clear();
		}
	}
	
	private static void unregisterKey(int id)
	{
        if(SystemUtils.IS_OS_LINUX)
        {
        	JXGrabKey.getInstance().unregisterHotKey(id);        	
        }
        else
        if(SystemUtils.IS_OS_WINDOWS)
        {
	        	JIntellitype.getInstance().unregisterHotKey(id);
    	}
	}
	
	private static void removeListener(AbstractHotkeyListener listener)
	{
        // Removing the hotkey listener
        if(SystemUtils.IS_OS_LINUX)
        {
        	JXGrabKey.getInstance().removeHotkeyListener(listener);
        }
        else
        if(SystemUtils.IS_OS_WINDOWS)
        {
            JIntellitype.getInstance().removeHotKeyListener(listener);
        }
	}

}
