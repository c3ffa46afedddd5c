/*
 * Lets the user enter and confirm a new password, then stores its hash on a link label supplied by
 * the caller rather than saving it anywhere. The superclass drives the flow: createContentPanel
 * builds the two fields, isInputValid checks them when OK is pressed, and doInputAction runs once
 * validation passes. Validation hashes the password once as a trial, so a hashing failure is
 * reported to the user before the dialog closes. doInputAction hashes it again to get the value it
 * stores under the "password" client property.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog to change a person's password.
 */
public class ChangePasswordDialog extends OkCancelDialog {
	
	private static Logger log = LoggerFactory.getLogger(ChangePasswordDialog.class.getName());
  	
	/**
	 * Assigned only in createContentPanel and given no initializer; if the superclass constructor
	 * builds the content, an initializer would run afterwards and overwrite these fields.
	 */
	protected PasswordField passwordField;
	protected PasswordField confirmPasswordField;
    
	/**
	 * Receives the hashed password as a client property; the dialog reads nothing back from it.
	 */
	private JXLinkLabel linkLabel;
	    
    /**
     * Constructs a ChangePasswordDialog
     */
	public ChangePasswordDialog(Dialog owner, JXLinkLabel linkLabel) {
    	super(owner, I18nSupport.getString("person.account.action.changepassword"), true);
    	this.linkLabel = linkLabel;
        okButton.setText(I18nSupport.getString("common.action.done"));
        // passwordField must already exist here, so this depends on createContentPanel having run
        // inside the super call.
        WindowFocuser.attachFocusListener(this, passwordField);        
    }
    	
	/**
	 * Creates the dialog's content panel
	 */
	@Override
	protected JPanel createContentPanel() {
    	JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        JLabel passwordLabel = new JLabel(I18nSupport.getStringWithColon("person.account.action.changepassword.newpassword"));
        passwordField = new PasswordField(30);
        passwordField.setName("person.account.action.changepassword.newpassword");
        passwordField.setMaxLength(128);
        JLabel confirmPasswordLabel = new JLabel(I18nSupport.getStringWithColon("person.account.action.changepassword.confirmnewpassword"));
        confirmPasswordField = new PasswordField(30);
        confirmPasswordField.setName("person.account.action.changepassword.confirmnewpassword");
        confirmPasswordField.setMaxLength(128);
              
        // Labels and fields sit in rows 1 and 3; GridBagLayout gives the empty rows 0 and 2 no
        // height, so the two pairs appear directly stacked.
        panel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(confirmPasswordLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(confirmPasswordField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        // An empty box spanning both columns with weight 1.0 in both directions takes all extra
        // space, keeping the fields pinned to the top when the dialog grows.
        panel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        return panel; 
	}
	
	/**
	 * Verifies if the user input is valid.
	 * @return valid input (<code>true</code> if input is valid, <code>false</code> otherwise)
	 */
	@Override
    public boolean isInputValid() {    	    	    	
		char[] password = passwordField.getPassword();
		// An empty password is allowed only if the user answers Yes; any other answer, including
		// closing the prompt, refocuses the field and rejects the input.
		if (password.length == 0) {
	    	if (JOptionPane.showConfirmDialog(this, I18nSupport.getString("person.message.passwordlengthquestion"), 
	        	this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
	    		passwordField.requestFocus();
	    		return false;
	    	}
		}
		// Runs after the empty check, so a confirmed empty password still needs an empty
		// confirmation field.
		if (!Arrays.equals(password, confirmPasswordField.getPassword())) {
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.mismatchpasswordwarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
	    }
		try {
			// Trial hash whose result is discarded; it shows hashing works here, so the log-only
			// failure path in doInputAction is not the first place a problem appears.
			PasswordHasher.hashPassword(password);
		}
		catch(Exception exception) {
			log.warn("Failed to hash password", exception);
	    	JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.failedpasswordhashwarning"), 
	        	this.getTitle(), JOptionPane.WARNING_MESSAGE);
	        return false;
		}
		// Last check: any text component in this dialog over its character limit blocks acceptance
		// with the message TextComponentSupport builds for it.
		JTextComponent component = TextComponentSupport.findExceededComponent(this);
	    if (component != null) {
       	   	JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(component), this.getTitle(), JOptionPane.ERROR_MESSAGE);
       	   	return false;
	    }
	    return true;
	}
  	    		
    /**
     * Updates a link label with the hashed password.
     */
	@Override
	protected void doInputAction() {
    	try {
    		// Hashes again instead of reusing the trial hash; on failure the exception is only
    		// logged and the label's existing "password" property is left unchanged.
    		String hashedPassword = PasswordHasher.hashPassword(passwordField.getPassword());
	    	linkLabel.putClientProperty("password", hashedPassword);
		}
		catch(Exception exception) {
			log.warn("Failed to hash password", exception);
		}
	}
    
}
