/*
 * Radio-button pair that chooses between unit-based and hourly pricing, kept as a QuantityType and
 * announced through a "quantityType" property change. Both buttons share one ButtonGroup, so
 * selecting one deselects the other. Only the unit button carries a listener, because its
 * deselection can only mean that hourly was picked.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.data.QuantityType;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PricingTypeSelector extends JPanel {

    private JRadioButton hourlyButton;
    private JRadioButton unitButton;
    private QuantityType quantityType;
    
    public PricingTypeSelector() {
        initComponents();
        setQuantityType(QuantityType.UNIT);
    }

    private void initComponents() {
        unitButton = new JRadioButton(I18nSupport.getString("item.pricing.unitbased"));
        hourlyButton = new JRadioButton(I18nSupport.getString("item.pricing.hourly"));
        
        ButtonGroup group = new ButtonGroup();
        group.add(unitButton);
        group.add(hourlyButton);
        
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.add(unitButton);
        this.add(Box.createHorizontalStrut(5));
        this.add(hourlyButton);
        
        unitButton.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent e) {
                if (unitButton.isSelected()) {
                    setQuantityType(QuantityType.UNIT);
                } else {
                    setQuantityType(QuantityType.HOUR);
                }
            }
        });
    }
    
    public void setQuantityType(QuantityType type) {
        QuantityType oldValue = quantityType;
        // The field is updated before a button is selected. Selecting the unit button fires its
        // listener, which re-enters this method with the same type, so the nested call sees no
        // change and at construction only the outer call fires null to UNIT.
        this.quantityType = type;
        // type must not be null, as it is dereferenced here. Any type other than HOUR selects the
        // unit button.
        if (type.equals(QuantityType.HOUR)) {
            hourlyButton.setSelected(true);
        } else {
            unitButton.setSelected(true);
        }
        firePropertyChange("quantityType", oldValue, type);
    }
    
    public QuantityType getQuantityType() {
        // Answers from the buttons rather than from the field, so it always matches the visible
        // selection.
        return hourlyButton.isSelected() ? QuantityType.HOUR : QuantityType.UNIT;
    }
    
    public void setTypeEnabled(QuantityType type, boolean enabled) {
        if (type.equals(QuantityType.HOUR)) {
            hourlyButton.setEnabled(enabled);
        } else if (type.equals(QuantityType.UNIT)) {
            unitButton.setEnabled(enabled);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        hourlyButton.setEnabled(enabled);
        unitButton.setEnabled(enabled);
    }
}
