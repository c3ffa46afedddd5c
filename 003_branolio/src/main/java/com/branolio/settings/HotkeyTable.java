/*
 * Displays hotkey bindings in a striped table whose model is replaced whole by setHotkeys. Adding,
 * removing and reading back all go through the current model, and key strokes render as
 * right-aligned text.
 */
package com.branolio.settings;

import com.branolio.common.swing.KeyStrokeFormat;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.system.HotkeyBindings;

import java.awt.Dimension;

import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.collections.KeyValue;

public class HotkeyTable extends StripedTable {

	/**
	 * Kept in step with the table's model. setHotkeys reassigns both, so later calls act on the
	 * rows being shown.
	 */
	private HotkeyTableModel model;

	public HotkeyTable() {
		setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
		model = new HotkeyTableModel();
		setModel(model);
		setPreferredScrollableViewportSize(new Dimension(300, 150));
		installRenderers();
	}

	private void installRenderers() {
		setDefaultRenderer(KeyStroke.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setHorizontalAlignment(RIGHT);
				// Rows with no key stroke read N/A, and the cells grey out when the table is
				// disabled.
				setText(value == null ? "N/A" : KeyStrokeFormat.keyStrokeText((KeyStroke) value));
				setEnabled(HotkeyTable.this.isEnabled());
			}
		});
	}

	public void setHotkeys(HotkeyBindings hotkeys) {
		model = new HotkeyTableModel(hotkeys);
		setModel(model);
		TableColumnManager.autoSizeColumn(this, 0);
	}

	public HotkeyBindings getHotkeys() {
		return model.toKeyStrokeMap();
	}

	public void addHotkey(String presetName, KeyStroke keyStroke) {
		model.addHotkey(presetName, keyStroke);
	}

	public void removeSelected() {
		int row = getSelectedRow();
		// With no selection (-1) nothing happens. Otherwise the row's KeyValue supplies the preset
		// name and key stroke to remove.
		if (row != -1) {
			KeyValue value = (KeyValue) model.getRowValue(row);
			model.removeHotkey((String) value.getKey(), (KeyStroke) value.getValue());
		}
	}
}
