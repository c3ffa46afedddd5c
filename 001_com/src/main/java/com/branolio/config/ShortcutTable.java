/*
 * Shows hotkey assignments in a striped table backed by a HotkeyTableModel held in a field. load
 * replaces that model with one built from a HotkeyBindings, getData converts the current model
 * back, and addShortcut and removeSelected edit it in place. KeyStroke cells are rendered
 * right-aligned as readable text, or "N/A" when null.
 */
package com.branolio.config;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.KeyStrokeText;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.system.HotkeyBindings;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.collections.KeyValue;

public class ShortcutTable extends StripedTable {

	private HotkeyTableModel model;

	public ShortcutTable() {
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		model = new HotkeyTableModel();
		this.setModel(model);
		setPreferredScrollableViewportSize(new Dimension(300, 150));
		initRenderers();
	}

	private void initRenderers() {
		// keystroke renderers
		DefaultTableCellRenderer dr = new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object object) {
				this.setHorizontalAlignment(SwingConstants.RIGHT);
				this.setText(object == null ? "N/A" : KeyStrokeText.keyStrokeToString((KeyStroke) object));
				// Cells follow the table's enabled state, so a disabled table renders greyed text.
				this.setEnabled(ShortcutTable.this.isEnabled());
			}
		};
		this.setDefaultRenderer(KeyStroke.class, dr);
	}

	public void load(HotkeyBindings map) {
		// The field must be replaced along with the table model because getData, addShortcut and
		// removeSelected all use the field.
		model = new HotkeyTableModel(map);
		this.setModel(model);
		// Setting a new model rebuilds the columns, so the first column is sized again afterwards.
		ColumnVisibilityManager.autosizeColumn(this, 0);
	}

	public HotkeyBindings getData() {
		return model.toHotkeyMap();
	}

	public void addShortcut(String id, KeyStroke ks) {
		model.addHotkey(id, ks);
	}

	public void removeSelected() {
		int row = this.getSelectedRow();
		// Nothing happens when no row is selected.
		if (row == -1)
			return;
		KeyValue shortcut = (KeyValue) model.getRowValue(row);
		model.removeHotkey((String) shortcut.getKey(), (KeyStroke) shortcut.getValue());
	}
}
