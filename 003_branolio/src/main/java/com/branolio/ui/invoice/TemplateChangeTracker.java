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
 * Tracks changes to the controls of a template panel and marks the panel
 * as changed through its "changed" client property.
 *
 */
class TemplateChangeTracker implements DocumentListener, ChangeListener, ItemListener, PropertyChangeListener {

    private InvoiceTemplatePanel panel;

    public TemplateChangeTracker(InvoiceTemplatePanel panel) {
        this.panel = panel;
    }
    /**
     * Agrega los listeners a los componentes
     * @param c componente a observar
     **/
    public void addListeners(JComponent c) {
        // The first matching type wins, so each component is registered for exactly one kind of
        // event.
        if (c instanceof JCheckBox) {
            ((JCheckBox) c).addItemListener(this);
        } else if (c instanceof JComboBox) {
            ((JComboBox) c).addItemListener(this);
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(this);
        } else if (c instanceof JSpinner) {
            ((JSpinner) c).addChangeListener(this);
        } else if (c instanceof JLabel) {
            // A label counts as changed only when its icon is replaced.
            c.addPropertyChangeListener("icon", this);
        } else if (c instanceof JXLinkLabel) {
            // For link labels, only a change of the "file" property is tracked.
            c.addPropertyChangeListener("file", this);
        }
    }

    /**
     * Handles a change event for a document object
     * @param e the document event
     */
    public void insertUpdate(DocumentEvent e) {
        // Any insertion, removal or attribute change in the text marks the panel.
        markChanged();
    }
    public void removeUpdate(DocumentEvent e) {
        markChanged();
    }
    public void changedUpdate(DocumentEvent e) {
        markChanged();
    }
    /**
     * Handles an item event thrown by a checkbox or
     * combo box
     * @param e the item event
     */
    public void itemStateChanged(ItemEvent e) {
        // A combo change fires both DESELECTED and SELECTED events. Handling both is harmless
        // because the flag is only ever set to true.
        markChanged();
    }
    public void stateChanged(ChangeEvent e) {
        markChanged();
    }

    public void propertyChange(PropertyChangeEvent e) {
        markChanged();
    }

    private void markChanged() {
        // This class never clears the flag, so whoever reads "changed" must reset it.
        panel.putClientProperty("changed", true);
    }
}
