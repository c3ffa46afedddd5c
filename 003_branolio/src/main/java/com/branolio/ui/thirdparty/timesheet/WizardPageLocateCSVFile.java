/*
 * Lets the user pick a CSV file and choose or detect the CSV format that describes it, then parses
 * the file into time entries for the wizard. Choosing a file enables the format controls and calls
 * detectFormat. detectFormat tries the saved formats held in the combo box first, then the
 * parser's built-in defaults, offers to create a new format when neither matches, and always ends
 * in parseFile. The combo box is the shared state: its first entry is a null placeholder meaning
 * no format, and every selection change reparses the file. The new, edit, delete and import
 * actions change its model and write its non-null formats back to the settings through
 * saveFormats. Parse results go into the wizard data under "data" and the chosen file under
 * "file".
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.util.FileFormats;
import com.branolio.util.SystemUtilities;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.apache.commons.io.FileUtils;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page to locate a CSV file and indicate the format it uses.
 */
public class WizardPageLocateCSVFile extends WizardPage {

    private static Logger log = LoggerFactory.getLogger(WizardPageLocateCSVFile.class.getName());

    private UndoableTextField filePathField;
    private JButton browseButton;
    /**
     * This raw-typed combo's model holds TimeEntryCSVFormat objects behind a leading null, and the
     * renderer and the casts in this class rely on that layout.
     */
    private JComboBox formatCombo;
    private JXLinkLabel newFormatLink;
    private JXLinkLabel editFormatLink;
    private JXLinkLabel deleteFormatLink;
    private JXLinkLabel importFormatLink;
    private JXLinkLabel exportFormatLink;
    private JLabel statusLabel;

    /**
     * Constructor.
     */
    public WizardPageLocateCSVFile() {
        initComponents();
        // The null placeholder goes first, so the initial selection is no format; the saved
        // formats follow in their stored order. The model is set only here because the combo is
        // created in initComponents.
        List<TimeEntryCSVFormat> formats = new ArrayList<TimeEntryCSVFormat>();
        formats.add(null);
        formats.addAll((List<TimeEntryCSVFormat>) Settings.getInstance().getObject(PreferenceKeys.timesheetImportFormats));
        formatCombo.setModel(new DefaultComboBoxModel<TimeEntryCSVFormat>(formats.toArray(new TimeEntryCSVFormat[0])));
    }

    /**
     * Return the description for this page.
     * 
     * @return Description
     */
    public static String getDescription() {
        return I18nSupport.getString("timeentry.timesheet.action.import.csv");
    }

    /**
     * @see WizardPage
     */
    @Override
    protected String validateContents(Component component, Object event) {
        // Only the presence of a path is checked, so a file that failed to parse still lets the
        // wizard proceed.
        if (getSelectedFile() == null) {
            return I18nSupport.getString("common.action.import.locatefile.warning");
        }
        return null;
    }

