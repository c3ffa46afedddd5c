/*
 * Wizard that creates one, two or three taxes at once, plus a tax group holding a rule for each.
 * Radio buttons choose the count and show or hide the second and third tax rows. On confirm, each
 * chosen tax is added to the tax table and the new group to the group table. The second and third
 * taxes can each be marked cumulative, which ties their rule to the first tax.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.PercentAmountField;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TaxWizardDialog extends BaseDialog {

    /**
     * Placed in one ButtonGroup in createTaxCountPanel. The selected button decides which rows are
     * visible and how many taxes doInputAction creates.
     */
    private JRadioButton oneTaxRadio;
    private JRadioButton twoTaxesRadio;
    private JRadioButton threeTaxesRadio;

    /**
     * Widgets for the first tax, which every mode creates.
     */
    private JLabel nameLabel;
    private JLabel rateLabel;
    private JTextField nameField;
    private PercentAmountField rateField;

    /**
     * Widgets for the second tax, shown when two or three taxes are chosen.
     */
    private JLabel twoTaxesNameLabel;
    private JLabel twoTaxesRateLabel;
    private JTextField twoTaxesNameField;
    private PercentAmountField twoTaxesRateField;
    private JCheckBox twoTaxesCumulativeCheck;

    /**
     * Widgets for the third tax, shown only when three taxes are chosen.
     */
    private JLabel threeTaxesNameLabel;
    private JLabel threeTaxesRateLabel;
    private JTextField threeTaxesNameField;
    private PercentAmountField threeTaxesRateField;
    private JCheckBox threeTaxesCumulativeCheck;

    /**
     * Tables that receive the created taxes and the created group.
     */
    private TaxTable taxTable;
    private TaxGroupTable groupTable;

    public TaxWizardDialog(Dialog parent, TaxTable taxTable, TaxGroupTable groupTable) {
        super(parent, I18nSupport.getString("taxes.action.wizard"), true);
        this.taxTable = taxTable;
        this.groupTable = groupTable;
        okButton.setText(I18nSupport.getString("common.action.create"));
        // Reads nameField after super returns, so it depends on createContentPanel having already
        // run.
        FocusUtil.requestFocusWhenOpened(this, nameField);
    }

    private JPanel createTaxCountPanel() {
        oneTaxRadio = new JRadioButton(I18nSupport.getString("taxes.action.wizard.taxes.one"));
        twoTaxesRadio = new JRadioButton(I18nSupport.getString("taxes.action.wizard.taxes.two"));
        threeTaxesRadio = new JRadioButton(I18nSupport.getString("taxes.action.wizard.taxes.three"));

        // Each button refreshes the visible rows when clicked, and all three use the same handler
        // body.
        oneTaxRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFieldVisibility();
            }
        });
        twoTaxesRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFieldVisibility();
            }
        });
        threeTaxesRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFieldVisibility();
            }
        });

        ButtonGroup group = new ButtonGroup();
        group.add(oneTaxRadio);
        group.add(twoTaxesRadio);
        group.add(threeTaxesRadio);

        // One tax is the default. The explicit update is needed because setSelected does not fire
        // the action listeners above.
        oneTaxRadio.setSelected(true);
        updateFieldVisibility();

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(oneTaxRadio);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(twoTaxesRadio);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(threeTaxesRadio);
        return panel;
    }

    /**
     * The three flags nest: the first-tax rows show for any selection, the second for two or
     * three, and the third only for three. Choosing two, for example, shows rows one and two and
     * hides row three. Focus then returns to the first name field, and pack resizes the dialog to
     * fit the rows now shown.
     */
    private void updateFieldVisibility() {
        boolean oneTax = (oneTaxRadio.isSelected() ||
            twoTaxesRadio.isSelected() ||
            threeTaxesRadio.isSelected());
        boolean twoTaxes = (twoTaxesRadio.isSelected() ||
            threeTaxesRadio.isSelected());
        boolean threeTaxes = (threeTaxesRadio.isSelected());

        nameLabel.setVisible(oneTax);
        nameField.setVisible(oneTax);
        rateLabel.setVisible(oneTax);
        rateField.setVisible(oneTax);
        nameField.requestFocus();

        twoTaxesNameLabel.setVisible(twoTaxes);
        twoTaxesNameField.setVisible(twoTaxes);
        twoTaxesRateLabel.setVisible(twoTaxes);
        twoTaxesRateField.setVisible(twoTaxes);
        twoTaxesCumulativeCheck.setVisible(twoTaxes);

        threeTaxesNameLabel.setVisible(threeTaxes);
        threeTaxesNameField.setVisible(threeTaxes);
        threeTaxesRateLabel.setVisible(threeTaxes);
        threeTaxesRateField.setVisible(threeTaxes);
        threeTaxesCumulativeCheck.setVisible(threeTaxes);

        pack();
    }

    /**
     * Lays out the form on a GridBagLayout. The question and the radio row span both columns at
     * the top. Each tax then gets a name row and a rate row, and the second and third taxes also
     * get a full-width cumulative checkbox. All widgets are created before createTaxCountPanel is
     * called, because it runs updateFieldVisibility, which touches every one of them.
     */
    protected JComponent createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JLabel howManyTaxesLabel = new JLabel(I18nSupport.getString("taxes.action.wizard.taxes.description"));
        nameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        rateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        nameField = new JTextField(12);
        rateField = new PercentAmountField("#,###,###.000");

        twoTaxesNameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        twoTaxesRateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        twoTaxesNameField = new JTextField(12);
        twoTaxesRateField = new PercentAmountField("#,###,###.000");
        twoTaxesCumulativeCheck = new JCheckBox(I18nSupport.getString("taxes.action.wizard.twotaxes.cumulative"));

        threeTaxesNameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        threeTaxesRateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        threeTaxesNameField = new JTextField(12);
        threeTaxesRateField = new PercentAmountField("#,###,###.000");
        threeTaxesCumulativeCheck = new JCheckBox(I18nSupport.getString("taxes.action.wizard.threetaxes.cumulative"));

        // Rows 0 and 1 span both columns. The 15-pixel bottom inset on row 1 separates the choice
        // from the first tax's fields.
        panel.add(howManyTaxesLabel, new GridBagConstraints(
                0, 0, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_END,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(createTaxCountPanel(), new GridBagConstraints(
                0, 1, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_END,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 15, 5), 0, 0));

        // Labels sit right-aligned in column 0 with no weight, and fields fill column 1, which
        // takes all extra width.
        panel.add(nameLabel, new GridBagConstraints(
                0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(
                1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(rateLabel, new GridBagConstraints(
                0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(rateField, new GridBagConstraints(
                1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // The 10-pixel top inset marks where the second tax block starts, and row 7 does the same
        // for the third.
        panel.add(twoTaxesNameLabel, new GridBagConstraints(
                0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(twoTaxesNameField, new GridBagConstraints(
                1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(twoTaxesRateLabel, new GridBagConstraints(
                0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(twoTaxesRateField, new GridBagConstraints(
                1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The checkbox spans both columns on its own row.
        panel.add(twoTaxesCumulativeCheck, new GridBagConstraints(
                0, 6, 2, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        panel.add(threeTaxesNameLabel, new GridBagConstraints(
                0, 7, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(threeTaxesNameField, new GridBagConstraints(
                1, 7, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(threeTaxesRateLabel, new GridBagConstraints(
                0, 8, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(threeTaxesRateField, new GridBagConstraints(
                1, 8, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(threeTaxesCumulativeCheck, new GridBagConstraints(
                0, 9, 2, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // Trailing glue with weighty 1 absorbs spare vertical space, so the visible rows stay at
        // the top.
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(
                0, 10, 2, 1, 2, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Always creates the first tax and a group built from its rule. It then adds the second and
     * third taxes as the radio selection requires, appending each tax to the tax table as it goes
     * and the group last. With three taxes and both boxes ticked, the table gains three rows, and
     * the group holds three rules, the last two cumulated on the first tax.
     */
    protected void doInputAction() {
        // addingFirstTax controls the second tax and addingSecondTax the third. They count the
        // taxes added beyond the one that is always created.
        boolean addingFirstTax = (twoTaxesRadio.isSelected() || threeTaxesRadio.isSelected());
        boolean addingSecondTax = threeTaxesRadio.isSelected();
        Tax tax = new Tax(nameField.getText(), rateField.getAmount());
        tax.setCreated(new Date());
        TaxRule rule = new TaxRule(tax);

        // The group is built from the first rule, so that rule is always in it.
        TaxGroup group = new TaxGroup(rule);
        group.setCreated(new Date());
        // Added before the later taxes, so the table order matches the form order.
        taxTable.addTax(tax);

        if (addingFirstTax) {
            Tax tax2 = new Tax(twoTaxesNameField.getText(), twoTaxesRateField.getAmount());
            tax2.setCreated(new Date());
            TaxRule rule2 = new TaxRule(tax2);
            if (twoTaxesCumulativeCheck.isSelected()) {
                // The cumulative base is the first tax, for both the second and the third rule.
                rule2.setCumulatedTax(tax);
            }
            group.add(rule2);
            taxTable.addTax(tax2);
        }

        if (addingSecondTax) {
            Tax tax3 = new Tax(threeTaxesNameField.getText(), threeTaxesRateField.getAmount());
            tax3.setCreated(new Date());
            TaxRule rule3 = new TaxRule(tax3);
            if (threeTaxesCumulativeCheck.isSelected()) {
                // This is also the first tax, not the second, so the third rule never cumulates on
                // tax2.
                rule3.setCumulatedTax(tax);
            }
            group.add(rule3);
            taxTable.addTax(tax3);
        }

        // The group is added only after all its rules are in place.
        groupTable.addGroup(group);
    }

}
