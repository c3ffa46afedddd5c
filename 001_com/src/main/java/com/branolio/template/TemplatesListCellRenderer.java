/*
 * Shows File entries by file name only instead of their full path, leaving other values to the
 * default rendering.
 */
package com.branolio.template;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class TemplatesListCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		JLabel c = (JLabel) super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);

		if (value != null && value instanceof File) {
			c.setText(((File) value).getName());
		}

		return c;
	}
}
