/*
 * An abstract dialog for choosing one of three discount modes (fixed, percentage or none), each
 * radio enabling its own input. createContentPanel builds the radios, fields and listeners; the
 * constructor then selects the radio that matches the given Discount, focuses that radio's input
 * once the dialog opens, and preloads the percentage value. Subclasses supply the fixed-amount
 * editor through createFixedField and read the result through the protected fields.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.PercentAmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.data.Discount;
import com.branolio.ui.BaseDialog;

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

/**
 * Dialog for changing discounts. Usage: create an
 * instance of a subclass, call pack() and set location
 * relative to the parent component, then show the
 * dialog.
 */
public abstract class DiscountDialog extends BaseDialog {
	/**
	 * Protected, so subclasses can read which mode the user chose and the values entered.
	 */
	protected JRadioButton fixedRadio;
	protected JRadioButton percentageRadio;
	protected JRadioButton noneRadio;

	protected JComponent fixedField;
	protected PercentAmountField percentageField;
	private JXLinkLabel hundredPercentLink;

	public DiscountDialog(Dialog parent, Discount discount)	{
		super(parent, I18nSupport.getString("discount"), true);
		okButton.setText(I18nSupport.getString("common.action.done"));
		setResizable(false);

		// For a disabled discount the stored type is not consulted at all.
		if (!discount.isEnabled()) {
			noneRadio.setSelected(true);
			FocusUtil.requestFocusWhenOpened(this, noneRadio);
		} else {
			// Any type other than PERCENTAGE falls through to the fixed branch.
			if (discount.getDiscountType().equals(Discount.PERCENTAGE)) {
				percentageRadio.setSelected(true);
				FocusUtil.requestFocusWhenOpened(this, percentageField);
			} else {
				fixedRadio.setSelected(true);
				FocusUtil.requestFocusWhenOpened(this, fixedField);
			}
		}

		// Preloaded whatever the mode, so switching to percentage later shows the stored value.
		percentageField.setAmount(discount.getPercentageValue());
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		fixedRadio = new JRadioButton(I18nSupport.getString("discount.fixed"));
		// Item events fire on both selection and deselection, so the three radio listeners
		// together settle which inputs end up enabled.
		fixedRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fixedField.setEnabled(fixedRadio.isSelected());
				percentageField.setEnabled(!fixedRadio.isSelected());
				hundredPercentLink.setEnabled(!fixedRadio.isSelected());
			}
		});
		// The focus request is deferred with invokeLater so it runs after the current click event
		// has been handled.
		fixedRadio.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						fixedField.requestFocus();
					}
				});
			}
		});
		// The listeners above refer to fixedField, percentageField and hundredPercentLink before
		// these are assigned; they only read them when fired, by which time all three are set.
		fixedField = createFixedField();

		percentageRadio = new JRadioButton(I18nSupport.getString("discount.percentage"));
		percentageRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fixedField.setEnabled(!percentageRadio.isSelected());
				percentageField.setEnabled(percentageRadio.isSelected());
				hundredPercentLink.setEnabled(percentageRadio.isSelected());
			}
		});
		percentageRadio.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						percentageField.requestFocus();
					}
				});
			}
		});
		percentageField = new PercentAmountField();
		hundredPercentLink = new JXLinkLabel("100%");
		hundredPercentLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The link labelled 100% stores 1.0, so amounts in this field are fractions (1.0 =
				// 100%).
				percentageField.setAmount(new BigDecimal("1.0"));
			}
		});

		noneRadio = new JRadioButton(I18nSupport.getString("discount.none"));
		noneRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fixedField.setEnabled(!noneRadio.isSelected());
				percentageField.setEnabled(!noneRadio.isSelected());
				hundredPercentLink.setEnabled(!noneRadio.isSelected());
			}
		});

		// The group makes the three radios mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(fixedRadio);
		group.add(percentageRadio);
		group.add(noneRadio);

		// Rows start at 1; fixedField spans columns 1–2 because it has no link beside it, while
		// row 2 puts the 100% link in column 2.
		p.add(fixedRadio, new GridBagConstraints(0, 1, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		p.add(fixedField, new GridBagConstraints(1, 1, 2, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		p.add(percentageRadio, new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		p.add(percentageField, new GridBagConstraints(1, 2, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		p.add(hundredPercentLink, new GridBagConstraints(2, 2, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		p.add(noneRadio, new GridBagConstraints(0, 3, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		// Glue spanning four columns with full weight absorbs extra space, keeping the controls
		// packed at the top-left.
		p.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 4, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return p;
	}

	/**
	 * Called from createContentPanel, which runs before the constructor body uses the fields; an
	 * implementation cannot rely on subclass fields set in the subclass constructor.
	 */
	protected abstract JComponent createFixedField();
}
