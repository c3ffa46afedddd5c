/*
 * Shows an e-mail in a modal, read-only dialog with the sender, recipients, an optional BCC line,
 * the send date, the subject, the body text and one link per attachment. Both constructors first
 * build the widgets through createPanel and then fill them with populate. One constructor takes
 * separate values and at most one attachment, and the other reads them from a MimeMessage.
 * getBodyText and extractText take the body from plain-text or nested multipart content, while
 * getAttachments collects the top-level parts marked as attachments.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class EmailPreviewDialog extends StandardDialog {

	/**
	 * These widgets are created by createFormPanel and written by populate, and they stay null
	 * until createPanel has run.
	 */
	private ReadOnlyTextArea fromField;
	private ReadOnlyTextArea toField;
	private JLabel bccLabel;
	private ReadOnlyTextArea bccField;
	private JLabel dateLabel;
	private ReadOnlyTextArea subjectField;
	private ReadOnlyTextArea bodyArea;
	private JPanel attachmentsPanel;


	/**
	 * The title becomes both the window title and the subject line. A null attachment gives an
	 * empty list, so populate hides the attachment strip.
	 */
	public EmailPreviewDialog(JDialog parent, String title, String from, 
			String to, String bcc, String body, Date date, BodyPart attachment) {
		super(parent, "", true);		
		getContentPane().setLayout(new BorderLayout());		
		// createPanel must run before populate, because it creates the fields that populate writes
		// to.
		getContentPane().add(BorderLayout.CENTER, createPanel());
		List<BodyPart> attachments = new ArrayList<BodyPart>();
		if (attachment != null) {
			attachments.add(attachment);
		}
		populate(title, from, to, bcc, body, date, attachments);
	}
	
	/**
	 * Every header and the content are read inside one try block. If a read throws, the values
	 * read so far are kept and the rest keep their defaults; for example, a failure in getBodyText
	 * leaves the subject, addresses and date filled, but the body empty and the attachment list
	 * empty.
	 */
	public EmailPreviewDialog(Window parent, MimeMessage message) {
		super(parent, "", true);		
		getContentPane().setLayout(new BorderLayout());
		
		getContentPane().add(BorderLayout.CENTER, createPanel());
		
		String title = "";
		String from = "";
		String to = "";
		// bcc starts as null so that populate hides the BCC row when the message has no BCC
		// recipients.
		String bcc = null;
		Date date = new Date();
		String body = "";
		List<BodyPart> attachments = new ArrayList<BodyPart>();

		try {
			title = message.getSubject();
			from = joinAddresses(message.getFrom());
			to = joinAddresses(message.getRecipients(Message.RecipientType.TO));
			bcc = joinAddresses(message.getRecipients(Message.RecipientType.BCC));
			date = message.getSentDate();
			body = getBodyText(message);
			attachments = getAttachments(message);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		populate(title, from, to, bcc, body, date, attachments);
	}

	/**
	 * Returns null, not an empty string, when the header is absent. Otherwise it joins the text
	 * form of each address with ", ", so two addresses A and B give "A, B".
	 */
	private static String joinAddresses(Address[] addresses) {
		if (addresses == null) {
			return null;
		} else {
			List<String> addressList = new ArrayList<String>();
			for (Address address : addresses) {
				addressList.add(address.toString());
			}
			return StringUtils.join(addressList, ", ");
		}
	}

	/**
	 * The date is formatted with the application's combined date and time format, and the title
	 * fills both the dialog title and the subject field.
	 */
	private void populate(String title, String from, String to, String bcc,
			String body, Date date, List<BodyPart> attachments) {
		setTitle(title);
		fromField.setText(from);
		toField.setText(to);
		dateLabel.setText(AppSettings.getInstance()
				.getCombinedFormat(com.branolio.config.AppSettings.dateFormat, com.branolio.config.AppSettings.timeFormat)
				.format(date));
		subjectField.setText(title);
		bodyArea.setText(body);
		
		// A non-null bcc keeps the row visible even when it is empty; only null hides the label
		// and the field.
		if (bcc != null) {
			bccField.setText(bcc);
		}
		else {
			bccLabel.setVisible(false);
			bccField.setVisible(false);
		}
		
		// Each attachment becomes an AttachmentLink, added in list order, and the panel is shown
		// only when there is at least one.
		attachmentsPanel.setVisible(!attachments.isEmpty());
		for (BodyPart a : attachments) {
			AttachmentLink link = new AttachmentLink(a);
			attachmentsPanel.add(link);
		}
	}

	/**
	 * Only the top-level parts of a multipart message are checked, and a part counts only if its
	 * disposition is "attachment" in any letter case. Inline parts and parts inside nested
	 * multiparts are skipped, and a message that is not multipart gives an empty list.
	 */
	public static List<BodyPart> getAttachments(MimeMessage message) throws MessagingException, IOException {
		List<BodyPart> attachments = new ArrayList<BodyPart>();
		if (message.isMimeType("multipart/*")) {
			MimeMultipart content = (MimeMultipart) message.getContent();
			int count = content.getCount();
			for(int i=0; i < count; i++) {
				BodyPart bodyPart = content.getBodyPart(i);
				String disposition = bodyPart.getDisposition();
				if(disposition != null && disposition.equalsIgnoreCase("attachment")) {
					attachments.add(bodyPart);
				}
			}
		}
		return attachments;
	}

	/**
	 * Plain-text messages return their content as is, and multipart messages go through
	 * extractText. Any other type, such as a single HTML part, gives an empty string.
	 */
	private String getBodyText(MimeMessage message) throws MessagingException, IOException {
		String body = "";
		if(message.isMimeType("text/plain")) {
			body = message.getContent().toString();
		} else if(message.isMimeType("multipart/*")) {
			body = extractText((MimeMultipart) message.getContent());
		}
		return body;
	}

	/**
	 * Walks the parts in order and puts a newline before each text part. An HTML part is appended
	 * and the loop goes on, but the first plain-text part is appended and ends the loop. Nested
	 * multiparts are searched recursively and their text is appended with no separator. For
	 * example, parts [plain, html] give only the plain text, while [html, plain] give both.
	 */
	private String extractText(MimeMultipart content) throws MessagingException, IOException {
		String body = "";
		int count = content.getCount();
		for(int i=0; i < count; i++) {
			BodyPart bodyPart = content.getBodyPart(i);
			if(bodyPart.isMimeType("text/plain")) {
				body = body + "\n" + bodyPart.getContent();
				break;
			} else if(bodyPart.isMimeType("text/html")) {
				String html = (String) bodyPart.getContent();
				body = body + "\n" + html;
			} else if(bodyPart.getContent() instanceof MimeMultipart) {
				body = body + extractText((MimeMultipart)bodyPart.getContent());
			}
		}
		return body;
	}

	/**
	 * The form sits in a GridBagLayout cell with weight 1 in both directions and BOTH fill, so it
	 * grows with the dialog, with a 7-pixel margin on each side.
	 */
	protected JComponent createPanel() {
		JPanel result = new JPanel(new GridBagLayout());
		result.add(createFormPanel(), 
		         new GridBagConstraints(0, 0, 1, 1, 1, 1, 
		        		 GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));        
		return result;
	}
	
	
	/**
	 * Creates the widgets held in the fields and places them on a FormLayout grid. Column 1 holds
	 * labels, column 3 holds values, column 4 is a growing gap and column 5 holds the date at the
	 * right of the From row. Odd rows carry content and even rows are 4dlu gaps, and row 9, the
	 * body, is the only row that grows.
	 */
	protected JPanel createFormPanel() {
		
		JLabel fromLabel = new JLabel(I18nSupport.getStringWithColon("email.from"));
		JLabel toLabel = new JLabel(I18nSupport.getStringWithColon("email.to"));
		bccLabel = new JLabel(I18nSupport.getStringWithColon("email.bcc"));
		
		JLabel subjectLabel = new JLabel(I18nSupport.getStringWithColon("email.subject"));
		fromField = new ReadOnlyTextArea();
		fromField.setLineWrap(false);
		fromField.setColumns(20);
		toField = new ReadOnlyTextArea();
		toField.setLineWrap(false);
		toField.setColumns(20);
		bccField = new ReadOnlyTextArea();
		bccField.setLineWrap(false);
		bccField.setColumns(20);
		dateLabel = new JLabel();
		subjectField = new ReadOnlyTextArea();
		subjectField.setLineWrap(false);
		// Subject and body are 60 columns wide, three times the width of the address fields, and
		// only the body wraps its lines.
		subjectField.setColumns(60);
		bodyArea = new ReadOnlyTextArea();
		bodyArea.setRows(15);
		bodyArea.setColumns(60);
		bodyArea.setLineWrap(true);
		attachmentsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// A borderless scroll pane lets long bodies scroll within the 15-row preferred height.
		JScrollPane bodyScrollPane = new JScrollPane(bodyArea);
		bodyScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel panel = new JPanel(new FormLayout(
	            "right:pref, 4dlu, left:pref, 4dlu:grow, right:pref",
	            "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, fill:pref:grow, 4dlu, pref"));
	    
	    CellConstraints cc = new CellConstraints();
	    panel.add(fromLabel, cc.xy(1, 1));
	    panel.add(fromField, cc.xy(3, 1));
	    panel.add(dateLabel, cc.xy(5, 1));
	    
	    panel.add(toLabel, cc.xy(1, 3));
	    panel.add(toField, cc.xy(3, 3));
	    
	    panel.add(bccLabel, cc.xy(1, 5));
	    panel.add(bccField, cc.xy(3, 5));
	    
	    panel.add(subjectLabel, cc.xy(1, 7));
	    panel.add(subjectField, cc.xy(3, 7));
	    
	    // Body and attachments span columns 3 to 5, so they use the full width below the date.
	    panel.add(bodyScrollPane, cc.xyw(3, 9, 3));
	    
	    panel.add(attachmentsPanel, cc.xyw(3, 11, 3));
	    
	    return panel;
	}
}
