/*
 * A formatted number field and a unit combo together edit a Distance. setDistance pushes a value
 * and a unit into the two controls. getDistance parses the field's current text back into a
 * BigDecimal with the selected unit. Edits in either control are announced again as "distance" or
 * "unit" property changes on this panel.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

public class DistanceField extends JPanel {

    private JFormattedTextField valueField;
    protected JComboBox unitCombo;

    public DistanceField() {
        this(new Distance());
    }

    public DistanceField(Distance d) {
        // The components must exist before setDistance writes into them.
        initComponents();
        setDistance(d);
    }

    public final void setDistance(Distance d) {
        valueField.setValue(d.getValue());
        unitCombo.setSelectedItem(d.getUnit());
    }

    /**
     * Reads the visible text rather than the committed value and normalises it for BigDecimal
     * using the default locale's symbols: grouping separators are dropped, the decimal separator
     * becomes '.', and the minus sign becomes '-'. With ',' grouping and '.' decimal, "1,234.50"
     * becomes "1234.50". Empty or unparsable text makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public final Distance getDistance() {
        DecimalFormat format = new DecimalFormat("#,##0.00");
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        String s = removeChar(valueField.getText(), symbols.getGroupingSeparator());
        s = s.replace(symbols.getDecimalSeparator(), '.');
        s = s.replace(symbols.getMinusSign(), '-');

        BigDecimal value = new BigDecimal(s);
        DistanceUnit unit = (DistanceUnit) unitCombo.getSelectedItem();
        return new Distance(value, unit);
    }

    public final void setUnit(DistanceUnit u) {
        unitCombo.setSelectedItem(u);
    }

    public final DistanceUnit getUnit() {
        return (DistanceUnit) unitCombo.getSelectedItem();
    }

    private String removeChar(String s, char c) {
        StringBuffer buf = new StringBuffer(s);
        // Walking from the end means a deletion never shifts characters that have not been checked
        // yet.
        for (int i = buf.length() - 1; i >= 0; i--) {
            if (buf.charAt(i) == c) {
                buf.deleteCharAt(i);
            }
        }
        return buf.toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        valueField.setEnabled(enabled);
        unitCombo.setEnabled(enabled);
    }

    @Override
    public void requestFocus() {
        valueField.requestFocus();
        // Selection is deferred to the event queue, so it runs after events already queued,
        // including the focus change.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                valueField.selectAll();
            }
        });
    }

    private void initComponents() {
        DecimalFormat format = new DecimalFormat("#,##0.00");

        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setFormat(format);
        // Invalid text is allowed while typing, and each edit that parses is committed at once, so
        // the "value" listener below fires as the user types.
        formatter.setAllowsInvalid(true);
        formatter.setCommitsOnValidEdit(true);

        valueField = new JFormattedTextField(formatter);
        valueField.setColumns(6);
        valueField.setHorizontalAlignment(JTextField.TRAILING);
        valueField.addPropertyChangeListener("value", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A null old value means the event is never suppressed as unchanged; the new
                // Distance is parsed again from the text on each commit.
                firePropertyChange("distance", null, getDistance());
            }
        });
        valueField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        valueField.selectAll();
                    }
                });
            }
        });

        unitCombo = new JComboBox();
        unitCombo.setModel(new DefaultComboBoxModel(DistanceUnit.UNITS));
        unitCombo.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    DistanceUnit unit = (DistanceUnit) value;
                    if (unit.equals(DistanceUnit.KILOMETER)) {
                        label.setText(I18nSupport.getString("trip.distance.unit.kilometer") + " (" + unit.getCode() + ")");
                    } else if (unit.equals(DistanceUnit.MILE)) {
                        label.setText(I18nSupport.getString("trip.distance.unit.mile") + " (" + unit.getCode() + ")");
                    } else {
                        label.setText(unit.getCode());
                    }
                }
                return label;
            }
        });
        unitCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo change fires DESELECTED and then SELECTED, and only the second is
                // reported. The exception is a selection that becomes null, where no SELECTED
                // event follows.
                if (e.getStateChange() == ItemEvent.SELECTED || unitCombo.getSelectedItem() == null) {
                    firePropertyChange("unit", null, unitCombo.getSelectedItem());
                }
            }
        });

        setLayout(new GridBagLayout());
        // The number field takes all extra width, while the combo keeps its preferred width with a
        // 5-pixel gap.
        add(valueField, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        add(unitCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
