/*
 * Builds a modal dialog that emails one invoice. The constructor fills the sender and recipient
 * from the invoice's client, sets the BCC choice, and renders the stored default subject and body
 * template. It then starts rendering the invoice into an attachment on a background thread, and
 * choosing another export template in the combo box starts that render again. Three helpers switch
 * the attachment row between "none", "attaching" and "ready", and the attachment step enables Send
 * only once a part is ready. Send saves the chosen options, builds an SMTP session from settings,
 * and delivers the mail on a second thread, closing the dialog on success or showing the error and
 * re-enabling Send on failure.
 */
package com.branolio.ui.invoice;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.fileformat.ExportFormats;
import com.branolio.common.fileformat.FileFormat;
import com.branolio.common.mail.Mailer;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.SpacerIcon;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.invoice.email.EmailTemplate;
import com.branolio.ui.invoice.email.ManageTemplatesDialog;
import com.branolio.ui.invoice.email.NewTemplateDialog;
import com.branolio.ui.invoice.email.TemplateEditorDialog;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.PasswordPromptDialog;
import com.branolio.util.dialogs.SwingUtils;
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
import javax.activation.FileTypeMap;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvoiceEmailDialog extends OkCancelDialog {
	
	static Logger logger = LoggerFactory.getLogger(InvoiceEmailDialog.class.getName());
	
	private LimitedTextField fromField;
	private LimitedTextField toField;
	private JCheckBox autoCcCheckBox;
	private LimitedTextField subjectField;
	private JXTextArea bodyArea;
	private JComboBox templateComboBox;
	/**
	 * Holds the rendered attachment part. doInputAction reads it through getPart, so the mail
	 * carries whatever the last successful render stored, and resetAttachment sets it to null.
	 */
	private AttachmentLink attachmentPanel;
	/**
	 * Only one of noAttachmentLabel, attachingLabel and attachmentPanel is visible at a time; the
	 * three state helpers below switch between them.
	 */
	private JLabel noAttachmentLabel;
	private BusyIconLabel attachingLabel;
	/**
	 * Shows the connecting and sending progress text while the sender thread runs.
	 */
	private BusyIconLabel sendingLabel;
	
	/**
	 * Supplies the addresses, the data for subject and body rendering, and the content of the
	 * attachment.
	 */
	private Invoice invoice;
	
	/**
	 * Creates the dialog
	 * 
	 * @param owner Owner window
	 */
	public InvoiceEmailDialog(Window owner, Invoice invoice) {
		// The fields used below are assigned only in createContentPanel, so this constructor
		// relies on the superclass having built the content panel before it returns.
		super(owner, I18nSupport.getString("invoice.action.email") + " - " + invoice.getNumber(), true);
		this.invoice = invoice;
		
		okButton.setText(I18nSupport.getString("email.action.send"));
		
		// Restores the export template used for the last send. The combo box is not editable, so
		// if this file is not among its items the selection stays unchanged.
		final File template = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.invoiceEmailTemplateFile);
		
		templateComboBox.setSelectedItem(template);
		
		// The sender is the client's business address; the field is disabled in
		// createContentPanel, so the user cannot edit it.
		fromField.setText(invoice.getClient().getBusiness().getEmail());
		toField.setText(invoice.getClient().getEmail());
		// When this box is checked, doInputAction adds the sender as a BCC recipient.
		autoCcCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.emailAutoBcc));
	
		// Applies the last used subject and body template; applyTemplate also writes it back as
		// the default.
		applyTemplate(EmailTemplate.parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceEmailTemplateDefault)));

		WindowFocuser.attachFocusListener(this, bodyArea);
		
		// Runs the first render explicitly. The listener is added only afterwards, so the
		// setSelectedItem call above does not start a second render.
		attachInvoiceAsync();
		
		templateComboBox.addActionListener(new ActionListener() {									  
			public void actionPerformed(ActionEvent e) {
				attachInvoiceAsync();
			}
		});
	}

	/**
	 * Creates templates menu
	 */
	private JPopupMenu createTemplatesMenu() {
		// A new menu is built on every click, so templates saved or managed since the last click
		// show up in it.
		JPopupMenu menu = new JPopupMenu();
		
		menu.add(new AbstractAction(I18nSupport.getString("invoice.email.templates.default")) {
			public void actionPerformed(ActionEvent e) {
				// The default entry parses the setting's built-in default value, not the user's
				// stored value, so it restores the original template.
				EmailTemplate template = EmailTemplate.parse(com.branolio.config.AppSettings.invoiceEmailTemplateDefault.getDefaultValue().toString());
				applyTemplate(template);
			}
		});
		
		// The setting holds a list of serialized templates, and each one is parsed into its own
		// menu entry.
		List templates = (List) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.invoiceEmailTemplates);
		for(String value : (List<String>) templates) {
			final EmailTemplate template = EmailTemplate.parse(value);
			String name = template.getName();
			String subject = template.getSubject();
			String body = template.getBody();
			AbstractAction action = new AbstractAction(name) {
				public void actionPerformed(ActionEvent e) {
					applyTemplate(template);
				}
			};
			// The tooltip is HTML with newlines turned into line breaks. For example, subject
			// "Invoice 5" and body "Hi\nThanks" give "<html>Invoice 5<br><br>Hi<br>Thanks".
			action.putValue(Action.SHORT_DESCRIPTION, "<html>" + subject.replace("\n", "<br>") + "<br><br>" + body.replace("\n", "<br>"));
			menu.add(action);
		}
		
		menu.addSeparator();
		
		menu.add(new AbstractAction(I18nSupport.getString("invoice.email.template.action.new")) {
			public void actionPerformed(ActionEvent e) {
				// A null result means the user cancelled, and then nothing changes.
				final EmailTemplate template = NewTemplateDialog.showNewTemplateDialog(InvoiceEmailDialog.this);
				if (template != null) {
					// Applying the new template also makes it the default; it is then appended to
					// the stored list, and that same list is written back.
					applyTemplate(template);
					
					List templates = (List) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.invoiceEmailTemplates);
					templates.add(template.toString());
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceEmailTemplates, templates);
				}
			}
		});

		menu.add(new AbstractAction(I18nSupport.getString("invoice.email.templates.action.manage")) {
			public void actionPerformed(ActionEvent e) {
				// Any changes made in this dialog appear the next time the menu is built.
				StandardDialog dialog = new ManageTemplatesDialog(InvoiceEmailDialog.this);
				dialog.pack();
				dialog.setLocationRelativeTo(InvoiceEmailDialog.this);
				dialog.setVisible(true);
			}
		});
		
		return menu;
	}
	
	/**
	 * Renders the subject and then the body against the invoice. The default is stored only after
	 * both renders succeed, so a template that fails to render is logged but never saved as the
	 * default. If only the body render fails, the subject may already have been replaced.
	 */
	private void applyTemplate(EmailTemplate template) {
		try {
			subjectField.setText(TemplateEditorDialog.renderTemplate(invoice, template.getSubject()));
			bodyArea.setText(TemplateEditorDialog.renderTemplate(invoice, template.getBody()));
			
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceEmailTemplateDefault, template.toString());
		} catch (Exception ex) {
			logger.error("Failed to process invoice email template '" + template.toString() + "'", ex);
		}		
	}
	
	/**
	 * @see com.branolio.ui.OkCancelDialog#createContentPanel()
	 */
	@Override
	protected JPanel createContentPanel() {
		// Builds every widget the other methods use and lays them out in grid rows 0 to 8. Column
		// 0 holds right-aligned labels, and column 1 holds fields that stretch horizontally.
		JLabel fromLabel = new JLabel(I18nSupport.getStringWithColon("email.from"));
		JLabel toLabel = new JLabel(I18nSupport.getStringWithColon("email.to"));
		JLabel subjectLabel = new JLabel(I18nSupport.getStringWithColon("email.subject"));
		JLabel attachmentLabel = new JLabel(I18nSupport.getStringWithColon("email.attachment"));

		fromField = new LimitedTextField();
		// The sender address cannot be edited; it comes from the invoice's business.
		fromField.setEnabled(false);
		toField = new LimitedTextField();
		autoCcCheckBox = new JCheckBox(I18nSupport.getString("email.autocc"));
		subjectField = new LimitedTextField();
		bodyArea = new JXTextArea(20, 60);
		
		final JXLinkLabel templatesLink = new JXLinkLabel(I18nSupport.getString("invoice.email.templates"));
		templatesLink.setIcon(new TriangleIcon(SwingConstants.SOUTH, 3));
		templatesLink.setHorizontalTextPosition(SwingConstants.LEFT);
		templatesLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Anchors the popup at the link's bottom-left corner, so the menu drops down just
				// below it.
				final int x = 0;
				final int y = templatesLink.getHeight();
				final JPopupMenu popupMenu = createTemplatesMenu();
				popupMenu.show(templatesLink, x, y);
			}
		});

		sendingLabel = new BusyIconLabel();
		sendingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		final File templatesFolder = Repository.getInstance().getInvoiceTemplatesFolder();		
		// The combo items are the template files found in the repository's invoice templates
		// folder. Other methods cast the selection to File.
		templateComboBox = new JComboBox(new DefaultComboBoxModel(SystemUtilities.getInvoiceTemplates(templatesFolder).toArray()));
		templateComboBox.setRenderer(new TemplatesListCellRenderer());
		JPanel templatePanel = SwingUtils.createLabeledFieldFromKey("invoice.action.email.template", templateComboBox);

		attachmentPanel = new AttachmentLink();
		attachmentPanel.setWithMenu(true);
		noAttachmentLabel = new JLabel(I18nSupport.getString("email.attachment.none"));
		attachingLabel = new BusyIconLabel();
		attachingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		final JPanel attachmentContainer = new JPanel();
		// Four cells in a single row: the attachment link, the "none" label, the busy label and a
		// spacer icon.
		final FormLayout layout = new FormLayout(
			"pref, pref, pref, pref",
			"pref");
		attachmentContainer.setLayout(layout);
		attachmentContainer.add(attachmentPanel, new CellConstraints(1, 1));
		attachmentContainer.add(noAttachmentLabel, new CellConstraints(2, 1));
		attachmentContainer.add(attachingLabel, new CellConstraints(3, 1));
		attachmentContainer.add(new JLabel(new SpacerIcon(1, 16)), new CellConstraints(4, 1));
		
		// Sets the initial "no attachment" state; it needs the attachment widgets and the combo
		// box created above.
		resetAttachment();
		
		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		panel.add(fromLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						0, 0, 5, 5), 0, 0));
		panel.add(fromField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));

		panel.add(toLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						5, 0, 5, 5), 0, 0));
		panel.add(toField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));

		panel.add(autoCcCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		
		panel.add(templatesLink, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		
		panel.add(subjectLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						5, 0, 5, 5), 0, 0));
		panel.add(subjectField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));

		// The body spans two columns and is the only component with vertical weight, so it takes
		// all extra height when the dialog is resized.
		panel.add(new JScrollPane(bodyArea), new GridBagConstraints(1, 5, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 0), 0, 0));
		
		panel.add(templatePanel, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		
		panel.add(attachmentLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		panel.add(attachmentContainer, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));

		panel.add(sendingLabel, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Formats are tried in order: PDF, then each other format, then HTML when no filter accepts
	 * the file.
	 */
	public static FileFormat findFileFormat(File templateFile) {
		if (ExportFormats.PDF.getFileFilter().accept(templateFile)) {
			return ExportFormats.PDF;
		}
		for(FileFormat fileFormat : ExportFormats.ALL) {
			if (fileFormat.getFileFilter().accept(templateFile)) {
				return fileFormat;
			}
		}
		return ExportFormats.HTML;
	}
	
	/**
	 * Renders the invoice model through the format chosen for the template into memory and wraps
	 * the bytes in a MIME part. The file name comes from the export naming rule plus the format's
	 * primary extension. For example, a name of "INV-12" and a primary extension of "pdf" give
	 * "INV-12.pdf".
	 */
	public static BodyPart createAttachment(Invoice invoice, File templateFile) throws Exception {
		Object model = Models.getModel(invoice);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Map params = new HashMap();
		params.put("creator", "Tallybook 4.0-beta4");
		FileFormat fileFormat = findFileFormat(templateFile);
		
		// Uses the client's locale, so the document is produced in the client's language settings.
		fileFormat.write(model, templateFile, invoice.getClient().getActualLocale(), stream, params);

		final String fileName = InvoiceExportDialog.formatFileName(templateFile, invoice) + "." + fileFormat.getDescriptor().getPrimaryExtension();
		// The content type is looked up from the file name's extension; an extension the default
		// map does not know yields its generic binary type.
		final String contentType = FileTypeMap.getDefaultFileTypeMap().getContentType(fileName);
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setFileName(fileName);
		attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(stream.toByteArray(), contentType)));
		return attachment;
	}
	
	/**
	 * Creates an attachment for the selected template asynchronously
	 */
	private void attachInvoiceAsync() {
		// Rendering runs off the event thread to keep the dialog responsive; every widget change
		// is posted back through invokeLater.
		new Thread(new Runnable() {									  			  
			public void run() {
				try {
					// Combo items are template files, so the selection is cast to File.
					final File templateFile = (File) templateComboBox.getSelectedItem();
					final FileFormat fileFormat = findFileFormat(templateFile);
					final String fileName = InvoiceExportDialog.formatFileName(templateFile, invoice) + "." + fileFormat.getDescriptor().getPrimaryExtension();

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showAttachingStatus(fileName);
						}
					});
					long start = System.currentTimeMillis();
					final BodyPart attachment = createAttachment(invoice, templateFile); 
					// Pads short renders. For example, a render taking 120 ms is followed by a 380
					// ms sleep, so the status shows for 500 ms in total; renders of 500 ms or more
					// are not delayed.
					long duration = System.currentTimeMillis() - start;
					// keep the attaching status visible for at least half a second
					if (duration < 500) {
						try {
							Thread.sleep(500 - duration);
						} catch (Exception ex) {
							/* ignore */
						}
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showAttachment(attachment);
						}
					});
				} catch (final Exception ex) {
					logger.warn("Failed to attach the invoice", ex);
					SwingUtilities.invokeLater(new Runnable() {									  
						public void run() {
							resetAttachment();
							showError(ex);						
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Shows "Attaching <filename>" status
	 */
	private void showAttachingStatus(String fileName) {
		// Disables the combo box so no second render can start, and disables Send so an unfinished
		// attachment cannot be sent.
		attachmentPanel.setVisible(false);
		noAttachmentLabel.setVisible(false);
		attachingLabel.setVisible(true);
		attachingLabel.start();
		attachingLabel.setText(I18nSupport.getStringWithFormat("email.action.send.status.attaching", new String[]{fileName}));
		templateComboBox.setEnabled(false);
		okButton.setEnabled(false);
	}	
	
	/**
	 * Shows "No attachment"
	 */
	private void resetAttachment() {
		attachmentPanel.setVisible(false);
		noAttachmentLabel.setVisible(true);
		attachingLabel.setVisible(false);
		attachingLabel.stop();
		// Clears the stored part so a later send cannot pick up an attachment from an earlier
		// template.
		attachmentPanel.setPart(null);
		templateComboBox.setEnabled(true);
		// Nothing is attached, so Send stays disabled until a render succeeds.
		okButton.setEnabled(false);		
	}
	
	/**
	 * Displays attachment link
	 */
	private void showAttachment(BodyPart attachment) {
		attachmentPanel.setVisible(true);
		noAttachmentLabel.setVisible(false);
		attachingLabel.setVisible(false);
		attachingLabel.stop();						
		// Stores the part that doInputAction will attach, then enables Send.
		attachmentPanel.setPart(attachment);
		templateComboBox.setEnabled(true);
		okButton.setEnabled(true);
	}
	
	/**
	 * Shows "Sending..." status
	 */
	private void showSendingProgress(final String text) {
		// Called from the sender thread, so the widget changes are posted to the event thread.
		// Disabling Send, Cancel and the combo box blocks a second send and stops the dialog being
		// closed mid-transfer.
		SwingUtilities.invokeLater(new Runnable() {		  			  
			public void run() {
				sendingLabel.start();		
				sendingLabel.setText(text);
				okButton.setEnabled(false);
				cancelButton.setEnabled(false);
				templateComboBox.setEnabled(false);				
			}
		});
	}
	
	/**
	 * Hides "Sending..." status
	 */
	private void hideSendingProgress(final String text) {
		// Restores the three controls and replaces the status text, here always with an empty
		// string.
		SwingUtilities.invokeLater(new Runnable() {		  			  
			public void run() {
				sendingLabel.stop();
				sendingLabel.setText(text);
				okButton.setEnabled(true);
				cancelButton.setEnabled(true);
				templateComboBox.setEnabled(true);
			}
		});		
	}
	
	/**
	 * Displays the error
	 * @param ex			Exception
	 */
	private void showError(Exception ex) {
		// Wraps the exception message in a read-only, word-wrapped text area inside a 400 by 300
		// scroll pane, so long server messages stay readable.
		ReadOnlyTextArea textArea = new ReadOnlyTextArea();
		textArea.setText(I18nSupport.getStringWithFormat("common.message.error", new Object[]{ex.getMessage()}));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setMargin(new Insets(5, 5, 5, 5));
		
		JScrollPane contentPane = new JScrollPane(textArea);
		contentPane.setPreferredSize(new Dimension(400, 300));
		
		JOptionPane.showMessageDialog(this, contentPane, getTitle(), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * @see com.branolio.ui.OkCancelDialog#okHandler()
	 */
	@Override
	protected void okHandler() {
		// Sends only when the superclass's isInputValid check passes; otherwise the dialog stays
		// open.
		if (isInputValid()) {
			doInputAction();
		}
	}	
	
	/**
	 * @see com.branolio.ui.OkCancelDialog#doInputAction()
	 */
	@Override
	protected void doInputAction() {
		// The field values are read on the event thread before the sender thread starts, and they
		// are final so that thread can use them.
		final String from = fromField.getText();
		final String to = toField.getText();
		final String subject = subjectField.getText();
		final String body = bodyArea.getText();
		final boolean autoCc = autoCcCheckBox.isSelected();
		// The sender is copied as BCC only when the box is checked; otherwise null is passed.
		final String bcc = autoCc ? from : null;
	
		// These options are saved before connecting, so they persist even if sending fails.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.emailAutoBcc, Boolean.valueOf(autoCc));
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceEmailTemplateFile, ((File) templateComboBox.getSelectedItem()).getAbsolutePath());
		AppSettings.getInstance().save();
		
		final String server = AppSettings.getInstance().getString(com.branolio.config.AppSettings.smtpServer);
		final Integer port = AppSettings.getInstance().getInt(com.branolio.config.AppSettings.smtpPort);
		final boolean ssl = AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.smtpSsl);
		final boolean starttls = AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.smtpStartTls);
		final boolean authentication = AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.smtpAuthentication);
		final String user = AppSettings.getInstance().getString(com.branolio.config.AppSettings.smtpAuthenticationUser);
		// If the stored password cannot be decrypted, the user is asked to enter it again.
		// Cancelling the prompt returns before any thread starts. A re-entered password is
		// encrypted and stored, and it is still used for this send even if encrypting it fails.
		char[] password = null;
		try {
			password = CryptoUtil.decrypt(AppSettings.getInstance().getString(com.branolio.config.AppSettings.smtpAuthenticationPassword));
		} catch (Exception ex) {
			logger.warn("Failed to decrypt password", ex);
			password = PasswordPromptDialog.showPasswordPrompt(
				null, 
				I18nSupport.getString("email.action.reenterpassword"),
				I18nSupport.getStringWithFormat("email.action.reenterpassword.faileddecryption", new Object[]{user + "@" + server}));
			if (password == null) {
				return;
			}
			try {
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.smtpAuthenticationPassword, CryptoUtil.encrypt(password));
			} catch (Exception encryptEx) {
				logger.warn("Failed to encrypt the password", encryptEx);
			}
		}
		
		// Builds the session from SMTP settings; the actual connection is made on the sender
		// thread.
		final Session session = Mailer.createSession(server, port, ssl, starttls, authentication, user, password);

		new Thread(new Runnable() {									  			  
			public void run() {
				try {
					// Progress is shown in two steps, connecting to the server and then sending.
					showSendingProgress(I18nSupport.getStringWithFormat("email.action.send.status.connecting", new Object[]{server}));
					Transport transport = session.getTransport();
					transport.connect();
					
					showSendingProgress(I18nSupport.getString("email.action.send.status.sending"));
					
					try {
						MimeMessage message = Mailer.createMessage("Tallybook 4.0-beta4", session, to, null, bcc, from, subject, body, attachmentPanel.getPart());
						// The envelope recipients are taken from the message, so the BCC address
						// also receives the mail.
						transport.sendMessage(message, message.getAllRecipients());
						// The dialog closes only after a successful send; the transport is closed
						// in the finally block whether or not sending succeeds.
						dispose();
					} catch (MessagingException mEx) {
						// Rethrown wrapped, so after the finally block closes the transport, the
						// outer handler logs the error and shows it.
						throw new Exception(mEx);
					} finally {
						transport.close();
					}
					
					hideSendingProgress("");
				} catch (final Exception ex) {
					// Reached when connecting, building the message or sending fails. The controls
					// are restored and the error is shown.
					logger.warn("Failed to email the invoice", ex);
					hideSendingProgress("");
					
					SwingUtilities.invokeLater(new Runnable() {									  
						public void run() {
							// This task is queued after the one from hideSendingProgress, so OK
							// stays enabled for another attempt.
							okButton.setEnabled(true);
							showError(ex);						
						}
					});
				}
			}
		}).start();
	}	
}
