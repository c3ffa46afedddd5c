/*
 * Edits the settings of a custom OAuth2 email provider that is held as the "provider" client
 * property of a link label. The constructor reads that property, which may be null, and copies it
 * into the text fields. An examples popup can overwrite all the fields with one of the predefined
 * providers. On confirmation, isInputValid checks the required fields. doInputAction then builds a
 * new provider from the fields, carries over the old tokens when the credentials match, and writes
 * the result back onto the link label as its property and text. The link label is therefore both
 * the input and the output of the dialog.
 */
package com.branolio.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.swing.PasswordField;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog to create the custom OAuth2 provider.
 *
 */
public class OAuth2ProviderDialog extends OkCancelDialog {


	// These are the fields holding the information being edited.
	private JXLinkLabel providerLink;
	/**
	 * All of these are created in createContentPanel, not in the constructor. fillFields,
	 * buildProvider and the validation code all read or write them.
	 */
	private LimitedTextField nameField;
	private LimitedTextField clientIdField;
	private PasswordField clientSecretField;
	private LimitedTextField authorizationUrlField;
	private LimitedTextField tokenUrlField;
	private LimitedTextField sendMailUrlField;
	private LimitedTextField scopesField;
	private LimitedTextField mimeTypeField;

	/**
	 * This constructor is used when editing a OAuth2 provider
	 *
	 * @param parent the dialog owner
	 * @param providerLink the JXLinkLabel used to show and edit
	 */
	public OAuth2ProviderDialog(Dialog parent, JXLinkLabel providerLink) {
		// The title is the colon-suffixed outgoing-email label, a space, and then the OAuth2
		// label.
		super(parent, I18nSupport.getStringWithColon("email.outgoing") + " " + I18nSupport.getString("email.outgoing.oauth2"), true);

		okButton.setText(I18nSupport.getString("common.action.done"));
		this.providerLink = providerLink;
		// A null property leaves every field empty, which is the case of creating a new provider.
		// The fields must already exist here, since fillFields writes into them.
		fillFields((OAuth2EmailProvider) this.providerLink.getClientProperty("provider"));
	}

	/**
	 * Populate the entry fields with the supplied data.
	 *
	 */
	private void fillFields(OAuth2EmailProvider oAuth2EmailProvider) {
		if (oAuth2EmailProvider != null) {
			nameField.setText(oAuth2EmailProvider.getName());
			clientIdField.setText(oAuth2EmailProvider.getClientId());
			// The client secret is shown as plain text inside a password field, so the user sees
			// it masked but can edit it.
			clientSecretField.setText(oAuth2EmailProvider.getClientSecretDecrypted());
			authorizationUrlField.setText(oAuth2EmailProvider.getAuthorizationURI());
			tokenUrlField.setText(oAuth2EmailProvider.getTokenURI());
			sendMailUrlField.setText(oAuth2EmailProvider.getSendMailURI());
			scopesField.setText(oAuth2EmailProvider.getScope());
			mimeTypeField.setText(oAuth2EmailProvider.getMimeType());
		}
	}

