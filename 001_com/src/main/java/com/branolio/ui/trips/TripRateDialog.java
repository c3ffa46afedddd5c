/*
 * Shared form for a TripRate with a name, price, distance unit and enabled flag.
 * createContentPanel builds the widgets and their grid layout. loadRate copies a rate into those
 * widgets and saveRate copies them back, so the two mirror each other over the same four fields.
 * isInputValid refuses confirmation while any text field is over its characters limit.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.TripRate;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.MoneyField;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

abstract class TripRateDialog extends OkCancelDialog {

    /**
     * These fields are assigned only in createContentPanel and have no initializers; if that
     * method runs from the superclass constructor, an initializer would run after super() and
     * reset them.
     */
    protected LimitedTextField nameField;
    protected MoneyField priceField;
    protected JComboBox distanceUnitBox;
    protected JCheckBox enabledBox;

    public TripRateDialog(Dialog parent, String title, boolean isModal) {
        super(parent, title, isModal);

        // This reads nameField, so createContentPanel must already have run inside super(), or the
        // field is still null at this point.
        WindowFocuser.attachFocusListener(this, this.nameField);
    }

    protected void loadRate(TripRate rate) {
        this.nameField.setText(rate.getName());
        this.priceField.setMoney(rate.getPrice());
        // A unit not among DistanceUnit.UNITS leaves the selection unchanged, because a
        // non-editable JComboBox ignores items missing from its model.
        this.distanceUnitBox.setSelectedItem(rate.getDistanceUnit());
        this.enabledBox.setSelected(rate.getEnabled());
    }

    protected void saveRate(TripRate rate) {
        String name = this.nameField.getText();
        Money price = this.priceField.getMoney();
        // The model holds only DistanceUnit values, so the cast holds, and a DefaultComboBoxModel
        // built from an array starts with its first element selected.
        DistanceUnit distanceUnit = (DistanceUnit)this.distanceUnitBox.getSelectedItem();
        boolean enabled = this.enabledBox.isSelected();

        rate.setName(name);
        rate.setPrice(price);
        rate.setDistanceUnit(distanceUnit);
        rate.setEnabled(enabled);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());

        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("trip.rate.name"));
        JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("trip.rate.price"));
        JLabel distanceUnitLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance.unit"));

        this.nameField = new LimitedTextField(30);
        this.nameField.setName("trip.rate.name");
        // The 255 limit is what isInputValid checks through findExceededComponent, so a
        // 300-character name is rejected there rather than cut off while typing.
        this.nameField.setCharactersLimit(255);
        
        // Read as a DecimalFormat pattern, this groups thousands and keeps three fraction digits,
        // so 1234.5 shows as 1,234.500.
        this.priceField = new MoneyField(Money.valueOf(), "#,###,##0.000");
        // The left-aligned FlowLayout with zero gaps keeps the field at its preferred width while
        // the grid cell around it stretches horizontally.
        JPanel priceWrapPanel = new JPanel();
        priceWrapPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        priceWrapPanel.add(this.priceField);

        this.distanceUnitBox = new JComboBox();
        this.distanceUnitBox.setModel(new DefaultComboBoxModel(DistanceUnit.UNITS));
        this.distanceUnitBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel result = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Kilometer and mile show a localized name with the code in parentheses, any other
                // unit shows only its code, and a null value keeps the default rendering.
                if (value != null) {
                    DistanceUnit unit = (DistanceUnit)value;
                    if (unit.equals(DistanceUnit.KILOMETER)) result.setText(I18nSupport.getString("trip.distance.unit.kilometer") + " (" + unit.getCode() + ")");
                    else if (unit.equals(DistanceUnit.MILE)) result.setText(I18nSupport.getString("trip.distance.unit.mile") + " (" + unit.getCode() + ")");
                    else result.setText(unit.getCode());
                }
                return result;
            }
        });

        this.enabledBox = new JCheckBox(I18nSupport.getString("trip.rate.enabled"));
        // A new rate starts enabled unless loadRate sets it otherwise.
        this.enabledBox.setSelected(true);

        p.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        p.add(this.nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        p.add(priceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        p.add(priceWrapPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        p.add(distanceUnitLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        p.add(this.distanceUnitBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        p.add(this.enabledBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        // This empty label spans both columns and takes all spare space, so the real rows stay
        // packed at the top.
        p.add(new JLabel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return p;
    }

    @Override
    protected boolean isInputValid() {
        // Any text component in this dialog over its limit stops confirmation: its limit message
        // is shown under the dialog title and false is returned.
        JTextComponent exceededField = TextComponentSupport.findExceededComponent(this);
        if (exceededField != null) {
            JOptionPane.showMessageDialog(this,
                    TextComponentSupport.getCharactersLimitMessage(exceededField),
                    this.getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
