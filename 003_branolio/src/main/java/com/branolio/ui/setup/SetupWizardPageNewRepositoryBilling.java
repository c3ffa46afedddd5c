/*
 * Edits the billing settings of the Business stored under the wizard data key "business": a master
 * billing switch, invoice payment terms in days, and automatic invoice numbering with a format, a
 * per-client option and a starting counter. The constructor builds every widget once with
 * defaults. renderingPage later loads the Business values into them, and validateContents writes
 * them back. Listeners on the counter, format and per-client inputs keep a live preview of the
 * next invoice number from Business.generateInvoiceNumber, and item listeners show or hide the
 * rows that depend on each checkbox.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Business;
import com.branolio.util.widgets.UiFactory;
import com.branolio.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizardPageNewRepositoryBilling extends WizardPage {

	/**
	 * Used only to log a warning when the numbering help page cannot be opened.
	 */
	private static Logger log = LoggerFactory
			.getLogger(SetupWizardPageNewRepositoryBilling.class.getName());

	/**
	 * When unchecked, hides the whole numbering panel, including the payment terms row, through
	 * its item listener in buildUi.
	 */
	protected JCheckBox billingEnabledCheckBox;
	private JCheckBox invoiceNumberingCheckBox;
	private JCheckBox invoiceNumberingPerClientCheckBox;
	private JTextField invoiceNumberingFormatField;
	private JLabel invoiceNumberPreviewLabel;
	private JXSpinner dueDaysSpinner;
	private JXSpinner invoiceNumberingCounterSpinner;
	/**
	 * Set only at the end of renderingPage. Until then validateContents leaves the Business
	 * untouched, so the constructor defaults are never written over real data.
	 */
	private boolean rendered = false;

	public SetupWizardPageNewRepositoryBilling() {
		buildUi();
	}

	public static String getDescription() {
		return I18nSupport
				.getString("application.action.setup.repository.empty.billing");
	}

	/**
	 * Copies the Business into the widgets and expects the wizard data to hold a Business under
	 * "business". Each setSelected that changes a checkbox fires its item listener, which updates
	 * row visibility. Setting the format text fires the document listener, which refreshes the
	 * preview. The rendered flag is raised last, so validation stays off while the widgets are
	 * being filled.
	 */
	protected void renderingPage() {
		Business business = (Business) getWizardData("business");
		billingEnabledCheckBox.setSelected(business.isBillingEnabled());
		dueDaysSpinner.setValue(business.getDueDays());
		invoiceNumberingCheckBox.setSelected(business
				.getInvoiceNumberingEnabled());
		invoiceNumberingCounterSpinner.setValue(business
				.getInvoiceNumberingCounter());
		invoiceNumberingFormatField
				.setText(business.getInvoiceNumberingFormat());
		invoiceNumberingPerClientCheckBox.setSelected(business
				.getInvoiceNumberingPerClientEnabled());
		rendered = true;
	}

	/**
	 * Writes every widget back into the Business on each validation call and always returns null,
	 * so this page never reports an error. The Integer casts hold because both spinner models are
	 * built from int arguments.
	 */
	protected String validateContents(Component component, Object event) {
		if (!rendered)
			return null;
		Business business = (Business) getWizardData("business");
		business.setBillingEnabled(billingEnabledCheckBox.isSelected());
		business.setDueDays((Integer) dueDaysSpinner.getValue());
		business.setInvoiceNumberingEnabled(invoiceNumberingCheckBox
				.isSelected());
		business.setInvoiceNumberingCounter((Integer) invoiceNumberingCounterSpinner
				.getValue());
		business.setInvoiceNumberingFormat(invoiceNumberingFormatField
				.getText());
		business.setInvoiceNumberingPerClientEnabled(invoiceNumberingPerClientCheckBox
				.isSelected());
		return null;
	}

	private void buildUi() {
		ReadOnlyTextArea description = new ReadOnlyTextArea();
		description.setText(I18nSupport.getString("business.billing.description"));

		// numbering panel

		final JPanel numberingPanel = new JPanel();
		numberingPanel.setLayout(new GridBagLayout());

		billingEnabledCheckBox = new JCheckBox(
				I18nSupport.getString("business.billing.enabled"));
		billingEnabledCheckBox.setSelected(true);
		// Showing or hiding the panel follows the checkbox state, so unchecking billing hides the
		// payment terms and all numbering options together. numberingPanel is final so this inner
		// class can capture it.
		billingEnabledCheckBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				numberingPanel.setVisible(billingEnabledCheckBox.isSelected());
			}
		});
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());
		add(description,
				new GridBagConstraints(0, 0, 1, 1, 1D, 0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		add(billingEnabledCheckBox,
				new GridBagConstraints(0, 1, 1, 1, 1D, 0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		add(numberingPanel,
				new GridBagConstraints(0, 2, 1, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// An empty filler row with weighty 1 takes all spare vertical space, which keeps the rows
		// above it pinned to the top of the page.
		add(Box.createHorizontalBox(),
				new GridBagConstraints(0, 3, 1, 1, 1D, 1D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// invoice
		JLabel header = new JLabel(I18nSupport.getString("invoice"));
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		// Payment terms range from 0 to 365 days in steps of 1, starting at 0 until renderingPage
		// loads the stored value.
		dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, // Value
				0, // min
				365, // max
				1)); // step
		dueDaysSpinner.setColumns(4);
		JLabel dueDaysLabel = new JLabel(
				I18nSupport.getStringWithColon("invoice.terms"));
		JPanel dueDaysPanel = UiFactory.labeledField(null, dueDaysSpinner,
				I18nSupport.getString("measure.days"));

		// invoice numbering
		JLabel numberingLabel = new JLabel(
				I18nSupport.getString("business.billing.invoicenumbering"));
		numberingLabel.setFont(numberingLabel.getFont().deriveFont(Font.BOLD));
		invoiceNumberingCheckBox = new JCheckBox(
				I18nSupport.getString("business.billing.invoicenumbering.enabled"));
		// Defaults to on, matching the visibility of the numbering rows, which all start visible.
		invoiceNumberingCheckBox.setSelected(true);

		final JLabel invoiceNumberingCounterLabel = new JLabel(
				I18nSupport.getStringWithColon("business.billing.invoicenumbering.counter"));
		final JLabel invoiceNumberingFormatLabel = new JLabel(
				I18nSupport.getStringWithColon("business.billing.invoicenumbering.format"));
		final JLabel nextNumberLabel = new JLabel(
				I18nSupport.getStringWithColon("business.billing.invoicenumbering.nextnumber"));

		// The counter ranges from 0 to 99999 and starts at 1. This is the number the preview and
		// the example menu are generated from.
		invoiceNumberingCounterSpinner = new JXSpinner(new SpinnerNumberModel(1, // value
				0, // min
				99999, // max
				1));// step
		invoiceNumberingCounterSpinner.setColumns(5);
		// Fires only on later value changes, so it cannot run during buildUi, before the
		// per-client checkbox it reads has been created.
		invoiceNumberingCounterSpinner
				.addChangeListener(new ChangeListener() {
					
					@Override
					public void stateChanged(ChangeEvent e) {
						updateInvoicePreview();
					}
				});

		invoiceNumberingFormatField = new JTextField(35);
		// The default format is set before the document listener is attached. Otherwise the insert
		// event would call updateInvoicePreview while the per-client checkbox and the preview
		// label are still null.
		invoiceNumberingFormatField
				.setText(Business.DEFAULT_INVOICE_NUMBERING_FORMAT);
		// All three document events refresh the preview, so typing, deleting and setText (from
		// renderingPage or the example menu) each recompute the next number.
		invoiceNumberingFormatField.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent expevt) {
						updateInvoicePreview();
					}

					@Override
					public void insertUpdate(DocumentEvent expevt) {
						updateInvoicePreview();
					}

					@Override
					public void changedUpdate(DocumentEvent expevt) {
						updateInvoicePreview();
					}
				});

		invoiceNumberPreviewLabel = new JLabel();
		invoiceNumberPreviewLabel.setFont(invoiceNumberPreviewLabel.getFont()
				.deriveFont(Font.BOLD));
		final JXLinkLabel examplesLink = new JXLinkLabel(
				I18nSupport.getString("business.billing.invoicenumbering.format.examples"));
		examplesLink.setIcon(new TriangleIcon(5, 3, Color.BLACK));
		examplesLink.setHorizontalTextPosition(SwingConstants.LEFT);
		// The popup is rebuilt on every click, so each example is rendered with the current
		// per-client setting and counter value.
		examplesLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// build popup menu on the fly
				final boolean perClient = invoiceNumberingPerClientCheckBox
						.isSelected();
				final int counter = (Integer) invoiceNumberingCounterSpinner
						.getValue();
				// A null entry marks a separator position in the menu. The other entries are
				// format templates handed unchanged to Business.generateInvoiceNumber.
				String[] exampleFormats = { "${counter?string(\"000\")}",
						"${counter?string(\"0000\")}",
						"${counter?string(\"00000\")}", null,
						"ABC-${counter?string(\"000\")}",
						"${client.code}-${counter?string(\"000\")}",
						"${client.name}-${counter?string(\"000\")}", null,
						"${.now?string(\"yy\")}-${counter?string(\"000\")}",
						"${.now?string(\"yyyy\")}-${counter?string(\"000\")}",
						"${.now?string(\"MMddyyyy\")}-${counter?string(\"000\")}" };
				JPopupMenu menu = new JPopupMenu();
				for (final String format : exampleFormats) {
					if (format != null) {
						// The menu shows the rendered invoice number, while the raw template is
						// what gets copied into the field.
						String example = Business.generateInvoiceNumber(
								perClient, counter, format);
						JMenuItem item = new JMenuItem(example);
						item.setHorizontalAlignment(SwingConstants.RIGHT);
						item.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Replacing the field text fires the document listener, so the
								// preview updates to the chosen template.
								invoiceNumberingFormatField.setText(format);
							}
						});
						menu.add(item);
					} else {
						menu.addSeparator();
					}
				}
				// y equals the link height, so the popup opens directly below the link's left
				// edge.
				int x = 0;
				int y = examplesLink.getHeight();
				menu.show(examplesLink, x, y);
			}

		});
		final JPanel formatPanel = new JPanel();
		formatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		formatPanel.add(invoiceNumberingFormatField);
		formatPanel.add(Box.createHorizontalStrut(5));
		formatPanel.add(examplesLink);

		invoiceNumberingPerClientCheckBox = new JCheckBox(
				I18nSupport.getString("business.billing.invoicenumbering.perclient"));
		// The counter row is visible only when numbering is on and per-client numbering is off.
		// For example, numbering on with per-client checked hides both the counter label and the
		// spinner. The same rule is repeated in the numbering checkbox listener, so the state
		// stays consistent whichever box changes.
		invoiceNumberingPerClientCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateInvoicePreview();
				invoiceNumberingCounterLabel
						.setVisible(invoiceNumberingCheckBox.isSelected()
								&& !invoiceNumberingPerClientCheckBox
										.isSelected());

				invoiceNumberingCounterSpinner
						.setVisible(invoiceNumberingCheckBox.isSelected()
								&& !invoiceNumberingPerClientCheckBox
										.isSelected());
			}
		});
		
		// An explicit first preview is needed because the listeners fire only on later changes. At
		// this point the field holds the default format and the counter is 1, and all three inputs
		// that updateInvoicePreview reads now exist.
		updateInvoicePreview();

		JXLinkLabel moreInfoLink = new JXLinkLabel(
				I18nSupport.getString("common.action.learn_more"));
		moreInfoLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Any failure to open help is logged and swallowed, so the click handler never
				// throws into the event dispatch thread.
				try {
					SystemUtilities
							.openHelpFile("invoices.html#invoices-numbering");
				} catch (Exception e) {
					log.warn("Can't open help for automatic invoice numbering",
							e);
				}
			}
		});

		final JPanel numberingOneLineOptionsPanel = new JPanel();
		numberingOneLineOptionsPanel.setLayout(new FlowLayout(
				FlowLayout.LEFT, 0, 0));
		numberingOneLineOptionsPanel.add(invoiceNumberingCheckBox);
		numberingOneLineOptionsPanel.add(Box.createHorizontalStrut(5));
		numberingOneLineOptionsPanel.add(moreInfoLink);

		// Unchecking numbering hides the format row, the per-client box, the counter row and the
		// preview row. The numbering header, the checkbox itself and the help link stay visible,
		// so the user can turn numbering back on.
		invoiceNumberingCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				invoiceNumberingFormatLabel.setVisible(invoiceNumberingCheckBox
						.isSelected());
				formatPanel.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceNumberingPerClientCheckBox
						.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceNumberingCounterLabel
						.setVisible(invoiceNumberingCheckBox.isSelected()
								&& !invoiceNumberingPerClientCheckBox
										.isSelected());
				invoiceNumberingCounterSpinner
						.setVisible(invoiceNumberingCheckBox.isSelected()
								&& !invoiceNumberingPerClientCheckBox
										.isSelected());
				nextNumberLabel.setVisible(invoiceNumberingCheckBox
						.isSelected());
				invoiceNumberPreviewLabel.setVisible(invoiceNumberingCheckBox
						.isSelected());
			}
		});

		// layout numbering panel

		numberingPanel.setLayout(new GridBagLayout());
		// Rows are header 0, payment terms 1, numbering header 3, options 4, format 5, per-client
		// 6, counter 7 and preview 8. Row 2 is empty and takes no space. Column 0 holds
		// right-aligned labels and column 1 holds the inputs.
		numberingPanel.add(header, new GridBagConstraints(0, // x
				0, // y
				2, // width
				1, // height
				1D, // weightx
				0D, // weighty
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.HORIZONTAL, // fill
				new Insets(5, 5, 5, 5), // insets
				0, 0));
		numberingPanel.add(dueDaysLabel, new GridBagConstraints(0, // x
				1, // y
				1, // width
				1, // height
				0D, // weightx
				0D, // weighty
				GridBagConstraints.EAST, // anchor
				GridBagConstraints.NONE, // fill
				new Insets(5, 5, 5, 5), // insets
				0, 0));
		numberingPanel.add(dueDaysPanel, new GridBagConstraints(1, // x
				1, // y
				1, // width
				1, // height
				1D, // weightx
				0D, // weighty
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.HORIZONTAL, // fill
				new Insets(5, 5, 5, 5), // insets
				0, 0));
		numberingPanel.add(numberingLabel, new GridBagConstraints(0, // x
				3, // y
				2, // width
				1, // height
				1D, // weightx
				0D, // weighty
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.HORIZONTAL, // fill
				new Insets(15, 5, 5, 5), // insets
				0, 0));
		numberingPanel.add(numberingOneLineOptionsPanel,
				new GridBagConstraints(0, // x
						4, // y
						2, // width
						1, // height
						1D, // weightx
						0D, // weighty
						GridBagConstraints.WEST, // anchor
						GridBagConstraints.HORIZONTAL, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));
		numberingPanel.add(invoiceNumberingFormatLabel,
				new GridBagConstraints(0, // x
						5, // y
						1, // width
						1, // height
						0D, // weightx
						0D, // weighty
						GridBagConstraints.EAST, // anchor
						GridBagConstraints.NONE, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));
		numberingPanel.add(formatPanel, new GridBagConstraints(1, // x
				5, // y
				1, // width
				1, // height
				1D, // weightx
				0D, // weighty
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.NONE, // fill
				new Insets(5, 5, 5, 5), // insets
				0, 0));
		numberingPanel.add(invoiceNumberingPerClientCheckBox,
				new GridBagConstraints(1, // x
						6, // y
						1, // width
						1, // height
						1D, // weightx
						0D, // weighty
						GridBagConstraints.WEST, // anchor
						GridBagConstraints.NONE, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));
		numberingPanel.add(invoiceNumberingCounterLabel,
				new GridBagConstraints(0, // x
						7, // y
						1, // width
						1, // height
						0D, // weightx
						0D, // weighty
						GridBagConstraints.EAST, // anchor
						GridBagConstraints.NONE, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));
		numberingPanel.add(invoiceNumberingCounterSpinner,
				new GridBagConstraints(1, // x
						7, // y
						1, // width
						1, // height
						1D, // weightx
						0D, // weighty
						GridBagConstraints.WEST, // anchor
						GridBagConstraints.NONE, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));

		numberingPanel.add(nextNumberLabel,
				new GridBagConstraints(0, // x
						8, // y
						1, // width
						1, // height
						0D, // weightx
						0D, // weighty
						GridBagConstraints.EAST, // anchor
						GridBagConstraints.NONE, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));
		numberingPanel.add(invoiceNumberPreviewLabel,
				new GridBagConstraints(1, // x
						8, // y
						1, // width
						1, // height
						1D, // weightx
						0D, // weighty
						GridBagConstraints.WEST, // anchor
						GridBagConstraints.HORIZONTAL, // fill
						new Insets(5, 5, 5, 5), // insets
						0, 0));
	}

	/**
	 * Reads the per-client flag, the counter and the format text, and shows the generated number.
	 * It depends on all three widgets and the preview label being non-null, which is why every
	 * trigger is wired or invoked only after they exist.
	 */
	private void updateInvoicePreview() {
		boolean perClient = invoiceNumberingPerClientCheckBox.isSelected();
		String format = invoiceNumberingFormatField.getText();
		String preview = Business
				.generateInvoiceNumber(
						perClient,
						(Integer) invoiceNumberingCounterSpinner.getValue(),
						format);
		invoiceNumberPreviewLabel.setText(preview);
	}
}
