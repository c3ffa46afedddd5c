/*
 * Funnels the callbacks of both hotkey interfaces, onHotkey and onHotKey, into one abstract
 * handleHotkey, so a single subclass can serve either library.
 */
package com.branolio.common.system;

import jxgrabkey.HotkeyListener;

abstract class AbstractHotkeyListener implements HotkeyListener, com.melloware.jintellitype.HotkeyListener
{
	public void onHotkey(int hotKey)
	{
		handleHotkey(hotKey);
	}
	
	public void onHotKey(int hotKey)
	{
		handleHotkey(hotKey);
	}
	
	protected abstract void handleHotkey(int hotKey);
}
