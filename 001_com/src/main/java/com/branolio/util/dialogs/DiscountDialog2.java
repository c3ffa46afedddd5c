/*
 * Abstract modal dialog offering three exclusive discount choices: a fixed amount, a percentage,
 * or none. createContentPanel builds the radios and editors, and the subclass supplies the
 * fixed-amount editor through createFixedEditor. Each radio's item listener enables only the
 * editors that belong to the current choice. The constructor then selects the radio matching the
 * given Discount, which fires those listeners and sets the initial enabled state. It also loads
 * the stored percentage, and the protected fields give subclasses the controls.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.PercentField;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Discount;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public abstract class DiscountDialog2 extends OkCancelDialog {
	// ui
	protected JRadioButton fixedRadio;
	protected JRadioButton percentageRadio;
	protected JRadioButton noneRadio;
	protected JComponent fixedEditor;
	protected PercentField percentageField;
	private JXLinkLabel hundredPercentLink;
	
	// constructor
	public DiscountDialog2(Dialog owner, Discount discount) {
		super(owner, I18nSupport.getString("discount"), true);
		
		okButton.setText(I18nSupport.getString("common.action.done"));
		setResizable(false);
		
		if (!discount.isEnabled()) {
			noneRadio.setSelected(true);
			WindowFocuser.attachFocusListener(this, noneRadio);
		}
		else if (discount.getDiscountType().equals(Discount.PERCENTAGE)) {
			percentageRadio.setSelected(true);
			WindowFocuser.attachFocusListener(this, percentageField);
		}
		else {
			fixedRadio.setSelected(true);
			WindowFocuser.attachFocusListener(this, fixedEditor);
		}
		
		// Loaded whichever radio is chosen, so switching to percentage later shows the stored
		// value.
		percentageField.setAmount(discount.getPercentageValue());
	}
	
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		// create controls
		fixedRadio = new JRadioButton(I18nSupport.getString("discount.fixed"));
		// Each radio listener runs on both select and deselect and sets all three editors. For
		// example, selecting fixed enables fixedEditor and disables the percentage field and its
		// 100% link.
		fixedRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				fixedEditor.setEnabled(fixedRadio.isSelected());
				percentageField.setEnabled(!fixedRadio.isSelected());
				hundredPercentLink.setEnabled(!fixedRadio.isSelected());
			}
		});
		fixedRadio.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				// Queued so that the focus request runs after the click has finished being
				// processed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						fixedEditor.requestFocus();						
					}
				});
			}
		});
		// Created after fixedRadio's listeners are attached; those listeners read fixedEditor only
		// when they fire, so this order works.
		this.fixedEditor = createFixedEditor();
		
		percentageRadio = new JRadioButton(I18nSupport.getString("discount.percentage"));
		percentageRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				fixedEditor.setEnabled(!percentageRadio.isSelected());
				percentageField.setEnabled(percentageRadio.isSelected());
				hundredPercentLink.setEnabled(percentageRadio.isSelected());
			}
		});
		percentageRadio.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						percentageField.requestFocus();						
					}
				});
			}
		});
		percentageField = new PercentField();
		hundredPercentLink = new JXLinkLabel("100%");
		hundredPercentLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				// Sets the amount to 1, which the link text presents as 100%.
				percentageField.setAmount(BigDecimal.ONE);
			}
		});
		
		noneRadio = new JRadioButton(I18nSupport.getString("discount.none"));
		noneRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				fixedEditor.setEnabled(!noneRadio.isSelected());
				percentageField.setEnabled(!noneRadio.isSelected());
				hundredPercentLink.setEnabled(!noneRadio.isSelected());
			}
		});
		
		ButtonGroup discTypeGroup = new ButtonGroup();
		discTypeGroup.add(fixedRadio);
		discTypeGroup.add(percentageRadio);
		discTypeGroup.add(noneRadio);
		
		panel.add(fixedRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		// Spans two columns so the fixed editor lines up across the percentage field and the link
		// in the row below.
		panel.add(fixedEditor, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		panel.add(percentageRadio, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(percentageField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(hundredPercentLink, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

		panel.add(noneRadio, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		
		// Takes all extra width and height, keeping the three rows packed at the top left.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				
		return panel;
	}
	
	/**
	 * Called from createContentPanel during the superclass constructor, so implementations run
	 * before subclass field initializers and must not rely on them.
	 */
	protected abstract JComponent createFixedEditor();
}
