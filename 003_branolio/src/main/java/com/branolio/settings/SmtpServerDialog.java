/*
 * Edits outgoing mail server settings stored as an EmailServer in a link label's "smtpserver"
 * client property. The form controls are assigned only in createContentPanel, which must already
 * have run inside the superclass constructor. The constructor then sets the login rows' visibility
 * and copies the stored server into the fields. An examples popup can overwrite host, port,
 * security and authentication from EmailServer.presets. doInputAction builds a new EmailServer
 * from the fields and puts it back on the label.
 */
package com.branolio.settings;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.CharArrayPasswordField;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.ui.BaseDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerNumberModel;

public class SmtpServerDialog extends BaseDialog {

	private JXLinkLabel linkLabel;

	/**
	 * None of the control fields has an initializer, so the values createContentPanel assigns
	 * during super() are not reset afterwards.
	 */
	private UndoableTextField hostField;
	private JXSpinner portSpinner;

	private JComboBox securityCombo;
	private JComboBox authCombo;

	private UndoableTextField userField;
	private CharArrayPasswordField passwordField;

	private JLabel userLabel;
	private JLabel passwordLabel;

	/**
	 * Holds one value per securityCombo choice. EmailServer carries the same choice as two flags,
	 * ssl and startTls.
	 */
	enum ConnectionSecurity {
		NONE, STARTTLS, SSL
	};

	public SmtpServerDialog(Dialog parent, JXLinkLabel smtpServerLabel) {
		super(parent, I18nSupport.getString("email.outgoing.action.edit"), true);
		okButton.setText(I18nSupport.getString("common.action.done"));
		this.linkLabel = smtpServerLabel;

		// Set initial visibility of labels.
		updateAuthFields();

		// This runs after updateAuthFields, so the login rows start hidden while the auth combo
		// sits on its first item, 0. populateFields shows them again through the item listener if
		// the server authenticates.
		EmailServer server = (EmailServer) linkLabel.getClientProperty("smtpserver");
		populateFields(server);
	}

	/**
	 * SSL is checked before STARTTLS, so a server with both flags set shows SSL. Authentication is
	 * only ever switched on here: a non-authenticating server leaves the combo as it is, which
	 * from the constructor is 0. Username and password are copied even when their rows stay
	 * hidden.
	 */
	private void populateFields(EmailServer server) {
		this.hostField.setText(server.getHost());
		this.portSpinner.setValue(server.getPort());

		if (server.isSsl()) {
			this.securityCombo.setSelectedItem(ConnectionSecurity.SSL);
		} else if (server.isStartTls()) {
			this.securityCombo.setSelectedItem(ConnectionSecurity.STARTTLS);
		} else {
			this.securityCombo.setSelectedItem(ConnectionSecurity.NONE);
		}

		if (server.isAuthenticate()) {
			this.authCombo.setSelectedItem(new Integer(1));
		}

		this.userField.setText(server.getUsername());
		this.passwordField.setChars(server.getPassword());
	}

