/*
 * Lets the user pick a Branolio XML file and parses it into time entries for the wizard as soon as
 * it is chosen. The browse handler writes the chosen absolute path into a read-only text field and
 * then calls parseFile. parseFile reads the path back through getSelectedFile, stores the file
 * under "file" and the parsed list under "data" in the wizard data, and reports the entry count or
 * a failure in the status label. validateContents lets the wizard continue once the field holds a
 * non-blank path, whether or not parsing succeeded.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.util.FileFormats;
import com.branolio.util.SystemUtilities;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page to locate a Branolio XML file.
 */
public class WizardPageLocateBranolioFile extends WizardPage {

    private static Logger log = LoggerFactory.getLogger(WizardPageLocateBranolioFile.class.getName());

    /**
     * The read-only path field is the page's only record of the chosen file, and getSelectedFile
     * rebuilds the File from its text on every call.
     */
    private UndoableTextField filePathField;
    private JButton browseButton;
    private JLabel statusLabel;

    /**
     * Constructor.
     */
    public WizardPageLocateBranolioFile() {
        initComponents();
    }

    /**
     * Return the description for this page.
     * 
     * @return Description
     */
    public static String getDescription() {
        return I18nSupport.getString("timeentry.timesheet.action.import.branolio");
    }

    /**
     * @see WizardPage
     */
    @Override
    protected String validateContents(Component component, Object event) {
        // A null return tells the wizard the page is complete, while a non-null string is shown as
        // the problem and blocks moving on.
        if (getSelectedFile() == null) {
            return I18nSupport.getString("common.action.import.locatefile.warning");
        }
        return null;
    }

    /**
     * Parses the file and prepares the time entries for the next page.
     */
    @SuppressWarnings("unchecked")
    private void parseFile() {
        File file = getSelectedFile();
        // The file is stored before parsing, so it is recorded even when parsing fails.
        putWizardData("file", file);

        if (file != null) {
            try (InputStream inputStream = new FileInputStream(file)) {
                List entries = new TimesheetIOBranolioXML().read(inputStream);
                // Every path through this method leaves a list under "data", which is empty when
                // there is nothing to import.
                getWizardDataMap().put("data", new ArrayList<>(entries));
                // The entry count fills the message's placeholder, so a file yielding 12 entries
                // is reported with 12.
                statusLabel.setText(I18nSupport.getStringWithFormat("timeentry.timesheet.action.import.branolio.message.parsesuccessful",
                                                                    new Object[] { entries.size() }));
            } catch (Exception e) {
                // A failure while opening or reading the file leaves an empty list and the failure
                // message, and the details are logged only at debug level.
                getWizardDataMap().put("data", new ArrayList<>());
                log.debug("Failed to parse the file " + file, e);
                statusLabel.setText(I18nSupport.getString("timeentry.timesheet.action.import.branolio.message.parsefailed"));
            }
        } else {
            getWizardDataMap().put("data", new ArrayList<>());
            // A single space instead of empty text keeps the label's height, so the layout does
            // not shift when a message appears later.
            statusLabel.setText(" ");
        }
    }

    /**
     * Initialize the components.
     */
    private void initComponents() {
        JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.branolio.file"));
        filePathField = new UndoableTextField();
        filePathField.setEditable(false);
        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens in the folder of the previously chosen file, or in the user's
                // home directory if no file was chosen yet.
                File currentDir = SystemUtilities.getUserHomeDirectory();
                File oldPath = getSelectedFile();
                if (oldPath != null) {
                    currentDir = oldPath.getParentFile();
                }
                List filters = new ArrayList();
                filters.add(FileFormats.XML_FORMAT);
                File file = FileChooser.getOpenFile(WizardPageLocateBranolioFile.this, I18nSupport.getString("timeentry.timesheet.action.import.branolio"),
                                                    I18nSupport.getString("common.action.done"), currentDir, filters);
                // Cancelling the chooser leaves the old path and the parsed data untouched.
                if (file != null) {
                    filePathField.setText(file.getAbsolutePath());
                    parseFile();
                }
            }
        });
        // The text field stretches to fill the width, and the button keeps its preferred width 10
        // pixels to its right.
        JPanel filePanel = new JPanel(new FormLayout("pref:grow, 10px, pref", "center:pref:grow"));
        filePanel.add(filePathField, new CellConstraints(1, 1));
        filePanel.add(browseButton, new CellConstraints(3, 1));

        statusLabel = new JLabel(" ");

        // build the page
        setLayout(new GridBagLayout());
        add(fileLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                              new Insets(5, 0, 5, 5), 0, 0));
        add(filePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 0), 0, 0));
        add(statusLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 5, 0, 0), 0, 0));
        // This glue takes all extra vertical space (weighty 1.0), which keeps the rows above it at
        // the top of the page.
        add(Box.createHorizontalGlue(),
            new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Return the selected XML file.
     * 
     * @return XML file
     */
    private File getSelectedFile() {
        File file = null;
        // Whitespace-only text counts as no file, but a non-blank path is used untrimmed.
        if (filePathField.getText().trim().length() != 0) {
            file = new File(filePathField.getText());
        }
        return file;
    }
}
