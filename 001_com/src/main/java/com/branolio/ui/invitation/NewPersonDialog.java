/*
 * Collects a new person's name, role, username, email and password and, when accepted, adds the
 * person through the repository's person DAO. createContentPanel builds the fields, isInputValid
 * checks them in a fixed order and stops at the first failure with a message, and doInputAction
 * builds a Person via populatePerson, stamps its creation time and stores it. The password is
 * hashed during validation as a trial and again in populatePerson, where a failure is only logged.
 * Uniqueness of username and email is checked against the repository's current data at validation
 * time.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog to create a person.
 */
public class NewPersonDialog extends OkCancelDialog {
	
	private static Logger log = LoggerFactory.getLogger(NewPersonDialog.class.getName());
  	
	/**
	 * All input fields are assigned in createContentPanel; having no initializers, they are not
	 * reset after the superclass constructor returns.
	 */
	protected LimitedTextField usernameField;
	protected LimitedTextField nameField;
	protected LimitedTextField emailField;
	protected PasswordField passwordField;
	protected PasswordField confirmPasswordField;
    protected JComboBox roleComboBox;
    
    /**
     * Constructs a NewPersonDialog for the given dialog.
     */
    public NewPersonDialog(Dialog owner) {
    	super(owner, I18nSupport.getString("person.action.new"), true);
        okButton.setText(I18nSupport.getString("common.action.create"));
        // nameField must already be built here, so this depends on createContentPanel having run
        // inside the super call.
        WindowFocuser.attachFocusListener(this, nameField);        
    }
    
	/**
	 * Populates a person with the dialog data
	 */
	protected void populatePerson(Person person) {	
		// Reads every field as entered; neither this method nor isInputValid trims, so surrounding
		// spaces are stored as typed.
		String username = usernameField.getText();
		String name = nameField.getText();
		String email = emailField.getText();
		char[] password = passwordField.getPassword();
		PersonRole role = (PersonRole)roleComboBox.getSelectedItem();
		person.setUsername(username);
		person.setName(name);
		person.setEmail(email);
		// If hashing fails the exception is only logged and setPassword is skipped, so the person
		// keeps whatever password it already had; isInputValid runs the same hash first so this is
		// caught before acceptance.
		try {
			person.setPassword(PasswordHasher.hashPassword(password));
		}
		catch(Exception exception) {
			log.warn("Failed to hash password", exception);
		}
		// Every person created here starts active, with the role chosen in the combo box.
		person.setActive(true);
		person.setRole(role);
	}
	
	/**
	 * Creates the dialog's content panel
	 */
	@Override
	protected JPanel createContentPanel() {
    	JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("person.name"));
        // Name and username are limited to 128 characters and email to 255; the two password
        // fields cap input at 128 through setMaxLength instead.
        nameField = new LimitedTextField(30);
        nameField.setName("person.name");
		nameField.setCharactersLimit(128);
		
        JLabel usernameLabel = new JLabel(I18nSupport.getStringWithColon("person.username"));
        usernameField = new LimitedTextField(30);
        usernameField.setName("person.username");
		usernameField.setCharactersLimit(128);
		
        JLabel emailLabel = new JLabel(I18nSupport.getStringWithColon("person.email"));
        emailField = new LimitedTextField(30);
        emailField.setName("person.email");
		emailField.setCharactersLimit(255);

        JLabel passwordLabel = new JLabel(I18nSupport.getStringWithColon("person.password"));
        passwordField = new PasswordField(30);
        passwordField.setName("person.password");
        passwordField.setMaxLength(128);

        JLabel confirmPasswordLabel = new JLabel(I18nSupport.getStringWithColon("person.action.new.confirmpassword"));
        confirmPasswordField = new PasswordField(30);
        confirmPasswordField.setName("person.action.new.confirmpassword");
        confirmPasswordField.setMaxLength(128);

