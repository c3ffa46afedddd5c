/*
 * Wizard page that shows a business's billing settings and copies the user's edits back into that
 * same business object. renderingPage fills the controls from the "business" wizard data and then
 * sets pageLoaded; validateContents copies every control back into that object. buildLayout runs
 * once from the constructor. It builds the controls and wires listeners that show or hide the
 * billing and numbering rows as the checkboxes change. Through updateInvoicePreview, those
 * listeners also regenerate a sample invoice number whenever the counter, the format or the
 * per-client choice changes.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Business;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.SystemUtilities;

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
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page which allows specification of billing preferences.
 * 
 */

public class SetupWizardPageNewRepositoryBilling extends WizardPage {

	/**
	 * Used only to log failures to open the help pages behind the two learn-more links.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(SetupWizardPageNewRepositoryBilling.class.getName());

	/**
	 * Its selection is saved as the business's billing flag and also toggles the visibility of the
	 * whole billing panel.
	 */
	protected JCheckBox billingEnabledCheckBox;

	private JXSpinner dueDaysSpinner;

	private JCheckBox invoiceNumberingCheckBox;

	private JXSpinner invoiceCounterSpinner;

	private LimitedTextField invoiceFormatField;

	private JCheckBox perClientCheckBox;

	private JLabel invoicePreviewLabel;

	private JCheckBox recurringInvoicesCheckBox;

	/**
	 * Stays false until renderingPage has loaded the business, so validateContents cannot
	 * overwrite stored values with the constructor's defaults.
	 */
	private boolean pageLoaded = false;

	public SetupWizardPageNewRepositoryBilling() {
		buildLayout();
	}

	public static String getDescription() {
		return I18nSupport
				.getString("application.action.setup.repository.empty.billing");
	}

	@Override
	protected void renderingPage() {
		// The "business" entry must already hold a Business; if it is absent, the next line throws
		// a NullPointerException.
		Business business = (Business) getWizardData("business");
		// Setting controls here fires their listeners whenever a value changes. The billing panel,
		// the numbering rows and the counter row then follow the loaded values, and the spinner
		// and format field refresh the preview.
		billingEnabledCheckBox.setSelected(business.isBillingEnabled());
		dueDaysSpinner.setValue(business.getDueDays());
		invoiceNumberingCheckBox.setSelected(business
				.getInvoiceNumberingEnabled());
		invoiceCounterSpinner.setValue(business.getInvoiceNumberingCounter());
		invoiceFormatField.setText(business.getInvoiceNumberingFormat());
		perClientCheckBox.setSelected(business
				.getInvoiceNumberingPerClientEnabled());
		recurringInvoicesCheckBox.setSelected(business
				.isRecurringInvoicesEnabled());
		// Set last, so a validation that runs while the controls above are still being filled
		// returns early instead of copying half-loaded values.
		pageLoaded = true;
	}

	@Override
	protected String validateContents(Component component, Object object) {
		// Before the first rendering nothing is checked or copied, and null lets the wizard treat
		// the page as valid.
		if (!pageLoaded)
			return null;

		// If any text field on this page is over its character limit, the page is blocked with
		// that field's limit message and the business is left unchanged for this pass; for
		// example, a 101-character format is rejected.
		JTextComponent exceededTextComponent = TextComponentSupport
				.findExceededComponent(this);
		if (exceededTextComponent != null) {
			return TextComponentSupport
					.getCharactersLimitMessage(exceededTextComponent);
		}
		Business business = (Business) getWizardData("business");
		business.setBillingEnabled(billingEnabledCheckBox.isSelected());
		// The casts hold because both spinners use a SpinnerNumberModel built from int arguments,
		// which stores Integer values.
		business.setDueDays((Integer) dueDaysSpinner.getValue());
		business.setInvoiceNumberingEnabled(invoiceNumberingCheckBox
				.isSelected());
		business.setInvoiceNumberingCounter((Integer) invoiceCounterSpinner
				.getValue());
		// The format is saved exactly as typed, even when empty; only the length check above
		// applies to it.
		business.setInvoiceNumberingFormat(invoiceFormatField.getText());
		business.setInvoiceNumberingPerClientEnabled(perClientCheckBox
				.isSelected());
		business.setRecurringInvoicesEnabled(recurringInvoicesCheckBox
				.isSelected());
		// Always null once the values are copied, so apart from the length check this page never
		// blocks the wizard.
		return null;
	}

