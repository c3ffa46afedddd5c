/*
 * Modal editor for outgoing mail settings held as an SmtpServer in the "smtpserver" client
 * property of a link label. createContentPanel builds the host, port, security and authentication
 * controls, plus an examples popup that fills them from SmtpServer.PRESETS. The constructor then
 * sets the visibility of the credential rows and copies the stored server into the controls, which
 * depends on createContentPanel having created them first. doInputAction builds a new SmtpServer
 * from the controls, stores it under the same key and sets the label text to its toString.
 */
package com.branolio.config;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.ui.OkCancelDialog;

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
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class SmtpDialog extends OkCancelDialog {
  /**
   * Display-only choice mapped onto SmtpServer's two flags: SSL sets ssl, STARTTLS sets startTls,
   * and NONE sets neither.
   */
  enum ConnectionSecurity {
    NONE, STARTTLS, SSL 
  }
  
  private JXLinkLabel linkLabel;
  
  private LimitedTextField hostField;
  
  private JXSpinner portSpinner;
  
  private JComboBox securityCombo;
  
  private JComboBox authCombo;
  
  private LimitedTextField usernameField;
  
  private PasswordField passwordField;
  
  private JLabel usernameLabel;
  
  private JLabel passwordLabel;
  
  public SmtpDialog(Dialog parentDialog, JXLinkLabel linkLabel) {
    super(parentDialog, I18nSupport.getString("email.outgoing"), true);
    
    // Customize buttons
    okButton.setText(I18nSupport.getString("common.action.done"));
    
    this.linkLabel = linkLabel;
    
    // The auth combo starts on 0, so this hides the username and password rows before any settings
    // are loaded; loadSettings may then turn them on through the combo's listener.
    updateAuthFields();
    
    // The label must already carry an SmtpServer under this key, because loadSettings reads from
    // it immediately.
    SmtpServer smtpServer = (SmtpServer) linkLabel.getClientProperty("smtpserver");
    loadSettings(smtpServer);
  }
  
  private void loadSettings(SmtpServer settings) {
    hostField.setText(settings.getHost());
    portSpinner.setValue(settings.getPort());
    // ssl is tested first, so a server with both flags set shows SSL. For example, the no-argument
    // SmtpServer has ssl and startTls both true and loads as SSL.
    if (settings.isSsl()) {
      securityCombo.setSelectedItem(ConnectionSecurity.SSL);
    } else if (settings.isStartTls()) {
      securityCombo.setSelectedItem(ConnectionSecurity.STARTTLS);
    } else {
      securityCombo.setSelectedItem(ConnectionSecurity.NONE);
    }
    if (settings.isAuthRequired()) {
      // Autoboxes to Integer 1, which equals the combo's second element. This fires the item
      // listener, which shows and packs the credential rows; when auth is not required, the combo
      // keeps its current item.
      authCombo.setSelectedItem(1);
    }
    usernameField.setText(settings.getUsername());
    // Username and password are loaded even while their rows are hidden, so switching auth on
    // later shows the stored values.
    passwordField.setPassword(settings.getPassword());
  }
  
  protected JPanel createContentPanel() {
    JLabel hostLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.hostname"));
    JLabel portLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.port"));
    JLabel authLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.authentication"));
    JLabel securityLabel = new JLabel(
        I18nSupport.getStringWithColon("email.outgoing.connectionsecurity"));
    usernameLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.username"));
    passwordLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing.password"));
    
    // Create link label for examples menu
    final JXLinkLabel examplesLabel = new JXLinkLabel(I18nSupport.getString("email.outgoing.examples"));
    // The small triangle to the right of the text marks the label as opening a menu.
    examplesLabel.setIcon(new TriangleIcon(5, 3));
    examplesLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    examplesLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JPopupMenu popupMenu = new JPopupMenu();
        // Keys are copied and sorted case-insensitively because a HashMap has no order; for
        // example, "iCloud" sorts between "Gmail" and "Outlook.com".
        List<String> presetNames = new ArrayList<String>(SmtpServer.PRESETS.keySet());
        Collections.sort(presetNames, new Comparator<String>() {
          public int compare(String arg0, String arg1) {
            return arg0.compareToIgnoreCase(arg1);
          }
        });
        for (String name : presetNames) {
          // Captured per loop pass, so each menu item applies its own preset.
          final SmtpServer smtpServer = SmtpServer.PRESETS.get(name);
          JMenuItem menuItem = new JMenuItem(name);
          menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // A preset sets only host, port, security and auth; the username and password fields
              // keep whatever was already in them.
              hostField.setText(smtpServer.getHost());
              portSpinner.setValue(smtpServer.getPort());
              if (smtpServer.isSsl()) {
                securityCombo.setSelectedItem(ConnectionSecurity.SSL);
              } else if (smtpServer.isStartTls()) {
                securityCombo.setSelectedItem(ConnectionSecurity.STARTTLS);
              } else {
                securityCombo.setSelectedItem(ConnectionSecurity.NONE);
              }
              if (smtpServer.isAuthRequired()) {
                authCombo.setSelectedItem(1);
              }
            }
          });
          popupMenu.add(menuItem);
        }
        // Opens the menu directly below the label.
        popupMenu.show(examplesLabel, 0, examplesLabel.getHeight());
      }
    });
    
    hostField = new LimitedTextField(20);
    // Port starts at 25 and is limited to 0–65535 in steps of 1; the value is an Integer, which
    // doInputAction casts.
    portSpinner = new JXSpinner(new SpinnerNumberModel(25, 0, 65535, 1));
    securityCombo = new JComboBox(ConnectionSecurity.values());
    securityCombo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        Component c =
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ConnectionSecurity) {
          if (value.equals(ConnectionSecurity.NONE)) {
            setText(I18nSupport.getString("email.outgoing.connectionsecurity.none"));
          } else if (value.equals(ConnectionSecurity.STARTTLS)) {
            setText(I18nSupport.getString("email.outgoing.connectionsecurity.starttls"));
          } else if (value.equals(ConnectionSecurity.SSL)) {
            setText(I18nSupport.getString("email.outgoing.connectionsecurity.ssl"));
          }
        }
        return c;
      }
    });
    // 0 means no authentication and 1 means password authentication; the renderer supplies the
    // text, and updateAuthFields and doInputAction compare against 1.
    authCombo = new JComboBox(new Integer[] {0, 1});
    usernameField = new LimitedTextField();
    passwordField = new PasswordField();
    authCombo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        JLabel c =
            (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Integer && value != null) {
          if (value.equals(0)) {
            c.setText(I18nSupport.getString("email.outgoing.authentication.none"));
          } else if (value.equals(1)) {
            c.setText(I18nSupport.getString("email.outgoing.authentication.password"));
          }
        }
        return c;
      }
    });
    // A combo selection change fires for both the deselected and the selected item, so
    // updateAuthFields may run twice per change; it only sets visibility and packs.
    authCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateAuthFields();
      }
    });
    
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(hostLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    panel.add(hostField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
    panel.add(examplesLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
    panel.add(portLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    panel.add(portSpinner, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    panel.add(securityLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    panel.add(securityCombo, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    panel.add(authLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    panel.add(authCombo, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    panel.add(usernameLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    panel.add(usernameField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
    panel.add(passwordLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    panel.add(passwordField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
    // Glue in the last row takes the spare height, keeping the form rows at the top.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 6, 3, 1, 1, 1,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    return panel;
  }
  
  private void updateAuthFields() {
    // Compares against Integer 1; only the password option shows the credential rows.
    boolean authEnabled = authCombo.getSelectedItem().equals(1);
    usernameLabel.setVisible(authEnabled);
    usernameField.setVisible(authEnabled);
    passwordLabel.setVisible(authEnabled);
    passwordField.setVisible(authEnabled);
    // The dialog is re-packed only when rows appear, so it grows to fit them but keeps its size
    // when they are hidden again.
    if (authEnabled) {
      pack();
    }
  }
  
  protected void doInputAction() {
    String host = hostField.getText();
    Integer port = (Integer) portSpinner.getValue();
    ConnectionSecurity security = (ConnectionSecurity) securityCombo.getSelectedItem();
    // The single combo choice becomes two exclusive flags; for example, STARTTLS gives ssl=false
    // and startTls=true.
    boolean ssl = security.equals(ConnectionSecurity.SSL);
    boolean startTls = security.equals(ConnectionSecurity.STARTTLS);
    boolean authRequired = authCombo.getSelectedItem().equals(1);
    String username = usernameField.getText();
    // Username and password are saved even when auth is off; SmtpServer.toString shows the
    // username only when authRequired is true.
    char[] password = passwordField.getPassword();
    
    SmtpServer smtpServer = new SmtpServer(host, port, ssl, startTls, authRequired, username, password);
    
    linkLabel.putClientProperty("smtpserver", smtpServer);
    linkLabel.setText(smtpServer.toString());
  }
}
