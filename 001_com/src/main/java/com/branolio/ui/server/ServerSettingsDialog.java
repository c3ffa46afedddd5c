/*
 * Modal dialog that edits the REST API server settings on four tabs: connection (port, SSL
 * keystore, public address), trusted IPs, email notification and data recovery, all backed by the
 * AppSettings singleton. The create*Panel methods build the widgets, assign the fields and wire
 * listeners between them. The constructor then loads each stored value, relying on those listeners
 * to show, hide, enable and refill dependent controls as each value is set. isInputValid checks
 * the keystore, the custom address and the trusted IP list, and reports the first problem found.
 * doInputAction writes the values back to AppSettings, pushes the connection values into
 * Repository and IPFilter, and cycles the server if it is running.
 */
package com.branolio.ui.server;

import static com.branolio.common.I18nSupport.getString;
import static com.branolio.common.I18nSupport.getStringWithColon;
import static com.branolio.common.I18nSupport.getStringWithEllipsis;
import static com.branolio.common.I18nSupport.getStringWithFormat;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.certificate.NewKeyStoreDialog;
import com.branolio.common.mail.Mailer;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.IPFilter;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.EmailAccountLink;
import com.branolio.util.FileTypes;
import com.branolio.util.SystemUtilities;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages REST API server configuration
 */
public class ServerSettingsDialog extends OkCancelDialog {

  /**
   * Shared by the whole dialog. It logs keystore password decrypt and encrypt failures, help file
   * failures and email test failures, none of which abort the dialog.
   */
  private static Logger logger = LoggerFactory.getLogger(ServerSettingsDialog.class);
  
  /**
   * isInputValid switches this to index 1, the trusted IPs tab, when the IP list is rejected.
   */
  private TransparentTabbedPane tabbedPane;
  /**
   * When selected, addressField holds a typed address that is saved. When clear, the field shows
   * the address computed from port and SSL, and the setting is saved as an empty string.
   */
  private JCheckBox customAddressCheckBox;
  private LimitedTextField addressField;
  private JXSpinner portSpinner;
  private JCheckBox sslCheckBox;
  private LimitedTextField keystoreFileField;
  private PasswordField keystorePasswordField;
  private JCheckBox trustedIpsCheckBox;
  private ReadOnlyTextArea trustedIpsDescription;
  /**
   * Comma-separated trusted IP list, split the same way in isInputValid and doInputAction.
   */
  private JXTextArea trustedIpsArea;
  private JScrollPane trustedIpsScrollPane;
  /**
   * Filler shown only while the IP list is hidden, so the trusted IPs tab keeps its rows at the
   * top.
   */
  private Component trustedIpsGlue;
  private EmailAccountLink emailAccountPanel;
  private JCheckBox emailSaveCheckBox;
  /**
   * Holds the serverEmailNotificationSaveFolder value. It is enabled only while emailSaveCheckBox
   * is selected.
   */
  private LimitedTextField emailField;
  private JButton testEmailButton;
  private JCheckBox dataRecoveryCheckBox;
  