	/**
	 * Creates the contents of the dialog.
	 *
	 * @return contents of the dialog
	 */
	@Override
	protected JComponent createContentPanel() {

		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.name"));
		JLabel clientIdLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.clientid"));
		JLabel clientSecretLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.clientsecret"));
		JLabel authorizationUrlLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.authorizationurl"));
		JLabel tokenUrlLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.tokenurl"));
		JLabel sendMailUrlLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.sendmailurl"));
		JLabel scopesLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.scopes"));
		JLabel mimeTypeLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.oauth2.mimetype"));

		JXLinkLabel examplesLink = new JXLinkLabel(I18nSupport.getString("email.outgoing.oauth2.examples"));
		examplesLink.setIcon(new TriangleIcon(5, 3));
		examplesLink.setHorizontalTextPosition(SwingConstants.LEFT);
		// The menu is rebuilt on every click, so it always lists the current contents of
		// OAuth2EmailProvider.PROVIDERS.
		examplesLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JPopupMenu menu = new JPopupMenu();
				for (final OAuth2EmailProvider provider : OAuth2EmailProvider.PROVIDERS) {
					JMenuItem menuItem = new JMenuItem(provider.getName());
					menuItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Overwrites all eight fields, including any text the user has already
							// typed, with the chosen example's values.
							nameField.setText(provider.getName());
							clientIdField.setText(provider.getClientId());
							clientSecretField.setText(provider.getClientSecretDecrypted());
							authorizationUrlField.setText(provider.getAuthorizationURI());
							tokenUrlField.setText(provider.getTokenURI());
							sendMailUrlField.setText(provider.getSendMailURI());
							scopesField.setText(provider.getScope());
							mimeTypeField.setText(provider.getMimeType());
						}
					});
					menu.add(menuItem);
				}
				// The menu opens directly below the link, with its top edge at the link's height.
				menu.show(examplesLink, 0, examplesLink.getHeight());
			}
		});

		nameField = new LimitedTextField();
		clientIdField = new LimitedTextField(50);
		clientSecretField = new PasswordField();
		authorizationUrlField = new LimitedTextField();
		tokenUrlField = new LimitedTextField();
		sendMailUrlField = new LimitedTextField();
		scopesField = new LimitedTextField();
		mimeTypeField = new LimitedTextField();

		// Labels sit in column 0 and are right-aligned with no weight. Fields sit in column 1 and
		// take all the horizontal weight, so they widen with the dialog. Column 2 holds only the
		// examples link on row 0.
		JPanel contents = new JPanel();
		contents.setLayout(new GridBagLayout());
		contents.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
		contents.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));
		contents.add(examplesLink, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));
		contents.add(clientIdLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(clientIdField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		contents.add(clientSecretLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(clientSecretField, new GridBagConstraints(1, 2, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		contents.add(authorizationUrlLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(authorizationUrlField, new GridBagConstraints(1, 3, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		contents.add(tokenUrlLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(tokenUrlField, new GridBagConstraints(1, 4, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		contents.add(sendMailUrlLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(sendMailUrlField, new GridBagConstraints(1, 5, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		contents.add(scopesLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(scopesField, new GridBagConstraints(1, 6, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		contents.add(mimeTypeLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		contents.add(mimeTypeField, new GridBagConstraints(1, 7, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		// This glue spans columns 0 and 1 and has weight 1/1, so it soaks up extra space and keeps
		// the eight rows packed at the top.
		contents.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 8, 2, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		return contents;
	}

	/**
	 * Reads every field exactly as typed, with no trimming. The last two constructor arguments are
	 * null; doInputAction may replace the result with a copy made by withTokens.
	 */
	private OAuth2EmailProvider buildProvider() {
		String name = nameField.getText();
		String clientId = clientIdField.getText();
		String clientSecret = clientSecretField.getText();
		String authorizationUrl = authorizationUrlField.getText();
		String tokenUrl = tokenUrlField.getText();
		String sendMailUrl = sendMailUrlField.getText();
		String scopes = scopesField.getText();
		String mimeType = mimeTypeField.getText();

		return new OAuth2EmailProvider(name, clientId, clientSecret, authorizationUrl, tokenUrl, sendMailUrl, scopes, mimeType, null, null);
	}

	/**
	 * Checks if the data entered is valid.
	 *
	 * @return true if the data is valid else false
	 */
	@Override
	protected boolean isInputValid() {
		// All fields are marked before the check below, so every empty field is outlined rather
		// than just the first one. The client secret is the one field that is not required.
		markFieldIfEmpty(nameField);
		markFieldIfEmpty(clientIdField);
		markFieldIfEmpty(authorizationUrlField);
		markFieldIfEmpty(tokenUrlField);
		markFieldIfEmpty(sendMailUrlField);
		markFieldIfEmpty(scopesField);
		markFieldIfEmpty(mimeTypeField);

		// isEmpty does not trim, so a field holding only spaces counts as filled. Both the outline
		// and this check see it as valid.
		if (nameField.getText().isEmpty()
				|| clientIdField.getText().isEmpty()
				|| authorizationUrlField.getText().isEmpty()
				|| tokenUrlField.getText().isEmpty()
				|| sendMailUrlField.getText().isEmpty()
				|| scopesField.getText().isEmpty()
				|| mimeTypeField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("email.outgoing.oauth2.action.edit.requiredfields"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Only when all seven required fields are filled does the base class's own validation run.
		return super.isInputValid();
	}

	private void markFieldIfEmpty(JTextField field) {
		// Passing null removes any outline left from an earlier attempt, so a field that has been
		// filled since then loses its error mark.
		field.putClientProperty("JComponent.outline", field.getText().isEmpty() ? "error" : null);
	}

	@Override
	protected void doInputAction() {
		// Keep the access token and refresh token if the credentials were not changed.
		OAuth2EmailProvider oldProvider = (OAuth2EmailProvider) providerLink.getClientProperty("provider");
		// The new provider is always built from the fields. The old one is only used to decide
		// whether its tokens should be kept.
		OAuth2EmailProvider newProvider = buildProvider();
		// For a new provider the old property is null, so no tokens are carried over. The same
		// happens when hasSameCredentials reports a difference, so the provider must be authorized
		// again.
		if (oldProvider != null && oldProvider.hasSameCredentials(newProvider)) {
			newProvider = newProvider.withTokens(oldProvider.getAccessTokenDecrypted(), oldProvider.getRefreshTokenDecrypted());
		}

		// The caller gets the result by reading this property back from the same link label. The
		// link text changes to the new name, so a renamed provider shows up right away.
		providerLink.putClientProperty("provider", newProvider);
		providerLink.setText(newProvider.getName());
	}
}
