/*
 * Modal dialog that edits a person: name and email can be changed, the username is shown
 * read-only, and a password link appears only in server run mode. The constructor fills the fields
 * from the person and subscribes to person DAO events. A change event for the same person asks the
 * user whether to reload the fields. On Done, isInputValid checks the input, then doInputAction
 * unsubscribes, copies the fields into the person, stamps the update time and persists it. Cancel
 * also unsubscribes.
 */
package com.branolio.ui.account;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.PersonDAOEvent;
import com.branolio.repository.dao.event.PersonDAOListener;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.RunMode;
import com.branolio.ui.invitation.ChangePasswordDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.validator.routines.EmailValidator;

 public class AccountSettingsDialog extends OkCancelDialog {
    /**
     * The text fields and changePasswordLink are created in createContentPanel, not here. The
     * constructor uses them straight after super, so they already exist by then.
     */
    protected LimitedTextField usernameField;
    protected LimitedTextField nameField;
    protected LimitedTextField emailField;

	private JLabel passwordLabel;
    protected JXLinkLabel changePasswordLink;

    /**
     * The person being edited. Its stored username and email are the baselines the duplicate
     * checks compare against, and doInputAction writes into this same object.
     */
    private Person person;
	/**
	 * Registered in the constructor and removed in both doInputAction and cancelHandler, so both
	 * ways out of the dialog through those methods detach it.
	 */
	private PersonDAOListener personListener;

    public AccountSettingsDialog(JFrame owner, Person person) {
        super(owner, I18nSupport.getString("person.account.action.settings"), true);
        this.person = person;
        okButton.setText(I18nSupport.getString("common.action.done"));
        populateFields(person);
        WindowFocuser.attachFocusListener(this, nameField);
        // The password row is shown only when the raw applicationMode setting equals
        // RunMode.SERVER. In any other mode both the label and the link are hidden.
        boolean enabled = AppSettings.getInstance()
        		.getRawValue(com.branolio.config.AppSettings.applicationMode)
				.equals(RunMode.SERVER);
        passwordLabel.setVisible(enabled);
        changePasswordLink.setVisible(enabled);
        personListener = new PersonChangeListener();
        Repository.getInstance().getDAOAccess().getPersonDAO().addPersonDAOListener(personListener);
    }

    protected void populateFields(Person person) {
        usernameField.setText(person.getUsername());
        nameField.setText(person.getName());
        emailField.setText(person.getEmail());
		// The password travels as a client property on the link. The change-password dialog is
		// handed this link, and applyFieldsTo reads the property back, so whatever it holds at
		// Done is what gets saved.
		changePasswordLink.putClientProperty("password", person.getPassword());
    }

    protected void applyFieldsTo(Person person) {
        String username = usernameField.getText();
        String name = nameField.getText();
        String email = emailField.getText();
		// A null property is passed on as a null password. Any other value is turned into a String
		// through toString before the cast below.
		Object password = changePasswordLink.getClientProperty("password");
		if (password != null)
			password = password.toString();
        person.setUsername(username);
        person.setName(name);
        person.setEmail(email);
        person.setPassword((String) password);
    }

    @Override
	protected JPanel createContentPanel() {
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new GridBagLayout());

        JLabel usernameLabel = new JLabel(I18nSupport.getStringWithColon("person.username"));
        usernameField = new LimitedTextField(30);
        usernameField.setName("person.username");
        usernameField.setCharactersLimit(128);
        // Disabled, so the username is shown but cannot be edited. applyFieldsTo still writes it
        // back unchanged.
        usernameField.setEnabled(false);

        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("person.name"));
        nameField = new LimitedTextField(30);
        nameField.setName("person.name");
        nameField.setCharactersLimit(128);

        JLabel emailLabel = new JLabel(I18nSupport.getStringWithColon("person.email"));
        emailField = new LimitedTextField(30);
        emailField.setName("person.email");
        emailField.setCharactersLimit(255);

		passwordLabel = new JLabel(I18nSupport.getStringWithColon("person.password"));
		changePasswordLink = new JXLinkLabel(I18nSupport.getString("person.account.action.changepassword"));
		// Any click opens the change-password dialog, handing it the link that holds the password
		// client property.
		changePasswordLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ChangePasswordDialog dialog = new ChangePasswordDialog(AccountSettingsDialog.this,
						changePasswordLink);
				dialog.pack();
				dialog.setLocationRelativeTo(AccountSettingsDialog.this);
				dialog.setVisible(true);
			}
		});

        // Rows run name, username, email, password. Labels take no extra width (weightx 0) and
        // fields take all of it (weightx 1).
        settingsPanel.add(nameLabel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        settingsPanel.add(nameField,
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        settingsPanel.add(usernameLabel,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        settingsPanel.add(usernameField,
                new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        settingsPanel.add(emailLabel,
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        settingsPanel.add(emailField,
                new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        settingsPanel.add(passwordLabel,
                new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        settingsPanel.add(changePasswordLink,
                new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // An empty box in row 4 spans both columns with weight 1 on both axes. It absorbs leftover
        // space, which keeps the rows packed at the top.
        settingsPanel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 4, 2, 1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return settingsPanel;
    }

    @Override
	public boolean isInputValid() {
        String name = nameField.getText();
        String username = usernameField.getText();
        String email;
        // Checks run in a fixed order and stop at the first failure, which shows a warning and
        // returns false: empty name or username, taken username, invalid email, taken email, then
        // any field over its character limit.
        if (name.length() == 0 || username.length() == 0) {
            JOptionPane.showMessageDialog(this,
                    I18nSupport.getString("person.message.nonamewarning"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The duplicate lookup runs only when the username differs from the stored one, so keeping
        // your own username never counts as a clash. For example, stored "ann" and typed "ann"
        // skips the lookup.
        if (!person.getUsername().equals(username) && person.getBusiness().getPersonByUsername(username) != null) {
            JOptionPane.showMessageDialog(this,
                    I18nSupport.getString("person.message.duplicateusernamewarning"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        email = emailField.getText();
        // EmailValidator also rejects an empty string, so the email field cannot be left blank.
        if (!EmailValidator.getInstance().isValid(email)) {
            JOptionPane.showMessageDialog(this,
                    I18nSupport.getString("person.message.invalidemailwarning"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (!person.getEmail().equals(email) && person.getBusiness().getPersonByEmail(email) != null) {
            JOptionPane.showMessageDialog(this,
                    I18nSupport.getString("person.message.duplicateemailwarning"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Any text component that findExceededComponent reports for this dialog blocks saving. It
        // is shown as an error rather than a warning, with that component's limit message.
        JTextComponent field = TextComponentSupport.findExceededComponent(this);
        if (field != null) {
            JOptionPane.showMessageDialog(this,
                    TextComponentSupport.getCharactersLimitMessage(field), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
	protected void doInputAction() {
		// The listener is removed before persist, so a change event raised while saving cannot
		// bring up this dialog's reload prompt.
		Repository.getInstance().getDAOAccess().getPersonDAO().removePersonDAOListener(personListener);
        applyFieldsTo(person);
        // The update time is set after the fields are copied and before persist, so the saved
        // record carries it.
        person.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getPersonDAO().persist(person);
    }

    @Override
    protected void cancelHandler() {
		// The listener is detached before the base cancel handling, so a cancelled dialog no
		// longer reacts to person changes.
		Repository.getInstance().getDAOAccess().getPersonDAO().removePersonDAOListener(personListener);
		super.cancelHandler();
	}

	class PersonChangeListener implements PersonDAOListener {

		@Override
		public void personAdded(PersonDAOEvent e) {
		}

		@Override
		public void personRemoved(PersonDAOEvent e) {
		}

		@Override
		public void personChanged(final PersonDAOEvent e) {
			// Only events for the edited person, matched by uuid, are acted on. The prompt is
			// queued with invokeLater so it runs on the Swing event thread, whatever thread sent
			// the event.
			if (e.getPerson().getUuid().equals(person.getUuid()))
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// Answering yes replaces every field, including the password property,
						// with values from the event's person. Answering no keeps the user's
						// edits.
						if (JOptionPane.showConfirmDialog(AccountSettingsDialog.this,
								I18nSupport.getString("person.account.action.settings.message.editupdatedquestion"),
								getTitle(),
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
							populateFields(e.getPerson());
					}
				});
		}
		
	}

}
