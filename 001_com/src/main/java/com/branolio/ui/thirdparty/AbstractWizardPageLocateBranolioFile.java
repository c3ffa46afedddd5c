/*
 * Lets the user pick an XML file and parses it through the subclass's getRecords, then shows the
 * outcome. The browse button fills the read-only path field, stores the chosen folder in the
 * subclass's import-directory setting and then calls loadRecords. loadRecords stores the file
 * under the wizard key "file" and the records that pass the permission check under "data". The
 * status area shows either the permission summary or the parse error. Subclasses supply only the
 * parser and the setting.
 */
package com.branolio.ui.thirdparty;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.util.FileTypes;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWizardPageLocateBranolioFile extends AbstractWizardPageLocateFile {

    private static Logger logger = LoggerFactory.getLogger(AbstractWizardPageLocateBranolioFile.class.getName());

    private LimitedTextField filePathField;
    private JButton browseButton;
    private ReadOnlyTextArea statusArea;

    /**
     * buildUi must run before any call to getFile, because getFile reads filePathField.
     */
    public AbstractWizardPageLocateBranolioFile() {
        buildUi();
    }

    @SuppressWarnings("unchecked")
    private void loadRecords() {
        File file = getFile();
        // The file is stored even when it is null, so the wizard data follows the current path
        // field.
        putWizardData("file", file);

        if (file != null) {
            try {
                InputStream is = new FileInputStream(file);
                List records;
                // The stream is closed in finally, so a parse exception does not leave it open;
                // the exception still reaches the outer catch.
                try {
                    records = getRecords(is);
                } finally {
                    is.close();
                }

                StringBuffer message = new StringBuffer();
                List newRecords = validatePermissions(records, message);

                // A new list is stored, so the wizard data does not share the list that
                // validatePermissions returned.
                getWizardDataMap().put("data", new ArrayList(newRecords));
                statusArea.setText(message.toString());
            } catch (Exception e) {
                // Any failure, including an error opening the file, replaces "data" with an empty
                // list, so records from a previously chosen file do not stay in the wizard data.
                getWizardDataMap().put("data", new ArrayList());
                logger.warn("Failed to parse the file", e);
                String msg = I18nSupport.getStringWithFormat("common.action.import.message.parsefailed", new Object[] {e.getMessage()});
                statusArea.setText(msg);
            }
        } else {
            // A blank path clears both the records and the status text.
            getWizardDataMap().put("data", new ArrayList());
            statusArea.setText(" ");
        }
    }

    private void buildUi() {
        // xml File

        JLabel label1 = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));

        filePathField = new LimitedTextField();
        filePathField.setEditable(false);

        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The saved folder is only the fallback: if a file is already chosen, for example
                // /a/b/x.xml, the chooser starts in /a/b.
                File initialDirectory = AppSettings.getInstance().getFileValue(getImportDirSetting());
                File file = getFile();
                if (file != null) {
                    initialDirectory = file.getParentFile();
                }
                List<javax.swing.filechooser.FileFilter> filters = new ArrayList<javax.swing.filechooser.FileFilter>();
                filters.add(FileTypes.xmlType);

                file = FileChooser.getOpenFile(AbstractWizardPageLocateBranolioFile.this, I18nSupport.getString("common.action.import.locatefile"), // NOI18N
                        I18nSupport.getString("common.action.done"), // NOI18N
                        initialDirectory, filters);
                if (file != null) {
                    filePathField.setText(file.getAbsolutePath());
                    // The folder is remembered before parsing, so it is kept even when the file
                    // fails to parse.
                    AppSettings.getInstance().setValue(getImportDirSetting(), file.getParentFile().getAbsolutePath());

                    loadRecords();
                }
            }
        });

        // The path field takes all spare width, with a 10px gap before the button at its preferred
        // size.
        final JPanel p1 = new JPanel(new FormLayout("pref:grow, 10px, pref", "center:pref:grow"));
        p1.add(filePathField, new CellConstraints(1, 1));
        p1.add(browseButton, new CellConstraints(3, 1));

        // xml File

        statusArea = new ReadOnlyTextArea(" ");

        // Assemble

        setLayout(new GridBagLayout());

        int row = 0;
        int col = 0;

        // Rows start at index 2 and the label sits in column 0, with the input in column 1.
        row++;
        row++;
        add(label1, new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        add(p1, new GridBagConstraints(col++, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        row++;
        // The status area sits under the path in column 1 and its weights of 1.0 let it absorb the
        // page's spare space.
        add(statusArea, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    }

    @Override
    protected File getFile() {
        File file = null;
        // Blank or whitespace-only text gives null; otherwise the untrimmed text becomes the file.
        if (filePathField.getText().trim().length() != 0) {
            file = new File(filePathField.getText());
        }

        return file;
    }

    /**
     * Parses the opened stream into records; loadRecords closes the stream and shows any
     * exception's message in the status area.
     */
    protected abstract List getRecords(InputStream is) throws Exception;

    /**
     * Holds the last folder used for browsing; it is read as a file and written as an absolute
     * path string.
     */
    protected abstract Setting getImportDirSetting();

}
