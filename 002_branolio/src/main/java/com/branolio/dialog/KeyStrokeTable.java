package com.branolio.dialog;

import com.branolio.common.swing.KeyStrokeText;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.system.HotkeyBindings;

import java.awt.Dimension;

import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.collections.KeyValue;

/**
 * Table to display a {@link KeyMap}.
 */
public class KeyStrokeTable extends StripedTable {

    private KeyStrokeTableModel model;

    public KeyStrokeTable() {
        // Only the last column absorbs width changes, so the function column keeps the width
        // packed by setKeyMap.
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);

        // Until setKeyMap is called, the table shows an empty model.
        model = new KeyStrokeTableModel();
        setModel(model);

        setPreferredScrollableViewportSize(new Dimension(300, 150));

        setupRenderers();
    }

    private void setupRenderers() {
        setDefaultRenderer(KeyStroke.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object aValue) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                // A function with no key stroke assigned is shown as "N/A" instead of blank.
                setText(aValue == null ? "N/A" : KeyStrokeText.keyStrokeToString((KeyStroke) aValue));
                // Greying the renderer with the table makes disabled tables look disabled.
                setEnabled(KeyStrokeTable.this.isEnabled());
            }
        });
    }

    public void setKeyMap(HotkeyBindings keyMap) {
        // A new model replaces the old one, so changes made through addKeyStroke or editSelected
        // before this call are dropped. getKeyMap reads from whichever model is current.
        model = new KeyStrokeTableModel(keyMap);
        setModel(model);

        // Column 0 is refit to the new contents.
        ColumnVisibilityManager.autosizeColumn(this, 0);
    }

    public HotkeyBindings getKeyMap() {
        return model.toHotkeyMap();
    }

    /**
     * Adds the specified key stroke for a function.
     * @param function name of the function
     * @param keyStroke assigned key stroke
     */
    public void addKeyStroke(String function, KeyStroke keyStroke) {
        model.addHotkey(function, keyStroke);
    }

    /**
     * Allows to change the key stroke attached to the function identified by the selected row in the table.
     */
    public void editSelected() {
        int row = getSelectedRow();
        // With no row selected, -1 is returned and nothing happens.
        if (row != -1) {
            // Each row value is a key/value pair: the key is the function name and the value is
            // its current key stroke, which may be null.
            KeyValue function = (KeyValue) model.getRowValue(row);
            model.editKeyStroke((String) function.getKey(), (KeyStroke) function.getValue());
        }
    }

}
