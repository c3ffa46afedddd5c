/*
 * Modal dialog that edits a TimeRoundingRule held by a TimeRoundingLabel. createContentPanel
 * builds the enable checkbox, the rounding mode and calculation radio groups, and two minute
 * spinners. The constructor then loads the holder's rule into them, converting its seconds into
 * minutes. doInputAction reads the controls back, converts minutes to seconds and stores a new
 * rule on the holder. Unchecking the enable box greys out every other control, but their values
 * are still saved.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.data.TimeRoundingRule;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

/**
 * A dialog to edit a <code>TimeRoundingRule</code>.
 * 
 * @see TimeRoundingRule
 *
 */
public class TimeRoundingDialog extends BaseDialog {

    private JCheckBox enabledCheckBox;
    
    private JXSpinner roundingIntervalSpinner;
    private JXSpinner minimumIntervalSpinner;
    
    private JRadioButton roundUpButton;
    private JRadioButton roundDownButton;
    private JRadioButton roundNearestButton;

    private JRadioButton calculateAllButton;
    private JRadioButton calculateEachButton;

    /**
     * The rule is read from here once in the constructor and written back in doInputAction.
     */
    private TimeRoundingLabel ruleHolder;
    
    /**
     * Creates a new <code>TimeRoundingDialog</code> instance.
     * 
     * @param parent the parent <code>Dialog</code>
     * @param holder the <code>TimeRoundingLabel</code> holding the rule value
     */
    public TimeRoundingDialog(Dialog parent, TimeRoundingLabel holder) {
        super(parent, I18nSupport.getString("item.timerounding"), true);
        // The spinners and buttons used below are only assigned in createContentPanel, so they
        // must already exist by the time super returns.
        this.ruleHolder = holder;
            
        // Rule intervals are in seconds and the spinners in minutes, so each is divided by 60
        // using integer division. 900 seconds shows 15, while 90 seconds shows 1 and is saved back
        // as 60.
        TimeRoundingRule rule = holder.getRoundingRule();
        // Set the values from current rule        
        roundingIntervalSpinner.setValue(new Integer(rule.getRoundingInterval() / 60));
        minimumIntervalSpinner.setValue(new Integer(rule.getMinimumInterval() / 60));
        // Any mode other than DOWN or UP selects nearest, and any calculation other than ALL
        // selects each.
        if (rule.getRoundingMode().equals(TimeRoundingRule.RoundingMode.DOWN)) {
            roundDownButton.setSelected(true);
        } else if (rule.getRoundingMode().equals(TimeRoundingRule.RoundingMode.UP)) {
            roundUpButton.setSelected(true);
        } else {
            roundNearestButton.setSelected(true);
        }
        if (rule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
            calculateAllButton.setSelected(true);
        } else {
            calculateEachButton.setSelected(true);
        }        
        // This is done after the radio buttons are set. If the rule is disabled, deselecting the
        // box fires its listener and greys out the controls just loaded.
        enabledCheckBox.setSelected(rule.isEnabled());
        okButton.setText(I18nSupport.getString("common.action.done"));
    }
    
    @Override
    protected void doInputAction() {
        Integer roundingMinutes = (Integer)roundingIntervalSpinner.getValue();
        Integer minimumMinutes = (Integer)minimumIntervalSpinner.getValue();

        // UP is only a starting value. The final else also covers the case where no button is
        // selected, which gives NEAREST.
        TimeRoundingRule.RoundingMode roundingMode = TimeRoundingRule.RoundingMode.UP;
        if (roundUpButton.isSelected()) {
            roundingMode = TimeRoundingRule.RoundingMode.UP;
        } else if (roundDownButton.isSelected()) {
            roundingMode = TimeRoundingRule.RoundingMode.DOWN;
        } else {
            roundingMode = TimeRoundingRule.RoundingMode.NEAREST;
        }

        TimeRoundingRule.RoundingCalculation roundingCalculation = TimeRoundingRule.RoundingCalculation.ALL;
        if (calculateAllButton.isSelected()) {
            roundingCalculation = TimeRoundingRule.RoundingCalculation.ALL;
        } else {
            roundingCalculation = TimeRoundingRule.RoundingCalculation.EACH;
        }
            
        // Minutes go back to seconds: a rounding interval of 15 and a minimum of 5 produce 900 and
        // 300.
        TimeRoundingRule rule = TimeRoundingRule.valueOf(roundingMode,
                roundingCalculation, new Integer(roundingMinutes * 60), 
                new Integer(minimumMinutes * 60), enabledCheckBox.isSelected());
        ruleHolder.setRoundingRule(rule);
    }
    