    /**
     * Detect the format and parse the file.
     */
    private void detectFormat() {
        File file = getSelectedFile();
        putWizardData("file", file);
        // Without a file, the current selection is kept and only parseFile runs, which clears the
        // data.
        TimeEntryCSVFormat format = (TimeEntryCSVFormat) formatCombo.getSelectedItem();
        if (file != null) {
            // The null placeholder is left out, so detection sees only real formats.
            List<TimeEntryCSVFormat> formats = new ArrayList<TimeEntryCSVFormat>();
            for (int i = 0; i < formatCombo.getModel().getSize(); i++) {
                TimeEntryCSVFormat f = (TimeEntryCSVFormat) formatCombo.getModel().getElementAt(i);
                if (f != null) {
                    formats.add(f);
                }
            }
            format = TimeEntryCSVParser.detectFormat(file, formats);
            // If the selection changes, this fires the item listener, so the file may be parsed
            // there and again at the end of this method.
            formatCombo.setSelectedItem(format);
        }
        // This branch is reached only when a file exists and no saved format matched it.
        if (file != null && format == null) {
            // try the default formats
            format = TimeEntryCSVParser.detectFormat(file, TimeEntryCSVParser.getDefaultFormats());
            // If no default matches either, the user is asked whether to create a format.
            // Declining moves focus to the combo box so that a format can be picked by hand.
            if (format == null) {
                boolean create = JOptionPane.showConfirmDialog(this,
                                                               I18nSupport.getString("timeentry.timesheet.action.import.csv.message.noformatwarning"),
                                                               getDescription(),
                                                               JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                if (create) {
                    createFormat();
                } else {
                    formatCombo.requestFocus();
                }
            } else {
                ((DefaultComboBoxModel<TimeEntryCSVFormat>) formatCombo.getModel()).addElement(format);
                // A matching default is appended to the combo and selected, and it joins the saved
                // list the next time saveFormats runs.
                formatCombo.setSelectedItem(format);
            }
        }
        // This runs in every case, so the data and status always reflect the final selection,
        // including an empty list when nothing matched.
        parseFile();
    }

    /**
     * Saves the CSV formats to the application settings.
     */
    @SuppressWarnings("unchecked")
    private void saveFormats() {
        // The null placeholder is skipped and a makeCopy result is stored for each format. For
        // example, a model of [null, A, B] is saved as [copy of A, copy of B].
        List<TimeEntryCSVFormat> formats = new ArrayList<TimeEntryCSVFormat>();
        for (int i = 0; i < formatCombo.getModel().getSize(); i++) {
            TimeEntryCSVFormat f = (TimeEntryCSVFormat) formatCombo.getModel().getElementAt(i);
            if (f != null) {
                formats.add((TimeEntryCSVFormat) f.makeCopy());
            }
        }
        Settings.getInstance().setValue(PreferenceKeys.timesheetImportFormats, formats);
    }

    /**
     * Parses the file and prepares the time entries for the next page.
     */
    @SuppressWarnings("unchecked")
    private void parseFile() {
        File file = getSelectedFile();
        TimeEntryCSVFormat format = (TimeEntryCSVFormat) formatCombo.getSelectedItem();

        // Both a file and a real format are needed; if either is missing, the result is an empty
        // list and a blank status.
        if (file != null && format != null) {
            try {
                List entries = TimeEntryCSVParser.getTimeEntries(file, format);
                getWizardDataMap().put("data", new ArrayList<>(entries));
                statusLabel.setText(I18nSupport.getStringWithFormat("timeentry.timesheet.action.import.csv.message.parsesuccessful",
                                                                    new Object[] { entries.size() }));
            } catch (Exception e) {
                // A parse error of any kind is caught, so the page shows the failure message and
                // an empty list, and the details go to the debug log.
                getWizardDataMap().put("data", new ArrayList<>());
                log.debug("Failed to parse the CSV file", e);
                statusLabel.setText(I18nSupport.getString("timeentry.timesheet.action.import.csv.message.parsefailed"));
            }
        } else {
            getWizardDataMap().put("data", new ArrayList<>());
            statusLabel.setText(" ");
        }
    }

    /**
     * Initialize the components.
     */
    private void initComponents() {
        JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.file"));
        filePathField = new UndoableTextField();
        filePathField.setEditable(false);
        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens in the folder of the previous file, or in the user's home
                // directory if no file was chosen yet.
                File currentDir = SystemUtilities.getUserHomeDirectory();
                File oldPath = getSelectedFile();
                if (oldPath != null) {
                    currentDir = oldPath.getParentFile();
                }
                List filters = new ArrayList();
                filters.add(FileFormats.CSV_FORMAT);
                File file = FileChooser.getOpenFile(WizardPageLocateCSVFile.this, I18nSupport.getString("common.action.import.locatefile"),
                                                    I18nSupport.getString("common.action.done"), currentDir, filters);
                if (file != null) {
                    filePathField.setText(file.getAbsolutePath());
                    // The combo, new and import controls turn on once a file exists, while edit,
                    // delete and export follow the selection through the item listener.
                    formatCombo.setEnabled(true);
                    newFormatLink.setEnabled(true);
                    importFormatLink.setEnabled(true);
                    // Detection runs on every newly chosen file, even when a format is already
                    // selected, and may replace that selection.
                    detectFormat();
                }
            }
        });
        JPanel filePanel = new JPanel(new FormLayout("pref:grow, 10px, pref", "center:pref:grow"));
        filePanel.add(filePathField, new CellConstraints(1, 1));
        filePanel.add(browseButton, new CellConstraints(3, 1));

        JLabel formatLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.csv.format"));
        formatLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                formatCombo.requestFocus();
            }
        });
        formatCombo = new JComboBox();
        // Up to 20 formats are shown before the drop-down list scrolls.
        formatCombo.setMaximumRowCount(20);
        formatCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object format, int index, boolean selected, boolean focus) {
                // The superclass call supplies the selection colors and borders; only the text is
                // replaced, with the format's name or with the localized none label for the null
                // placeholder.
                Component c = super.getListCellRendererComponent(list, format, index, selected, focus);
                if (format == null) {
                    setText(I18nSupport.getString("timeentry.timesheet.action.import.csv.format.none"));
                } else {
                    setText(((TimeEntryCSVFormat) format).getName());
                }
                return c;
            }
        });
        formatCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Object format = formatCombo.getSelectedItem();
                // Edit, delete and export need a real format, so they are disabled while the null
                // placeholder is selected.
                editFormatLink.setEnabled(format != null);
                deleteFormatLink.setEnabled(format != null);
                exportFormatLink.setEnabled(format != null);
                // Each selection change reparses the file with the newly selected format.
                parseFile();
            }
        });
        final JPopupMenu formatMenu = createNewFormatMenu();
        newFormatLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
        newFormatLink.setIcon(new TriangleIcon(5, 3, Color.BLACK));
        newFormatLink.setHorizontalTextPosition(SwingConstants.LEFT);
        newFormatLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The menu opens just below the link, with its left edge 1 pixel left of the
                // link's edge.
                formatMenu.show(newFormatLink, -1, newFormatLink.getHeight());
            }
        });
        editFormatLink = new JXLinkLabel(I18nSupport.getString("common.action.edit"));
        editFormatLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                File file = getSelectedFile();
                // The dialog receives the current file and the selected format. Saving and
                // reparsing follow setVisible, so they see whatever the dialog has changed by the
                // time it returns.
                TimeEntryCSVFormatDialogEdit dialog = new TimeEntryCSVFormatDialogEdit(JOptionPane.getFrameForComponent(WizardPageLocateCSVFile.this),
                                                                                       file, (TimeEntryCSVFormat) formatCombo.getSelectedItem());
                dialog.pack();
                dialog.setLocationRelativeTo(WizardPageLocateCSVFile.this);
                dialog.setVisible(true);
                saveFormats();
                parseFile();
            }
        });
        deleteFormatLink = new JXLinkLabel(I18nSupport.getString("common.action.delete"));
        deleteFormatLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object element = formatCombo.getSelectedItem();
                if (element != null) {
                    ((DefaultComboBoxModel<TimeEntryCSVFormat>) formatCombo.getModel()).removeElement(element);
                }
                // Selecting null returns to the placeholder, which through the item listener
                // disables edit, delete and export and clears the parsed data.
                formatCombo.setSelectedItem(null);
                saveFormats();
            }
        });
        importFormatLink = new JXLinkLabel(I18nSupport.getString("common.action.import"));
        importFormatLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Unlike file browsing, the format import chooser always starts in the user's home
                // directory.
                File currentDir = SystemUtilities.getUserHomeDirectory();
                List filters = new ArrayList();
                filters.add(FileFormats.JSON_FORMAT);
                File file = FileChooser.getOpenFile(WizardPageLocateCSVFile.this,
                                                    I18nSupport.getString("timeentry.timesheet.action.import.csv.format.import"),
                                                    I18nSupport.getString("common.action.done"), currentDir, filters);
                if (file != null) {
                    try {
                        // The JSON file is read through the restricted XStream from
                        // createFormatReader. On any failure a warning is logged and the combo
                        // stays as it was.
                        TimeEntryCSVFormat format = (TimeEntryCSVFormat) createFormatReader().fromXML(file);
                        ((DefaultComboBoxModel<TimeEntryCSVFormat>) formatCombo.getModel()).addElement(format);
                        // Selecting the imported format reparses the file through the item
                        // listener before the list is saved.
                        formatCombo.setSelectedItem(format);
                        saveFormats();
                    } catch (Exception ex) {
                        log.warn("Failed to import timesheet CSV format from " + file, ex);
                    }
                }
            }
        });
        exportFormatLink = new JXLinkLabel(I18nSupport.getString("common.action.export"));
        exportFormatLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                File file = null;
                File currentDir = SystemUtilities.getUserHomeDirectory();
                File folder = FileChooser.getInputDirectory(WizardPageLocateCSVFile.this,
                                                            I18nSupport.getString("dialog.folder.title"),
                                                            I18nSupport.getString("common.action.select"), currentDir);
                if (folder != null) {
                    TimeEntryCSVFormat format = (TimeEntryCSVFormat) formatCombo.getSelectedItem();
                    // The file is named after the format with a .json extension, so a format named
                    // Daily becomes Daily.json. It is written with the same JSON driver that
                    // createFormatReader reads.
                    file = new File(folder, format.getName() + ".json");
                    try {
                        if (format != null) {
                            FileUtils.writeStringToFile(file, (new XStream(new JettisonMappedXmlDriver())).toXML(format));
                        }
                    } catch (Exception ex) {
                        log.warn("Failed to export timesheet CSV format to " + file, ex);
                    }
                }
            }
        });

        // All format controls start disabled until a file has been chosen.
        formatCombo.setEnabled(false);
        newFormatLink.setEnabled(false);
        editFormatLink.setEnabled(false);
        deleteFormatLink.setEnabled(false);
        importFormatLink.setEnabled(false);
        exportFormatLink.setEnabled(false);
        // The columns place the combo first, then the new, edit and delete links 5 pixels apart,
        // then the import and export links after a 10-pixel gap.
        JPanel formatPanel = new JPanel(new FormLayout("pref, 10px, pref, 5px, pref, 5px, pref, 10px, pref, 5px, pref",
                                                       "center:pref:grow"));
        formatPanel.add(formatCombo, new CellConstraints(1, 1));
        formatPanel.add(newFormatLink, new CellConstraints(3, 1));
        formatPanel.add(editFormatLink, new CellConstraints(5, 1));
        formatPanel.add(deleteFormatLink, new CellConstraints(7, 1));
        formatPanel.add(importFormatLink, new CellConstraints(9, 1));
        formatPanel.add(exportFormatLink, new CellConstraints(11, 1));

        statusLabel = new JLabel(" ");

        // build the page
        setLayout(new GridBagLayout());
        add(fileLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                              new Insets(5, 0, 5, 5), 0, 0));
        add(filePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 0), 0, 0));
        add(formatLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                new Insets(5, 0, 5, 5), 0, 0));
        add(formatPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 5, 5, 0), 0, 0));
        add(statusLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 5, 0, 0), 0, 0));
        // The glue row absorbs the extra height, which keeps the file, format and status rows at
        // the top.
        add(Box.createHorizontalGlue(),
            new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Create the XStream instance used to read CSV formats from JSON files.
     */
    private static XStream createFormatReader() {
        // The Jettison driver makes XStream read and write JSON instead of XML.
        XStream xstream = new XStream(new JettisonMappedXmlDriver());
        // Default security limits deserialization to XStream's permitted basic types. The
        // following calls also allow TimeEntryCSVFormat, its subtypes, and every class in its
        // package, matched by a pattern of the form package-name.*.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypeHierarchy(TimeEntryCSVFormat.class);
        xstream.allowTypesByWildcard(new String[] { TimeEntryCSVFormat.class.getPackage().getName() + ".*" });
        return xstream;
    }

    /**
     * Create and initialize a menu showing all the possible new format items.
     */
    private JPopupMenu createNewFormatMenu() {
        JPopupMenu menu = new JPopupMenu();
        // The custom item opens the same creation dialog that detectFormat offers when nothing
        // matches.
        JMenuItem customItem = new JMenuItem(I18nSupport.getString("timeentry.timesheet.action.import.csv.format.new"));
        customItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createFormat();
            }
        });
        menu.add(customItem);
        menu.addSeparator();
        // Each built-in default gets its own item, which appends that default object to the combo
        // and selects it, reparsing through the item listener; this menu itself does not call
        // saveFormats.
        final List<TimeEntryCSVFormat> defaultFormats = TimeEntryCSVParser.getDefaultFormats();
        for (final TimeEntryCSVFormat format : defaultFormats) {
            JMenuItem item = new JMenuItem(format.getName());
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ((DefaultComboBoxModel<TimeEntryCSVFormat>) formatCombo.getModel()).addElement(format);
                    formatCombo.setSelectedItem(format);
                }
            });
            menu.add(item);
        }
        return menu;
    }

    /**
     * Return the selected CSV file.
     * 
     * @return CSV file
     */
    private File getSelectedFile() {
        File file = null;
        // Whitespace-only text counts as no file, but a non-blank path is used untrimmed.
        if (filePathField.getText().trim().length() != 0) {
            file = new File(filePathField.getText());
        }
        return file;
    }

    /**
     * Opens the dialog to create a new CSV format.
     */
    private void createFormat() {
        File file = getSelectedFile();
        // The dialog receives the combo box itself rather than a single format. Afterwards
        // saveFormats writes whatever the combo then holds to the settings.
        TimeEntryCSVFormatDialogNew dialog = new TimeEntryCSVFormatDialogNew(JOptionPane.getFrameForComponent(WizardPageLocateCSVFile.this),
                                                                             file, formatCombo);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        saveFormats();
    }
}
