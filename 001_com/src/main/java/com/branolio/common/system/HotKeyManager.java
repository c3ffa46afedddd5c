/*
 * Registers system-wide hotkeys through a lazily created keymaster Provider that is shared as
 * static state. registerBindings resolves each binding's key name to an action through
 * ActionManager and fires that action when its key is pressed. unregisterAll stops and drops the
 * provider, so the next call that needs one creates a fresh one.
 */
package com.branolio.common.system;

import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.tulskiy.keymaster.common.HotKey;
import com.tulskiy.keymaster.common.HotKeyListener;
import com.tulskiy.keymaster.common.Provider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.apache.commons.collections.KeyValue;

public class HotKeyManager {
	
	private static Provider provider;
	private static List<KeyStroke> registeredKeys = new ArrayList<>();
	
	private static void ensureProvider() {
		if(provider == null) {
			// Provider creation may yield null, which registerBindings and isAvailable both check.
			provider = Provider.getCurrentProvider(true);
		}
	}
	
	
	public static void unregisterAll() {
		if(provider == null) {
			return;
		}
		for (KeyStroke key : registeredKeys) {
			provider.unregister(key);
		}
		registeredKeys.clear();
		// After stopping, the provider is set to null, so ensureProvider builds a new one later.
		provider.stop();
		provider = null;
	}
	
	public static void registerBindings(HotkeyBindings hotkeys) {
		ensureProvider();
		if(provider == null) {
			return;
		}
		// Reset first, so that calling registerBindings again replaces the earlier registrations
		// instead of adding to them.
		provider.reset();
		registeredKeys.clear();
		for (KeyValue kv : hotkeys.getBindings()) {
			final ActionKey action = ActionManager.getInstance().getActionId(kv.getKey().toString());
			final KeyStroke keyStroke = (KeyStroke)kv.getValue();
			// Bindings whose name maps to no action, or that have no keystroke, are skipped.
			if(action!=null) {
				if(keyStroke!=null) {
			    	
					final BaseAction baseAction = ActionManager.getInstance().getAction(action);
			    	registeredKeys.add(keyStroke);
				    provider.register(keyStroke, new HotKeyListener() {
					    @Override
					    public void onHotKey(HotKey hotKey) {
					    	// The action is fired with a null ActionEvent and only while it is
					    	// enabled.
					    	if(((Action) baseAction).isEnabled()) {
					    		((Action) baseAction).actionPerformed(null);
					    	}
					    }
				    });
				}
			}
		}
	}
	
	public static boolean isAvailable() {
		ensureProvider();
		return provider!=null;
	}
	
	public static void reset() {
		if(provider == null) {
			return;
		}
		provider.reset();
	}

}
