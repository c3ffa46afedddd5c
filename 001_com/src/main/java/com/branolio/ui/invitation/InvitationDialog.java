package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.Business;
import com.branolio.data.PersonInvitation;
import com.branolio.data.PersonInvitationStatus;
import com.branolio.data.PersonRole;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.PasswordResetTokensServerResource;
import com.branolio.util.FileTypes;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.io.FileUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines methods to invite users to collaborate.
 * 
 */
public class InvitationDialog extends StandardDialog {

	private static Logger logger = LoggerFactory.getLogger(InvitationDialog.class.getName());

	//
	// UI components
	//
	/**
	 * Text area for entering the list of users to invite.
	 */
	private JXTextArea contactsArea;

	/**
	 * Combo box for selecting the role of the new users.
	 */
	private JComboBox roleComboBox;

	/**
	 * Button starts sending the invitations to all the contacts on the list.
	 */
	private JButton sendButton;

	/**
	 * Text area for reporting the progress of the invitation requests.
	 */
	private JXTextArea logArea;

	/**
	 * Button closes the dialog.
	 */
	private JButton closeButton;

	// State
	/**
	 * True if the process to send invitations is in progress, false otherwise.
	 */
	private boolean sending;


	/**
	 * Creates the invitations dialog.
	 * 
	 * @param dialog
	 *            owner of the dialog
	 */
	public InvitationDialog(Dialog dialog) {
		// Modal: the true flag blocks the owner dialog until this one closes.
		super(dialog, I18nSupport.getString("person.invitation.action.invite"), true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, buildPanel());
		// The default button is Close, not Send, so the default action never starts sending
		// invitations.
		getRootPane().setDefaultButton(closeButton);
	}

