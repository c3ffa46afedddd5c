/*
 * Creates one, two or three taxes in one step and groups them. Radio buttons choose how many
 * taxes, which shows or hides the matching rows of name, rate and cumulative fields. On OK each
 * chosen tax is built, stamped with the current time and the repository's current person, and
 * passed to the TaxTable2, while one new TaxGroup collects a rule for each and goes to the
 * TaxGroupTable last. The second and third rules can each be made cumulative, and in both cases
 * they build on the first tax. The field widgets are built in createContentPanel before the radio
 * panel, because setting the tax count reads them.
 */
package com.branolio.ui.tax;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PercentField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

public class TaxWizardDialog extends OkCancelDialog {
    
    /**
     * One button is selected at a time through a ButtonGroup, starting with the one-tax button.
     */
    private JRadioButton oneTaxButton, twoTaxesButton, threeTaxesButton;
    
    private JLabel firstNameLabel, firstRateLabel;
    private LimitedTextField firstNameField;
    private PercentField firstRateField;
    
    private JLabel secondNameLabel, secondRateLabel;
    private LimitedTextField secondNameField;
    private PercentField secondRateField;
    private JCheckBox secondCumulativeBox;
    
    private JLabel thirdNameLabel, thirdRateLabel;
    private LimitedTextField thirdNameField;
    private PercentField thirdRateField;
    private JCheckBox thirdCumulativeBox;
    
    /**
     * Receives every tax created, in the order first, second, third.
     */
    private TaxTable2 taxAdder;
    /**
     * Receives the single group built from those taxes, after all taxes are added.
     */
    private TaxGroupTable groupListener;
    
    public TaxWizardDialog(Dialog parent, TaxTable2 taxAdder, TaxGroupTable groupListener) {
        super(parent, I18nSupport.getString("taxes.action.wizard"), true);
        this.taxAdder = taxAdder;
        this.groupListener = groupListener;
        
        okButton.setText( I18nSupport.getString("common.action.create") );
        
        // firstNameField must already exist here, having been built by createContentPanel.
        WindowFocuser.attachFocusListener(this,firstNameField);
    }

    private JPanel createTaxCountPanel() {
        oneTaxButton = new JRadioButton( I18nSupport.getString("taxes.action.wizard.taxes.one") );
        twoTaxesButton = new JRadioButton( I18nSupport.getString("taxes.action.wizard.taxes.two") );
        threeTaxesButton = new JRadioButton( I18nSupport.getString("taxes.action.wizard.taxes.three") );

        // All three buttons only re-run updateFieldVisibility, which reads the selection itself,
        // so the handlers are the same for each.
        oneTaxButton.addActionListener( new ActionListener() {
           public void actionPerformed(ActionEvent actionEvent) {
               updateFieldVisibility(); 
           }
        });

        twoTaxesButton.addActionListener( new ActionListener() {
           public void actionPerformed(ActionEvent actionEvent) {
               updateFieldVisibility(); 
           }
        });
        
        threeTaxesButton.addActionListener( new ActionListener() {
           public void actionPerformed(ActionEvent actionEvent) {
               updateFieldVisibility(); 
           }
        });
        
        ButtonGroup group = new ButtonGroup();
        group.add(oneTaxButton);
        group.add(twoTaxesButton);
        group.add(threeTaxesButton);
        // setSelected does not fire action listeners, so visibility is applied directly and the
        // dialog opens with only the first rows shown; this needs every name, rate and checkbox
        // widget to exist already.
        oneTaxButton.setSelected(true);
        updateFieldVisibility();
        
        JPanel panel = new JPanel();
        panel.setLayout( new FlowLayout(FlowLayout.LEFT,0,0));
        panel.add( oneTaxButton );
        panel.add( Box.createHorizontalStrut(5) );
        panel.add( twoTaxesButton );
        panel.add( Box.createHorizontalStrut(5) );
        panel.add( threeTaxesButton );
        return panel;
    }
    
