/*
 * Edits one person's name, username, email, password, active flag and role, and writes them back
 * to the repository once OK passes validation. The constructor fills the widgets from the person
 * and registers a PersonEditListener, so changes to or deletion of the same person elsewhere are
 * reported while the dialog is open. isInputValid checks required fields, uniqueness, email
 * format, the seat limit and character limits in that order, and stops at the first failure.
 * doInputAction then copies the widget values onto the person and persists it. OK and Cancel both
 * unregister the listener.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.PersonDAOEvent;
import com.branolio.repository.dao.event.PersonDAOListener;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditPersonDialog extends OkCancelDialog {
	private static Logger logger = LoggerFactory.getLogger(EditPersonDialog.class.getName());

	protected LimitedTextField usernameField;
	protected LimitedTextField nameField;
	protected LimitedTextField emailField;
	/**
	 * Shows a change-password link and also carries the password itself under the "password"
	 * client property; applyFieldValues reads it back from there.
	 */
	protected JXLinkLabel passwordLink;
	protected JCheckBox activeCheckBox;
	private JComboBox roleComboBox;

	private Person person;
	private PersonDAOListener personListener;

	public EditPersonDialog(Dialog owner, Person person) {
		super(owner, I18nSupport.getString("person.action.edit"), true);
		this.person = person;
		okButton.setText(I18nSupport.getString("common.action.done"));
		// The widgets exist here only because createContentPanel has already built them;
		// populateFields writes into them without null checks.
		populateFields(person);

		// Matching is by username, not uuid. When the edited person is the logged-in one, the
		// active flag and role stay locked.
		if (Repository.getInstance().getPerson().getUsername().equals(person.getUsername())) { // user cannot edit himself
			activeCheckBox.setEnabled(false);
			roleComboBox.setEnabled(false);
		}

		// Stays registered until doInputAction or cancelHandler removes it; its callbacks compare
		// each event against this person's uuid.
		personListener = new PersonEditListener();
		Repository.getInstance().getDAOAccess().getPersonDAO().addPersonDAOListener(personListener);

		WindowFocuser.attachFocusListener(this, nameField);
	}

	/**
	 * PersonEditListener also calls this with the updated person from an event, which overwrites
	 * any unsaved edits in the widgets.
	 */
	protected void populateFields(Person person) {
		usernameField.setText(person.getUsername());
		nameField.setText(person.getName());
		emailField.setText(person.getEmail());
		passwordLink.putClientProperty("password", person.getPassword());
		activeCheckBox.setSelected(person.getActive());
		roleComboBox.setSelectedItem(person.getRole());
	}

	protected void applyFieldValues(Person person) {
		String username = usernameField.getText();
		String name = nameField.getText();
		String email = emailField.getText();
		// toString() is called on whatever value is stored under the "password" key, which
		// populateFields sets from the person.
		String password = passwordLink.getClientProperty("password").toString();
		boolean active = activeCheckBox.isSelected();
		PersonRole role = (PersonRole) roleComboBox.getSelectedItem();

		// The username is written even though the field is normally disabled; it can only differ
		// from the stored value after a triple click has enabled editing.
		person.setUsername(username);
		person.setName(name);
		person.setEmail(email);
		person.setPassword(password);
		person.setActive(active);
		person.setRole(role);
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		JLabel usernameLabel = new JLabel(I18nSupport.getStringWithColon("person.username"));
		usernameField = new LimitedTextField(30);
		usernameField.setName("person.username");
		// isInputValid's last step uses TextComponentSupport to look for a text component over its
		// limit, and blocks OK if it finds one.
		usernameField.setCharactersLimit(128);
		usernameField.setEnabled(false); // default we don't let user change username
		usernameField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) { // allow editing username only on triple click
				// The click count must be exactly three; once enabled, the field stays enabled for
				// the rest of the dialog's life.
				if (e.getClickCount() == 3) {
					usernameField.setEnabled(true);
				}
			}
		});

		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("person.name"));
		nameField = new LimitedTextField(30);
		nameField.setName("person.name");
		nameField.setCharactersLimit(128);

		JLabel emailLabel = new JLabel(I18nSupport.getStringWithColon("person.email"));
		emailField = new LimitedTextField(30);
		emailField.setName("person.email");
		emailField.setCharactersLimit(255);

		JLabel passwordLabel = new JLabel(I18nSupport.getStringWithColon("person.password"));
		passwordLink = new JXLinkLabel(I18nSupport.getString("person.account.action.changepassword"));
		passwordLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ChangePasswordDialog dialog = new ChangePasswordDialog(EditPersonDialog.this, passwordLink);
				dialog.pack();
				dialog.setLocationRelativeTo(EditPersonDialog.this);
				dialog.setVisible(true);
			}
		});

		activeCheckBox = new JCheckBox(I18nSupport.getString("person.status.active"));
		// These defaults only last until the constructor's populateFields call replaces them with
		// the person's values.
		activeCheckBox.setSelected(true);

		JLabel roleLabel = new JLabel(I18nSupport.getStringWithColon("person.role"));
		// Every PersonRole value is offered. The renderer below translates the four roles it knows
		// and leaves any other value blank.
		List<PersonRole> roles = new ArrayList<PersonRole>(Arrays.asList(PersonRole.values()));
		roleComboBox = new JComboBox(roles.toArray());
		roleComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The text is cleared first, so a value that is not one of the four handled roles
				// shows as empty instead of its default string.
				setText("");
				if (value != null && value instanceof PersonRole) {
					if (value.equals(PersonRole.ADMIN)) {
						setText(I18nSupport.getString("person.role.admin"));
					} else if (value.equals(PersonRole.MANAGER)) {
						setText(I18nSupport.getString("person.role.manager"));
					} else if (value.equals(PersonRole.COWORKER)) {
						setText(I18nSupport.getString("person.role.coworker"));
					} else if (value.equals(PersonRole.INDIVIDUAL)) {
						setText(I18nSupport.getString("person.role.individual"));
					}
				}
				return c;
			}

		});
		roleComboBox.setSelectedItem(PersonRole.INDIVIDUAL);

		JXLinkLabel learnMoreLabel = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		learnMoreLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// A failure to open the help file is only logged, and the dialog stays usable.
					SystemUtilities.openHelpFile("server-permissions.html");
				} catch (Exception ex) {
					logger.warn("Can't open help for Permissions", ex);
				}
			}
		});

		JPanel rolePanel = new JPanel();
		rolePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rolePanel.add(roleComboBox);
		rolePanel.add(Box.createHorizontalStrut(5));
		rolePanel.add(learnMoreLabel);

		// Rows from top to bottom are name, role, username, email, password and the active
		// checkbox. Labels sit right-aligned in column 0, and the editors in column 1 take the
		// extra width.
		contentPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(roleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(rolePanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(usernameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(usernameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(emailLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(emailField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(passwordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(passwordLink, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contentPanel.add(activeCheckBox, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Takes all leftover space in both directions, so the rows above stay packed at the top
		// when the dialog grows.
		contentPanel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)); // filler

		return contentPanel;
	}

	@Override
	public boolean isInputValid() {
		String name = nameField.getText();
		String username = usernameField.getText();

		// Only emptiness is checked, so a name made only of spaces passes.
		if (name.length() == 0 || username.length() == 0) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.nonamewarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// The duplicate lookup runs only when the username changed, so keeping one's own username
		// never matches oneself.
		if (!person.getUsername().equals(username)) {
			if (Repository.getInstance().getData().getPersonByUsername(username) != null) {
				JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.duplicateusernamewarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		String email = emailField.getText();
		if (!EmailValidator.getInstance().isValid(email)) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.invalidemailwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// As with the username, the duplicate email lookup runs only when the address differs from
		// the stored one.
		if (!person.getEmail().equals(email)) {
			if (Repository.getInstance().getData().getPersonByEmail(email) != null) {
				JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.duplicateemailwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		// The seat check applies only when a currently inactive person is being switched to
		// active. Example: with 5 licensed seats and 5 active people, reactivating someone shows
		// the limit warning, unticks the box and rejects OK; with 4 active people it passes.
		int activeUsers = Repository.getInstance().getData().getPeopleActive().size();
		int licensedUsers = PersonTable.getLicensedUserCount();
		if (!person.getActive() && activeCheckBox.isSelected()) {
			if (activeUsers == licensedUsers) {
				JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("license.registration.userslimitreached", new Object[] { Integer.valueOf(licensedUsers) }), I18nSupport.getString("license.registration"), JOptionPane.WARNING_MESSAGE);
				activeCheckBox.setSelected(false);
				return false;
			}
		}

		// Last check: if a text component is over its character limit, the limit message for it is
		// shown and OK is blocked.
		JTextComponent exceededTextField = TextComponentSupport.findExceededComponent(this);
		if (exceededTextField != null) {
			JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(exceededTextField), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		} else
			return true;
	}

	@Override
	protected void doInputAction() {
		// The listener is dropped before persisting, so this dialog no longer reacts to person
		// events, including any that the persist below may raise.
		Repository.getInstance().getDAOAccess().getPersonDAO().removePersonDAOListener(personListener);
		applyFieldValues(person);
		// The update timestamp is set after the widget values are applied and just before
		// persisting.
		person.setUpdated(new Date());
		Repository.getInstance().getDAOAccess().getPersonDAO().persist(person);
	}

	@Override
	protected void cancelHandler() {
		// Detaches the listener before the superclass handles the cancel, so no later event
		// reaches the closed dialog through it.
		Repository.getInstance().getDAOAccess().getPersonDAO().removePersonDAOListener(personListener);
		super.cancelHandler();
	}

	/**
	 * Reacts only to events about the person being edited, matched by uuid, and shows its prompts
	 * later on the Swing event thread through invokeLater.
	 */
	class PersonEditListener implements PersonDAOListener {
		@Override
		public void personChanged(final PersonDAOEvent event) {
			if (event.getPerson().getUuid().equals(person.getUuid())) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						int result = JOptionPane.showConfirmDialog(EditPersonDialog.this, I18nSupport.getString("person.message.editupdatedquestion"), getTitle(), JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION) {
							// On Yes, the fields are refilled from the event's person. On No, the
							// user's edits stay and will replace the other change if saved.
							populateFields(event.getPerson());
						}
					}
				});
			}
		}

		@Override
		public void personAdded(PersonDAOEvent event) {
		}

		@Override
		public void personRemoved(PersonDAOEvent event) {
			// On deletion, the user is warned and the dialog closes through cancelHandler, which
			// also unregisters this listener.
			if (event.getPerson().getUuid().equals(person.getUuid())) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(EditPersonDialog.this, I18nSupport.getString("person.message.editdeletedwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
						cancelHandler();
					}
				});
			}
		}
	};

}
