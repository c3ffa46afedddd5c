/*
 * Collects the name, username, email and password for the administrator account of a new
 * repository. The page checks them every time the wizard validates it, and only input that passes
 * all checks becomes an active ADMIN Person. That Person is stored with a hashed password under
 * the "person" key. buildLayout builds the fields once from the constructor, and validateContents
 * reads them on each call.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.ui.invitation.PasswordHasher;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.validator.routines.EmailValidator;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page for the administrator account of a new server repository. The valid account is
 * put in the wizard data as "person", which the result producer adds to the repository.
 */
public class SetupWizardPageNewRepositoryAccount extends WizardPage {

	private LimitedTextField nameField;
	private LimitedTextField usernameField;
	private LimitedTextField emailField;
	private JPasswordField passwordField;
	private JPasswordField confirmPasswordField;

	public SetupWizardPageNewRepositoryAccount() {
		buildLayout();
	}

	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.repository.empty.account");
	}

	/**
	 * The same rules as a new person: a name and a username, a valid email and matching
	 * passwords. Until they hold, no "person" is in the wizard data.
	 */
	@Override
	protected String validateContents(Component component, Object object) {
		// Cleared before any check, so a person stored by an earlier passing call cannot outlive
		// an edit that now fails.
		putWizardData("person", null);
		String name = nameField.getText().trim();
		String username = usernameField.getText().trim();
		String email = emailField.getText().trim();
		char[] password = passwordField.getPassword();
		// Whitespace-only input counts as empty after trimming. A missing name and a missing
		// username share one message.
		if (name.length() == 0 || username.length() == 0) {
			return I18nSupport.getString("person.message.nonamewarning");
		}
		// The email is checked after trimming, so surrounding spaces do not make an address
		// invalid.
		if (!EmailValidator.getInstance().isValid(email)) {
			return I18nSupport.getString("person.message.invalidemailwarning");
		}
		// The passwords stay char arrays and are compared one character at a time, with no String
		// built from them.
		if (!Arrays.equals(password, confirmPasswordField.getPassword())) {
			return I18nSupport.getString("person.message.mismatchpasswordwarning");
		}
		Person person = new Person();
		person.setName(name);
		person.setUsername(username);
		person.setEmail(email);
		try {
			// Any exception from hashing ends validation with a warning, and because of the
			// clearing above no person is left in the wizard data.
			person.setPassword(PasswordHasher.hashPassword(password));
		} catch (Exception e) {
			return I18nSupport.getString("person.message.failedpasswordhashwarning");
		}
		person.setActive(true);
		// Every account made here is active, an administrator, and stamped with the current time.
		person.setRole(PersonRole.ADMIN);
		person.setCreated(new Date());
		putWizardData("person", person);
		return null;
	}

	private void buildLayout() {
		ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
		descriptionTextArea.setText(I18nSupport.getString("person.account.description"));

		nameField = new LimitedTextField();
		nameField.setCharactersLimit(255);
		usernameField = new LimitedTextField();
		usernameField.setCharactersLimit(255);
		emailField = new LimitedTextField();
		emailField.setCharactersLimit(255);
		passwordField = new JPasswordField();
		confirmPasswordField = new JPasswordField();

		JPanel fieldsPanel = new JPanel(new GridBagLayout());
		// labels and fields are parallel arrays matched by index, each pair forming one grid row.
		// The loop runs over fields.length, so labels must be at least as long.
		String[] labels = { "person.name", "person.username", "person.email", "person.password",
				"person.action.new.confirmpassword" };
		JComponent[] fields = { nameField, usernameField, emailField, passwordField,
				confirmPasswordField };
		for (int i = 0; i < fields.length; i++) {
			fieldsPanel.add(new JLabel(I18nSupport.getStringWithColon(labels[i])),
					new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
			fieldsPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0), 0, 0));
		}

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 10, 0), 0, 0));
		// Only the fields panel takes vertical weight, and it is anchored north-west, so spare
		// height stays below the fields.
		add(fieldsPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
	}
}
