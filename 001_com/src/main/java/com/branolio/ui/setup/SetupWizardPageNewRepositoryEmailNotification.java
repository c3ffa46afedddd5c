/*
 * Lets the user pick an SMTP account for email notifications, choose whether to save a copy into a
 * named folder, and test the account's connection. The wizard data is the shared state:
 * renderingPage loads the three "server.emailnotification.*" entries into the controls, and
 * validateContents writes a changed control back under the same key. The test button runs
 * Mailer.send on a new thread, and that thread reports busy and idle status through
 * SwingUtilities.invokeLater. The controls are built by createContentPanel during construction, so
 * they exist before the wizard first renders the page.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.mail.Mailer;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.util.dialogs.EmailAccountLink;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageNewRepositoryEmailNotification extends WizardPage
{
	private EmailAccountLink	accountPanel;
	private JCheckBox		saveEnabledCheckBox;
	private LimitedTextField	saveFolderField;
	private JButton			testButton;
	
	
	public SetupWizardPageNewRepositoryEmailNotification()
	{
		buildLayout();
	}
	
	public static String getDescription()
	{
		return I18nSupport.getString("server.emailnotification");
	}
	
	@Override protected CustomComponentListener createCustomComponentListener()
	{
		return new NonSwingComponentListener();
	}
	
	@Override protected void renderingPage()
	{
		// Expects all three keys to be present already: a missing "saveenabled" value would throw
		// a NullPointerException when the null Boolean is unboxed for setSelected.
		accountPanel.setEmailAccount((SMTPEmailAccount) getWizardData("server.emailnotification.account"));
		saveEnabledCheckBox.setSelected((Boolean) getWizardData("server.emailnotification.saveenabled"));
		saveFolderField.setText((String) getWizardData("server.emailnotification.savefolder"));
	}
	
	@Override protected String validateContents(Component component, Object event)
	{
		// A null component means no particular control triggered validation, so there is nothing
		// to store; a null return tells the wizard the page has no problem.
		if (component == null)
			return null;
		
		// The three checks are independent, and only the control that raised the event has its
		// value copied into the wizard data.
		if (component.equals(accountPanel))
			putWizardData("server.emailnotification.account", accountPanel.getEmailAccount());
		
		if (component.equals(saveEnabledCheckBox))
			putWizardData("server.emailnotification.saveenabled", saveEnabledCheckBox.isSelected());
		
		if (component.equals(saveFolderField))
			putWizardData("server.emailnotification.savefolder", saveFolderField.getText());
		
		// Always returns null, so this page never blocks the user from moving on.
		return null;
	}
	
	private void buildLayout()
	{
		ReadOnlyTextArea description = new ReadOnlyTextArea();
		description.setText(I18nSupport.getString("server.emailnotification.description"));
		
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new GridBagLayout());
		add(description, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		// This row gets weighty 1, so extra height goes to the content panel and the description
		// row keeps its preferred height.
		add(createContentPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	protected JPanel createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		accountPanel = new EmailAccountLink();
		
		final BusyIconLabel busyIconLabel = new BusyIconLabel();
		
		testButton = new JButton(I18nSupport.getString("email.action.test"));
		testButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The connection test runs on its own thread; status updates go back to the event thread
				new Thread(new Runnable()
				{
					public void run()
					{
						SMTPEmailAccount account = accountPanel.getEmailAccount();
						try
						{
							// The busy and idle updates are both queued with invokeLater, which
							// runs tasks in order, so the final idle status always lands after the
							// busy one.
							setBusyStatus(I18nSupport.getString("email.action.test.status.connecting"));
							Mailer.send(account.getHostname(), account.getPort(), account.getSslEnabled(), account.getStartTLSEnabled(), account.getAuthenticated(), account.getUsername(), account.getPlainPassword());
							setIdleStatus(I18nSupport.getString("email.action.test.status.succeeded"));
						}
						catch (Exception e)
						{
							// Any exception from the send, including a missing host or a bad
							// password, ends here; its message is formatted into the failure text
							// and may be null.
							setIdleStatus(I18nSupport.getStringWithFormat("email.action.test.status.failed", new Object[] { e.getMessage() }));
						}
					}
					
					private void setBusyStatus(final String status)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								busyIconLabel.start();
								busyIconLabel.setText(status);
								// The button stays disabled until setIdleStatus re-enables it, so
								// a second test cannot start while one is running.
								testButton.setEnabled(false);
							}
						});
					}
					
					private void setIdleStatus(final String status)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								busyIconLabel.stop();
								busyIconLabel.setText(status);
								testButton.setEnabled(true);
							}
						});
					}
				}).start();
			}
		});
		
		saveEnabledCheckBox = new JCheckBox(I18nSupport.getString("server.emailnotification.saveenabled"));
		
		saveFolderField = new LimitedTextField();
		saveFolderField.setColumns(15);
		// The field starts disabled and only the item listener below enables it. When
		// renderingPage restores a selected state, setSelected fires that listener, so the field
		// follows the stored value.
		saveFolderField.setEnabled(false);
		
		saveEnabledCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				saveFolderField.setEnabled(saveEnabledCheckBox.isSelected());
			}
		});
		
		JPanel saveFolderPanel = new JPanel();
		saveFolderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		saveFolderPanel.add(saveEnabledCheckBox);
		saveFolderPanel.add(Box.createHorizontalStrut(5));
		saveFolderPanel.add(saveFolderField);
		
		JPanel testPanel = new JPanel();
		testPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		testPanel.add(testButton);
		testPanel.add(Box.createHorizontalStrut(10));
		testPanel.add(busyIconLabel);
		
		panel.add(accountPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(saveFolderPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(testPanel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The glue in the last row takes weights of 1 and absorbs all leftover space, keeping the
		// rows above pinned to the top left.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
	}
}
