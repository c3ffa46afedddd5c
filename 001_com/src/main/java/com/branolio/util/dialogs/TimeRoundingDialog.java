/*
 * Modal dialog that edits the TimeRoundingRule held by a TimeRoundingLabel: the rounding mode, the
 * ALL or EACH calculation, a rounding interval, a minimum interval and an on/off switch.
 * createContentPanel builds the controls first. The constructor then loads the label's rule into
 * them, and doInputAction builds a new rule from the controls and hands it back with setRule. The
 * rule keeps intervals in seconds while the spinners show whole minutes, so each direction
 * converts by 60.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.data.TimeRoundingRule;
import com.branolio.ui.OkCancelDialog;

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

public class TimeRoundingDialog extends OkCancelDialog {
	private JCheckBox enabledCheck;

	private JXSpinner roundingSpinner;

	private JXSpinner minimumSpinner;

	private JRadioButton roundUpButton;

	private JRadioButton roundDownButton;

	private JRadioButton roundNearestButton;

	private JRadioButton calcAllButton;

	private JRadioButton calcEachButton;

	private TimeRoundingLabel ruleHolder;

	public TimeRoundingDialog(Dialog owner, TimeRoundingLabel ruleHolder) {
		super(owner, I18nSupport.getString("item.timerounding"), true);
		this.ruleHolder = ruleHolder;
		TimeRoundingRule rule = ruleHolder.getRule();
		// Seconds to minutes: for example, a 900-second interval shows as 15.
		roundingSpinner.setValue(rule.getRoundingInterval() / 60);
		minimumSpinner.setValue(rule.getMinimumInterval() / 60);
		// Any mode other than DOWN or UP, including NEAREST, selects the nearest button.
		if (rule.getRoundingMode().equals(TimeRoundingRule.RoundingMode.DOWN)) {
			roundDownButton.setSelected(true);
		} else if (rule.getRoundingMode().equals(TimeRoundingRule.RoundingMode.UP)) {
			roundUpButton.setSelected(true);
		} else {
			roundNearestButton.setSelected(true);
		}
		// Any calculation other than ALL selects the each button.
		if (rule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
			calcAllButton.setSelected(true);
		} else {
			calcEachButton.setSelected(true);
		}
		// The box starts checked from createContentPanel. The item listener therefore fires,
		// greying out the other controls, only when the loaded rule is disabled.
		enabledCheck.setSelected(rule.isEnabled());
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		// The casts hold because both spinner models were built from int values.
		Integer rounding = (Integer) roundingSpinner.getValue();
		Integer minimum = (Integer) minimumSpinner.getValue();
		// The UP and ALL starting values are only placeholders. The branches below always replace
		// them, since the constructor selects one button in each group.
		TimeRoundingRule.RoundingMode mode = TimeRoundingRule.RoundingMode.UP;
		if (roundUpButton.isSelected()) {
			mode = TimeRoundingRule.RoundingMode.UP;
		} else if (roundDownButton.isSelected()) {
			mode = TimeRoundingRule.RoundingMode.DOWN;
		} else {
			mode = TimeRoundingRule.RoundingMode.NEAREST;
		}
		TimeRoundingRule.RoundingCalculation calculation = TimeRoundingRule.RoundingCalculation.ALL;
		if (calcAllButton.isSelected()) {
			calculation = TimeRoundingRule.RoundingCalculation.ALL;
		} else {
			calculation = TimeRoundingRule.RoundingCalculation.EACH;
		}
		// Minutes back to seconds: for example, 15 becomes 900, and a minimum of 0 stays 0.
		ruleHolder.setRule(TimeRoundingRule.valueOf(mode, calculation, rounding * 60, minimum * 60,
				enabledCheck.isSelected()));
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JLabel methodLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.method"));
		JLabel calculationLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.calculation"));
		JLabel intervalLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.interval"));
		JLabel minimumLabel = new JLabel(I18nSupport.getStringWithColon("item.timerounding.minimum"));
		roundUpButton = new JRadioButton(I18nSupport.getString("item.timerounding.method.up"));
		roundDownButton = new JRadioButton(I18nSupport.getString("item.timerounding.method.down"));
		roundNearestButton = new JRadioButton(I18nSupport.getString("item.timerounding.method.nearest"));
		// The button groups make the three modes, and below them the two calculations, mutually
		// exclusive.
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(roundUpButton);
		modeGroup.add(roundDownButton);
		modeGroup.add(roundNearestButton);
		JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		modePanel.add(roundUpButton);
		modePanel.add(Box.createHorizontalStrut(5));
		modePanel.add(roundDownButton);
		modePanel.add(Box.createHorizontalStrut(5));
		modePanel.add(roundNearestButton);
		calcAllButton = new JRadioButton(I18nSupport.getString("item.timerounding.calculation.all"));
		calcEachButton = new JRadioButton(I18nSupport.getString("item.timerounding.calculation.each"));
		ButtonGroup calculationGroup = new ButtonGroup();
		calculationGroup.add(calcAllButton);
		calculationGroup.add(calcEachButton);
		JPanel calculationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		calculationPanel.add(calcAllButton);
		calculationPanel.add(Box.createHorizontalStrut(5));
		calculationPanel.add(calcEachButton);
		// Rounding interval runs from 1 to 60 minutes in steps of 1, starting at 1.
		roundingSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 60, 1));
		roundingSpinner.setColumns(3);
		// Minimum interval runs from 0 to 1440 minutes, one day, starting at 0.
		minimumSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 60 * 24, 1));
		minimumSpinner.setColumns(3);
		final JPanel roundingPanel = SwingUtils.createLabeledFieldFromKey("time.minutes", roundingSpinner);
		final JPanel minimumPanel = SwingUtils.createLabeledFieldFromKey("time.minutes", minimumSpinner);
		enabledCheck = new JCheckBox(I18nSupport.getString("item.timerounding.enabled"));
		// Unchecking disables every rounding control except the checkbox itself, so the rule can
		// be switched back on.
		enabledCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean enable = enabledCheck.isSelected();
				roundUpButton.setEnabled(enable);
				roundDownButton.setEnabled(enable);
				roundNearestButton.setEnabled(enable);
				roundingPanel.setEnabled(enable);
				minimumPanel.setEnabled(enable);
				calcAllButton.setEnabled(enable);
				calcEachButton.setEnabled(enable);
			}
		});
		// Checked by default so the form starts enabled until the constructor loads the rule.
		enabledCheck.setSelected(true);

		// The grid puts labels in column 0 and controls in column 1 for rows 1 to 4. The checkbox
		// spans both columns in row 0.
		panel.add(enabledCheck, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		panel.add(methodLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		panel.add(modePanel, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(intervalLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(roundingPanel, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(minimumLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(minimumPanel, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(calculationLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(calculationPanel, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Glue in row 5 takes all extra space in both directions, keeping the form packed at the
		// top left.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

}
