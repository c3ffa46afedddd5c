/*
 * Wizard page that runs the iBiz-to-Branolio conversion on a background thread, shows the
 * converter's log output in two text areas, and lets the user save either area to a text file.
 * convertHandler reads the settings stored in wizard data and calls IBizConverter.convert. On
 * success it stores the resulting backup file under "ibiz.backupFile", and validateContents lets
 * the wizard advance only once that key is non-null. Every widget change made during a run goes
 * through SwingUtilities.invokeLater, so it happens on the event dispatch thread. Log text arrives
 * through appenders that are attached to the converter's logger for the length of one run.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXTextArea;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.TimeRoundingRule;
import com.branolio.ui.thirdparty.ibiz.IBizConverter;
import com.branolio.util.FileTypes;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageIBizConversion
	extends WizardPage
{
	/**
	 * Disabled while a run is in progress and re-enabled when it succeeds or fails.
	 */
	protected JButton convertButton;
	/**
	 * Busy indicator beside the Convert button. It starts when a run begins and stops when the run
	 * ends or when the page is rendered again.
	 */
	private BusyIconLabel statusLabel;
	private JXTextArea logArea;
	protected JButton saveLogButton;
	private JXTextArea errorsArea;
	protected JButton saveErrorsButton;
	
	public SetupWizardPageIBizConversion()
	{
		buildPage();
	}
    
    public static String getDescription()
    {
        return I18nSupport.getString("application.action.setup.repository.ibiz.conversion");
    }
    
	/**
	 * Stops any busy animation left running whenever the wizard renders this page.
	 */
	protected void renderingPage()
	{
		statusLabel.stop();
	}
        
    /**
     * Returns null, meaning the page is valid, only when a completed conversion has stored a
     * backup file. A failed run resets the key to null, so the page becomes invalid again.
     */
    protected String validateContents(Component arg0, Object arg1)
    {
    	File backupFile = (File)getWizardData("ibiz.backupFile");
    	if (backupFile != null)
    	{
    		return null;
    	}
    	else
    	{
    		return "Click Convert to convert the iBiz database";
    	}
    }
	
	private void buildPage()
	{
        ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
        descriptionTextArea.setText(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.description"));

		// Layout page.
        setBorder(BorderFactory.createEmptyBorder( 0, 5, 0, 5 ));
        setLayout(new GridBagLayout());        
        add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0));
        add(createLogPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0));
	}
	
    private JPanel createLogPanel()
    {
        statusLabel = new BusyIconLabel(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.status.notstarted"));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

        convertButton = new JButton(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.convert"));
        convertButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                convertHandler();
            }
        });
        
        JLabel logTitle = new JLabel(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.log"));
        logTitle.setFont(logTitle.getFont().deriveFont(Font.BOLD));
        
        logArea = new JXTextArea(10, 20);
        // ALWAYS_UPDATE makes the caret follow text inserted from any thread, so the log area
        // keeps scrolling to the newest line while the converter writes to it.
        DefaultCaret logCaret = (DefaultCaret)logArea.getCaret();
        logCaret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        logArea.setEditable(false);
        
        JLabel errorsTitle = new JLabel(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.errors"));
        errorsTitle.setFont(errorsTitle.getFont().deriveFont(Font.BOLD));
        
        errorsArea = new JXTextArea(10, 20);
        DefaultCaret errorsCaret = (DefaultCaret)errorsArea.getCaret();
        errorsCaret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        errorsArea.setEditable(false);
        
        saveLogButton = new JButton(I18nSupport.getStringWithEllipsis("application.action.setup.repository.ibiz.conversion.log.save"));
        saveLogButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// The starting directory is the user's home folder, or its Desktop subfolder when
            	// that exists as a directory. For example, with home /home/u and /home/u/Desktop
            	// present, the chooser opens in /home/u/Desktop.
            	File initialFolder = new File(System.getProperty("user.home"));
            	File initialDirectory = initialFolder;
            	File desktopDirectory = new File(initialFolder, "Desktop");
            	if (desktopDirectory.exists() && desktopDirectory.isDirectory())
            	{
            		initialDirectory = desktopDirectory;
            	}
				
				List fileTypes = new ArrayList();
				fileTypes.add(FileTypes.txtType);				
            	File file = FileChooser.getSaveAsFile(
            		SetupWizardPageIBizConversion.this,  
	                I18nSupport.getString("application.action.setup.repository.ibiz.conversion.log.save"), 
	                I18nSupport.getString("common.action.save"), 
	                initialDirectory, 
	                "iBizToBranolioConversionLog.txt",
	                fileTypes);
				
				// A null file means the chooser was cancelled, so nothing is written. A write
				// failure is not propagated; it is reported in an error dialog that carries the
				// exception message.
				if (file != null)
	            {
					try
					{
						FileUtils.writeStringToFile(file, logArea.getText());
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(SetupWizardPageIBizConversion.this, exception.getMessage(), I18nSupport.getString("application.action.setup.repository.ibiz.conversion.log.save"), JOptionPane.ERROR_MESSAGE);
					}
	            }
            }
        });
        
        saveErrorsButton = new JButton(I18nSupport.getStringWithEllipsis("application.action.setup.repository.ibiz.conversion.errors.save"));
        saveErrorsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Uses the same directory choice and save flow as the log button, but writes the
            	// errors area to a different default file name.
            	File initialFolder = new File(System.getProperty("user.home"));
            	File initialDirectory = initialFolder;
            	File desktopDirectory = new File(initialFolder, "Desktop");
            	if (desktopDirectory.exists() && desktopDirectory.isDirectory())
            	{
            		initialDirectory = desktopDirectory;
            	}
				
				List fileTypes = new ArrayList();
				fileTypes.add(FileTypes.txtType);				
            	File file = FileChooser.getSaveAsFile(
            		SetupWizardPageIBizConversion.this,  
	                I18nSupport.getString("application.action.setup.repository.ibiz.conversion.errors.save"), 
	                I18nSupport.getString("common.action.save"), 
	                initialDirectory, 
	                "iBizToBranolioConversionErrors.txt",
	                fileTypes);
				
				if (file != null)
	            {
					try
					{
						FileUtils.writeStringToFile(file, errorsArea.getText());
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(SetupWizardPageIBizConversion.this, exception.getMessage(), I18nSupport.getString("application.action.setup.repository.ibiz.conversion.errors.save"), JOptionPane.ERROR_MESSAGE);
					}
	            }
            }
        });
        
        // The Convert button and the status label sit side by side on the first row, separated by
        // a 10-pixel strut.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        buttonPanel.add(convertButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(statusLabel);
        
        JPanel logPanel = new JPanel();
        logPanel.setLayout(new GridBagLayout());

        logPanel.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));
        logPanel.add(logTitle, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Only the log scroll pane has vertical weight, so extra page height goes to the log while
        // the errors area keeps its preferred height.
        logPanel.add(new JScrollPane(logArea), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        logPanel.add(saveLogButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        logPanel.add(errorsTitle, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        logPanel.add(new JScrollPane(errorsArea), new GridBagConstraints(0, 5, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        logPanel.add(saveErrorsButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        
        return logPanel;
    }
    
    protected void convertHandler()
    {
        // The conversion runs on a new thread so the event dispatch thread stays free to repaint
        // the busy icon and the log areas during a long run.
        new Thread(new Runnable()
        {
            public void run()
            {
                Logger logger = Logger.getLogger(IBizConverter.class.getName());
                // Level ALL lets every message the converter logs reach the two appenders,
                // whatever level its logger would otherwise inherit.
                logger.setLevel(Level.ALL);

                // Each appender gets its own priority: INFO for the log area and ERROR for the
                // errors area. The log pattern prefixes each message with its level padded to five
                // characters, while the errors pattern writes only the message text.
                LogTextAreaAppender infoAppender = new LogTextAreaAppender(logArea, Priority.INFO, "%5p - %m%n");
                LogTextAreaAppender errorAppender = new LogTextAreaAppender(errorsArea, Priority.ERROR, "%m%n");
                
				logger.addAppender(infoAppender);
				logger.addAppender(errorAppender);

                try
                {
                    // Resets the UI for this run: disables Convert, shows the converting status,
                    // starts the busy icon and clears output left from any earlier run.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                        	convertButton.setEnabled(false);
                            statusLabel.setText(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.status.converting"));
                            statusLabel.start();
                            
                            logArea.setText("");
                            errorsArea.setText("");
                        }
                    });
                    
                    // These values are read from wizard data on the worker thread. A missing
                    // "backup.folder", "ibiz.compoundTaxes" or "ibiz.dueDays" entry makes the
                    // toString call or the unboxing cast throw a NullPointerException. That
                    // exception lands in the catch block below and is reported as a failed
                    // conversion.
                    File ibizFolder = (File)getWizardData("ibiz.folder");
                    File backupFolder = new File(getWizardData("backup.folder").toString());
                    Currency ibizCurrency = (Currency)getWizardData("ibiz.currency");
                    DistanceUnit ibizDistanceUnit = (DistanceUnit)getWizardData("ibiz.distanceUnit");
                    
                    String tax1Label = (String)getWizardData("ibiz.tax1");
                    String tax2Label = (String)getWizardData("ibiz.tax2");
                    boolean compoundTaxes = (boolean)getWizardData("ibiz.compoundTaxes");
                    int dueDays = (int)getWizardData("ibiz.dueDays");
                    TimeRoundingRule timeRoundingRule = (TimeRoundingRule)getWizardData("ibiz.timeRoundingRule");
                    Date financialYearStartDate = (Date)getWizardData("ibiz.financialYearStartDate");
                    // A new administrator Person with the ADMIN role, stamped with the current
                    // time as its created date, is built for every run and handed to the
                    // converter.
                    Person administrator = new Person("admin", "Admin", "", "", true, PersonRole.ADMIN);
                    administrator.setCreated(new Date());
                    
                    final File backupFile = IBizConverter.convert(
                    	ibizFolder,
                    	backupFolder,
                    	ibizCurrency,
                    	ibizDistanceUnit, 
                        tax1Label, 
                        tax2Label,
                        compoundTaxes, 
                        dueDays, 
                        timeRoundingRule,
                        financialYearStartDate,
                        administrator);                    
                    
                    // On success this re-enables Convert, shows the succeeded status and publishes
                    // the backup file under "ibiz.backupFile", which makes validateContents accept
                    // the page.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                        	convertButton.setEnabled(true);
                            statusLabel.setText(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.status.succeeded"));
                            statusLabel.stop();

                            putWizardData("ibiz.backupFile", backupFile);
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    
                    // The message is copied into a final local so the event-thread runnable can
                    // read it, and it is formatted into the failed status text. It may be null for
                    // an exception without a message.
                    final String errorMessage = ex.getMessage(); 
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                        	convertButton.setEnabled(true);
                            statusLabel.setText(I18nSupport.getStringWithFormat("application.action.setup.repository.ibiz.conversion.status.failed", errorMessage));
                            statusLabel.stop();
                            // Clearing the key makes the page invalid again after a failure, even
                            // if an earlier run had succeeded.
                            putWizardData("ibiz.backupFile", null);
                        }
                    });
                }
                finally
                {
					// The appenders are detached on every exit path. Without this, each later run
					// would add another pair, and every message would appear once more for each
					// earlier run.
					logger.removeAppender(infoAppender);
					logger.removeAppender(errorAppender);
                }
            }
        }).start();
    }	
}
