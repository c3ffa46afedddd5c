/*
 * Draws each list entry as two-line HTML, with the bold template name above its subject.
 */
package com.branolio.ui.invoice.email;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class TemplateCellRenderer extends DefaultListCellRenderer {

	public TemplateCellRenderer() {
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The default renderer supplies the selection colours and focus border; setText then
		// replaces the text it took from toString.
		Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value != null) {
			EmailTemplate template = (EmailTemplate) value;
			String name = template.getName();
			String subject = template.getSubject();
			setText("<html><b>" + name + "</b><br>" + subject);
		}
		return comp;
	}
}
