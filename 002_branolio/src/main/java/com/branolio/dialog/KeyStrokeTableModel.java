package com.branolio.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.KeyStrokeField;
import com.branolio.common.swing.KeyStrokeText;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.config.HotkeyTableModel;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Rows of a {@link KeyStrokeTable}: the functions of a key map with their key strokes, one of
 * which can be changed in place.
 */
public class KeyStrokeTableModel extends HotkeyTableModel {

    public KeyStrokeTableModel() {
        super();
    }

    public KeyStrokeTableModel(HotkeyBindings keyMap) {
        super(keyMap);
    }

    /**
     * Asks for the key stroke to attach to the function in place of the given one. Cancelling, or
     * confirming without pressing a key, leaves the function's key stroke as it is.
     */
    public void editKeyStroke(String function, KeyStroke keyStroke) {
        KeyStrokeField field = new KeyStrokeField();
        if (keyStroke != null) {
            field.setText(KeyStrokeText.keyStrokeToString(keyStroke));
        }

        int result = JOptionPane.showConfirmDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                field, I18nSupport.getString("globalhotkeys.hotkey"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION && field.getKeyStroke() != null) {
            removeHotkey(function, keyStroke);
            addHotkey(function, field.getKeyStroke());
        }
    }

}