	/**
	 * Creates the user interface.
	 * 
	 * @return dialog graphical user interface
	 */
	protected JPanel buildPanel() {
		JPanel contactsPanel = new JPanel();
		contactsPanel.setLayout(new GridBagLayout());

		// Description
		JTextPane contactsDescription = new JTextPane();
		contactsDescription.setEditable(false);
		contactsDescription.setOpaque(false);
		contactsDescription.setContentType("text/html");
		contactsDescription.setText(I18nSupport.getString("person.invitation.action.invite.contacts.description"));
		contactsDescription.setPreferredSize(new Dimension(700, 50));
		applyFontToPane(contactsDescription, UIManager.getFont("Label.font"));
		contactsDescription.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only a click on the link imports; hover enter and exit events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Import contacts from a file
					importContacts();
				}
			}

		});
		// List of contacts
		contactsArea = new JXTextArea();
		contactsArea.setRows(20);

		// Drop-down menu with a list of roles to choose from
		List<PersonRole> values = new ArrayList<PersonRole>(Arrays.asList(PersonRole.values()));
		roleComboBox = new JComboBox(values.toArray());
		roleComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The text is cleared first so a null or unlisted role shows blank instead of the
				// text set by the superclass.
				setText("");
				if (value != null && value instanceof PersonRole) {
					PersonRole r = (PersonRole) value;
					if (r.equals(PersonRole.ADMIN))
						setText(I18nSupport.getString("person.role.admin"));
					else if (r.equals(PersonRole.MANAGER))
						setText(I18nSupport.getString("person.role.manager"));
					else if (r.equals(PersonRole.COWORKER))
						setText(I18nSupport.getString("person.role.coworker"));
					else if (r.equals(PersonRole.INDIVIDUAL))
						setText(I18nSupport.getString("person.role.individual"));
				}
				return c;
			}
		});
		JXLinkLabel roleHelpAction = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		roleHelpAction.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("server-permissions.html");
				} catch (Exception ex) {
					// A help file that cannot be opened is only logged; the user sees nothing.
					logger.warn("Can't open help for Permissions", ex);
				}
			}

		});

		// Panel with role combo box and link to explain the different types of roles
		JPanel rolePanel = new JPanel();
		rolePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rolePanel.add(SwingUtils.createLabeledFieldFromKey("person.invitation.action.invite.role", roleComboBox));
		rolePanel.add(Box.createHorizontalStrut(5));
		rolePanel.add(roleHelpAction);

		// Button to send the invitations
		sendButton = new JButton(I18nSupport.getString("person.invitation.action.invite.confirm"));
		sendButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendInvitations();
			}

		});

		// Log with the results of the invitation request
		logArea = new JXTextArea();
		logArea.setEditable(false);
		logArea.setRows(20);
		JButton saveButton = new JButton(I18nSupport.getStringWithEllipsis("person.invitation.action.send.save"));
		saveButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveLog();
			}

		});

		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			/**
			 * {@inheritDoc}
			 * 
			 */
			public void actionPerformed(ActionEvent evt) {
				closeHandler();
			}
		});

		contactsPanel.add(contactsDescription, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The contacts and log scroll panes both have weighty 1.0, so they share extra height
		// evenly.
		contactsPanel.add(new JScrollPane(contactsArea), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Grid row 2 holds nothing; GridBagLayout gives an empty row no height.
		contactsPanel.add(rolePanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contactsPanel.add(sendButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		contactsPanel.add(new JScrollPane(logArea), new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		contactsPanel.add(saveButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contactsPanel.add(closeButton, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return contactsPanel;
	}

	/**
	 * Close the dialog.
	 * 
	 */
	protected void closeHandler() {
		// The worker thread sets sending. The Close button is already disabled from the moment
		// Send is accepted.
		if (!sending) {
			// Dialog cannot be closed while sending the requests
			super.closeHandler();
		}
	}

	/**
	 * Let the user choose a file to import contacts from.
	 */
	private void importContacts() {
		// Let the user specify the file with the list of contacts
		File userDir = new File(".");
		List filters = new ArrayList();
		filters.add(null);
		File file = FileChooser.getOpenFile(this, I18nSupport.getString("common.action.import.locatefile"),
				I18nSupport.getString("common.action.done"), userDir, filters);
		if (file != null) {
			try {
				// Read the file and add the contacts
				String contacts = FileUtils.readFileToString(file);
				// Replaces anything already typed rather than appending. A read failure is only
				// logged, and the area is left unchanged.
				contactsArea.setText(contacts);
			} catch (Exception e) {
				logger.warn("Can't read file " + file.getAbsolutePath(), e);
			}
		}
	}

	/**
	 * Let the user choose the location of the file where to store the log.
	 */
	private void saveLog() {
		File userDir = new File(System.getProperty("user.home"));
		File desktopDir = userDir;
		// Check that the Desktop directory exists
		File desktop = new File(userDir, "Desktop");
		// Falls back to the home directory when there is no Desktop folder.
		if (desktop.exists() && desktop.isDirectory()) {
			// Set the default directory to be the user's Desktop directory
			desktopDir = desktop;
		}
		List filters = new ArrayList();
		filters.add(FileTypes.txtType);
		File file = FileChooser.getSaveAsFile(this, I18nSupport.getString("person.invitation.action.send.save"),
				I18nSupport.getString("common.action.save"), desktopDir, "InvitationsLog.txt", filters);
		if (file != null) {
			try {
				FileUtils.writeStringToFile(file, logArea.getText());
			} catch (Exception e) {
				logger.warn("Can't write file " + file.getAbsolutePath(), e);
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Sends an invitation email for each contact on the text area.
	 */
	private void sendInvitations() {
		// Parse contacts to check everything is fine
		String contacts = contactsArea.getText();
		Set<String> emails = new HashSet<String>();
		// Accepts CRLF, LF or CR line ends. split drops trailing empty lines, but an empty area
		// still yields one empty line, which then fails the comma check.
		final String[] lines = contacts.split("\\r\\n|\\n|\\r");
		int searchFrom = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// The name is everything before the first comma and the email everything after it,
			// both trimmed. A second comma stays in the email part, which then fails validation.
			int commaIndex = line.indexOf(",");
			// Offset of this line in the whole area, searched from the end of the previous line,
			// used only to highlight the rejected line.
			int pos = contacts.indexOf(line, searchFrom);
			searchFrom = pos + line.length();
			if (commaIndex == -1) {
				// Select line with error
				selectRange(contactsArea, pos, line.length());
				JOptionPane.showMessageDialog(this, I18nSupport
						.getStringWithFormat("person.invitation.action.invite.contacts.missingcomma", new Object[] { line }),
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			String email = line.substring(commaIndex + 1).trim();
			// Check that email is valid
			if (!EmailValidator.getInstance().isValid(email)) {
				// Select line with error
				selectRange(contactsArea, pos, line.length());
				JOptionPane.showMessageDialog(this, I18nSupport
						.getStringWithFormat("person.invitation.action.invite.contacts.invalidemail", new Object[] { line }),
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// String equality, so addresses differing only in letter case count as distinct.
			if (emails.contains(email)) {
				// Select line with error
				selectRange(contactsArea, pos, line.length());
				JOptionPane
						.showMessageDialog(this,
								I18nSupport
										.getStringWithFormat("person.invitation.action.invite.contacts.duplicateemail",
												new Object[] { line }),
								getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Add email to set of unique emails
			emails.add(email);
		}
		// Every line counts against the limit, including lines later skipped as existing users or
		// invitations. With 3 remaining, 4 lines are refused before anything is sent.
		int remainingInvitations = getRemainingInvitations();
		if (lines.length > remainingInvitations) {
			// Exceeded limit of allowed invitations given current plan
			JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat(
					"person.invitation.action.invite.contacts.limitexceeded", new Object[] { remainingInvitations }),
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Disable buttons while sending invitations
		sendButton.setEnabled(false);
		closeButton.setEnabled(false);
		// Reset info on the Log area
		logArea.setText("");

		// Send invitation requests using a separate thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Enter sending state
				sending = true;
				// Get selected value in the role combo box
				PersonRole selectedRole = (PersonRole) roleComboBox.getSelectedItem();
				// All lines passed validation above, so each has a comma and a valid email here.
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					int lineNumber = i + 1;
					int commaIndex = line.indexOf(",");
					String name = line.substring(0, commaIndex).trim();
					String email = line.substring(commaIndex + 1).trim();
					// Create an invitation token
					String token = CryptoUtil.generateToken();
					// Log that the invitation is being sent
					appendLog(logArea, lineNumber + "/" + lines.length + " "
							+ I18nSupport.getStringWithFormat("person.invitation.action.send.status.sending",
									new Object[] { email }));
					// Exceptions are caught per contact, so the loop goes on to the next line. The
					// email is sent before the invitation is stored, so a storage failure is
					// logged as failed after the email has already gone out.
					try {
						// Create invitation to be stored in database and to notify user
						PersonInvitation invitation = new PersonInvitation(name, email, token, selectedRole,
								PersonInvitationStatus.PENDING);
						invitation.setCreated(new Date());
						invitation.setCreator(Repository.getInstance().getPerson());
						// Store and notify only if there is no outstanding invitation
						Business data = Repository.getInstance().getData();
						// Checks run in this order: existing person, existing invitation, name
						// length, email length. Only the first match is logged, and nothing is
						// sent or stored.
						if (data.getPersonByEmail(invitation.getEmail()) != null) {
							// Log that we are skipping existing user
							appendLog(logArea, " " + I18nSupport
									.getString("person.invitation.action.send.status.skipexistinguser"));
						} else if (data.getPersonInvitationByEmail(invitation.getEmail()) != null) {
							// Log that we are skipping existing invitation
							appendLog(logArea, " " + I18nSupport
									.getString("person.invitation.action.send.status.skipexistinginvitation"));
						} else if (invitation.getName().length() > 128) {
							// Name is too long to be stored in the database
							String text = I18nSupport.getStringWithFormat("common.message.characterslimitexceeded",
									new Object[] { invitation.getName(), 128, invitation.getName().length() - 128 });
							// A 130-character name reports the limit 128 and an excess of 2.
							appendLog(logArea, " " + text);
						} else if (invitation.getEmail().length() > 255) {
							// Email is too long to be stored in the database
							String text = I18nSupport.getStringWithFormat("common.message.characterslimitexceeded",
									new Object[] { invitation.getEmail(), 255, invitation.getEmail().length() - 255 });
							appendLog(logArea, " " + text);
						} else {
							// Send email notification to new user
							sendInvitationEmail(invitation);
							// Store invitation in database
							Repository.getInstance().getDAOAccess().getPersonInvitationDAO().addPersonInvitation(data,
									invitation);
							// Log that email has been sent and information has been saved
							appendLog(logArea, " " + I18nSupport.getString("person.invitation.action.send.status.done"));
						}
					} catch (Exception e) {
						// Log that there was a problem sending the invitation
						appendLog(logArea,
								" " + I18nSupport.getStringWithFormat("person.invitation.action.send.status.failed",
										new Object[] { e.getMessage() }));
					}
					appendLog(logArea, System.getProperty("line.separator"));
				}
				// Exit sending state
				sending = false;
				// Enable buttons again
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Re-enabled on the event thread only after every line has been processed.
						sendButton.setEnabled(true);
						closeButton.setEnabled(true);
					}
				});
			}
		}).start();
	}

	/**
	 * Selects the specified text range.
	 * 
	 * @param textArea
	 *            text area to select text
	 * @param startOffset
	 *            the position to place caret at
	 * @param length
	 *            size of text range to select
	 */
	private static void selectRange(final JXTextArea textArea, final int startOffset, final int length) {
		// Deferred to the event queue instead of being applied at once.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.requestFocus();
				textArea.setCaretPosition(startOffset);
				// Selects startOffset up to but not including startOffset + length. For example,
				// offset 12 and length 5 select offsets 12 to 16.
				textArea.select(startOffset, startOffset + length);
			}
		});
	}

	/**
	 * Appends text to the log text area. The text is appended later in the Swing Thread.
	 * 
	 * @param logArea
	 *            JXTextArea to append text to
	 * @param message
	 *            the text to append to the text area
	 */
	private static void appendLog(final JXTextArea logArea, final String message) {
		// invokeLater runs tasks in the order they were queued, so log fragments appear in the
		// order the worker produced them.
		SwingUtilities.invokeLater(new Runnable() {
			/**
			 * This method is called in the Swing Thread.
			 */
			public void run() {
				logArea.append(message);
			}
		});
	}

	/**
	 * Sends an email invitation to a new user.
	 * 
	 * @param invitation
	 *            invitation with the information about the new user to invite
	 * @throws Exception
	 *             if there was a problem when building the link or sending the email
	 */
	public static void sendInvitationEmail(PersonInvitation invitation) throws Exception {
		Business data = Repository.getInstance().getData();
		// Build subject
		StringBuilder subject = new StringBuilder();
		// The subject reads "<creator name> has invited you to Taskline for <business name>".
		subject.append(invitation.getCreator().getName());
		subject.append(" has invited you to Taskline for ");
		subject.append(data.getName());

		// Send email notification
		PasswordResetTokensServerResource.sendEmailNotification(invitation.getEmail(), subject.toString(),
				buildEmailBody(invitation));
	}

	/**
	 * Returns the plain text email body to an invite a new user.
	 * 
	 * @param invitation
	 *            invitation with the information about the new user to invite
	 * @return the plain text email body to an invite a new user
	 * @throws Exception
	 */
	private static String buildEmailBody(PersonInvitation invitation) throws Exception {
		Business data = Repository.getInstance().getData();
		// Build link to the invitation
		String link = buildInvitationUrl(invitation.getToken());
		// Build body of the mail with the link to validate the user
		StringBuilder body = new StringBuilder();
		// Plain text with "\n" line ends, whatever the platform.
		body.append("Dear " + invitation.getName() + ",\n");
		body.append("\n");
		body.append(invitation.getCreator().getName() + " has invited you to Taskline for " + data.getName()
				+ " to collaborate on projects.\n");
		body.append("\n");
		body.append("To accept the invitation and create your account, click the following link:\n");
		body.append(link + "\n");
		body.append("\n");
		body.append("Regards,\n");
		body.append("The server administrator");
		return body.toString();
	}

	/**
	 * Returns a URL to the server requesting the invitation with the given token.
	 * 
	 * @param token
	 *            secret token to validate the invitation
	 * @return a URL to the server, with link to invitation
	 */
	private static String buildInvitationUrl(String token) throws Exception {
		// Build link to the invitation
		URL base = new URL(Repository.getInstance().getServerAddress());
		URL spaceDoc = new URL(base, "/invitations/");
		URL resetPassword = new URL(spaceDoc, token);
		return resetPassword.toString();
	}

	private void applyFontToPane(JTextPane pane, Font font) {
		// Get default attributes
		MutableAttributeSet attributes = pane.getInputAttributes();
		// Update font
		StyleConstants.setFontFamily(attributes, font.getFamily());
		StyleConstants.setFontSize(attributes, font.getSize());
		// Font style is a bit mask: BOLD is 1 and ITALIC is 2, so a style of 3 sets both.
		StyleConstants.setItalic(attributes, (font.getStyle() & Font.ITALIC) != 0);
		StyleConstants.setBold(attributes, (font.getStyle() & Font.BOLD) != 0);
		// Apply attributes to existing document
		StyledDocument document = pane.getStyledDocument();
		// The +1 also covers the document's final end mark. Passing false merges with existing
		// attributes, so the HTML's own styling is kept.
		document.setCharacterAttributes(0, document.getLength() + 1, attributes, false);
	}

	/**
	 * Returns the amount of invitations that can be sent based on the number of purchased seats.
	 * 
	 * Consider 1 seat per active Person record in database. Pending invitations also take a seat. This way we ensure that
	 * the limit of allowed users will not be exceeded.
	 * 
	 * @return the amount of invitations that can be sent based on the number of purchased seats.
	 */
	public static int getRemainingInvitations() {
		// No serial number, a license that reads as null, or any exception all give 0 remaining.
		final String serialNumber = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
		if (serialNumber != null) {
			try {
				License license = LicenseParser.readLicense(serialNumber);
				if (license == null) {
					return 0;
				}
				// Consider 1 seat per Person record in database
				int seats = license.getSeats();
				// For example, 10 seats, 6 active people and 3 pending invitations leave 1. The
				// result is negative when usage already exceeds the seats, and then every send is
				// refused.
				int persons = Repository.getInstance().getData().getPeopleActive().size();
				// Pending invitations also take a seat
				int pending = 0;
				for (PersonInvitation invitation : Repository.getInstance().getData().getInvitations()) {
					if (invitation.isPending()) {
						pending++;
					}
				}
				// We can send up to the number of users we have left to invite given the seats purchased
				return seats - persons - pending;
			} catch (Exception e) {
				return 0;
			}
		}

		return 0;
	}

}
