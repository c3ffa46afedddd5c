/*
 * Flags an InvoiceTemplatePanel as modified when any watched component changes, by putting true
 * into the panel's "changed" client property. Callers register each component with watch, which
 * picks the listener by component type: item events for check boxes and combo boxes, document
 * events for text components, change events for spinners, and property events for a label's icon
 * or a link label's "object". The tracker only ever writes true, and nothing here sets the flag
 * back to false.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.JXLinkLabel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The invoice change tracker tracks changes in Swing components and sets the
 * "changed" client property of the {@link InvoiceTemplatePanel} when changes
 * occur.
 */
class InvoiceChangeTracker implements DocumentListener, ChangeListener, ItemListener, PropertyChangeListener {
	
	/**
	 * The single panel that every watched component reports to.
	 */
	private InvoiceTemplatePanel panel;
	
	public InvoiceChangeTracker(InvoiceTemplatePanel panel) {
		this.panel = panel;
	}
	
	/**
	 * Components of any other type are ignored without error. Watching the same component twice
	 * registers this listener twice, which only repeats the same flag write.
	 */
	public void watch(JComponent component) {
		if (component instanceof JCheckBox) {
			((JCheckBox) component).addItemListener(this);
		} else if (component instanceof JComboBox) {
			((JComboBox) component).addItemListener(this);
		} else if (component instanceof JTextComponent) {
			((JTextComponent) component).getDocument().addDocumentListener(this);
		} else if (component instanceof JSpinner) {
			((JSpinner) component).addChangeListener(this);
		} else if (component instanceof JLabel) {
			// Only the icon property is observed, so text changes on a plain label are not
			// tracked.
			component.addPropertyChangeListener("icon", this);
		} else if (component instanceof JXLinkLabel) {
			component.addPropertyChangeListener("object", this);
		}
	}
	
	/**
	 * Insert, remove and attribute changes in a document all count as edits.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		markChanged();
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		markChanged();
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		markChanged();
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		markChanged();
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		markChanged();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		markChanged();
	}
	
	/**
	 * putClientProperty fires a property change only when the value actually changes, so listeners
	 * on the panel are notified once per switch to true, not on every keystroke.
	 */
	private void markChanged() {
		panel.putClientProperty("changed", true);
	}
}
