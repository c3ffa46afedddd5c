package com.branolio.common.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Read-only field that records the most recent non-modifier key press as a KeyStroke and shows it
 * as text.
 */
public class ShortcutField extends JTextField {

    private KeyStroke keyStroke;

    /**
     * Constructs a new instance.
     */
    public ShortcutField() {
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setEditable(false);
        this.setColumns(30);

        // Restores the normal text field colors, which setEditable(false) may change in some look
        // and feels.
        this.setBackground(UIManager.getColor("TextField.background"));
        this.setForeground(UIManager.getColor("TextField.foreground"));

        this.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {                
                e.consume();
            }

            public void keyReleased(KeyEvent e) {
                e.consume();
            }

            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();

                // A lone modifier press is skipped, so holding Ctrl then pressing S records Ctrl+S
                // rather than Ctrl.
                if (keyCode == KeyEvent.VK_SHIFT ||
                    keyCode == KeyEvent.VK_CONTROL ||
                    keyCode == KeyEvent.VK_ALT ||
                    keyCode == KeyEvent.VK_META) {

                    // if is just a modifier held, returns soon.
                    return;
                }

                keyStroke = KeyStroke.getKeyStrokeForEvent(e);
                setText(KeyStrokeFormat.keyStrokeText(keyStroke));
                e.consume();
            }
        });
    }

    /**
     * Returns the keystroke associated to the most recently recorded shortcut.
     *
     * @return The keystroke associated to the most recently recorded shortcut.
     */
    public KeyStroke getKeyStroke() {
        // Null until a non-modifier key has been pressed.
        return keyStroke;
    }
}
