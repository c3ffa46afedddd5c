/*
 * Records the key combination the user presses and shows it as text. The field is not editable,
 * and getKeyStroke returns the last recorded stroke, or null before any has been recorded.
 */
package com.branolio.common.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class KeyStrokeField extends JTextField {
	private KeyStroke keyStroke;

	public KeyStrokeField() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setEditable(false);
		setColumns(30);
		// Keeps the normal text-field colours instead of those used for non-editable fields.
		setBackground(UIManager.getColor("TextField.background"));
		setForeground(UIManager.getColor("TextField.foreground"));
		
		addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent ev) {
				ev.consume();
			}
			
			@Override
			public void keyPressed(KeyEvent ev) {
				int keyCode = ev.getKeyCode();
				if (keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_ALT || keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_META) {
					return; // wait for a non-modifier key
				}
				
				// Built from the pressed key's code and the modifiers held with it, so holding
				// Ctrl while pressing S records a single Ctrl+S stroke.
				keyStroke = KeyStroke.getKeyStrokeForEvent(ev);
				setText(KeyStrokeText.keyStrokeToString(keyStroke));
				
				// Consuming the event keeps the key from reaching the field's other key handling.
				ev.consume();
			}
			
			@Override
			public void keyTyped(KeyEvent ev) {
				ev.consume();
			}
		});
	}

	public KeyStroke getKeyStroke() {
		return keyStroke;
	}
}
