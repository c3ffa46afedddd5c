/*
 * Turns a KeyStroke into readable text, a '+'-joined modifier list followed by the key name, using
 * the platform's localized key and modifier labels; stripEventType instead edits
 * KeyStroke.toString output.
 */
package com.branolio.common.swing;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

public class KeyStrokeText {
	
	private static final String shiftText = KeyEvent.getKeyModifiersText(KeyEvent.SHIFT_MASK);
	
	private static final String controlText = KeyEvent.getKeyModifiersText(KeyEvent.CTRL_MASK);
	
	private static final String altText = KeyEvent.getKeyModifiersText(KeyEvent.ALT_MASK);
	
	private static final String metaText = KeyEvent.getKeyModifiersText(KeyEvent.META_MASK);
	
	public static String stripEventType(KeyStroke keyStroke) {
		String result = keyStroke.toString();
		// Removes only the first event-type word, so "ctrl pressed A" becomes "ctrl A".
		result = result.replaceFirst("(released )|(pressed )|(typed )", "");
		return result;
	}
	
	public static String keyStrokeToString(KeyStroke keyStroke) {
		// A null stroke gives null, and with modifiers 0 the key name alone is returned.
		if(keyStroke == null) { return null; }
		int modifiers = keyStroke.getModifiers();
		String text = KeyEvent.getKeyText(keyStroke.getKeyCode());
		if(modifiers != 0) {
			text = modifiersToString(modifiers) + "+" + text;
			return text;
		}
		else {
			return text;
		}
	}
	
	public static String modifiersToString(int modifiers) {
		String text = "";
		if((modifiers & KeyEvent.CTRL_MASK) != 0) {
			text = text + controlText; 
		}
		if((modifiers & KeyEvent.SHIFT_MASK) != 0) {
			text = text + (text.equals("")? "" : "+") + shiftText;
		}
		// Ctrl and Shift always lead; on macOS Alt comes before Meta, elsewhere Meta comes before
		// Alt. For example, CTRL_MASK|SHIFT_MASK gives the Ctrl label, '+', then the Shift label,
		// and 0 gives an empty string.
		if(SystemUtils.IS_OS_MAC_OSX) {
			if((modifiers & KeyEvent.ALT_MASK) != 0) {
				text = text + (text.equals("")? "" : "+") + altText;
			}
			if((modifiers & KeyEvent.META_MASK) != 0) {
				text = text + (text.equals("")? "" : "+") + metaText;
			}
		}
		else {
			if((modifiers & KeyEvent.META_MASK) != 0) {
				text = text + (text.equals("")? "" : "+") + metaText;
			}
			if((modifiers & KeyEvent.ALT_MASK) != 0) {
				text = text + (text.equals("")? "" : "+") + altText;
			}
		}
		return text;
	}

}
