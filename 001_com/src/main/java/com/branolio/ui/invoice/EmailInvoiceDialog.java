/*
 * Lets the user write one email for a list of invoices, preview it for the first invoice, and pass
 * it to InvoiceEmailDialog2 for sending. The constructor fills the widgets from AppSettings: the
 * sender address from the first invoice's business, the auto-BCC flag, the last invoice template
 * file and the last applied subject and body template. The templates popup is built again on every
 * click and applies a built-in, saved or newly created email template, and applyTemplate writes
 * every applied template back as the new default. Preview renders subject and body against the
 * first invoice and builds its attachment, while the send action saves settings and queues the
 * sending for a later event turn.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.config.AppSettings;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.invoice.email.EmailTemplate;
import com.branolio.ui.invoice.email.ManageTemplatesDialog;
import com.branolio.ui.invoice.email.NewTemplateDialog;
import com.branolio.ui.invoice.email.TemplateEditorDialog;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.mail.BodyPart;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The dialog to compose and send invoices by email.
 */
public class EmailInvoiceDialog extends OkCancelDialog {
	/**
	 * Read-only sender address, filled from the first invoice's business email; it is also used as
	 * the BCC address when autoCcCheckBox is ticked.
	 */
	private LimitedTextField fromField;

	/**
	 * When ticked, the sender address becomes the BCC address in both preview and sending; its
	 * state is stored as emailAutoBcc.
	 */
	private JCheckBox autoCcCheckBox;

	private LimitedTextField subjectField;

	private JXTextArea bodyArea;

	/**
	 * Lists invoice template files from the repository's templates folder; the selected File is
	 * the attachment source and is remembered as invoiceEmailTemplateFile.
	 */
	private JComboBox templateCombo;

	/**
	 * Invoices to email; only the first one supplies the sender address and the preview, so the
	 * list must not be empty.
	 */
	private List<Invoice> invoices;

	private JButton previewButton;

	/**
	 * The widgets used in this body are created in createContentPanel, so they must already exist
	 * once super() returns; this body only loads their starting values.
	 */
	public EmailInvoiceDialog(Window parent, List<Invoice> invoices) {
		super(parent, I18nSupport.getString("invoices.action.email"), true);
		this.invoices = invoices;

		// Get last used template
		okButton.setText(I18nSupport.getString("email.action.send"));
		File lastTemplate = com.branolio.common.settings.AppSettings.getInstance().getFileValue(
				AppSettings.invoiceEmailTemplateFile);
		// For a non-editable combo, JComboBox only selects an item found in its model, so a stored
		// file that is no longer listed leaves the current selection as it is.
		templateCombo.setSelectedItem(lastTemplate);
		fromField.setText(invoices.get(0).getClient().getBusiness().getEmail());
		autoCcCheckBox.setSelected(com.branolio.common.settings.AppSettings.getInstance().getBoolean(
				AppSettings.emailAutoBcc));
		// The last applied template is stored as a string and parsed back; applyTemplate then
		// fills subject and body and writes the same string back.
		EmailTemplate defaultTemplate = EmailTemplate.parse(com.branolio.common.settings.AppSettings.getInstance().getString(
				AppSettings.invoiceEmailTemplateDefault));
		applyTemplate(defaultTemplate);

		// Give the body field the focus
		WindowFocuser.attachFocusListener(this, bodyArea);
	}

