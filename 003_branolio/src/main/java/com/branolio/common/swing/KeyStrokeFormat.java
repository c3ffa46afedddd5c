/*
 * Turns key strokes and modifier masks into display text, using the platform's localized key and
 * modifier names from KeyEvent. keyStrokeText builds "modifiers+key" and passes the modifiers to
 * modifiersText, which joins their names with "+" in a fixed order that differs on Mac OS X.
 * keyStrokeToString gives a shorter form based on KeyStroke.toString().
 */
package com.branolio.common.swing;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

public class KeyStrokeFormat {

	private static final String SHIFT_TEXT = KeyEvent.getKeyModifiersText(KeyEvent.SHIFT_MASK);
	private static final String CTRL_TEXT = KeyEvent.getKeyModifiersText(KeyEvent.CTRL_MASK);
	private static final String ALT_TEXT = KeyEvent.getKeyModifiersText(KeyEvent.ALT_MASK);
	private static final String META_TEXT = KeyEvent.getKeyModifiersText(KeyEvent.META_MASK);
	
	public static String keyStrokeToString(KeyStroke keyStroke) {
		// Removes the first event-type word, so "ctrl pressed A" becomes "ctrl A".
		return keyStroke.toString().replaceFirst("(released )|(pressed )|(typed )", "");
	}
	
	public static String keyStrokeText(KeyStroke keyStroke) {
		if (keyStroke == null) {
			return null;
		}

		int modifiers = keyStroke.getModifiers();
		String text = KeyEvent.getKeyText(keyStroke.getKeyCode());
		
		// With no modifiers only the key name is returned; with Ctrl and Shift the result is Ctrl
		// name, "+", Shift name, "+", key name.
		if (modifiers != 0) {
			return modifiersText(modifiers)+"+"+text;
		} else {
			return text;
		}
	}
	
	/**
	 * Format the given modifiers.
	 * @param modifiers modifiers flag.
	 * @return the string representation of the given modifiers.
	 */
	public static String modifiersText(int modifiers) {
		// Stays empty when none of the four checked bits is set.
		String modText = "";
		
		if ((modifiers & InputEvent.CTRL_MASK) != 0) {
			modText += CTRL_TEXT;
		}
		
		if ((modifiers & InputEvent.SHIFT_MASK) != 0) {
			modText += (modText.equals("")? "" : "+")+SHIFT_TEXT;
		}

		// Ctrl comes first and Shift second; Alt comes before Meta on Mac OS X and after it
		// elsewhere. A "+" is added only once the text is non-empty.
		if (SystemUtils.IS_OS_MAC_OSX) {
			if ((modifiers & InputEvent.ALT_MASK) != 0) {
				modText += (modText.equals("")? "" : "+")+ALT_TEXT;
			}
			if ((modifiers & InputEvent.META_MASK) != 0) {
				modText += (modText.equals("")? "" : "+")+META_TEXT;
			}			
		} else {
			if ((modifiers & InputEvent.META_MASK) != 0) {
				modText += (modText.equals("")? "" : "+")+META_TEXT;
			}
			if ((modifiers & InputEvent.ALT_MASK) != 0) {
				modText += (modText.equals("")? "" : "+")+ALT_TEXT;
			}
		}
		
		return modText;
	}
}