    @Override
    protected JPanel createContentPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        JLabel methodLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.method"));
        JLabel calculationLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.calculation"));
        JLabel intervalLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.interval"));
        JLabel minimumLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.minimum"));

        roundUpButton = new JRadioButton(I18nSupport.getString("item.timerounding.method.up"));
        roundDownButton = new JRadioButton(I18nSupport.getString("item.timerounding.method.down"));
        roundNearestButton = new JRadioButton(I18nSupport.getString("item.timerounding.method.nearest"));
        
        ButtonGroup methodGroup = new ButtonGroup();
        methodGroup.add(roundUpButton);
        methodGroup.add(roundDownButton);
        methodGroup.add(roundNearestButton);
        
        JPanel methodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        methodPanel.add(roundUpButton);
        methodPanel.add(Box.createHorizontalStrut(5));
        methodPanel.add(roundDownButton);
        methodPanel.add(Box.createHorizontalStrut(5));
        methodPanel.add(roundNearestButton);
        
        calculateAllButton = new JRadioButton(I18nSupport.getString("item.timerounding.calculation.all"));
        calculateEachButton = new JRadioButton(I18nSupport.getString("item.timerounding.calculation.each"));
        
        ButtonGroup calculationGroup = new ButtonGroup();
        calculationGroup.add(calculateAllButton);
        calculationGroup.add(calculateEachButton);
        
        JPanel calculationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        calculationPanel.add(calculateAllButton);
        calculationPanel.add(Box.createHorizontalStrut(5));
        calculationPanel.add(calculateEachButton);
                
        // The rounding interval runs from 1 to 60 minutes and starts at 1. The minimum interval
        // runs from 0 to 60 and starts at 0, so zero is possible only for the minimum.
        roundingIntervalSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 60, 1));
        roundingIntervalSpinner.setColumns(3);

        minimumIntervalSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 60, 1));
        minimumIntervalSpinner.setColumns(3);
        
        // Each spinner is wrapped in a panel with a localised minutes label. The listener below
        // enables or disables these panels rather than the spinners directly.
        final JPanel intervalPanel = UiFactory.keyedLabeledField("time.minutes", roundingIntervalSpinner);
        final JPanel minimumPanel = UiFactory.keyedLabeledField("time.minutes", minimumIntervalSpinner);

        this.enabledCheckBox = new JCheckBox(I18nSupport.getString("item.timerounding.enabled"));
        // The same handler runs for both check and uncheck, copying the box's state onto every
        // radio button and both spinner panels.
        this.enabledCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean enabled = enabledCheckBox.isSelected();
                roundUpButton.setEnabled(enabled);
                roundDownButton.setEnabled(enabled);
                roundNearestButton.setEnabled(enabled);
                intervalPanel.setEnabled(enabled);
                minimumPanel.setEnabled(enabled);
                calculateAllButton.setEnabled(enabled);
                calculateEachButton.setEnabled(enabled);
            }
        });
        // A new checkbox starts unchecked, so checking it here fires the listener and leaves every
        // control enabled before the constructor loads the rule.
        this.enabledCheckBox.setSelected(true);
        
        // The checkbox spans both columns of the first row. Rows 1 to 4 each pair a right-aligned
        // label with its left-aligned control.
        panel.add(enabledCheckBox, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        
        panel.add(methodLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(methodPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        panel.add(intervalLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(intervalPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        panel.add(minimumLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(minimumPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        
        panel.add(calculationLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(calculationPanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        
        // Takes all spare width and height in the last row so that the rows above keep their
        // preferred sizes.
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0,5,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));        
        
        return panel;
    }
}