  /**
   * The fields read below are assigned only in the create*Panel methods, so those must already
   * have run inside the super call. Each setter here fires the listeners attached there.
   */
  public ServerSettingsDialog(JFrame frame) {
    
    super(frame, getString("server.action.settings"), true);

    // Setting the port fires the spinner listener. customAddressCheckBox is still clear at this
    // point, so the listener refills addressField with the computed address.
    portSpinner.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverPort));
    // Selecting SSL fires its item listener, which reveals the keystore rows and repacks. Setting
    // it to false fires nothing, so those rows stay hidden as created.
    sslCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverSslEnabled));
    
    keystoreFileField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverKeystoreFile));
    
    // A failed decrypt is only logged. The password field stays empty and the dialog still opens.
    try {
      char[] password = CryptoUtil.decrypt(
        AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverKeystorePassword));
      keystorePasswordField.setPassword(password);
    } catch (Exception e) {
      logger.warn("Failed to decrypt keystore password", e);
    }
    
    // An empty stored address means no custom address. doInputAction saves "" in exactly that
    // case, so the two stay in step.
    String address = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverAddress);
    // Selecting the box fires its listener, which enables addressField and clears it. That is why
    // the stored address is written into the field afterwards, not before.
    customAddressCheckBox.setSelected(address.length() != 0);
    if (customAddressCheckBox.isSelected()) {
      addressField.setText(address);
    }
    else {
      // With no custom address the field shows what Repository builds from the port and SSL values
      // loaded above.
      addressField.setText(currentServerAddress());
    }

    trustedIpsCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverTrustedIpsEnabled));
    List<String> trustedIPs = (List<String>)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverTrustedIps);
    trustedIpsArea.setText(StringUtils.join(trustedIPs, ','));

    // The stored account is handed to the link panel. The test button and doInputAction later read
    // it back from that panel, not from AppSettings.
    SMTPEmailAccount emailAccount = 
      (SMTPEmailAccount)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverEmailNotificationAccount);
    emailAccountPanel.setEmailAccount(emailAccount);
    
    // Selecting this fires its listener, which enables the save folder field.
    emailSaveCheckBox.setSelected(
      AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled));
      
    emailField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder));

    dataRecoveryCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverRecoveryModeEnabled));
    
    okButton.setText(getString("common.action.done"));
  }
  
  /**
   * Used wherever no custom address is set, so the shown address follows both the spinner and the
   * SSL box.
   */
  private String currentServerAddress() {
    return Repository.buildServerAddress((Integer)portSpinner.getValue(), sslCheckBox.isSelected());
  }
  
  /**
   * Checks run in the order keystore, custom address, trusted IPs. The method returns false at the
   * first failure after telling the user why, so only one error shows per attempt.
   */
  protected boolean isInputValid() {
    // verify SSL keystore
    if (sslCheckBox.isSelected()) {
      char[] password = keystorePasswordField.getPassword();

      // The keystore is checked by loading it with the typed password, using the platform default
      // keystore type. A missing file, an unreadable format or a wrong password each raise an
      // exception, whose message goes into the error dialog.
      File file = new File(keystoreFileField.getText());
      try (FileInputStream inputStream = new FileInputStream(file)) {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(inputStream, password);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this,
          getStringWithFormat("server.keystore.file.invalidfile", new Object[] { file.getAbsolutePath(), e.getMessage() }),
          getTitle(), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    
    // verify server address
    if (customAddressCheckBox.isSelected()) {
      String serverAddress = addressField.getText();
      if (!(new UrlValidator(new String[] { "http", "https" }).isValid(serverAddress))) {
        JOptionPane.showMessageDialog(this,
          getStringWithFormat("server.address.custom.invalidaddress", new Object[] { serverAddress }),
          getTitle(), JOptionPane.ERROR_MESSAGE);
      
        return false;
      }
    }

    // verify trusted IPs
    if (trustedIpsCheckBox.isSelected()) {
      List<String> trustedIPs = 
        new ArrayList<String>(Arrays.asList(StringUtils.split(trustedIpsArea.getText(), ',')));
      
      if (trustedIPs.isEmpty()) {
        // The tab switch, focus and message are posted to the event queue, so they run after this
        // method has already returned false. Index 1 is the trusted IPs tab because of the addTab
        // order in createContentPanel.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            tabbedPane.setSelectedIndex(1);
            trustedIpsArea.requestFocus();
            JOptionPane.showMessageDialog(ServerSettingsDialog.this,
              getString("server.trustedips.noaddresserror"), getTitle(), JOptionPane.ERROR_MESSAGE);
          }
        });
        return false;
      }
      else {
        // address is final so the posted Runnable can name the entry. The loop stops at the first
        // invalid one.
        for (final String address: trustedIPs) {
          if (!IPFilter.isIPValid(address)) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                tabbedPane.setSelectedIndex(1);
                trustedIpsArea.requestFocus();
                JOptionPane.showMessageDialog(ServerSettingsDialog.this,
                  getStringWithFormat("server.trustedips.invalidaddresserror", new Object[] { address }),
                  getTitle(), JOptionPane.ERROR_MESSAGE);
              }
            });
            return false;
          }
        }
      }
    }
    
    return true;
  }

  /**
   * The connection values go to AppSettings and Repository first, then the trusted IPs go to
   * IPFilter and the remaining settings are saved. Only after all of that is the server cycled.
   */
  protected void doInputAction() {
    String address = addressField.getText();
    // Saving "" marks "no custom address". The constructor's length check reads it back that way.
    if (!customAddressCheckBox.isSelected()) address = "";

    int port = (Integer)portSpinner.getValue();
    boolean sslEnabled = sslCheckBox.isSelected();

    char[] keystorePassword = keystorePasswordField.getPassword();
    // If encryption fails, this empty string is stored and handed to Repository, replacing any
    // earlier password. The password is saved even when SSL is off.
    String encryptedPassword = "";
    try {
      encryptedPassword = CryptoUtil.encrypt(keystorePassword);
    } catch (Exception e) {
      logger.warn("Failed to encrypt the keystore password", e);
    }
    
    String keystoreFile = keystoreFileField.getText();
    
    // save settings and reload server
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverAddress, address);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverPort, port);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverSslEnabled, sslEnabled);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverKeystoreFile, keystoreFile);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverKeystorePassword, encryptedPassword);

    // The live Repository receives the same values, with the password in its encrypted form.
    Repository.getInstance().setServerAddress(address);
    Repository.getInstance().setServerPort(port);
    Repository.getInstance().setServerSslEnabled(sslEnabled);
    Repository.getInstance().setServerKeystoreFile(keystoreFile);
    Repository.getInstance().setServerKeystorePassword(encryptedPassword);
    
    boolean trustedIpsEnabled = trustedIpsCheckBox.isSelected();
    // Split exactly as in isInputValid. When the filter is off the text was never checked and is
    // saved as is; empty text gives an empty list.
    List<String> trustedIPs = 
      new ArrayList<String>(Arrays.asList(StringUtils.split(trustedIpsArea.getText(), ',')));
    
    IPFilter.setEnabled(trustedIpsEnabled);
    IPFilter.setTrustedIPs(trustedIPs);

    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverTrustedIpsEnabled, trustedIpsEnabled);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverTrustedIps, trustedIPs);
    
    // The account the link panel holds is saved whether or not it was tested.
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationAccount, 
    		emailAccountPanel.getEmailAccount());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled, emailSaveCheckBox.isSelected());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder, emailField.getText());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverRecoveryModeEnabled, dataRecoveryCheckBox.isSelected());
    
    // reload server
    if (Repository.getInstance().isServerEnabled()) {
    	Repository.getInstance().setServerEnabled(false);
    	Repository.getInstance().setServerEnabled(true);
    }
  }
  
  /**
   * The tab order fixes the indices. isInputValid relies on the trusted IPs tab being index 1.
   */
  protected JComponent createContentPanel() {
    tabbedPane = new TransparentTabbedPane();
    tabbedPane.addTab(getString("server.connection"), createConnectionPanel());
    tabbedPane.addTab(getString("server.trustedips"), createTrustedIpsPanel());
    tabbedPane.addTab(getString("server.emailnotification"), createEmailPanel());
    tabbedPane.addTab(getString("server.datarecovery"), createDataRecoveryPanel());
    
    return tabbedPane;
  }
  
  /**
   * Builds the connection tab and wires the port spinner, SSL box and custom address box so that
   * the computed address and the keystore rows follow them.
   */
  protected JComponent createConnectionPanel() {
    JLabel addressLabel = new JLabel(getStringWithColon("server.address"));
    
    customAddressCheckBox = new JCheckBox(getString("server.address.custom"));
    customAddressCheckBox.setSelected(false);
    // Checking the box empties addressField for typing. Unchecking it restores the computed
    // address, so a typed address is discarded.
    customAddressCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        addressField.setEnabled(customAddressCheckBox.isSelected());
        if (customAddressCheckBox.isSelected()) {
          addressField.setText("");
          addressField.requestFocusInWindow();
        }
        else {
          addressField.setText(currentServerAddress());
        }
      }
    });
    
    addressField = new LimitedTextField();
    addressField.setColumns(40);
    // Disabled until the custom box is checked; the item listener above toggles it.
    addressField.setEnabled(false);
    
    // port
    JLabel portLabel = new JLabel(getStringWithColon("server.port"));
    
    // The initial value 1 is replaced by the stored port in the constructor. The range 1 to 65535
    // is the range of valid TCP ports, in steps of 1.
    SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 65535, 1); 
    portSpinner = new JXSpinner(model);
    // Keeps the shown address in step with the port while no custom address is set.
    portSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (!customAddressCheckBox.isSelected()) {
          addressField.setText(currentServerAddress());
        }
      }
    });

    // ssl
    sslCheckBox = new JCheckBox(getString("server.enablessl"));
    
    JXLinkLabel sslLearMore = new JXLinkLabel(getString("common.action.learn_more"));
    sslLearMore.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent arg0) {
        try {
          // Opens the SSL section of the help page. A failure is only logged.
          SystemUtilities.openHelpFile("server-settings.html#ssl");
        } catch (Exception e) {
          logger.warn("Can't open help for SSL", e);
        }
      }
    });

    JPanel sslCheckBoxPanel = new JPanel();
    sslCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    sslCheckBoxPanel.add(sslCheckBox);
    sslCheckBoxPanel.add(Box.createHorizontalStrut(5));
    sslCheckBoxPanel.add(sslLearMore);

    // keystore file
    JLabel keystoreFileLabel = new JLabel(getStringWithColon("server.keystore.file"));
    // Hidden, like the other keystore controls, until the SSL box is selected.
    keystoreFileLabel.setVisible(false);
    
    keystoreFileField = new LimitedTextField(40);

    JButton browseButton = new JButton(getStringWithEllipsis("common.action.browse"));
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Browsing starts in the folder of the current path. For an empty field, new
        // File("").getParentFile() is null, and that null is passed on.
        File directory = new File(keystoreFileField.getText());
        List types = new ArrayList();
        types.add(FileTypes.jksType);
        
        // Only the jks file type is offered. A null result leaves the field unchanged.
        File chosenFile = FileChooser.getOpenFile(
          ServerSettingsDialog.this, getString("dialog.folder.title"), getString("common.action.select"), 
          directory.getParentFile(), types);
        if (chosenFile != null) {
          keystoreFileField.setText(chosenFile.getAbsolutePath());
        }
      }
    });

    JButton createButton = new JButton(getStringWithEllipsis("common.action.create"));
    createButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Passes the repository data name and the default hostname to the keystore dialog. A
        // non-null result fills in both the path and the password, so isInputValid can load the
        // new keystore straight away.
        NewKeyStoreDialog.KeyStoreResult result = NewKeyStoreDialog.showDialog(ServerSettingsDialog.this, Repository.getInstance().getData().getName(), Repository.getDefaultHostname());
        if (result != null) {
          keystoreFileField.setText(result.file.getAbsolutePath());
          keystorePasswordField.setPassword(result.password);
        }
      }
    });

    final JPanel keystoreFileFieldPanel = new JPanel();
    // The text field takes the spare width, and the two buttons keep their preferred size with
    // 4dlu gaps.
    keystoreFileFieldPanel.setLayout(new FormLayout("p:grow, 4dlu, p, 4dlu, p", "center:pref"));
    keystoreFileFieldPanel.add(keystoreFileField, new CellConstraints().xy(1, 1));
    keystoreFileFieldPanel.add(browseButton, new CellConstraints().xy(3, 1));
    keystoreFileFieldPanel.add(createButton, new CellConstraints().xy(5, 1));
    keystoreFileFieldPanel.setVisible(false);
    
    // keystore password
    final JLabel keystorePasswordLabel = new JLabel(getStringWithColon("server.keystore.password"));
    keystorePasswordLabel.setVisible(false);
    
    keystorePasswordField = new PasswordField(40);
    keystorePasswordField.setVisible(false);
    
    // Refreshes the computed address, since it takes the SSL flag. It then shows or hides all four
    // keystore controls together and repacks so the dialog fits them.
    sslCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (!customAddressCheckBox.isSelected()) {
          addressField.setText(currentServerAddress());
        }
        
        boolean enabled = sslCheckBox.isSelected();
        keystoreFileLabel.setVisible(enabled);
        keystoreFileFieldPanel.setVisible(enabled);
        keystorePasswordLabel.setVisible(enabled);
        keystorePasswordField.setVisible(enabled);
        
        pack();
      }
    });
    
    // server address with copy button
    JButton copyUrlButton = new JButton(getString("common.action.copy"));
    copyUrlButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Copies whatever addressField shows, typed or computed.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
          new StringSelection(addressField.getText()), null);
      }
    });

    JPanel customAddressPanel = new JPanel();
    customAddressPanel.setLayout(new FormLayout("p:grow, 4dlu, p", "center:pref"));
    customAddressPanel.add(addressField, new CellConstraints().xy(1, 1));
    customAddressPanel.add(copyUrlButton, new CellConstraints().xy(3, 1));
    
    // Read-only two-row text placed under the custom address box.
    ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
    descriptionArea.setRows(2);
    descriptionArea.setText(getString("server.address.custom.description"));

    // create panel
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new GridBagLayout());

    // x, y, w, h, wx, wy, anchor, fill, insets
    int index = 0;
    // Rows: 0 port, 1 SSL box, 2 keystore file, 3 keystore password, 4 address with copy button, 5
    // custom box, 6 description. Column 0 holds the right-aligned labels, and the controls span
    // columns 1 and 2.
    panel.add(portLabel, new GridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(portSpinner, new GridBagConstraints(1, index, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(sslCheckBoxPanel, new GridBagConstraints(1, index+1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    
    panel.add(keystoreFileLabel, new GridBagConstraints(0, index+2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(keystoreFileFieldPanel, new GridBagConstraints(1, index+2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(keystorePasswordLabel, new GridBagConstraints(0, index+3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(keystorePasswordField, new GridBagConstraints(1, index+3, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // top inset 25 (below: 5)
    panel.add(addressLabel, new GridBagConstraints(0, index+4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 5, 5, 5), 0, 0));
    // The 25 pixel top inset, also given to its label, sets the address rows apart from the SSL
    // rows above.
    panel.add(customAddressPanel, new GridBagConstraints(1, index+4, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(25, 5, 5, 5), 0, 0));

    panel.add(customAddressCheckBox, new GridBagConstraints(1, index+5, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(descriptionArea, new GridBagConstraints(1, index+6, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // This glue in row 7 has both weights 1, so it absorbs spare space and keeps the rows above
    // packed toward the top-left.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, index+7, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    return panel;
  }
  
  /**
   * Builds the trusted IPs tab, where one checkbox switches between the IP editor and an empty
   * filler.
   */
  private JPanel createTrustedIpsPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new GridBagLayout());

    trustedIpsCheckBox = new JCheckBox(getString("server.trustedips.enable"));
    // The description and the scroll pane appear together while the filler hides, and the reverse
    // when unchecked. pack() then resizes the dialog to the new content.
    trustedIpsCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = trustedIpsCheckBox.isSelected();
        trustedIpsDescription.setVisible(enabled);
        trustedIpsScrollPane.setVisible(enabled);
        trustedIpsGlue.setVisible(!enabled);
        
        pack();
      }
    });

    JXLinkLabel trustedIpsLearnMore = new JXLinkLabel(getString("common.action.learn_more")); 
    // Opens the trusted IPs section of the help page. A failure is only logged.
    trustedIpsLearnMore.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent arg0) {
        try {
          SystemUtilities.openHelpFile("server-settings.html#trustedips");
        } catch (Exception e) {
          logger.warn("Can't open help for Trusted IPs", e);
        }
      }
    });
    
    JPanel trustedIpsCheckBoxPanel = new JPanel();
    trustedIpsCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    trustedIpsCheckBoxPanel.add(trustedIpsCheckBox);
    trustedIpsCheckBoxPanel.add(Box.createHorizontalStrut(5));
    trustedIpsCheckBoxPanel.add(trustedIpsLearnMore);

    trustedIpsDescription = new ReadOnlyTextArea();
    trustedIpsDescription.setRows(2);
    trustedIpsDescription.setText(getString("server.trustedips.description"));
    trustedIpsDescription.setVisible(false);
    
    // Wraps at word boundaries for display only. Entries are separated by commas, not by lines.
    trustedIpsArea = new JXTextArea();
    trustedIpsArea.setLineWrap(true);
    trustedIpsArea.setWrapStyleWord(true);
    trustedIpsArea.setRows(5);
    trustedIpsArea.setColumns(30);
    
    trustedIpsScrollPane = new JScrollPane(trustedIpsArea);
    trustedIpsScrollPane.setVisible(false);
    
    trustedIpsGlue = Box.createHorizontalGlue();
    
    // add content panel
    // x, y, w, h, wx, wy, anchor, fill, insets
    panel.add(trustedIpsCheckBoxPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(trustedIpsDescription, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // weighty 1 lets the list grow vertically while it is visible.
    panel.add(trustedIpsScrollPane, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    
    // Also weighty 1, but the checkbox listener keeps only one of the scroll pane and this filler
    // visible, so exactly one takes the spare height.
    panel.add(trustedIpsGlue, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    return panel;
  }
  
  /**
   * Builds the email notification tab: an account link, a save-folder option and a button that
   * tests the SMTP connection.
   */
  private JPanel createEmailPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    
    // add description
    ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
    descriptionArea.setText(getString("server.emailnotification.description"));
    descriptionArea.setRows(2);
    
    emailAccountPanel = new EmailAccountLink(); 
    
    emailSaveCheckBox = new JCheckBox(getString("server.emailnotification.saveenabled"));
    
    emailField = new LimitedTextField();
    emailField.setColumns(15);
    emailField.setEnabled(false);
    
    // Keeps the folder field editable only while saving is selected.
    emailSaveCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        emailField.setEnabled(emailSaveCheckBox.isSelected());
      }
    });
    
    JPanel saveToPanel = new JPanel();
    saveToPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    saveToPanel.add(emailSaveCheckBox);
    saveToPanel.add(Box.createHorizontalStrut(5));
    saveToPanel.add(emailField);
    
    // add test button
    final BusyIconLabel busyIconLabel = new BusyIconLabel();
    
    testEmailButton = new JButton(getString("email.action.test"));
    testEmailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The SMTP test runs on a new thread, off the event thread. Every widget change
				// goes back through the two helpers below, which post to the event queue.
				new Thread(new Runnable() {
					public void run() {
			    	SMTPEmailAccount account = emailAccountPanel.getEmailAccount();
			    	
						try {
			    		// Posted before sending. It starts the busy icon and disables the button,
			    		// so a second test cannot start until the result arrives.
			    		showTestProgress(getString("email.action.test.status.connecting"));
							// Sends with the account's host, port, SSL, STARTTLS, authentication
							// and login fields. Any exception inside this try, including one from
							// reading the account, ends in the failure status with its message.
							Mailer.send(
							  account.getHostname(), 
							  account.getPort(), 
							  account.getSslEnabled(),
							  account.getStartTLSEnabled(),
							  account.getAuthenticated(), 
							  account.getUsername(), 
							  account.getPlainPassword());

			    		showTestResult(getString("email.action.test.status.succeeded"));
						} catch (Exception e) {
							logger.warn("Email testing failed", e);
							showTestResult(getStringWithFormat("email.action.test.status.failed", new Object[] { e.getMessage() }));
						}
					}
					
					// Runs on the event thread: starts the busy icon, shows the status text and
					// disables the test button.
					private void showTestProgress(final String status) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								busyIconLabel.start();
								busyIconLabel.setText(status);
								testEmailButton.setEnabled(false);
							}
						});
					};
					
					// Stops the busy icon, shows the outcome and re-enables the button for another
					// test.
					private void showTestResult(final String status) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								busyIconLabel.stop();
								busyIconLabel.setText(status);
								testEmailButton.setEnabled(true);
							}
						});
					}
				}).start();
			}
		});
    
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonsPanel.add(testEmailButton);
    buttonsPanel.add(Box.createHorizontalStrut(10));
    buttonsPanel.add(busyIconLabel);

    // add content panel
    // x, y, w, h, wx, wy, anchor, fill, insets
    panel.add(descriptionArea, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(emailAccountPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(saveToPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(buttonsPanel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    
    // The filler with both weights 1 pushes the rows above it to the top of the tab.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    
    return panel;
  }

  /**
   * Builds the data recovery tab, which has a single checkbox read by the constructor and
   * doInputAction.
   */
  private JPanel createDataRecoveryPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new GridBagLayout());

    dataRecoveryCheckBox = new JCheckBox(getString("server.datarecovery.enable"));
    
    JPanel dataRecoveryCheckBoxPanel = new JPanel();
    dataRecoveryCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    dataRecoveryCheckBoxPanel.add(dataRecoveryCheckBox);
    
    // add panel
    // x, y, w, h, wx, wy, anchor, fill, insets
    panel.add(dataRecoveryCheckBoxPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    
    // Row 4 only has to lie below row 0. The empty rows in between take no space, and the weights
    // push the checkbox to the top.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }
}
