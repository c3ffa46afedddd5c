/*
 * Shows a modal dialog that starts an OAuth2 authorization for one provider and reports its
 * progress. The static show method builds the dialog, and the constructor lays it out, fills in
 * the message and the pending status, and then starts the flow before the dialog is packed and
 * made visible. startAuthorization hands OAuth2Flow a wrapping callback that first updates the
 * status label and then forwards the result to the caller's callback. It also opens the provider's
 * authorization URL in the desktop browser. Closing the dialog stops the authorization server
 * before the dialog goes away.
 */
package com.branolio.dialog;

import static com.branolio.config.AppSettings.*;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.email.OAuth2Flow;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuth2AuthorizationDialog extends StandardDialog {

    private ReadOnlyTextArea messageArea;
    private JLabel statusLabel;
    private JButton closeButton;


    /**
     * Private, so instances are only created through show, which also packs, positions and
     * displays the dialog.
     */
    private OAuth2AuthorizationDialog(JDialog parent, OAuth2EmailProvider provider, OAuth2Flow.AuthorizationCallback authorizationCallback) {
        super(parent, I18nSupport.getString("email.outgoing.oauth2.action.authorize"), true);

        // The layout must be built first, because the next lines write into messageArea and
        // statusLabel, which are created during layout.
        initLayout();

        messageArea.setText(I18nSupport.getStringWithFormat("email.outgoing.oauth2.action.authorize.message", new Object[]{provider.getName()}));
        statusLabel.setText(I18nSupport.getString("email.outgoing.oauth2.action.authorize.status.pending"));

        // Makes Enter trigger the close button, which goes through closeHandler and so also stops
        // the server.
        getRootPane().setDefaultButton(closeButton);

        // The flow starts while the dialog is still hidden, so a startup error message appears
        // before the dialog does. After that error the dialog still opens, showing the pending
        // status.
        startAuthorization(provider, authorizationCallback);
    }


    //------------------------------------------------------------------------------------------------------------------------
    // Creation
    //------------------------------------------------------------------------------------------------------------------------

    protected void initLayout() {
        getContentPane().setLayout(new GridBagLayout());

        // Row 0 has weights 1.0/1.0 and fills BOTH, so any extra height or width from resizing
        // goes to the message panel.
        getContentPane().add(createMessagePanel(), new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH,
                new Insets(7, 7, 7, 7), 0, 0
        ));

        // Row 1 has zero weight and fills only horizontally, so the button bar keeps its preferred
        // height at the bottom.
        getContentPane().add(createButtonPanel(), new GridBagConstraints(
                0, 1, 1, 1, 0, 0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(7, 7, 7, 7), 0, 0
        ));
    }


    protected JComponent createButtonPanel() {

        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeHandler();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(closeButton);

        return buttonPanel;
    }


    protected JComponent createMessagePanel() {

        messageArea = new ReadOnlyTextArea();
        // Sixty columns by two rows set the preferred size that pack uses to size the dialog's
        // width.
        messageArea.setColumns(60);
        messageArea.setRows(2);

        statusLabel = new JLabel();
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel messagePanel = new JPanel(new GridBagLayout());
        messagePanel.add(messageArea, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0
        ));
        // The status label takes the panel's vertical weight and has 30 px insets above and below,
        // so it sits in a padded band under the message.
        messagePanel.add(statusLabel, new GridBagConstraints(
                0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH,
                new Insets(30, 0, 30, 0), 0, 0
        ));

        return messagePanel;
    }


    @Override
    protected void closeHandler() {
        // Stops the server before disposing, so closing the dialog before the flow finishes stops
        // it too.
        OAuth2Flow.stopAuthorizationServer();
        super.closeHandler();
    }


    //------------------------------------------------------------------------------------------------------------------------
    // Processing
    //------------------------------------------------------------------------------------------------------------------------

    private static Logger logger = LoggerFactory.getLogger(OAuth2AuthorizationDialog.class.getName());


    /**
     * The code verifier goes only to the server call, while the challenge derived from it goes
     * into the browser URL. Any exception from reading settings, starting the server or opening
     * the browser is logged and shown in an error dialog. Because it is caught here, show still
     * goes on to open the dialog.
     */
    private void startAuthorization(OAuth2EmailProvider provider, OAuth2Flow.AuthorizationCallback callback) {
        try {
            final String redirectUri = AppSettings.getInstance().getString(emailOAuth2RedirectUri);
            final int serverPort = AppSettings.getInstance().getInt(emailOAuth2ServerPort);

            String codeVerifier = OAuth2Flow.generateCodeVerifier();
            String codeChallenge = OAuth2Flow.generateCodeChallenge(codeVerifier);

            // The server is started before the browser is opened, so it is already listening when
            // the redirect arrives.
            OAuth2Flow.startAuthorizationServer(provider, codeVerifier, redirectUri, serverPort, new OAuth2Flow.AuthorizationCallback() {

                // This is called at the end of the flow on success.
                @Override
                public void onTokens(String accessToken, String refreshToken) {
                    // The status is updated before the caller is notified, so it changes even if
                    // the caller's callback throws.
                    statusLabel.setText(I18nSupport.getString("email.outgoing.oauth2.action.authorize.status.done"));
                    callback.onTokens(accessToken, refreshToken);
                }

                // This is called at the end of the flow on error.
                @Override
                public void onError(String error) {
                    statusLabel.setText(I18nSupport.getString("email.outgoing.oauth2.action.authorize.status.failed"));
                    callback.onError(error);
                }
            });

            String authURL = provider.getAuthorizationURL(redirectUri, codeChallenge);

            // Throws if the URL is not a valid URI or the desktop cannot browse; either case lands
            // in the catch below.
            Desktop.getDesktop().browse(new URI(authURL));

        } catch (Exception e) {
            logger.error("Failed to start server", e);

            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }

    }

    //------------------------------------------------------------------------------------------------------------------------
    // Helper method
    //------------------------------------------------------------------------------------------------------------------------

    public static void show(final JDialog parent, OAuth2EmailProvider provider, final OAuth2Flow.AuthorizationCallback authorizationCallback) {

        OAuth2AuthorizationDialog dialog = new OAuth2AuthorizationDialog(parent, provider, authorizationCallback);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The dialog is modal, so this call blocks until the dialog is closed.
        dialog.setVisible(true);
    }


}