        JLabel roleLabel = new JLabel(I18nSupport.getStringWithColon("person.role"));
        // Offers every PersonRole value, in declaration order.
        List<PersonRole> roles = new ArrayList<PersonRole>(Arrays.asList(PersonRole.values()));
        roleComboBox = new JComboBox(roles.toArray());
        roleComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Component component = super.getListCellRendererComponent(list, value, 
                        index, isSelected, cellHasFocus);
                // The text is cleared first, so null or any role not named below renders as an
                // empty entry rather than the default string of the value.
                setText("");
                if (value != null && value instanceof PersonRole) {
                    if (value.equals(PersonRole.ADMIN)) {
                	   setText(I18nSupport.getString("person.role.admin"));	
                    }
                    else if (value.equals(PersonRole.MANAGER)) {
                 	   setText(I18nSupport.getString("person.role.manager"));	
                    }
                    else if (value.equals(PersonRole.COWORKER)) {
                  	   setText(I18nSupport.getString("person.role.coworker"));	
                    }
                    else if (value.equals(PersonRole.INDIVIDUAL)) {
                    	   setText(I18nSupport.getString("person.role.individual"));	
                    }
                }
                return component;
            }
        });
        // New people default to INDIVIDUAL unless the user picks another role.
        roleComboBox.setSelectedItem(PersonRole.INDIVIDUAL);
                         
        JXLinkLabel permissionsLabel = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        permissionsLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
            	// A failure to open the help page is only logged; the dialog stays usable.
            	try {
            		SystemUtilities.openHelpFile("server-permissions.html");
            	}
                catch(Exception exception) {
            		log.warn("Can't open help for Permissions", exception);	
                }
            }
        });
        
        JPanel rolePanel = new JPanel();
        // Zero gaps, so the 5-pixel strut is the only space between the combo box and the link.
        rolePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rolePanel.add(roleComboBox);
        rolePanel.add(Box.createHorizontalStrut(5));
        rolePanel.add(permissionsLabel);
        
        // Rows run name, role, username, email, password, confirm; row 5 is empty and takes no
        // height, and the filler in row 7 absorbs extra space so the fields stay at the top.
        panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(roleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The role panel uses fill NONE, so it keeps its preferred width instead of stretching
        // like the text fields.
        panel.add(rolePanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(usernameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(usernameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(emailLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(emailField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(passwordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(passwordField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(confirmPasswordLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(confirmPasswordField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        panel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        return panel; 
	}
	
	/**
	 * Verifies if the user input is valid.
	 * @return valid input (<code>true</code> if input is valid, <code>false</code> otherwise)
	 */
	@Override
    public boolean isInputValid() {    	    	    	
        String name = nameField.getText();
		String username = usernameField.getText();
		// Only emptiness is tested, so a name or username made of spaces passes.
		if ((name.length() == 0) || (username.length() == 0)) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.nonamewarning"), 
					this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Username duplicates are looked up before the email is read; for example an existing
		// username stops validation here with a single warning, and the email checks never run.
		if (Repository.getInstance().getData().getPersonByUsername(username) != null) {
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.duplicateusernamewarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
	    }
		String email = emailField.getText();
		// EmailValidator rejects an empty string, so an email address is required.
		if (!EmailValidator.getInstance().isValid(email)) {
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.invalidemailwarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
	    }
		// Checked only after the format passes, so this lookup never sees a malformed address.
		if (Repository.getInstance().getData().getPersonByEmail(email) != null) {
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.duplicateemailwarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
	    }
		char[] password = passwordField.getPassword();
		// As in the password dialog, an empty password needs a Yes; any other answer refocuses the
		// password field and rejects the input.
		if (password.length == 0) {
	    	if (JOptionPane.showConfirmDialog(this, I18nSupport.getString("person.message.passwordlengthquestion"), 
	        	this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
	    		passwordField.requestFocus();
	    		return false;
	    	}
		}
		// Compares the characters directly; an accepted empty password still requires an empty
		// confirmation.
		if (!Arrays.equals(password, confirmPasswordField.getPassword())) {
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.mismatchpasswordwarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
	    }
		try {
			// Trial hash with the result discarded, so a hashing problem is reported here instead
			// of being only logged in populatePerson.
			PasswordHasher.hashPassword(password);
		}
		catch(Exception exception) {
			log.warn("Failed to hash password", exception);
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.failedpasswordhashwarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
		}
		// Final check for any text component over its limit; the message comes from
		// TextComponentSupport for that component.
		JTextComponent component = TextComponentSupport.findExceededComponent(this);
	    if (component != null) {
       	   	JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(component), this.getTitle(), JOptionPane.ERROR_MESSAGE);
       	   	return false;
	    }
	    return true;
	}
  	    		
    /**
     * Adds a person to the repository.
     */
	@Override
	protected void doInputAction() {
        // A fresh Person each time; populatePerson copies the entered data and the creation time
        // is the moment of acceptance.
        Person person = new Person();
    	populatePerson(person);
    	person.setCreated(new Date());
    	// The person is added through the DAO together with the business data held by the
    	// repository.
    	Business data = Repository.getInstance().getData();
    	// add the person
    	Repository.getInstance().getDAOAccess().getPersonDAO().addPerson(data, person);
	}
    
}