	/**
	 * Built again on every click of the templates link, so a template added through the New item
	 * shows up the next time. Order is the built-in default, each saved template with a tooltip of
	 * its subject and body, a separator, then New and Manage.
	 */
	private JPopupMenu createTemplatesMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction(I18nSupport.getString("invoice.email.templates.default")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the setting's default value, not its current value, so this item always
				// restores the built-in template.
				EmailTemplate template = EmailTemplate.parse(AppSettings.invoiceEmailTemplateDefault.getDefaultValue().toString());
				applyTemplate(template);
			}
		});
		// The raw setting holds each saved template in its string form, and each one is parsed
		// below.
		List<String> templates = (List<String>) com.branolio.common.settings.AppSettings.getInstance().getRawValue(
				AppSettings.invoiceEmailTemplates);
		for (String templateText : templates) {
			final EmailTemplate template = EmailTemplate.parse(templateText);
			String name = template.getName();
			String subject = template.getSubject();
			String body = template.getBody();
			Action templateAction = new AbstractAction(name) {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyTemplate(template);
				}
			};
			// Tooltip is HTML with newlines turned into <br>, so subject "Invoice" and body
			// "Hi\nThanks" give "<html>Invoice<br><br>Hi<br>Thanks".
			templateAction.putValue(Action.SHORT_DESCRIPTION, "<html>" + subject.replace("\n", "<br>") + "<br><br>"
					+ body.replace("\n", "<br>"));
			menu.add(templateAction);
		}
		menu.addSeparator();
		menu.add(new AbstractAction(I18nSupport.getString("invoice.email.template.action.new")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// On a null result nothing is applied or stored.
				EmailTemplate template = NewTemplateDialog.showNewTemplateDialog(EmailInvoiceDialog.this);
				if (template != null) {
					applyTemplate(template);
					// The new template is appended to the saved list and the list is stored again
					// with setValue, so it appears in the next menu.
					List<String> templatesList = (List<String>) com.branolio.common.settings.AppSettings.getInstance().getRawValue(
							AppSettings.invoiceEmailTemplates);
					templatesList.add(template.toString());
					com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.invoiceEmailTemplates, templatesList);
				}
			}
		});
		menu.add(new AbstractAction(I18nSupport.getString("invoice.email.templates.action.manage")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				StandardDialog dialog = new ManageTemplatesDialog(EmailInvoiceDialog.this);
				dialog.pack();
				dialog.setLocationRelativeTo(EmailInvoiceDialog.this);
				dialog.setVisible(true);
			}
		});
		return menu;
	}

	/**
	 * Overwrites subject and body with the template's text, discarding any edits, and stores the
	 * template as the default that the constructor applies next time.
	 */
	private void applyTemplate(EmailTemplate template) {
		subjectField.setText(template.getSubject());
		bodyArea.setText(template.getBody());
		com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.invoiceEmailTemplateDefault, template.toString());
	}

	/**
	 * Puts Preview on the left, a glue cell holding all horizontal weight in the middle, and OK
	 * and Cancel on the right, in the order that getCancelButtonPosition sets.
	 */
	@Override
	protected JComponent createButtonsPanel() {
		previewButton = new JButton(I18nSupport.getString("common.action.preview"));
		previewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				preview();
			}
		});

		JPanel okCancelPanel = new JPanel();
		okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));
		// SOUTH_EAST puts Cancel after OK; any other position puts it first.
		if (getCancelButtonPosition() == SwingConstants.SOUTH_EAST) {
			okCancelPanel.add(okButton);
			okCancelPanel.add(cancelButton);
		} else {
			okCancelPanel.add(cancelButton);
			okCancelPanel.add(okButton);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(previewButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(okCancelPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Only the first invoice is rendered, even when several are given; any exception from
	 * rendering, attachment building or the preview dialog is shown by showError instead of being
	 * thrown on.
	 */
	private void preview() {
		try
		{
			Invoice invoice = invoices.get(0);
			File templateFile = (File) templateCombo.getSelectedItem();
			String fromAddress = fromField.getText();
			String toAddress = invoice.getClient().getEmail();
			String bccAddress = null;
			if (autoCcCheckBox.isSelected())
				bccAddress = fromAddress;
			// Subject and body go through renderTemplate with the invoice, so the preview shows
			// rendered text rather than the raw template.
			String subject = TemplateEditorDialog.renderTemplate(invoice, subjectField.getText());
			String text = TemplateEditorDialog.renderTemplate(invoice, bodyArea.getText());

			// Create attached file
			BodyPart fileBodyPart = InvoiceEmailDialog.createAttachment(invoice, templateFile);
			// The current time is used as the preview's date.
			EmailPreviewDialog dialog = new EmailPreviewDialog(this, subject, fromAddress, toAddress, bccAddress, text,
					new Date(), fileBodyPart);
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (final Exception e) {
			showError(e);
		}
	}

	/**
	 * Puts the exception message in a wrapped, read-only text area inside a 400 by 300 scroll
	 * pane, so a long message stays inside a fixed-size box.
	 */
	private void showError(Exception e) {
		ReadOnlyTextArea textArea = new ReadOnlyTextArea();
		textArea.setText(I18nSupport.getStringWithFormat("common.message.error", new Object[] { e.getMessage() }));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setMargin(new Insets(5, 5, 5, 5));

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(400, 300));
		JOptionPane.showMessageDialog(this, scrollPane, getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Builds the form on a GridBagLayout with labels in column 0 and fields in column 1; the body
	 * scroll pane spans two columns with both weights at 1.0, so it takes any extra space when the
	 * dialog is resized.
	 */
	@Override
	protected JPanel createContentPanel() {
		JLabel fromLabel = new JLabel(I18nSupport.getStringWithColon("email.from"));
		JLabel subjectLabel = new JLabel(I18nSupport.getStringWithColon("email.subject"));

		fromField = new LimitedTextField();
		// Disabled so the sender cannot be edited; the constructor fills it.
		fromField.setEnabled(false);

		autoCcCheckBox = new JCheckBox(I18nSupport.getString("email.autocc"));
		subjectField = new LimitedTextField();
		bodyArea = new JXTextArea(20, 60);
		bodyArea.setLineWrap(true);

		final JXLinkLabel templatesLink = new JXLinkLabel(I18nSupport.getString("invoice.email.templates"));
		templatesLink.setIcon(new TriangleIcon(5, 3));
		templatesLink.setHorizontalTextPosition(SwingConstants.LEFT);
		templatesLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Opens the popup right under the link's left edge, at x 0 and y equal to the
				// link's height.
				int x = 0;
				int y = templatesLink.getHeight();
				createTemplatesMenu().show(templatesLink, x, y);
			}
		});

		// Templates
		File templatesFolder = Repository.getInstance().getInvoiceTemplatesFolder();
		// Each entry is a File from SystemUtilities.getInvoiceTemplates; preview, sending and
		// saveSettings cast the selection back to File.
		templateCombo = new JComboBox(new DefaultComboBoxModel(SystemUtilities.getInvoiceTemplates(templatesFolder)
				.toArray()));
		templateCombo.setRenderer(new TemplatesListCellRenderer());

		JPanel templatePanel = SwingUtils.createLabeledFieldFromKey("invoice.action.email.template", templateCombo);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(fromLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(fromField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(autoCcCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(templatesLink, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(subjectLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(subjectField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(new JScrollPane(bodyArea), new GridBagConstraints(1, 5, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(templatePanel, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		return panel;
	}

	/**
	 * Stores the BCC flag and the absolute path of the selected template file, then calls save on
	 * the settings instance.
	 */
	private void saveSettings() {
		boolean autoBcc = autoCcCheckBox.isSelected();
		com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.emailAutoBcc, autoBcc);
		com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.invoiceEmailTemplateFile,
				((File) templateCombo.getSelectedItem()).getAbsolutePath());
		com.branolio.common.settings.AppSettings.getInstance().save();
	}

	/**
	 * Settings are saved first, so they are stored however the sending goes. The sending is queued
	 * with invokeLater, and the field values are read when that task runs, not when OK is pressed.
	 */
	@Override
	protected void doInputAction() {
		saveSettings();

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String fromAddress = fromField.getText();
				String subject = subjectField.getText();
				String text = bodyArea.getText();
				String bccAddress = null;
				if (autoCcCheckBox.isSelected())
					bccAddress = fromAddress;
				File templateFile = (File) templateCombo.getSelectedItem();

				// The sending dialog is parented to this dialog's parent window, not to this
				// dialog.
				InvoiceEmailDialog2 dialog = new InvoiceEmailDialog2((Window) getParent());
				dialog.pack();
				dialog.setLocationRelativeTo(getParent());

				// Unlike preview, subject and body reach sendEmails without renderTemplate,
				// together with the whole invoice list and the chosen template file.
				dialog.sendEmails(invoices, fromAddress, bccAddress, subject, text, templateFile);

				dialog.setVisible(true);
			}
		});
	}
}