	/**
	 * Builds the controls in dependency order. The preview is first computed, and can first be
	 * triggered, only after the counter spinner, format field, preview label and per-client
	 * checkbox that it reads all exist.
	 */
	private void buildLayout() {
		// The main description area
		ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
		descriptionTextArea.setText(I18nSupport
				.getString("business.billing.description"));

		final JPanel billingPanel = new JPanel();

		// Panel holding the billing settings, shown only when billing is enabled
		billingPanel.setLayout(new GridBagLayout());


		// Enable/disable billing checkbox
		billingEnabledCheckBox = new JCheckBox(
				I18nSupport.getString("business.billing.enabled"));
		// Selected before its listener is attached, so no event fires here, and the billing panel
		// starts visible to match.
		billingEnabledCheckBox.setSelected(true);
		billingEnabledCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Hiding the panel hides every billing control at once, but validateContents still
				// saves their values.
				billingPanel.setVisible(billingEnabledCheckBox.isSelected());
			}
		});

		// Our panel has to contain everything, its a main panel
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());
		add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		add(billingEnabledCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 0), 0, 0));
		add(billingPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// Filler in the last row. Its weighty of 1.0 takes all spare height, keeping the
		// description, checkbox and billing panel at the top.
		add(Box.createHorizontalBox(), new GridBagConstraints(0, 3, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// General billing setup components

		JLabel invoicesSectionLabel = new JLabel(
				I18nSupport.getString("invoices"));
		invoicesSectionLabel.setFont(invoicesSectionLabel.getFont()
				.deriveFont(Font.BOLD));

		// Due days run from 0 to 365 in steps of 1; the value stays 0 until renderingPage loads
		// the business value.
		dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
		dueDaysSpinner.setColumns(4);

		JLabel invoiceTermsLabel = new JLabel(
				I18nSupport.getStringWithColon("invoice.terms"));
		JPanel dueDaysFieldPanel = SwingUtils.createLabeledField(null,
				dueDaysSpinner, I18nSupport.getString("measure.days"));

		// Invoice numbering customization
		JLabel invoiceNumberingSectionLabel = new JLabel(
				I18nSupport.getString("business.billing.invoicenumbering"));
		invoiceNumberingSectionLabel.setFont(invoiceNumberingSectionLabel
				.getFont().deriveFont(Font.BOLD));
		invoiceNumberingCheckBox = new JCheckBox(
				I18nSupport.getString("business.billing.invoicenumbering.enabled"));
		// Selected before its listener is attached further down, so the numbering rows start
		// visible and no event fires here.
		invoiceNumberingCheckBox.setSelected(true);
		final JLabel invoiceCounterLabel = new JLabel(
				I18nSupport.getStringWithColon("business.billing.invoicenumbering.counter"));
		final JLabel invoiceFormatLabel = new JLabel(
				I18nSupport.getStringWithColon("business.billing.invoicenumbering.format"));
		final JLabel invoiceNextnumberLabel = new JLabel(
				I18nSupport.getStringWithColon("business.billing.invoicenumbering.nextnumber"));
		// The counter starts at 1 and is limited to 0 through 99999; each change regenerates the
		// preview.
		invoiceCounterSpinner = new JXSpinner(new SpinnerNumberModel(1, 0,
				99999, 1));
		invoiceCounterSpinner.setColumns(5);
		invoiceCounterSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateInvoicePreview();
			}
		});
		invoiceFormatField = new LimitedTextField(35);
		invoiceFormatField.setName("business.billing.invoicenumbering.format");
		// This 100-character limit is the one the exceeded-component check in validateContents
		// enforces for the format.
		invoiceFormatField.setCharactersLimit(100);
		// The default is set before the document listener is attached, so this call does not reach
		// updateInvoicePreview, which could not run yet because perClientCheckBox and
		// invoicePreviewLabel are still null.
		invoiceFormatField.setText(Business.DEFAULT_INVOICE_NUMBERING_FORMAT);
		invoiceFormatField.getDocument().addDocumentListener(
				new DocumentListener() {
					// All three document events refresh the preview, so typing, deleting and a
					// setText from the examples menu each update it.
					public void removeUpdate(DocumentEvent e) {
						updateInvoicePreview();
					}

					public void insertUpdate(DocumentEvent e) {
						updateInvoicePreview();
					}

					public void changedUpdate(DocumentEvent e) {
						updateInvoicePreview();
					}
				});
		invoicePreviewLabel = new JLabel();
		invoicePreviewLabel
				.setFont(invoicePreviewLabel.getFont().deriveFont(Font.BOLD));
		final JXLinkLabel invoiceNumberExamplesLabel = new JXLinkLabel(
				I18nSupport.getString("business.billing.invoicenumbering.format.examples"));
		invoiceNumberExamplesLabel.setIcon(new TriangleIcon(5, 3));
		invoiceNumberExamplesLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		invoiceNumberExamplesLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Samples use the per-client flag and counter as they are when the menu opens, not
				// when an item is picked.
				final boolean invoiceNumberingPerClientEnabled = perClientCheckBox
						.isSelected();
				final int invoiceNumberingCounter = (Integer) invoiceCounterSpinner
						.getValue();
				// Each null entry becomes a menu separator, splitting the nine formats into three
				// groups of three.
				String formats[] = { 
						"${counter?string(\"000\")}",
						"${counter?string(\"0000\")}",
						"${counter?string(\"00000\")}",
						null,
						"ABC-${counter?string(\"000\")}",
						"${client.code}-${counter?string(\"000\")}",
						"${client.name}-${counter?string(\"000\")}",
						null,
						"${.now?string(\"yy\")}-${counter?string(\"000\")}",
						"${.now?string(\"yyyy\")}-${counter?string(\"000\")}",
						"${.now?string(\"MMddyyyy\")}-${counter?string(\"000\")}" 
				};
				JPopupMenu menu = new JPopupMenu();
				for (final String format : formats) {
					if (format != null) {
						// The item shows a generated sample, while its action stores the raw
						// format. Picking an item therefore replaces the field text, and the
						// field's document listener then refreshes the preview.
						String invoiceSampleNumber = Business
								.generateInvoiceNumber(
										invoiceNumberingPerClientEnabled,
										invoiceNumberingCounter, format);
						JMenuItem item = new JMenuItem(invoiceSampleNumber);
						item.setHorizontalAlignment(SwingConstants.RIGHT);
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								invoiceFormatField.setText(format);
							}
						});
						menu.add(item);
					} else {
						menu.addSeparator();
					}
				}
				// Showing the popup at the label's height places it directly below the link,
				// aligned with its left edge.
				menu.show(invoiceNumberExamplesLabel, 0,
						invoiceNumberExamplesLabel.getHeight());
			}
		});
		JPanel invoiceNumberFormatPanel = new JPanel();
		invoiceNumberFormatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,
				0));
		invoiceNumberFormatPanel.add(invoiceFormatField);
		invoiceNumberFormatPanel.add(Box.createHorizontalStrut(5));
		invoiceNumberFormatPanel.add(invoiceNumberExamplesLabel);
		perClientCheckBox = new JCheckBox(I18nSupport.getString(
				"business.billing.invoicenumbering.perclient"));
		perClientCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The preview is regenerated because generateInvoiceNumber takes the per-client
				// flag as input.
				updateInvoicePreview();
				// The counter row is shown only while numbering is on and per-client numbering is
				// off. The numbering checkbox listener applies the same test, so the row stays
				// correct whichever box changes.
				invoiceCounterLabel.setVisible(invoiceNumberingCheckBox.isSelected() && !perClientCheckBox.isSelected());
				invoiceCounterSpinner.setVisible(invoiceNumberingCheckBox.isSelected() && !perClientCheckBox.isSelected());
			}
		});
		// First preview computation, placed after perClientCheckBox exists because
		// updateInvoicePreview reads it along with the spinner, field and label created above.
		updateInvoicePreview();
		final JXLinkLabel learnMoreInvoiceNumberingLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		learnMoreInvoiceNumberingLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// A failure to open the help page is only logged as a warning; nothing is
					// shown to the user.
					SystemUtilities.openHelpFile("invoices.html#invoices-numbering");
				} catch (Exception ex) {
					logger.warn("Can't open help for automatic invoice numbering",
							ex);
				}
			}
		});
		JPanel invoiceNumbringCheckBoxLinePanel = new JPanel();
		invoiceNumbringCheckBoxLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		invoiceNumbringCheckBoxLinePanel.add(invoiceNumberingCheckBox);
		invoiceNumbringCheckBoxLinePanel.add(Box.createHorizontalStrut(5));
		invoiceNumbringCheckBoxLinePanel.add(learnMoreInvoiceNumberingLink);
		invoiceNumberingCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Every row under the numbering checkbox follows its selection. Unchecking it
				// hides the format, per-client, counter and preview rows, yet their values are
				// still saved.
				invoiceFormatLabel.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceNumberFormatPanel.setVisible(invoiceNumberingCheckBox.isSelected());
				perClientCheckBox.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceCounterLabel.setVisible(invoiceNumberingCheckBox.isSelected() && !perClientCheckBox.isSelected());
				invoiceCounterSpinner.setVisible(invoiceNumberingCheckBox.isSelected() && !perClientCheckBox.isSelected());
				invoiceNextnumberLabel.setVisible(invoiceNumberingCheckBox.isSelected());
				invoicePreviewLabel.setVisible(invoiceNumberingCheckBox.isSelected());
			}
		});

		// Recurring invoices setup

		JLabel recurringInvoicesSectionLabel = new JLabel(
				I18nSupport.getString("recurringinvoices"));
		recurringInvoicesSectionLabel.setFont(recurringInvoicesSectionLabel.getFont()
				.deriveFont(Font.BOLD));

		recurringInvoicesCheckBox = new JCheckBox(I18nSupport.getString("business.recurringinvoices.enabled"));

		final JXLinkLabel learnMoreRecInvoicesLink = new JXLinkLabel(I18nSupport.getString(
				"common.action.learn_more"));
		learnMoreRecInvoicesLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("recurringinvoices.html");
				} catch (Exception ex) {
					logger.warn("Can't open help for recurring invoices", ex);
				}
			}
		});
		JPanel recInvoicesCheckBoxLinePanel = new JPanel();
		recInvoicesCheckBoxLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		recInvoicesCheckBoxLinePanel.add(recurringInvoicesCheckBox);
		recInvoicesCheckBoxLinePanel.add(Box.createHorizontalStrut(5));
		recInvoicesCheckBoxLinePanel.add(learnMoreRecInvoicesLink);

		// Layout billing panel

		billingPanel.setLayout(new GridBagLayout());
		// Section headings and checkbox lines span both columns, while each label sits
		// right-aligned in column 0 with its control in column 1.
		billingPanel.add(invoicesSectionLabel, new GridBagConstraints(0, 0, 2,
				1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceTermsLabel, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(dueDaysFieldPanel, new GridBagConstraints(1, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// A top inset of 15 instead of 5 sets each section heading apart from the rows above it.
		billingPanel.add(invoiceNumberingSectionLabel, new GridBagConstraints(
				0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceNumbringCheckBoxLinePanel,
				new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceFormatLabel, new GridBagConstraints(0, 5, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceNumberFormatPanel, new GridBagConstraints(1, 5, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Placed in column 1 with nothing in column 0, so it lines up under the format field.
		billingPanel.add(perClientCheckBox, new GridBagConstraints(1, 6, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceCounterLabel, new GridBagConstraints(0, 7, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceCounterSpinner,
				new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(invoiceNextnumberLabel, new GridBagConstraints(0, 8, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		billingPanel
				.add(invoicePreviewLabel, new GridBagConstraints(1, 8, 1, 1, 1.0,
						0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		billingPanel.add(recurringInvoicesSectionLabel, new GridBagConstraints(
				0, 9, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		billingPanel.add(recInvoicesCheckBoxLinePanel,
				new GridBagConstraints(0, 10, 2, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Reads the per-client flag, format text and counter afresh on each call and shows the result
	 * in the bold preview label. It must not run before perClientCheckBox and invoicePreviewLabel
	 * exist.
	 */
	private void updateInvoicePreview() {
		final boolean invoiceNumberingPerClientEnabled = perClientCheckBox
				.isSelected();
		final String invoiceNumberingFormat = invoiceFormatField.getText();
		final int invoiceNumberingCounter = (Integer) invoiceCounterSpinner
				.getValue();
		String invoiceSampleNumber = Business.generateInvoiceNumber(
				invoiceNumberingPerClientEnabled, invoiceNumberingCounter,
				invoiceNumberingFormat);
		invoicePreviewLabel.setText(invoiceSampleNumber);
	}
}
