/*
 * Shows a modal dialog that composes an invoice email, renders the invoice as an attachment and
 * sends it. The constructor fills the fields from the invoice and preferences and applies the last
 * used message template. It then renders the attachment on a background thread, and does so again
 * on every template-combo change. showAttachingStatus, showAttachment and showNoAttachment switch
 * which attachment widgets are visible and whether Send is enabled. Sending reads SMTP settings
 * and the stored password on the event thread, then builds and delivers the message on a worker
 * thread over SMTP or OAuth2, posting progress through showBusy and showIdle.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.email.MailAuthType;
import com.branolio.common.email.MailSender;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.email.OAuth2Flow;
import com.branolio.common.fileformat.TemplateFormat;
import com.branolio.common.fileformat.TemplateFormats;
import com.branolio.common.preferences.PreferencesStore;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.BusyLabel;
import com.branolio.common.swing.ColumnTextField;
import com.branolio.common.swing.DropdownIcon;
import com.branolio.common.swing.FocusSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.SpacerIcon;
import com.branolio.common.swing.WrapTextArea;
import com.branolio.data.Invoice;
import com.branolio.dialog.OAuth2AuthorizationDialog;
import com.branolio.dialog.PreferenceKeys;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.EditDialog;
import com.branolio.ui.invoice.emailtemplate.EmailTemplate;
import com.branolio.ui.invoice.emailtemplate.EmailTemplateEditor;
import com.branolio.ui.invoice.emailtemplate.EmailTemplateProcessor;
import com.branolio.ui.invoice.emailtemplate.EmailTemplatesDialog;
import com.branolio.util.SystemUtilities;
import com.branolio.util.ui.LabeledPanels;
import com.branolio.util.ui.PasswordDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvoiceEmailDialog extends EditDialog {

	/**
	 * Shared by the instance methods and the worker threads to log template, attachment and send
	 * failures.
	 */
	static Logger logger = LoggerFactory.getLogger(InvoiceEmailDialog.class.getName());

	private ColumnTextField fromField;
	private ColumnTextField toField;
	private JCheckBox autoCcBox;
	private ColumnTextField subjectField;
	private JXTextArea bodyArea;

	/**
	 * Holds File entries for the invoice templates found in the repository's templates folder; the
	 * selected one decides how the attachment is rendered.
	 */
	private JComboBox templateCombo;

	/**
	 * Holds the rendered invoice part; doInputAction takes the message attachments from here, so
	 * whatever it holds when Send is pressed is what goes out.
	 */
	private AttachmentPanel attachmentPanel;
	private JLabel noAttachmentLabel;
	private BusyLabel attachingLabel;

	private BusyLabel statusLabel;

	/**
	 * The invoice whose data fills the templates, the recipient and the attachment; it is set once
	 * in the constructor.
	 */
	private Invoice invoice;

	public InvoiceEmailDialog(Window owner, Invoice invoice) {
		// The fields used below are created in createContentPanel, so they must already exist once
		// the superclass constructor returns.
		super(owner, I18nSupport.getString("invoice.action.email") + " - " + invoice.getNumber(), true);

		this.invoice = invoice;

		okButton.setText(I18nSupport.getString("email.action.send"));

		// The stored template is selected before the action listener is added further down, so
		// this selection does not start a render. The explicit updateAttachment call does that
		// instead. A stored file that is not in the combo's list leaves the selection unchanged,
		// because the combo is not editable.
		File selectedTemplate = PreferencesStore.getInstance().getFile(PreferenceKeys.EMAIL_TEMPLATE_FILE);
		templateCombo.setSelectedItem(selectedTemplate);

		// The sender is the email of the client's business; the field is disabled, so the user
		// cannot change it.
		fromField.setText(invoice.getClient().getBusiness().getEmail());
		toField.setText(invoice.getClient().getEmail());
		autoCcBox.setSelected(PreferencesStore.getInstance().getBoolean(PreferenceKeys.EMAIL_AUTO_CC));

		// Reapplies the last used template; applyTemplate also writes it straight back as the last
		// used one.
		String defaultEmailTemplate = PreferencesStore.getInstance().getString(PreferenceKeys.EMAIL_MESSAGE_TEMPLATE);
		applyTemplate(EmailTemplate.parse(defaultEmailTemplate));

		FocusSupport.requestInitialFocus(this, bodyArea);

		updateAttachment();

		// Registered last so that only user changes, not the initial setup, trigger a new render.
		templateCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateAttachment();
			}
		});
	}

	/**
	 * The menu is rebuilt on each click of the templates link, so templates added through "new" or
	 * the manage dialog show up the next time it opens.
	 */
	private JPopupMenu createTemplatesMenu() {
		JPopupMenu menu = new JPopupMenu();

		Action defaultTemplateAction = new AbstractAction(I18nSupport.getString("invoice.email.templates.default")) {

			public void actionPerformed(ActionEvent e) {
				// Uses the preference's built-in default value, not the user's last used template,
				// so this entry always restores the shipped wording.
				EmailTemplate defaultTemplate = EmailTemplate.parse(PreferenceKeys.EMAIL_MESSAGE_TEMPLATE.getDefaultValue().toString());
				applyTemplate(defaultTemplate);
			}
		};
		menu.add(defaultTemplateAction);

		// Lists the saved templates in stored order, each parsed from its string form into name,
		// subject and body.
		List<String> templates = (List<String>) PreferencesStore.getInstance().getValue(PreferenceKeys.EMAIL_MESSAGE_TEMPLATES);
		for (final String templateString : templates) {
			final EmailTemplate template = EmailTemplate.parse(templateString);

			String templateName = template.getName();
			String subject = template.getSubject();
			String body = template.getBody();

			AbstractAction action = new AbstractAction(templateName) {

				public void actionPerformed(ActionEvent e) {
					applyTemplate(template);
				}
			};

			// Shows the raw, unprocessed subject and body as an HTML tooltip. For example, subject
			// "Invoice" and body "Hi\nThanks" become "<html>Invoice<br><br>Hi<br>Thanks".
			String tooltip = "<html>";
			tooltip += subject.replace("\n", "<br>");
			tooltip += "<br><br>";
			tooltip += body.replace("\n", "<br>");
			action.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);

			menu.add(action);
		}

		menu.addSeparator();

		Action createNewAction = new AbstractAction(I18nSupport.getString("invoice.email.template.action.new")) {

			public void actionPerformed(ActionEvent e) {
				// A null result means the editor was cancelled, so nothing is applied or saved.
				EmailTemplate newTemplate = EmailTemplateEditor.createTemplate(InvoiceEmailDialog.this);
				if (newTemplate != null) {
					applyTemplate(newTemplate);

					// The new template is appended to the stored list, so it appears as an entry
					// the next time the menu is built.
					List<String> templates = (List<String>) PreferencesStore.getInstance().getValue(PreferenceKeys.EMAIL_MESSAGE_TEMPLATES);
					templates.add(newTemplate.toString());
					PreferencesStore.getInstance().setValue(PreferenceKeys.EMAIL_MESSAGE_TEMPLATES, templates);
				}
			}
		};
		menu.add(createNewAction);

		Action manageAction = new AbstractAction(I18nSupport.getString("invoice.email.templates.action.manage")) {

			public void actionPerformed(ActionEvent e) {
				BaseDialog dialog = new EmailTemplatesDialog(InvoiceEmailDialog.this);
				dialog.pack();
				dialog.setLocationRelativeTo(InvoiceEmailDialog.this);
				dialog.setVisible(true);
			}
		};
		menu.add(manageAction);

		return menu;
	}

	/**
	 * Fills both placeholders-bearing texts against the current invoice, then remembers the
	 * template as the last used one. If processing throws, the error is only logged; a subject
	 * already set stays in place and the preference is not updated.
	 */
	private void applyTemplate(EmailTemplate template) {
		try {
			String subject = EmailTemplateProcessor.process(invoice, template.getSubject());
			subjectField.setText(subject);

			String body = EmailTemplateProcessor.process(invoice, template.getBody());
			bodyArea.setText(body);

			PreferencesStore.getInstance().setValue(PreferenceKeys.EMAIL_MESSAGE_TEMPLATE, template.toString());
		} catch (Exception e) {
			logger.error("Failed to process invoice email template '" + template.toString() + "'", e);
		}
	}

	protected JPanel createContentPanel() {
		JLabel fromLabel = new JLabel(I18nSupport.getStringWithColon("email.from"));
		JLabel toLabel = new JLabel(I18nSupport.getStringWithColon("email.to"));
		JLabel subjectLabel = new JLabel(I18nSupport.getStringWithColon("email.subject"));
		JLabel attachmentLabel = new JLabel(I18nSupport.getStringWithColon("email.attachment"));

		fromField = new ColumnTextField();
		// Disabled because the sender always comes from the business record set in the
		// constructor.
		fromField.setEnabled(false);

		toField = new ColumnTextField();

		autoCcBox = new JCheckBox(I18nSupport.getString("email.autocc"));

		subjectField = new ColumnTextField();
		bodyArea = new JXTextArea(20, 60);

		final JXLinkLabel templatesMenuLabel = new JXLinkLabel(I18nSupport.getString("invoice.email.templates"));
		templatesMenuLabel.setIcon(new DropdownIcon(5, 3));
		templatesMenuLabel.setHorizontalTextPosition(JLabel.LEFT);
		// Shows the popup directly under the link, at x 0 and y equal to the label height.
		templatesMenuLabel.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent event) {
				int x = 0;
				int y = templatesMenuLabel.getHeight();
				createTemplatesMenu().show(templatesMenuLabel, x, y);
			}
		});

		statusLabel = new BusyLabel();
		statusLabel.setHorizontalTextPosition(JLabel.RIGHT);

		Repository repository = Repository.getInstance();
		File templatesFolder = repository.getInvoiceTemplatesFolder();
		// The combo is filled once here; templates added to the folder later appear only in a new
		// dialog.
		templateCombo = new JComboBox(new DefaultComboBoxModel(SystemUtilities.getInvoiceTemplates(templatesFolder)
				.toArray()));
		templateCombo.setRenderer(new TemplatesListCellRenderer());
		JPanel stylePanel = LabeledPanels.createLabeledPanel("invoice.action.email.template", templateCombo);

		attachmentPanel = new AttachmentPanel();
		attachmentPanel.setReadOnly(true);

		noAttachmentLabel = new JLabel(I18nSupport.getString("email.attachment.none"));
		attachingLabel = new BusyLabel();
		attachingLabel.setHorizontalAlignment(JLabel.LEFT);
		JPanel attachmentWrapPanel = new JPanel();
		// Four fixed columns hold the attachment panel, the "none" label and the busy label, of
		// which one at a time is visible. The 16-pixel-high spacer keeps the row height steady
		// while they switch.
		attachmentWrapPanel.setLayout(new FormLayout("pref, pref, pref, pref", "pref"));
		attachmentWrapPanel.add(attachmentPanel, new CellConstraints(1, 1));
		attachmentWrapPanel.add(noAttachmentLabel, new CellConstraints(2, 1));
		attachmentWrapPanel.add(attachingLabel, new CellConstraints(3, 1));
		attachmentWrapPanel.add(new JLabel(new SpacerIcon(1, 16)), new CellConstraints(4, 1));
		// Starts with Send disabled; only a successful render in showAttachment enables it.
		showNoAttachment();

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		panel.add(fromLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(fromField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(toLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(toField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(autoCcBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(templatesMenuLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(subjectLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(subjectField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		// The body spans two columns and is the only component with vertical weight, so it takes
		// all extra height when the dialog grows.
		panel.add(new JScrollPane(bodyArea), new GridBagConstraints(1, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(stylePanel, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(attachmentLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(attachmentWrapPanel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(statusLabel, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Checks the preferred format first, so it wins when several filters accept the same file.
	 * Otherwise the first match in FORMATS order is used, and FALLBACK_FORMAT covers files no
	 * filter accepts.
	 */
	public static TemplateFormat findFileFormat(File file) {
		if (TemplateFormats.PREFERRED_FORMAT.getFileFilter().accept(file))
			return TemplateFormats.PREFERRED_FORMAT;

		for (TemplateFormat format : TemplateFormats.FORMATS) {
			if (format.getFileFilter().accept(file))
				return format;
		}

		return TemplateFormats.FALLBACK_FORMAT;
	}

	/**
	 * Renders the invoice model fully into memory in the client's locale and wraps the bytes in a
	 * MIME part. The part is named from InvoiceFileNames plus the output type's extension and is
	 * typed with that format's content type.
	 */
	public static BodyPart createAttachment(Invoice invoice, File template) throws Exception {
		Object data = Models.getModel(invoice);

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		Map params = new HashMap();
		// Extra export parameter carrying a fixed creator string into the rendered document.
		params.put("creator", "Ledgerly 4.0-beta4");

		TemplateFormat format = findFileFormat(template);
		format.export(data, template, invoice.getClient().getActualLocale(), output, params);

		String attachmentName = InvoiceFileNames.getFileName(template, invoice) + "."
				+ format.getOutputType().getExtension();
		String contentType = format.getOutputType().getContentType();
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setFileName(attachmentName);
		attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(output.toByteArray(), contentType)));

		return attachment;
	}

	/**
	 * Runs the render off the event thread so the dialog stays responsive. Every widget change is
	 * posted back with invokeLater: first the attaching status, then the finished part, or on
	 * failure the empty state plus an error dialog, which leaves Send disabled.
	 */
	private void updateAttachment() {
		new Thread(new Runnable() {

			public void run() {
				try {
					File template = (File) templateCombo.getSelectedItem();
					TemplateFormat format = findFileFormat(template);
					final String attachmentName = InvoiceFileNames.getFileName(template, invoice)
							+ "." + format.getOutputType().getExtension();

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							showAttachingStatus(attachmentName);
						}
					});

					// Pads short renders up to 500 ms. For example, a render taking 120 ms is
					// followed by a 380 ms sleep, so the busy label does not just flicker.
					long start = System.currentTimeMillis();
					final BodyPart attachment = createAttachment(invoice, template);
					long time = System.currentTimeMillis() - start;
					// keep the attaching status visible for at least half a second
					if (time < 500) {
						try {
							Thread.sleep(500 - time);
						} catch (Exception e) {
							// do nothing
						}
					}

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							showAttachment(attachment);
						}
					});

				} catch (Exception e) {

					logger.warn("Failed to attach the invoice", e);

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							showNoAttachment();
							showError(e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Disables the combo and Send while rendering, so no second render or send can start against a
	 * half-built attachment.
	 */
	private void showAttachingStatus(String fileName) {
		attachmentPanel.setVisible(false);
		noAttachmentLabel.setVisible(false);

		attachingLabel.setVisible(true);
		attachingLabel.startBusy();

		attachingLabel.setText(I18nSupport.getStringWithFormat("email.action.send.status.attaching", new String[]{fileName}));

		templateCombo.setEnabled(false);
		okButton.setEnabled(false);
	}

	private void showNoAttachment() {
		attachmentPanel.setVisible(false);
		noAttachmentLabel.setVisible(true);

		attachingLabel.setVisible(false);
		attachingLabel.stopBusy();

		// Clears any earlier part so a failed render cannot leave a stale attachment to be sent.
		attachmentPanel.setAttachment(null);

		templateCombo.setEnabled(true);
		okButton.setEnabled(false);
	}

	private void showAttachment(BodyPart attachment) {
		attachmentPanel.setVisible(true);
		noAttachmentLabel.setVisible(false);

		attachingLabel.setVisible(false);
		attachingLabel.stopBusy();

		attachmentPanel.setAttachment(attachment);

		templateCombo.setEnabled(true);
		okButton.setEnabled(true);
	}

	/**
	 * Can be called from the worker thread because all widget changes are posted through
	 * invokeLater. It locks OK, Cancel and the combo while the send is in progress.
	 */
	private void showBusy(final String message) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				statusLabel.startBusy();
				statusLabel.setText(message);

				okButton.setEnabled(false);
				cancelButton.setEnabled(false);
				templateCombo.setEnabled(false);
			}
		});
	}

	/**
	 * The counterpart of showBusy, also posted to the event thread; it unlocks all three controls.
	 */
	private void showIdle(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLabel.stopBusy();
				statusLabel.setText(message);

				okButton.setEnabled(true);
				cancelButton.setEnabled(true);
				templateCombo.setEnabled(true);
			}
		});
	}

	/**
	 * Puts the exception message in a wrapped, scrollable 400x300 text area so long mail-server
	 * errors stay readable inside the dialog.
	 */
	private void showError(Exception e) {
		WrapTextArea textArea = new WrapTextArea();
		textArea.setText(I18nSupport.getStringWithFormat("common.message.error", new Object[]{e.getMessage()}));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setMargin(new Insets(5, 5, 5, 5));

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(400, 300));

		JOptionPane.showMessageDialog(this, scrollPane, getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	protected void okHandler() {
		// Sends only when the inherited isInputValid check passes; otherwise the dialog stays
		// open.
		if (isInputValid())
			doInputAction();
	}

	protected void doInputAction() {
		// Field values are copied into finals on the event thread before the worker thread starts,
		// so the thread reads a fixed snapshot.
		final String from = fromField.getText();
		final String to = toField.getText();
		final String subject = subjectField.getText();
		final String message = bodyArea.getText();
		boolean autoCc = autoCcBox.isSelected();
		// With auto CC on, the sender gets a copy; otherwise cc stays null.
		final String cc = autoCc ? from : null;

		// The CC choice and the template path are saved before sending, so they persist even if
		// sending later fails.
		PreferencesStore.getInstance().setValue(PreferenceKeys.EMAIL_AUTO_CC, autoCc);
		PreferencesStore.getInstance().setValue(PreferenceKeys.EMAIL_TEMPLATE_FILE, ((File) templateCombo.getSelectedItem()).getAbsolutePath());
		PreferencesStore.getInstance().save();

		final String host = PreferencesStore.getInstance().getString(PreferenceKeys.SMTP_HOST);
		final Integer port = PreferencesStore.getInstance().getInteger(PreferenceKeys.SMTP_PORT);
		boolean ssl = PreferencesStore.getInstance().getBoolean(PreferenceKeys.SMTP_SSL);
		boolean tls = PreferencesStore.getInstance().getBoolean(PreferenceKeys.SMTP_TLS);
		boolean authentication = PreferencesStore.getInstance().getBoolean(PreferenceKeys.SMTP_AUTHENTICATION);
		String username = PreferencesStore.getInstance().getString(PreferenceKeys.SMTP_USERNAME);

		char[] password = null;
		try {
			String encryptedPassword = PreferencesStore.getInstance().getString(PreferenceKeys.SMTP_PASSWORD);
			// A failed decryption asks for the password again. If the user cancels, the method
			// returns without sending or showing an error. A re-entered password is encrypted and
			// stored for the next send; a failure to encrypt it is only logged, and the send still
			// goes on.
			password = CryptoUtil.decrypt(encryptedPassword);

		} catch (Exception e) {
			logger.warn("Failed to decrypt password", e);

			String title = I18nSupport.getString("email.action.reenterpassword");
			String message2 = I18nSupport.getStringWithFormat("email.action.reenterpassword.faileddecryption",
					new Object[]{username + "@" + host});
			password = PasswordDialog.showDialog(null, title,
					message2);
			if (password == null)
				return;

			try {
				String encryptedPassword = CryptoUtil.encrypt(password);
				PreferencesStore.getInstance().setValue(PreferenceKeys.SMTP_PASSWORD, encryptedPassword);
			} catch (Exception e2) {
				logger.warn("Failed to encrypt the password", e2);
			}
		}

		// The session is built on the event thread with the decrypted password, and the worker
		// thread only uses it.
		final Session session = MailSender.createSession(host, port, ssl, tls, authentication, username, password);

		new Thread(new Runnable() {
			public void run() {
				try {
					showBusy(I18nSupport.getStringWithFormat("email.action.send.status.connecting", new Object[]{host}));

					// The attachments are read from the panel at this point, so this is the part
					// rendered for the current template.
					MimeMessage mimeMessage = MailSender.buildMessage("Ledgerly 4.0-beta4", session, to, null, cc,
							from, subject, message, attachmentPanel.getAttachments());

					showBusy(I18nSupport.getString("email.action.send.status.sending"));

					// The outgoing type picks the transport. SMTP connects with the session's
					// settings, sends to every recipient in the message and always closes the
					// connection. OAuth2 goes through OAuth2Flow, which reports refreshed tokens
					// through refreshCb.
					if (PreferencesStore.getInstance().getValue(PreferenceKeys.EMAIL_OUTGOING_TYPE)
							.equals(MailAuthType.SMTP)) {
						Transport transport = session.getTransport();
						transport.connect();
						try {
							transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
						} catch (MessagingException e) {
							// Wrapped so that the shared catch below logs the failure and shows it
							// like any other send error.
							throw new Exception(e);
						} finally {
							transport.close();
						}
					} else if (PreferencesStore.getInstance().getValue(PreferenceKeys.EMAIL_OUTGOING_TYPE)
							.equals(MailAuthType.OAUTH2)) {
						// Stores refreshed tokens by replacing the saved provider with a copy that
						// carries them, then saves the preferences right away.
						OAuth2Flow.TokenRefreshCallback refreshCb = new OAuth2Flow.TokenRefreshCallback() {
							@Override
							public void onTokens(String accessToken, String refreshToken) {
								OAuth2EmailProvider p =
										(OAuth2EmailProvider) PreferencesStore.getInstance()
												.getValue(PreferenceKeys.EMAIL_OAUTH2_PROVIDER);
								PreferencesStore ps = PreferencesStore.getInstance();
								ps.setValue(PreferenceKeys.EMAIL_OAUTH2_PROVIDER, p.withTokens(accessToken, refreshToken));
								ps.save();
							}

							@Override
							public void onError(String message) {
							}
						};

						OAuth2EmailProvider provider =
								(OAuth2EmailProvider) PreferencesStore.getInstance()
										.getValue(PreferenceKeys.EMAIL_OAUTH2_PROVIDER);
						// A provider without an access token has not been authorized yet. The user
						// is asked on the event thread, and invokeAndWait blocks this worker until
						// the prompt, and any authorization dialog it opens, is done.
						if (provider != null && provider.getAccessToken() == null) {
							final OAuth2EmailProvider missingProvider = provider;
							// A one-element array, because the anonymous Runnable cannot assign a
							// local variable but can write into an array the worker reads
							// afterwards.
							final int[] reply = new int[1];
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
							reply[0] = JOptionPane.showConfirmDialog(InvoiceEmailDialog.this,
									I18nSupport.getStringWithFormat(
											"email.outgoing.oauth2.action.authorize.missing",
											new Object[]{missingProvider.getName()}),
									InvoiceEmailDialog.this.getTitle(),
									JOptionPane.YES_NO_OPTION);
							if (reply[0] == JOptionPane.YES_OPTION) {
								OAuth2AuthorizationDialog.show(
										InvoiceEmailDialog.this,
										missingProvider,
										new OAuth2Flow.AuthorizationCallback() {
											@Override
											public void onTokens(String accessToken, String refreshToken) {
												// Stores the new tokens the same way refreshCb does,
												// so the provider read back a few lines below
												// carries them.
												OAuth2EmailProvider p =
														(OAuth2EmailProvider)
																PreferencesStore.getInstance().getValue(PreferenceKeys.EMAIL_OAUTH2_PROVIDER);
												PreferencesStore ps =
														PreferencesStore.getInstance();
												ps.setValue(PreferenceKeys.EMAIL_OAUTH2_PROVIDER,
														p.withTokens(accessToken, refreshToken));
												ps.save();
											}

											@Override
											public void onError(String message) {
											}
										});
							}
								}
							});
							if (reply[0] == JOptionPane.YES_OPTION) {
								// Re-fetch after auth dialog completes
								provider = (OAuth2EmailProvider)
										PreferencesStore.getInstance().getValue(PreferenceKeys.EMAIL_OAUTH2_PROVIDER);
							}
						}

						// Runs with the provider as held at this point, which is the re-read copy
						// when the user agreed to authorize.
						OAuth2Flow.sendMessage(provider, mimeMessage, refreshCb);
					}

					// The dialog is closed only after delivery returned without an exception.
					InvoiceEmailDialog.this.dispose();

					showIdle("");
				} catch (final Exception e) {

					logger.warn("Failed to email the invoice", e);

					// Both runnables are queued in order, so showIdle first enables OK and this
					// later one disables it again. The end state leaves Cancel and the combo
					// usable and Send off until a new attachment is rendered.
					showIdle("");

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							okButton.setEnabled(false);
							showError(e);
						}
					});
				}
			}
		}).start();
	}

}
