/*
 * Lets the user choose a CSV file and the column format used to read it. Choosing a file enables
 * the format controls and runs detectFormat, which tries the user's saved formats, then the
 * subclass's default formats, and finally offers to create a new one. Each selection change calls
 * updatePreview, which parses the file with the selected format, filters the records by permission
 * and stores them under the wizard key "data". The combo box model is the working list of formats:
 * its first entry is null for "no format". saveFormats writes the other entries back to the
 * subclass's formats setting after a create, edit, delete or import.
 */
package com.branolio.ui.thirdparty;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFieldMapping;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVFormatEditDialog;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.common.csvimport.NewCSVFormatDialog;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.converter.XStreamFactory;
import com.branolio.util.FileTypes;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.thoughtworks.xstream.XStream;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWizardPageLocateCSVFile extends AbstractWizardPageLocateFile {

    private static Logger logger = LoggerFactory.getLogger(AbstractWizardPageLocateCSVFile.class.getName());

    // separate the file path from the CSV format
    private LimitedTextField filePathField;
    private JButton browseButton;

    /**
     * Its selection drives the preview. Edit, delete and export are enabled only while a non-null
     * format is selected.
     */
    private JComboBox formatComboBox;
    private JXLinkLabel newLabel;
    private JXLinkLabel editLabel;
    private JXLinkLabel deleteLabel;
    private JXLinkLabel importLabel;
    private JXLinkLabel exportLabel;

    private ReadOnlyTextArea statusArea;

    /**
     * buildUi runs first so the combo box exists; replacing its model afterwards keeps the item
     * listener, which is attached to the combo box itself.
     */
    public AbstractWizardPageLocateCSVFile() {
        buildUi();

        // Index 0 is null so the combo can offer "none". The setting's raw value must be a List
        // whose elements are CSVFormat, or toArray throws ArrayStoreException.
        List l = new ArrayList();
        l.add(null);
        l.addAll((List) AppSettings.getInstance().getRawValue(getImportCSVFormatsSetting()));

        formatComboBox.setModel(new DefaultComboBoxModel(l.toArray(new CSVFormat[] {})));
    }

    @SuppressWarnings("unchecked")
    private void detectFormat() {
        File file = getFile();
        putWizardData("file", file);

        // The current selection is only kept when no file is chosen; otherwise detection replaces
        // it.
        CSVFormat format = (CSVFormat) formatComboBox.getSelectedItem();
        if (file != null) {
            // try to detect the format
            List formats = new ArrayList();
            // The null placeholder is skipped so detection sees only real formats.
            for (int i = 0; i < formatComboBox.getModel().getSize(); i++) {
                CSVFormat f = (CSVFormat) formatComboBox.getModel().getElementAt(i);
                if (f != null) {
                    formats.add(f);
                }
            }

            format = CSVImporter.detectFormat(file, getFields(), formats);
            // The result is selected even when it is null, which clears a choice made for an
            // earlier file.
            formatComboBox.setSelectedItem(format);
        }

        // Default formats are tried only when no saved format fits. A matching default is appended
        // to the combo and selected.
        if (file != null && format == null) {
            format = CSVImporter.detectFormat(file, getFields(), getDefaultFormats());
            if (format == null) {
                // With no match at all, Yes opens the new-format dialog and No moves focus to the
                // combo so a format can be picked by hand.
                int r = JOptionPane.showConfirmDialog(this, I18nSupport.getString("common.action.import.csv.message.noformatwarning"), I18nSupport
                        .getString("common.action.import.locatefile"), JOptionPane.YES_NO_OPTION);
                if (r == JOptionPane.YES_OPTION) {
                    createFormat();
                } else {
                    formatComboBox.requestFocus();
                }
            } else {
                ((DefaultComboBoxModel) formatComboBox.getModel()).addElement(format);
                formatComboBox.setSelectedItem(format);
            }
        }

        // This call is still needed although selection changes trigger a preview. setSelectedItem
        // fires no item event when the selection stays the same, for example when detection
        // returns the format already selected.
        updatePreview();
    }

    @SuppressWarnings("unchecked")
    private void saveFormats() {
        // Only non-null entries are kept, in combo order, each as the result of makeCopy; the
        // whole list replaces the setting's value.
        List formats = new ArrayList();
        for (int i = 0; i < formatComboBox.getModel().getSize(); i++) {
            CSVFormat format = (CSVFormat) formatComboBox.getModel().getElementAt(i);
            if (format != null) {
                formats.add(format.makeCopy());
            }
        }

        AppSettings.getInstance().setValue(getImportCSVFormatsSetting(), formats);
    }

    @SuppressWarnings("unchecked")
    private void updatePreview() {
        File file = getFile();
        CSVFormat format = (CSVFormat) formatComboBox.getSelectedItem();

        // A preview needs both a file and a format; without either, the records and the status
        // text are cleared.
        if (file != null && format != null) {
            try {
                List records = getRecords(file, format);

                StringBuffer message = new StringBuffer();
                List newRecords = validatePermissions(records, message);

                // A new list is stored, so the wizard data does not share the list returned by
                // validatePermissions.
                getWizardDataMap().put("data", new ArrayList(newRecords));
                statusArea.setText(message.toString());
            } catch (Exception e) {
                // Any parse failure replaces "data" with an empty list and shows the exception's
                // message instead of the permission summary.
                getWizardDataMap().put("data", new ArrayList());
                logger.warn("Failed to parse the file", e);
                statusArea.setText(I18nSupport.getStringWithFormat("common.action.import.message.parsefailed", // NOI18N
                        new Object[] {e.getMessage()}));
            }
        } else {
            getWizardDataMap().put("data", new ArrayList());
            statusArea.setText(" ");
        }
    }

    private void buildUi() {
        // CSV File

        JLabel label1 = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));

        filePathField = new LimitedTextField();
        filePathField.setEditable(false);

        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The saved folder is only the fallback; an already chosen file's parent folder is
                // used first.
                File initialDirectory = AppSettings.getInstance().getFileValue(getImportDirSetting());
                File file = getFile();
                if (file != null) {
                    initialDirectory = file.getParentFile();
                }
                List<javax.swing.filechooser.FileFilter> filters = new ArrayList<javax.swing.filechooser.FileFilter>();
                filters.add(FileTypes.csvType);

                file = FileChooser.getOpenFile(AbstractWizardPageLocateCSVFile.this, I18nSupport.getString("common.action.import.locatefile"), // NOI18N
                        I18nSupport.getString("common.action.done"), // NOI18N
                        initialDirectory, filters);
                if (file != null) {
                    filePathField.setText(file.getAbsolutePath());
                    AppSettings.getInstance().setValue(getImportDirSetting(), file.getParentFile().getAbsolutePath());

                    // Only the combo, New and Import depend on the file alone. Edit, delete and
                    // export wait for a selected format through the item listener.
                    formatComboBox.setEnabled(true);
                    newLabel.setEnabled(true);
                    importLabel.setEnabled(true);

                    // The folder is saved before detection, so it is kept even if detection or
                    // parsing fails.
                    detectFormat();
                }
            }
        });

        final JPanel p1 = new JPanel(new FormLayout("pref:grow, 10px, pref", "center:pref:grow"));
        p1.add(filePathField, new CellConstraints(1, 1));
        p1.add(browseButton, new CellConstraints(3, 1));

        // CSV File

        // CSV Format

        JLabel label2 = new JLabel(I18nSupport.getStringWithColon("common.action.import.csv.format"));
        label2.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                formatComboBox.requestFocus();
            }
        });

        formatComboBox = new JComboBox();
        formatComboBox.setMaximumRowCount(20);
        // The null entry is shown with the localized "none" text; every other entry shows its
        // format name.
        formatComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value == null) {
                    c.setText(I18nSupport.getString("common.action.import.csv.format.none"));
                } else {
                    CSVFormat format = (CSVFormat) value;
                    c.setText(format.getName());
                }

                return c;
            }
        });
        formatComboBox.addItemListener(new ItemListener() {

            // JComboBox fires one event for the deselection and one for the new selection, so this
            // can run twice per change. Both runs read getSelectedItem, so both see the new
            // format.
            public void itemStateChanged(ItemEvent e) {
                Object o = formatComboBox.getSelectedItem();

                editLabel.setEnabled(o != null);
                deleteLabel.setEnabled(o != null);
                exportLabel.setEnabled(o != null);

                updatePreview();
            }
        });

        // Default formats are read once here, so the New menu keeps the formats returned while
        // building. Without defaults, New opens the dialog directly; with defaults, it opens a
        // popup.
        final List defaultFormats = getDefaultFormats();
        if (defaultFormats.isEmpty()) {
            newLabel = new JXLinkLabel(I18nSupport.getString("common.action.new"));
            newLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    createFormat();
                }
            });
        } else {
            final JPopupMenu formatMenu = buildFormatMenu(defaultFormats);
            newLabel = new JXLinkLabel(I18nSupport.getString("common.action.new"));
            newLabel.setIcon(new TriangleIcon(5, 3));
            newLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            newLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The popup opens just below the label, one pixel to its left.
                    formatMenu.show(newLabel, -1, newLabel.getHeight());
                }
            });
        }

        editLabel = new JXLinkLabel(I18nSupport.getString("common.action.edit"));
        editLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicking a disabled label still reaches this listener, so the null selection is
                // checked here.
                if (formatComboBox.getSelectedItem() == null) {
                    return;
                }
                File selectedFile = getFile();
                // The dialog gets the window that holds this page, the chosen file (possibly
                // null), the selected format and the subclass's fields.
                CSVFormatEditDialog d = new CSVFormatEditDialog(SwingUtils.findDialog(AbstractWizardPageLocateCSVFile.this), selectedFile,
                        (CSVFormat) formatComboBox.getSelectedItem(), getFields());
                d.pack();
                d.setLocationRelativeTo(null);
                d.setVisible(true);

                // After setVisible returns, the formats are saved and the preview is rebuilt with
                // the selected format.
                saveFormats();

                updatePreview();
            }
        });

        deleteLabel = new JXLinkLabel(I18nSupport.getString("common.action.delete"));
        deleteLabel.addMouseListener(new MouseAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            public void mouseClicked(MouseEvent e) {
                Object o = formatComboBox.getSelectedItem();
                if (o != null) {
                    ((DefaultComboBoxModel) formatComboBox.getModel()).removeElement(o);
                }

                // Selecting null picks the "none" entry, which fires the item listener and
                // disables edit, delete and export. The null entry itself is never removed,
                // because only a non-null selection is passed to removeElement.
                formatComboBox.setSelectedItem(null);

                saveFormats();
            }
        });

        importLabel = new JXLinkLabel(I18nSupport.getString("common.action.import"));
        importLabel.addMouseListener(new MouseAdapter() {

            @SuppressWarnings("unchecked")
            @Override
            public void mouseClicked(MouseEvent e) {
                // The format import and export choosers start in the user's home directory, not in
                // the import-directory setting.
                File initialDirectory = SystemUtilities.getUserHomeDirectory();
                List<javax.swing.filechooser.FileFilter> filters = new ArrayList<javax.swing.filechooser.FileFilter>();
                filters.add(FileTypes.jsonType);

                File file = FileChooser.getOpenFile(AbstractWizardPageLocateCSVFile.this, I18nSupport.getString("common.action.import.csv.format.import"),
                        I18nSupport.getString("common.action.done"), initialDirectory, filters);
                if (file != null) {
                    try {
                        XStream xstream = new XStream(XStreamFactory.createJsonDriver());
                        // The three CSV format classes are allowed explicitly for deserialization
                        // from the JSON file.
                        xstream.allowTypes(new Class[] {CSVFormat.class, CSVField.class, CSVFieldMapping.class});

                        // A file that does not hold a CSVFormat makes this cast throw. That
                        // failure, like a read error, is only logged, so no format is added and
                        // nothing is saved.
                        CSVFormat format = (CSVFormat) xstream.fromXML(file);
                        ((DefaultComboBoxModel) formatComboBox.getModel()).addElement(format);
                        formatComboBox.setSelectedItem(format);

                        saveFormats();

                    } catch (Exception ex) {
                        logger.warn("Failed to import CSV format from " + file, ex);
                    }
                }
            }
        });

        exportLabel = new JXLinkLabel(I18nSupport.getString("common.action.export"));
        exportLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                File initialDirectory = SystemUtilities.getUserHomeDirectory();

                File dir = FileChooser.getInputDirectory(AbstractWizardPageLocateCSVFile.this, I18nSupport.getString("dialog.folder.title"),
                        I18nSupport.getString("common.action.select"), initialDirectory);
                if (dir != null) {
                    CSVFormat format = (CSVFormat) formatComboBox.getSelectedItem();
                    if (format == null) {
                        return;
                    }
                    // Example: a format named Bank exported to the folder /tmp is written to
                    // /tmp/Bank.json. The format name is used unchanged as the file name.
                    File file = new File(dir, format.getName() + ".json");
                    try {
                        if (format != null) {
                            XStream xstream = new XStream(XStreamFactory.createJsonDriver());
                            FileUtils.writeStringToFile(file, xstream.toXML(format));
                        }
                    } catch (Exception ex) {
                        // Write errors are logged and also shown to the user in an error dialog
                        // with the exception's message.
                        logger.warn("Failed to export CSV format to " + file, ex);
                        JOptionPane.showMessageDialog(AbstractWizardPageLocateCSVFile.this, ex.getMessage(),
                                I18nSupport.getString("common.action.export"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // Every format control starts disabled until the browse button delivers a file.
        formatComboBox.setEnabled(false);
        newLabel.setEnabled(false);
        editLabel.setEnabled(false);
        deleteLabel.setEnabled(false);
        importLabel.setEnabled(false);
        exportLabel.setEnabled(false);

        // The combo takes column 1 and the five labels the odd columns 3 to 11. There are 10px
        // gaps before New and before Import, and 5px gaps inside each group.
        final JPanel p2 = new JPanel(new FormLayout("pref, 10px, pref, 5px, pref, 5px, pref, 10px, pref, 5px, pref", "center:pref:grow"));
        p2.add(formatComboBox, new CellConstraints(1, 1));
        p2.add(newLabel, new CellConstraints(3, 1));
        p2.add(editLabel, new CellConstraints(5, 1));
        p2.add(deleteLabel, new CellConstraints(7, 1));
        p2.add(importLabel, new CellConstraints(9, 1));
        p2.add(exportLabel, new CellConstraints(11, 1));

        // CSV Format

        statusArea = new ReadOnlyTextArea(" ");
        // Two rows leave room for the count line and a line about refused records before any list
        // of missing names.
        statusArea.setRows(2);

        // Assemble

        setLayout(new GridBagLayout());

        int row = 0;
        int col = 0;

        row++;
        row++;
        add(label1, new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        add(p1, new GridBagConstraints(col++, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        // The column is reset so the format row starts in the label column, under the file row.
        col = 0;
        row++;
        add(label2, new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        add(p2, new GridBagConstraints(col++, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        row++;
        // The status area spans the width of the input column and takes the page's spare height.
        add(statusArea, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    }

    /**
     * The first item creates a new format. Each other item appends that default format object to
     * the combo and selects it, which triggers a preview through the item listener.
     */
    private JPopupMenu buildFormatMenu(List<CSVFormat> formats) {
        final JPopupMenu menu = new JPopupMenu();

        JMenuItem n = new JMenuItem(I18nSupport.getString("common.action.import.csv.format.new"));
        n.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                createFormat();
            }
        });
        menu.add(n);

        // The separator and the per-format items are added only when there is at least one default
        // format.
        if (!formats.isEmpty()) {
            menu.addSeparator();

            for (final Iterator it = formats.iterator(); it.hasNext();) {
                final CSVFormat format = (CSVFormat) it.next();

                n = new JMenuItem(format.getName());
                n.addActionListener(new ActionListener() {

                    @SuppressWarnings("unchecked")
                    public void actionPerformed(ActionEvent e) {
                        ((DefaultComboBoxModel) formatComboBox.getModel()).addElement(format);
                        formatComboBox.setSelectedItem(format);
                    }
                });
                menu.add(n);
            }
        }

        return menu;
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

    @SuppressWarnings("unchecked")
    private void createFormat() {
        File file = getFile();

        // The dialog receives the combo box itself. Whatever the combo model holds once setVisible
        // returns is saved.
        NewCSVFormatDialog formatDialog = new NewCSVFormatDialog(SwingUtils.findDialog(this), file, formatComboBox, getFields());
        formatDialog.pack();
        formatDialog.setLocationRelativeTo(null);
        formatDialog.setVisible(true);

        saveFormats();
    }

    /**
     * Get CSV formats found by default.
     * 
     * @return A List of CSVFormats
     */
    protected List<CSVFormat> getDefaultFormats() {
        // Subclasses override this to offer ready-made formats; with this empty default, New opens
        // the dialog directly and no popup is built.
        return new ArrayList<CSVFormat>();
    }

    /**
     * Fields that a format maps columns to; they are passed to detection and to both format
     * dialogs.
     */
    protected abstract List<CSVField> getFields();

    /**
     * Parses the whole file with the given format; updatePreview catches any exception and shows
     * its message.
     */
    protected abstract List getRecords(File file, CSVFormat format) throws IOException;

    /**
     * Setting whose raw value is the List of saved formats; it is read in the constructor and
     * rewritten by saveFormats.
     */
    protected abstract Setting getImportCSVFormatsSetting();

    /**
     * Holds the last folder used for browsing; it is read as a file and written as an absolute
     * path string.
     */
    protected abstract Setting getImportDirSetting();

}