	@Override
	protected JPanel createContentPanel() {
		JLabel serverLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.server"));
		JLabel portLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.port"));
		JLabel authLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.authentication"));
		JLabel securityLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.connectionsecurity"));
		userLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.user"));
		passwordLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.password"));

		JXLinkLabel examplesLink = new JXLinkLabel(I18nSupport.getString("email.outgoing.examples"));
		examplesLink.setIcon(new TriangleIcon(5, 3, Color.BLACK));
		examplesLink.setHorizontalTextPosition(JXLinkLabel.LEFT);
		examplesLink.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				// The menu is rebuilt on each click with the preset names sorted
				// case-insensitively. For example, "gmail" comes before "Yahoo", whereas plain
				// compareTo would put the capital Y first.
				JPopupMenu popup = new JPopupMenu();
				List<String> servers = new ArrayList<String>(EmailServer.presets.keySet());

				Collections.sort(servers, new Comparator<String>() {
					public int compare(String arg0, String arg1) {
						return arg0.compareToIgnoreCase(arg1);
					}
				});
				
				for (final String server : servers) {
					// Each item captures its own preset in a final local, so choosing it fills in
					// that server.
					final EmailServer s = EmailServer.presets.get(server);
					JMenuItem item = new JMenuItem(server);
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Applies the preset's host, port, security and authentication with
							// the same rules as populateFields. User and password are left
							// untouched, and a non-authenticating preset leaves the auth choice as
							// it was.
							hostField.setText(s.getHost());
							portSpinner.setValue(s.getPort());

							if (s.isSsl()) {
								securityCombo.setSelectedItem(ConnectionSecurity.SSL);
							} else if (s.isStartTls()) {
								securityCombo.setSelectedItem(ConnectionSecurity.STARTTLS);
							} else {
								securityCombo.setSelectedItem(ConnectionSecurity.NONE);
							}

							if (s.isAuthenticate()) {
								authCombo.setSelectedItem(new Integer(1));
							}
						}
					});
					popup.add(item);
				}

				popup.show(examplesLink, 0, examplesLink.getHeight());
			}

		});

		hostField = new UndoableTextField();
		// Starts at 25 and allows 0 to 65535, the full range of TCP port numbers.
		portSpinner = new JXSpinner(new SpinnerNumberModel(25, 0, 65535, 1));

		securityCombo = new JComboBox(ConnectionSecurity.values());
		// Replaces each enum constant's default name with its localized label. Any other value
		// keeps the default text.
		securityCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				if (value instanceof ConnectionSecurity) {
					if (value.equals(ConnectionSecurity.NONE)) {
						setText(I18nSupport.getString("email.outgoing.connectionsecurity.none"));
					} else if (value.equals(ConnectionSecurity.STARTTLS)) {
						setText(I18nSupport.getString("email.outgoing.connectionsecurity.starttls"));
					} else if (value.equals(ConnectionSecurity.SSL)) {
						setText(I18nSupport.getString("email.outgoing.connectionsecurity.ssl"));
					}
				}

				return comp;
			}
		});

		// 0 means no authentication and 1 means password login. The renderer below gives each its
		// localized label, and updateAuthFields and doInputAction both test for 1.
		authCombo = new JComboBox(new Integer[] { new Integer(0), new Integer(1) });
		userField = new UndoableTextField();
		passwordField = new CharArrayPasswordField();

		authCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Integer && value != null) {
					if (value.equals(new Integer(0))) {
						label.setText(I18nSupport.getString("email.outgoing.authentication.none"));
					} else if (value.equals(new Integer(1))) {
						label.setText(I18nSupport.getString("email.outgoing.authentication.password"));
					}
				}
				return label;
			}
		});

		// A selection change fires once for the deselected item and once for the selected one, so
		// updateAuthFields may run twice. It only reads the current choice, so both runs agree.
		authCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				updateAuthFields();
			}
		});

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		// Labels sit right-aligned in column 0 and inputs in column 1. Only the host row uses
		// column 2, which holds the examples link.
		mainPanel.add(serverLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		mainPanel.add(hostField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

		mainPanel.add(examplesLink, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

		mainPanel.add(portLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mainPanel.add(portSpinner, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

		mainPanel.add(securityLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mainPanel.add(securityCombo, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

		mainPanel.add(authLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mainPanel.add(authCombo, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

		mainPanel.add(userLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mainPanel.add(userField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

		mainPanel.add(passwordLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mainPanel.add(passwordField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

		// This last row absorbs all spare height, so hiding the login rows keeps the remaining
		// rows packed at the top.
		mainPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 6, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return mainPanel;
	}

	private void updateAuthFields() {
		boolean auth = authCombo.getSelectedItem().equals(new Integer(1));

		userLabel.setVisible(auth);
		userField.setVisible(auth);

		passwordLabel.setVisible(auth);
		passwordField.setVisible(auth);

		// Packs only when showing the rows, so the dialog grows to fit them. Hiding them keeps the
		// current size, and the glue row takes up the freed space.
		if (auth)
			this.pack();
	}

	@Override
	protected void doInputAction() {
		String host = hostField.getText();
		Integer port = (Integer) portSpinner.getValue();

		// Maps the chosen constant back to the two flags: NONE leaves both false, and each other
		// choice sets exactly one of them.
		ConnectionSecurity connectionSecurity = (ConnectionSecurity) securityCombo.getSelectedItem();

		boolean ssl = connectionSecurity.equals(ConnectionSecurity.SSL);
		boolean startTls = connectionSecurity.equals(ConnectionSecurity.STARTTLS);

		// User and password are read whatever the auth choice, so hidden values still go into the
		// new server.
		boolean auth = authCombo.getSelectedItem().equals(new Integer(1));
		String user = userField.getText();
		char[] password = passwordField.getPassword();

		EmailServer server = new EmailServer(host, port, ssl, startTls, auth, user, password);

		// Replaces the stored server with a new object instead of changing the old one, and
		// refreshes the link text from its toString.
		linkLabel.putClientProperty("smtpserver", server);
		linkLabel.setText(server.toString());
	}
}
