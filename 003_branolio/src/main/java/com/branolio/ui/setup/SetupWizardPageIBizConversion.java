/*
 * A setup-wizard page that runs a database conversion on a background thread and shows its
 * progress, log and errors. Pressing the convert button starts convertHandler, which reads the
 * settings from the wizard data, hooks two appenders onto the converter's log4j logger, and posts
 * every UI change back to the event thread. A successful run stores the resulting backup file in
 * the wizard data. validateContents keeps the page blocked until that entry exists. The two save
 * buttons write the log or error text to a file the user picks.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.TimeRoundingRule;
import com.branolio.ui.thirdparty.ibiz.IBizConverter;
import com.branolio.util.FileFormats;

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
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageIBizConversion extends WizardPage
{
  private JLabel       statusLabel;
  private JXTextArea   logArea;
  protected JButton    saveLogButton;
  private JXTextArea   errorArea;
  protected JButton    saveErrorsButton;
  protected JButton    convertButton;

  public SetupWizardPageIBizConversion()
  {
    buildLayout();
  }

  public static String getDescription()
  {
    return I18nSupport.getString("application.action.setup.repository.ibiz.conversion");
  }

  /**
   * Runs each time the wizard shows the page, so a progress icon left over from an earlier visit
   * is cleared.
   */
  protected void renderingPage()
  {
    statusLabel.setIcon(null);
  }

  /**
   * Per the wizard API, returning null marks the page complete and a string is shown as the reason
   * it is not. Only the backup-file entry, which convertHandler writes after a successful
   * conversion, lets the user move on.
   */
  protected String validateContents(Component component, Object event)
  {
    File backupFile = (File) getWizardData("ibiz.backupFile");

    if (backupFile != null)
      return null;

    return "Click Convert to convert the iBiz database";
  }

  /**
   * The description text takes row 0 and stretches only sideways. The content panel takes row 1
   * with both weights at 1, so it gets all the extra height.
   */
  private void buildLayout()
  {
    ReadOnlyTextArea infoText = new ReadOnlyTextArea();
    infoText.setText(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.description")); 

    this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

    this.setLayout(new GridBagLayout());
    this.add(infoText, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    this.add(buildContentPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
  }

  /**
   * Builds the status row, the log area and the error area, each area with its save button. It
   * also sets the fields that convertHandler and the save handlers use, so it must run before
   * either of them.
   */
  private JPanel buildContentPanel()
  {
    this.statusLabel = new JLabel(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.status.notstarted"));
    this.statusLabel.setHorizontalAlignment(JLabel.CENTER);

    this.convertButton = new JButton(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.convert")); 
    this.convertButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        convertHandler();
      }
    });

    JLabel logLabel = new JLabel(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.log")); 
    logLabel.setFont(logLabel.getFont().deriveFont(Font.BOLD));
    logArea = new JXTextArea(10, 20);
    ((DefaultCaret) logArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    logArea.setEditable(false);

    JLabel errorsLabel = new JLabel(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.errors")); 
    errorsLabel.setFont(errorsLabel.getFont().deriveFont(Font.BOLD));
    errorArea = new JXTextArea(10, 20);
    ((DefaultCaret) errorArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    errorArea.setEditable(false);

    this.saveLogButton = new JButton(I18nSupport.getStringWithEllipsis("application.action.setup.repository.ibiz.conversion.log.save")); 
    this.saveLogButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Picks the starting folder for the save dialog. This is the home folder, or its Desktop
        // subfolder when that exists and is a directory.
        File saveDir;
        File downloadDir;

        // default to the home folder, or the desktop if there is one
        downloadDir = new File(System.getProperty("user.home"));
        saveDir = downloadDir;

        downloadDir = new File(downloadDir, "Desktop");
        if (downloadDir.exists() && downloadDir.isDirectory())
          saveDir = downloadDir;

        File saveAsFile = null;
        List fileFilters = new ArrayList();
        fileFilters.add(FileFormats.R);

        saveAsFile =
            FileChooser.getSaveAsFile(
                SetupWizardPageIBizConversion.this,
                I18nSupport.getString("application.action.setup.repository.ibiz.conversion.log.save"), 
                I18nSupport.getString("common.action.save"), 
                saveDir,
                "iBizToBranolioConversionLog.txt",
                fileFilters);

        // When the chooser returns no file, nothing is written. A write failure is shown in an
        // error dialog with the exception text rather than being thrown.
        if (saveAsFile != null)
        {
          try
          {
            FileUtils.writeStringToFile(saveAsFile, logArea.getText());
          }
          catch (Exception e2)
          {         
            JOptionPane.showMessageDialog(SetupWizardPageIBizConversion.this, e2.toString(),
                I18nSupport.getString("application.action.setup.repository.ibiz.conversion.log.save"),
                JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    this.saveErrorsButton = new JButton(I18nSupport.getStringWithEllipsis("application.action.setup.repository.ibiz.conversion.errors.save")); 
    this.saveErrorsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Same flow as the log save handler, but it writes the error area under a different
        // default file name and dialog title.
        File saveDir;
        File downloadDir;

        // default to the home folder, or the desktop if there is one
        downloadDir = new File(System.getProperty("user.home"));
        saveDir = downloadDir;

        downloadDir = new File(downloadDir, "Desktop");
        if (downloadDir.exists() && downloadDir.isDirectory())
          saveDir = downloadDir;

        File saveAsFile = null;
        List fileFilters = new ArrayList();
        fileFilters.add(FileFormats.R);

        saveAsFile =
            FileChooser.getSaveAsFile(
                SetupWizardPageIBizConversion.this,
                I18nSupport.getString("application.action.setup.repository.ibiz.conversion.errors.save"), 
                I18nSupport.getString("common.action.save"), 
                saveDir,
                "iBizToBranolioConversionErrors.txt",
                fileFilters);

        if (saveAsFile != null)
        {
          try
          {
            FileUtils.writeStringToFile(saveAsFile, errorArea.getText());
          }
          catch (Exception e2)
          {         
            JOptionPane.showMessageDialog(SetupWizardPageIBizConversion.this, e2.toString(),
                I18nSupport.getString("application.action.setup.repository.ibiz.conversion.errors.save"),
                JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
    statusPanel.add(this.convertButton);
    statusPanel.add(Box.createHorizontalStrut(10));
    statusPanel.add(this.statusLabel);

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new GridBagLayout());
    contentPanel.add(statusPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));
    contentPanel.add(logLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The log scroll pane is the only row with a vertical weight here, so it takes the extra
    // height when the page grows.
    contentPanel.add(new JScrollPane(logArea), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    contentPanel.add(saveLogButton, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
    contentPanel.add(errorsLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    contentPanel.add(new JScrollPane(errorArea), new GridBagConstraints(0, 5, 0, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    contentPanel.add(saveErrorsButton, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

    return contentPanel;
  }

  /**
   * Runs the conversion on a new thread so the event thread stays responsive. Each change to the
   * Swing components is wrapped in invokeLater.
   */
  protected void convertHandler()
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        // Declared final so the failure runnable can capture it. The catch block assigns it
        // exactly once.
        final String errorMessage;
        Logger convertLogger = Logger.getLogger(IBizConverter.class.getName());
        // Level ALL lets every message reach the appenders, and each appender is built with its
        // own priority and pattern. The log pattern puts the level, padded to five characters,
        // before the message. For example, an info message "done" shows as " INFO - done". The
        // error area gets the bare message.
        convertLogger.setLevel(Level.ALL);
        LogTextAreaAppender logAppender = new LogTextAreaAppender(logArea, Priority.INFO, "%5p - %m%n"); 
        LogTextAreaAppender errorAppender = new LogTextAreaAppender(errorArea, Priority.ERROR, "%m%n");
        convertLogger.addAppender(logAppender);
        convertLogger.addAppender(errorAppender);

        try
        {
          // Disables the button so a second conversion cannot start while this one runs. It also
          // clears both areas and shows the progress icon.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              convertButton.setEnabled(false);
              statusLabel.setText(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.status.converting")); 
              statusLabel.setIcon(IconCache.getInstance().loadIcon("com/branolio/ui/images/status-progress.gif"));
              logArea.setText("");
              errorArea.setText("");
            }
          });

          // The wizard entries are cast to the types the converter expects. A missing backup
          // folder entry (toString on null) or a wrong type throws inside the try, so the failure
          // path reports it.
          final File backupFile =
              IBizConverter
                  .convert((File) getWizardData("ibiz.folder"), //$NON-NLS-1$
                      new File(getWizardData("backup.folder").toString()), //$NON-NLS-1$
                      (Currency) getWizardData("ibiz.currency"), //$NON-NLS-1$
                      (DistanceUnit) getWizardData("ibiz.distanceUnit"), //$NON-NLS-1$
                      (String) getWizardData("ibiz.tax1"), //$NON-NLS-1$
                      (String) getWizardData("ibiz.tax2"), //$NON-NLS-1$
                      (Boolean) getWizardData("ibiz.compoundTaxes"), //$NON-NLS-1$
                      (Integer) getWizardData("ibiz.dueDays"), //$NON-NLS-1$
                      (TimeRoundingRule) getWizardData("ibiz.timeRoundingRule"), //$NON-NLS-1$
                      (Date) getWizardData("ibiz.financialYearStartDate")); //$NON-NLS-1$

          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              convertButton.setEnabled(true);
              statusLabel.setText(I18nSupport.getString("application.action.setup.repository.ibiz.conversion.status.succeeded")); 
              statusLabel.setIcon(null);
              // Stored on the event thread after success. This is the entry validateContents
              // checks, so only now can the wizard move past this page.
              putWizardData("ibiz.backupFile", backupFile);
            }
          });
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // getMessage may be null, and that value is still passed into the formatted failure
          // status.
          errorMessage = e.getMessage();
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              convertButton.setEnabled(true);
              statusLabel.setText(I18nSupport.getStringWithFormat("application.action.setup.repository.ibiz.conversion.status.failed", new Object[] { errorMessage })); 
              statusLabel.setIcon(null);
            }
          });
        }
        finally
        {
          // Removing both appenders in finally, on success or failure, stops a later run from
          // adding another pair. Otherwise each line would appear twice in the areas.
          convertLogger.removeAppender(logAppender);
          convertLogger.removeAppender(errorAppender);
        }
      }
    }).start();
  }

}
