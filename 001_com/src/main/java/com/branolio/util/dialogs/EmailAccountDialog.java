/*
 * Modal dialog that edits one SMTP outgoing-mail account held by an EmailAccountLink. The form
 * comes from createContentPanel, which must have run inside the superclass constructor because the
 * constructor body already uses its fields. The constructor then hides the credential rows and
 * loads any existing account with populateFields. Choosing an entry from the examples popup fills
 * hostname, port, security and authentication in one step, and the authentication combo's item
 * listener keeps the username and password rows in step with its selection. isInputValid checks
 * only the address, and doInputAction writes every field through applyFields into an account
 * handed back to the link.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.ui.OkCancelDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.commons.validator.routines.EmailValidator;

public class EmailAccountDialog extends OkCancelDialog {
	/**
	 * Source of the initial account and receiver of the edited one; the dialog reads it in the
	 * constructor and writes to it only in doInputAction.
	 */
	private EmailAccountLink accountHolder;
	
	private LimitedTextField addressField;
	private LimitedTextField hostnameField;
	private JXSpinner portSpinner;
	private JComboBox securityCombo;
	private JComboBox authCombo;
	private LimitedTextField usernameField;
	private PasswordField passwordField;
	private JLabel usernameLabel;
	private JLabel passwordLabel;
	
	// Each preset: hostname, port, SSL, STARTTLS, authentication
	public static Map<String, List> SERVER_PRESETS = new HashMap();
	static {
		// Values are read by position with casts, so a new entry must keep a String hostname, an
		// Integer port and three Booleans or the popup handler throws ClassCastException; keys
		// become menu labels and are sorted there, so insertion order here does not matter.
		SERVER_PRESETS.put("Comcast", Arrays.asList("smtp.comcast.net", 587, false, true, true));
		SERVER_PRESETS.put("Gmail", Arrays.asList("smtp.gmail.com", 465, true, false, true));
		SERVER_PRESETS.put("iCloud", Arrays.asList("smtp.mail.me.com", 587, false, true, true));
		SERVER_PRESETS.put("Outlook.com", Arrays.asList("smtp.live.com", 587, false, true, true));
		SERVER_PRESETS.put("Yahoo! Mail", Arrays.asList("smtp.mail.yahoo.com", 465, true, false, true));
	}
	
	/**
	 * The combo lists these in declaration order, so NONE is the default selection for a new
	 * account; applyFields turns the choice into the two booleans for SSL and STARTTLS, at most
	 * one of them true.
	 */
	enum ConnectionSecurity {
		NONE, 
		STARTTLS,
		SSL
	};
	
	/**
	 * The fields used here are assigned only in createContentPanel, so this body needs that method
	 * to have run during the super call.
	 */
	public EmailAccountDialog(Dialog owner, EmailAccountLink accountHolder) {
		super(owner, I18nSupport.getString("email.account"), true);

		okButton.setText(I18nSupport.getString("common.action.done"));
		this.accountHolder = accountHolder;
		// Runs before populateFields so a new account starts with the credential rows hidden, as
		// authCombo shows its first item 0; if the loaded account is authenticated, selecting 1
		// later fires the item listener, which shows the rows and packs.
		updateAuthFieldsVisibility();
		
		SMTPEmailAccount account = this.accountHolder.getEmailAccount();
		if (account != null)
			populateFields(account);
	}

	private void populateFields(SMTPEmailAccount account) {
		addressField.setText(account.getAddress());
		hostnameField.setText(account.getHostname());
		portSpinner.setValue(account.getPort());
		// SSL is tested first, so an account with both flags set shows as SSL, and saving it back
		// then clears STARTTLS.
		if (account.getSslEnabled()) {
			securityCombo.setSelectedItem(ConnectionSecurity.SSL);
		} else if (account.getStartTLSEnabled()) {
			securityCombo.setSelectedItem(ConnectionSecurity.STARTTLS);
		} else {
			securityCombo.setSelectedItem(ConnectionSecurity.NONE);
		}
		// Only switches to 1, never back to 0; that is enough because this private method is
		// called only from the constructor, on a freshly built combo that still shows 0.
		if (account.getAuthenticated())
			authCombo.setSelectedItem(1);
		usernameField.setText(account.getUsername());
		passwordField.setPassword(account.getPlainPassword());
	}

	private void applyFields(SMTPEmailAccount account) {
		String address = addressField.getText(); 
		String hostname = hostnameField.getText(); 
		Integer port = (Integer)portSpinner.getValue(); 
		ConnectionSecurity cs = (ConnectionSecurity)securityCombo.getSelectedItem();
		boolean ssl = cs.equals(ConnectionSecurity.SSL);
		boolean startTLS = cs.equals(ConnectionSecurity.STARTTLS); 
		// Items are boxed Integers, so equals(1) compares against an autoboxed Integer; 1 means
		// password authentication.
		boolean authenticated = authCombo.getSelectedItem().equals(1); 
		// Username and password are stored even when authentication is off, since the hidden
		// fields still hold whatever was typed.
		String username = usernameField.getText();
		char[] password = passwordField.getPassword();
		
		account.setAddress(address);
		account.setHostname(hostname);
		account.setPort(port);
		account.setSslEnabled(ssl);
		account.setStartTLSEnabled(startTLS);
		account.setAuthenticated(authenticated);
		account.setUsername(username);
		account.setPlainPassword(password);
	}
	
	@Override
	protected JPanel createContentPanel() {
		JLabel addressLabel = new JLabel(I18nSupport.getStringWithColon("email.address"));
		JLabel hostnameLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.hostname"));
		JLabel portLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.port"));
		JLabel authLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.authentication"));
		JLabel securityLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.connectionsecurity"));
		usernameLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.username"));
		passwordLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.password"));
		JXLinkLabel examplesLink = new JXLinkLabel(I18nSupport.getString("email.outgoing.examples"));
		examplesLink.setIcon(new TriangleIcon(5, 3));
		examplesLink.setHorizontalTextPosition(SwingConstants.LEFT);
		examplesLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A new popup is built on each click, so changes to SERVER_PRESETS show up the
				// next time it opens.
				final JPopupMenu popupMenu = new JPopupMenu();
			     
				// HashMap keys have no defined order, so the names are sorted ignoring case,
				// giving Comcast, Gmail, iCloud, Outlook.com, Yahoo! Mail.
				List serverNames = new ArrayList<String>(SERVER_PRESETS.keySet());
				Collections.sort(serverNames, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o1.compareToIgnoreCase(o2);
					}
				});
				for (Object serverNameObj : serverNames) {
					final String serverName = (String)serverNameObj;
					final List preset = SERVER_PRESETS.get(serverName);
					
					JMenuItem appMenuItem = new JMenuItem(serverName);
			        appMenuItem.addActionListener(new ActionListener() {
			    		@Override
			            public void actionPerformed(ActionEvent e) {
			    			// Casts follow the preset layout; the Gmail entry, for example, yields
			    			// smtp.gmail.com, port 465 and SSL selected.
			    			String hostname = (String)preset.get(0); 
			    			Integer port = (Integer)preset.get(1);
			    			boolean ssl = (Boolean)preset.get(2);
			    			boolean starttls = (Boolean)preset.get(3);
			    			boolean authenticated = (Boolean)preset.get(4);
			    			
			    			hostnameField.setText(hostname);
			    			portSpinner.setValue(port);
			    			if (ssl) {
			    				securityCombo.setSelectedItem(ConnectionSecurity.SSL);
				    		} else {
				    			if (starttls) {
				    				securityCombo.setSelectedItem(ConnectionSecurity.STARTTLS);
				    			} else {
				    				securityCombo.setSelectedItem(ConnectionSecurity.NONE);
				    			}
				    		}
				    		// Authentication is only turned on, so picking a preset never switches
				    		// an authenticated setup back to none; selecting 1 fires the item
				    		// listener, which shows the credential rows.
				    		if (authenticated)
				    			authCombo.setSelectedItem(1);
			    		}
			         });
					
					popupMenu.add(appMenuItem);
				}
		        
		        // Placed just below the link's bottom edge, aligned with its left side.
		        popupMenu.show(examplesLink, 0, examplesLink.getHeight());
			}
		});

		addressField = new LimitedTextField(20);
		hostnameField = new LimitedTextField(20);
		// Starts at 25 and allows 0 to 65535 in steps of 1; built from int arguments, the model
		// yields Integer values, which applyFields casts to.
		portSpinner = new JXSpinner(new SpinnerNumberModel(25, 0, 65535, 1));
		securityCombo = new JComboBox(ConnectionSecurity.values());
		// Replaces the enum names with localized labels; the component returned by the superclass
		// call is this renderer, so setText changes what is painted.
		securityCombo.setRenderer(new DefaultListCellRenderer() {
	        @Override
	        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
	        	Component comp = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
	            if(value instanceof ConnectionSecurity) {
	                if(value.equals(ConnectionSecurity.NONE))
	                    setText(I18nSupport.getString("email.outgoing.connectionsecurity.none"));
	                else if(value.equals(ConnectionSecurity.STARTTLS))
	                    setText(I18nSupport.getString("email.outgoing.connectionsecurity.starttls"));
	                else if(value.equals(ConnectionSecurity.SSL))
	                        setText(I18nSupport.getString("email.outgoing.connectionsecurity.ssl"));
	            }
	            return comp;
	        }
	    });
		// 0 stands for no authentication and 1 for password, as the renderer below labels them;
		// the rest of the class compares selections against these numbers directly.
		authCombo = new JComboBox(new Integer[] {0, 1});
		usernameField = new LimitedTextField();
		passwordField = new PasswordField();
	    authCombo.setRenderer(new DefaultListCellRenderer() {
	        @Override
	        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
	        	JLabel comp = (JLabel)super.getListCellRendererComponent(list, value, index, selected, hasFocus);
	            if(value instanceof Integer && value != null) {
	                if (value.equals(0))
	                    comp.setText(I18nSupport.getString("email.outgoing.authentication.none"));
	                else if (value.equals(1))
	                    comp.setText(I18nSupport.getString("email.outgoing.authentication.password"));
	            }
	            return comp;
	        }
	    });
	    // Runs for both the deselected and the selected item of a change, so the visibility update
	    // runs twice; repeating it gives the same result.
	    authCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				updateAuthFieldsVisibility();
			}
		});

	    JLabel outgoingLabel = new JLabel(I18nSupport.getString("email.outgoing"));
	    outgoingLabel.setFont(outgoingLabel.getFont().deriveFont(Font.BOLD));
	    
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(addressLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(addressField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		// The section heading sits in the field column of its own row, with 15 pixels above it to
		// separate it from the address.
		panel.add(outgoingLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		panel.add(hostnameLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(hostnameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		// Column 2 is used only by the examples link, beside the hostname field.
		panel.add(examplesLink, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(portLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(portSpinner, new GridBagConstraints(1, 3, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(securityLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(securityCombo, new GridBagConstraints(1, 4, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(authLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(authCombo, new GridBagConstraints(1, 5, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(usernameLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(usernameField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(passwordLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(passwordField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		// Spans all three columns and takes all extra height with weighty 1.0, so the rows above
		// stay at the top when the dialog grows.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 8, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Reads authCombo, so it needs createContentPanel to have run; pack is called only when the
	 * rows appear, so hiding them leaves the window at its current size.
	 */
	private void updateAuthFieldsVisibility() {
		boolean authenticated = authCombo.getSelectedItem().equals(1);
		usernameLabel.setVisible(authenticated);
		usernameField.setVisible(authenticated);
		passwordLabel.setVisible(authenticated);
		passwordField.setVisible(authenticated);
		if (authenticated)
			pack();
	}
	
	@Override
	protected boolean isInputValid() {
		String address = addressField.getText();
		// Only the address is validated; hostname, port and credentials are accepted as entered,
		// empty text included.
		if (!EmailValidator.getInstance().isValid(address)) {
			JOptionPane.showMessageDialog(this, 
              I18nSupport.getString("email.address.invalidemailwarning"), 
              getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}

	@Override
	protected void doInputAction() {
		// applyFields writes to a new account when none is held, otherwise to the result of
		// makeCopy, and that object is then passed to setEmailAccount.
		SMTPEmailAccount emailAccount = accountHolder.getEmailAccount();
		if (emailAccount == null)
			emailAccount = new SMTPEmailAccount();
		else
			emailAccount = emailAccount.makeCopy();
		
		applyFields(emailAccount);
		accountHolder.setEmailAccount(emailAccount);
	}
}