    private void updateFieldVisibility() {
        // The flags are nested: three implies two, and two implies the first rows. For example,
        // choosing two shows the first and second rows, including the second cumulative box, and
        // hides all third-row widgets.
        boolean any = oneTaxButton.isSelected() || 
                      twoTaxesButton.isSelected() ||
                      threeTaxesButton.isSelected();
        boolean two = twoTaxesButton.isSelected() ||
                      threeTaxesButton.isSelected();
        boolean three = threeTaxesButton.isSelected();
        
        firstNameLabel.setVisible(any);
        firstNameField.setVisible(any);
        firstRateLabel.setVisible(any);
        firstRateField.setVisible(any);
        // Focus returns to the first name after each count change.
        firstNameField.requestFocus();
        
        secondNameLabel.setVisible(two);
        secondNameField.setVisible(two);
        secondRateLabel.setVisible(two);
        secondRateField.setVisible(two);
        secondCumulativeBox.setVisible(two);
        
        thirdNameLabel.setVisible(three);
        thirdNameField.setVisible(three);
        thirdRateLabel.setVisible(three);
        thirdRateField.setVisible(three);
        thirdCumulativeBox.setVisible(three);
        
        // pack resizes the dialog to fit the rows now visible, so it shrinks when fewer taxes are
        // chosen.
        pack();
    }
    
    
    @Override
    protected JComponent createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );
        
        JLabel taxesLabel = new JLabel( I18nSupport.getStringWithColon("taxes") );
        firstNameLabel = new JLabel( I18nSupport.getStringWithColon("tax.name") );
        firstRateLabel = new JLabel( I18nSupport.getStringWithColon("tax.defaultrate") );
        // Each name field is 12 columns wide with a 255 character limit, which isInputValid checks
        // on OK.
        firstNameField = new LimitedTextField(12);
        firstNameField.setName("tax.name");
        firstNameField.setCharactersLimit( 255 );
        // Rates use a pattern with grouping separators and three decimal places.
        firstRateField = new PercentField("#,###,###.000");
        
        secondNameLabel = new JLabel( I18nSupport.getStringWithColon("tax.name") );
        secondRateLabel = new JLabel( I18nSupport.getStringWithColon("tax.defaultrate") );
        secondNameField = new LimitedTextField(12);
        secondNameField.setName("tax.name");
        secondNameField.setCharactersLimit( 255 );
        secondRateField = new PercentField("#,###,###.000");
        secondCumulativeBox = new JCheckBox( I18nSupport.getString("taxes.action.wizard.twotaxes.cumulative") );

        thirdNameLabel = new JLabel( I18nSupport.getStringWithColon("tax.name") );
        thirdRateLabel = new JLabel( I18nSupport.getStringWithColon("tax.defaultrate") );
        thirdNameField = new LimitedTextField(12);
        thirdNameField.setName("tax.name");
        thirdNameField.setCharactersLimit( 255 );
        thirdRateField = new PercentField("#,###,###.000");
        thirdCumulativeBox = new JCheckBox( I18nSupport.getString("taxes.action.wizard.threetaxes.cumulative") );
        
        // Column 0 holds right-aligned labels and column 1 the fields, which take all extra width;
        // row 0 has the count buttons, rows 2 to 3 the first tax, rows 4 to 6 the second and rows
        // 7 to 9 the third.
        panel.add(taxesLabel, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,15,5),0,0));
        panel.add(createTaxCountPanel(), new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,15,5),0,0));

        panel.add(firstNameLabel, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        panel.add(firstNameField, new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        panel.add(firstRateLabel, new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,5,5,5),0,0));
        panel.add(firstRateField, new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));

        // A larger top inset separates each extra tax from the one above it.
        panel.add(secondNameLabel, new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
        panel.add(secondNameField, new GridBagConstraints(1,4,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(10,5,5,5),0,0));
        panel.add(secondRateLabel, new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,5,5,5),0,0));
        panel.add(secondRateField, new GridBagConstraints(1,5,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
        // The cumulative box sits under the rate field, in the field column.
        panel.add(secondCumulativeBox, new GridBagConstraints(1,6,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));

        panel.add(thirdNameLabel, new GridBagConstraints(0,7,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
        panel.add(thirdNameField, new GridBagConstraints(1,7,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(10,5,5,5),0,0));
        panel.add(thirdRateLabel, new GridBagConstraints(0,8,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,5,5,5),0,0));
        panel.add(thirdRateField, new GridBagConstraints(1,8,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
        panel.add(thirdCumulativeBox, new GridBagConstraints(1,9,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
        
        // The glue in row 10 takes all extra vertical space, so the visible rows stay at the top
        // when the dialog is larger than needed.
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0,10,2,1,2.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,0,5,5),0,0));
      
        return panel;
    }
    
    @Override
    protected boolean isInputValid() {
        // Looks for any text component in the dialog that is over its character limit; if one is
        // found, its limit message is shown in an error dialog and false is returned.
        JTextComponent component = TextComponentSupport.findExceededComponent(this);        
        if ( component != null ) {
            JOptionPane.showMessageDialog(this, 
                    TextComponentSupport.getCharactersLimitMessage(component), 
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void doInputAction() {
        // The same nested flags as in updateFieldVisibility decide which rows are read; hidden
        // rows are ignored even if they hold text.
        boolean isSecond = twoTaxesButton.isSelected() || threeTaxesButton.isSelected();
        boolean isThird = threeTaxesButton.isSelected();

        Tax firstTax = new Tax( firstNameField.getText(), firstRateField.getAmount() );
        firstTax.setCreated( new Date() );
        firstTax.setCreator( Repository.getInstance().getPerson() );
        // The group is created around the first rule, so every group from this wizard holds the
        // first tax.
        TaxRule firstRule = new TaxRule(firstTax);
        TaxGroup group = new TaxGroup(firstRule);
        group.setCreated( new Date() );
        group.setCreator( Repository.getInstance().getPerson() );
        
        // Taxes reach taxAdder in the order first, second, third, all before the group reaches
        // groupListener.
        taxAdder.addTax( firstTax );
        if ( isSecond ) {
            Tax secondTax = new Tax( secondNameField.getText(), secondRateField.getAmount() );
            secondTax.setCreated( new Date() );
            secondTax.setCreator( Repository.getInstance().getPerson() );
            TaxRule secondRule = new TaxRule(secondTax);
            // A cumulative second rule builds on the first tax.
            if ( secondCumulativeBox.isSelected() )
                secondRule.setCumulatedTax(firstTax);
            group.add(secondRule);            
            taxAdder.addTax( secondTax );
        }
        if ( isThird ) {
            Tax thirdTax = new Tax( thirdNameField.getText(), thirdRateField.getAmount() );
            thirdTax.setCreated( new Date() );
            thirdTax.setCreator( Repository.getInstance().getPerson() );
            TaxRule thirdRule = new TaxRule(thirdTax);
            // A cumulative third rule also builds on the first tax, not the second; with three
            // taxes and both boxes ticked, both extra rules point at the first tax.
            if ( thirdCumulativeBox.isSelected() )
                thirdRule.setCumulatedTax(firstTax);
            group.add(thirdRule);            
            taxAdder.addTax( thirdTax );
        }

        // The group is handed on only after every rule has been added, so the receiver gets it
        // complete.
        groupListener.addGroup(group);
    }
    
}
