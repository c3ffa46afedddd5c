/*
 * Builds the wizard page where taxes for a new repository are switched on and up to three taxes
 * are given a name and a default rate. A checkbox swaps the tax form with an empty placeholder,
 * and three radio buttons decide through updateFieldVisibility how many tax groups are visible.
 * validateContents sets the taxes flag on the shared Business object and publishes the tax names,
 * rates and cumulated flags as separate wizard data keys, clearing the keys of taxes not in use.
 * renderingPage loads nothing, so widget contents come only from the user's input.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.PercentAmountField;
import com.branolio.data.Business;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizardPageNewRepositoryTaxes extends WizardPage {

    /**
     * Used only by the help link to log a failure to open the taxes help section.
     */
    private static Logger LOG = LoggerFactory.getLogger(SetupWizardPageNewRepositoryTaxes.class.getName());
    /**
     * Source of the taxes-enabled flag written into the business; its item listener shows or hides
     * the whole tax form.
     */
    private JCheckBox taxesEnabledCheckBox;
    private JPanel taxesPanel;
    /**
     * Empty label shown in place of taxesPanel while taxes are off; it has the same vertical
     * weight, so the checkbox row stays at the top either way.
     */
    private JComponent disabledPlaceholder;
    /**
     * The three radios form one button group; the selected one fixes how many tax groups are shown
     * and stored.
     */
    private JRadioButton oneTaxRadio;
    private JRadioButton twoTaxesRadio;
    private JRadioButton threeTaxesRadio;
    private JLabel tax1NameLabel;
    private JLabel tax1RateLabel;
    private JTextField tax1NameField;
    private PercentAmountField tax1RateField;
    private JLabel tax2NameLabel;
    private JLabel tax2RateLabel;
    private JTextField tax2NameField;
    private PercentAmountField tax2RateField;
    private JCheckBox tax2CumulatedCheckBox;
    private JLabel tax3NameLabel;
    private JLabel tax3RateLabel;
    private JTextField tax3NameField;
    private PercentAmountField tax3RateField;
    private JCheckBox tax3CumulatedCheckBox;

    public SetupWizardPageNewRepositoryTaxes() {
        initComponents();
    }

    /**
     * Static, so the page title can be read without an instance; the text comes from the localized
     * resource key.
     */
    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.repository.empty.taxes");
    }

    /**
     * Left empty: the widgets are never refilled from the business or the wizard data, so they
     * keep what the user entered.
     */
    @Override
    protected void renderingPage() {
    }

    @Override
    protected String validateContents(final Component component, final Object object) {
        // Every call first resets all eight tax keys to null and then refills only those of the
        // taxes in use, so switching from three taxes to one leaves the tax2 and tax3 keys null
        // instead of holding earlier entries. With taxes disabled all keys stay null. Returning
        // null means no validation error is reported.
        Business business = (Business)getWizardData("business");
        business.setTaxesEnabled(taxesEnabledCheckBox.isSelected());
        putWizardData("tax1.name", null);
        putWizardData("tax1.rate", null);
        putWizardData("tax2.name", null);
        putWizardData("tax2.rate", null);
        putWizardData("tax2.cumulated", null);

        putWizardData("tax3.name", null);
        putWizardData("tax3.rate", null);
        putWizardData("tax3.cumulated", null);
        if(business.isTaxesEnabled()) {
            // twoTaxes is true for both the two- and three-tax choices, so choosing three stores
            // tax1, tax2 and tax3; tax1 is stored whenever taxes are enabled, whichever radio is
            // selected.
            boolean twoTaxes = twoTaxesRadio.isSelected() || threeTaxesRadio.isSelected();
            boolean threeTaxes = threeTaxesRadio.isSelected();
            
            putWizardData("tax1.name", tax1NameField.getText());
            // Names are stored as the raw field text, possibly empty; rates as returned by the
            // percent field's getAmount.
            putWizardData("tax1.rate", tax1RateField.getAmount());
            
            if(twoTaxes) {
                putWizardData("tax2.name", tax2NameField.getText());
                putWizardData("tax2.rate", tax2RateField.getAmount());
                putWizardData("tax2.cumulated", tax2CumulatedCheckBox.isSelected());
            }
            if(threeTaxes) {
                putWizardData("tax3.name", tax3NameField.getText());
                putWizardData("tax3.rate", tax3RateField.getAmount());
                putWizardData("tax3.cumulated", tax3CumulatedCheckBox.isSelected());
            }
        }
        return null;
    }

    /**
     * Creates the enable checkbox, help link, tax form and placeholder and places them in a grid:
     * checkbox and link in row 0, the form in row 1 and the placeholder in row 2, the last two
     * spanning both columns.
     */
    private void initComponents() {
        this.taxesEnabledCheckBox = new JCheckBox(I18nSupport.getString("taxes.enabled"));
        // The listener reads taxesPanel, disabledPlaceholder and tax1NameField when it fires,
        // which works because all of them are assigned before the user can toggle the box. Exactly
        // one of form and placeholder is visible, and enabling taxes also moves focus to the first
        // tax name.
        taxesEnabledCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent itemEvent) {
                taxesPanel.setVisible(taxesEnabledCheckBox.isSelected());
                disabledPlaceholder.setVisible(! taxesEnabledCheckBox.isSelected());
                if(taxesEnabledCheckBox.isSelected()) {
                    tax1NameField.requestFocus();
                }
            }
        });
        JXLinkLabel taxesLearnMore = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        taxesLearnMore.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                try {
                    // Opens the taxes section of the invoices help page; any exception is caught
                    // and logged so the wizard keeps running.
                    SystemUtilities.openHelpFile("invoices.html#invoices-taxes");
                } catch (Exception e) {
                    LOG.warn("Can't open help for taxes", e);
                }
            }
        });

        this.taxesPanel = createTaxesPanel();
        // Hidden at start to match the unchecked box; the placeholder needs no call because a new
        // JLabel is visible by default.
        taxesPanel.setVisible(false);

        this.disabledPlaceholder = new JLabel();
        setLayout(new GridBagLayout());
        add(taxesEnabledCheckBox,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        add(taxesLearnMore,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        add(taxesPanel,
            new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(disabledPlaceholder,
            new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Must run only after all tax widgets exist, since the visibility refresh at its end touches
     * every one of them; createTaxesPanel calls it after creating them.
     */
    private JPanel createTaxRadioPanel() {
        oneTaxRadio = new JRadioButton(I18nSupport.getString("taxes.action.wizard.taxes.one"));
        twoTaxesRadio = new JRadioButton(I18nSupport.getString("taxes.action.wizard.taxes.two"));
        threeTaxesRadio = new JRadioButton(I18nSupport.getString("taxes.action.wizard.taxes.three"));
        // Each radio triggers the same refresh; no listener is needed for deselection, because
        // selecting another radio fires that radio's own listener.
        oneTaxRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                updateFieldVisibility();
            }
        });
        twoTaxesRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                updateFieldVisibility();
            }
        });
        threeTaxesRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                updateFieldVisibility();
            }
        });

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(oneTaxRadio);
        buttonGroup.add(twoTaxesRadio);
        buttonGroup.add(threeTaxesRadio);
        // One tax is the default choice, and the immediate refresh hides the tax2 and tax3 groups
        // before the panel is first shown.
        oneTaxRadio.setSelected(true);
        updateFieldVisibility();

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        radioPanel.add(oneTaxRadio);
        radioPanel.add(Box.createHorizontalStrut(5));
        radioPanel.add(twoTaxesRadio);
        radioPanel.add(Box.createHorizontalStrut(5));
        radioPanel.add(threeTaxesRadio);
        return radioPanel;
    }

    /**
     * Visibility nests by count: tax1 is shown for any choice, tax2 for two or three, tax3 only
     * for three. For example, choosing two shows the tax1 and tax2 labels and fields plus the tax2
     * cumulated box, and hides all five tax3 widgets. Each call also moves focus to the first tax
     * name field.
     */
    private void updateFieldVisibility() {
        boolean showTax1 = oneTaxRadio.isSelected() || twoTaxesRadio.isSelected() || threeTaxesRadio.isSelected();
        boolean showTax2 = twoTaxesRadio.isSelected() || threeTaxesRadio.isSelected();
        boolean showTax3 = threeTaxesRadio.isSelected();
        tax1NameLabel.setVisible(showTax1);
        tax1NameField.setVisible(showTax1);
        tax1RateLabel.setVisible(showTax1);
        tax1RateField.setVisible(showTax1);
        tax1NameField.requestFocus();
        tax2NameLabel.setVisible(showTax2);
        tax2NameField.setVisible(showTax2);
        tax2RateLabel.setVisible(showTax2);
        tax2RateField.setVisible(showTax2);
        tax2CumulatedCheckBox.setVisible(showTax2);

        tax3NameLabel.setVisible(showTax3);
        tax3NameField.setVisible(showTax3);
        tax3RateLabel.setVisible(showTax3);
        tax3RateField.setVisible(showTax3);
        tax3CumulatedCheckBox.setVisible(showTax3);
    }

    /**
     * Builds the tax form: a description and the radio row on top, then each tax group as a name
     * row and a rate row, with tax2 and tax3 each followed by a cumulated checkbox. The widgets
     * are created before createTaxRadioPanel is called, because its visibility refresh needs them.
     */
    protected JPanel createTaxesPanel() {
        JPanel taxesPanel = new JPanel();
        taxesPanel.setLayout(new GridBagLayout());
        JLabel taxesDescription = new JLabel(I18nSupport.getString("taxes.action.wizard.taxes.description"));

        tax1NameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        tax1RateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        tax1NameField = new JTextField(12);
        // All three rate fields are built with the same format pattern string.
        tax1RateField = new PercentAmountField("#,###,###.000");

        tax2NameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        tax2RateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        tax2NameField = new JTextField(12);
        tax2RateField = new PercentAmountField("#,###,###.000");
        tax2CumulatedCheckBox = new JCheckBox(I18nSupport.getString("taxes.action.wizard.twotaxes.cumulative"));

        tax3NameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        tax3RateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        tax3NameField = new JTextField(12);
        tax3RateField = new PercentAmountField("#,###,###.000");
        tax3CumulatedCheckBox = new JCheckBox(I18nSupport.getString("taxes.action.wizard.threetaxes.cumulative"));

        taxesPanel.add(taxesDescription,
            new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        taxesPanel.add(createTaxRadioPanel(),
                new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 15, 5), 0, 0));
        taxesPanel.add(tax1NameLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        taxesPanel.add(tax1NameField,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        taxesPanel.add(tax1RateLabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        taxesPanel.add(tax1RateField,
                new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The 10-pixel top inset separates the tax2 group from tax1; the tax3 group uses the same
        // gap.
        taxesPanel.add(tax2NameLabel,
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        taxesPanel.add(tax2NameField,
                new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        taxesPanel.add(tax2RateLabel,
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        taxesPanel.add(tax2RateField,
                new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The cumulated checkboxes span both columns; tax1 has none.
        taxesPanel.add(tax2CumulatedCheckBox,
                new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        taxesPanel.add(tax3NameLabel,
                new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        taxesPanel.add(tax3NameField,
                new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        taxesPanel.add(tax3RateLabel,
                new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        taxesPanel.add(tax3RateField,
                new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        taxesPanel.add(tax3CumulatedCheckBox,
                new GridBagConstraints(0, 9, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The glue in the last row takes all spare vertical space, keeping the visible rows packed
        // at the top when groups are hidden.
        taxesPanel.add(Box.createHorizontalGlue(), 
                new GridBagConstraints(0, 10, 2, 1, 2.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
        return taxesPanel;
    }
}
