/*
 * A modal dialog that imports time entries from an iCalendar file into a chosen project. Picking a
 * file or changing the date range reruns updatePreview, which parses the file through
 * TimeEntryICalendarParser into parsedEntries and shows either the entry count or the error
 * message in a status line. Choosing a project resets the date range to that project's own dates.
 * OK is allowed once a file and a project are set, and doInputAction then backs up the repository
 * and merges parsedEntries into the project. Tasks and entries are matched by UUID, so importing
 * the same file again updates existing entries instead of duplicating them.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.util.FileTypes;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.DateRangeSelector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICalendarImportDialog extends OkCancelDialog {

    private static Logger logger =
                LoggerFactory.getLogger(ICalendarImportDialog.class.getName());
    
    private LimitedTextField fileField;
    private JButton browseButton;

    private ProjectLabel projectPicker;
    private DateRangeSelector dateRangeSelector;
    private JLabel statusLabel;

    /**
     * The result of the last preview, and exactly what doInputAction imports. The file field is
     * filled only by the browse button, which also runs the preview, so this list is set whenever
     * isInputValid passes.
     */
    private List<TimeEntry> parsedEntries;

    public ICalendarImportDialog(JFrame parent, Project selectedProject) {
        super(parent, I18nSupport.getString(
                    "timeentry.timesheet.action.import.icalendar"), true);
        // projectPicker and okButton are needed here. projectPicker is created in
        // createContentPanel, so that method must already have run during the super constructor.
        okButton.setText(I18nSupport.getString("common.action.import"));
        projectPicker.setProject(selectedProject);
        // display browser after dialog has been opened
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                browseButton.doClick();
            }
        });
    }

    @Override
    protected JComponent createContentPanel() {
        JLabel label = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));
        fileField = new LimitedTextField(50);
        fileField.setEditable(false);
        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The chooser starts in the last import folder stored in the settings, or in the
                // folder of the file already chosen if there is one.
                File homeDir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.icalendarImportDir);
                File currentFile = getSelectedFile();
                if (currentFile != null) {
                    homeDir = currentFile.getParentFile();
                }
                List filters = new ArrayList<>();
                filters.add(FileTypes.icsType);
                File icalendarFile = FileChooser.getOpenFile(ICalendarImportDialog.this,
                            I18nSupport.getString("common.action.import.locatefile"),
                            I18nSupport.getString("common.action.done"), homeDir, filters);
                if (icalendarFile != null) {
                    fileField.setText(icalendarFile.getAbsolutePath());
                    // Remembers the folder for the next import; the settings are written to
                    // storage only when doInputAction calls save.
                    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.icalendarImportDir,
                            icalendarFile.getParentFile().getAbsolutePath());
                    updatePreview();
                }
            }
        });

        JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        // Any failure to open the help page is only logged as a warning, so the dialog stays
        // usable.
        helpLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                try {
                    SystemUtilities.openHelpFile("timeentries-icalendar-import.html");
                } catch (Exception e) {
                    logger.warn("Can't open help for iCalendar import", e);
                }
            }
        });
        // The text field takes all the spare width, with 5-pixel gaps before the browse button and
        // the help link, which keep their preferred widths.
        JPanel filepanel = new JPanel(new FormLayout("pref:grow, 5px, pref, 5px, pref", "center:pref:grow"));
        filepanel.add(fileField, new CellConstraints(1, 1));
        filepanel.add(browseButton, new CellConstraints(3, 1));
        filepanel.add(helpLink, new CellConstraints(5, 1));

        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.icalendar.project"));
        projectPicker = new ProjectLabel();
        JLabel periodLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.icalendar.period"));
        PropertyChangeListener dateRangeChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updatePreview();
            }
        };
        dateRangeSelector = new DateRangeSelector();
        dateRangeSelector.setNavigationVisible(false);
        // The null entries split the list into three groups: all dates, the current periods and
        // the previous periods.
        List<DateRange> ranges = Arrays.asList(
                DateRange.ALL_DATES,
                null,
                DateRange.TODAY,
                DateRange.THIS_WEEK,
                DateRange.THIS_MONTH,
                DateRange.THIS_YEAR,
                null,
                DateRange.YESTERDAY,
                DateRange.LAST_WEEK,
                DateRange.LAST_MONTH,
                DateRange.LAST_YEAR
                );
        dateRangeSelector.setRanges(ranges);
        dateRangeSelector.addPropertyChangeListener("dateRange", dateRangeChangeListener);
        projectPicker.addPropertyChangeListener("project",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        Project project = projectPicker.getProject();
                        // The span runs from the project's start date to its finished date, or to
                        // its due date if it has no finished date; for example, an unfinished
                        // project with a due date yields start-to-due.
                        Date fromDate = project.getStartDate();
                        Date toDate = project.getFinishedDate() != null ? project.getFinishedDate() :
                                project.getDueDate();
                        dateRangeSelector.setDateRange(
                                DateRange.createDateRange(fromDate, toDate));
                    }
                });

        // A single space instead of empty text keeps the label's height, so the layout does not
        // jump when a message appears.
        statusLabel = new JLabel(" ");

        ReadOnlyTextArea descItem = new ReadOnlyTextArea();
        descItem.setText(I18nSupport.getString("common.action.import.preview.description"));
        descItem.setColumns(20);
        descItem.setRows(2);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(projectPicker, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(periodLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(dateRangeSelector, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(label, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(filepanel, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(statusLabel, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
        return panel;
    }

    /**
     * Returns null when the field is blank or only whitespace; otherwise it builds the file from
     * the untrimmed text.
     */
    private File getSelectedFile() {
        File icalendarFile = null;
        if (fileField.getText().trim().length() != 0) {
            icalendarFile = new File(fileField.getText());
        }
        return icalendarFile;
    }

    private void updatePreview() {
        File icalendarFile = getSelectedFile();
        Project project = projectPicker.getProject();
        DateRange dateRange = dateRangeSelector.getDateRange();

        // The list is reset first so that a failed parse or a missing file or project leaves
        // nothing to import, instead of entries from an earlier preview.
        parsedEntries = new ArrayList<TimeEntry>();
        if (icalendarFile != null && project != null) {
            try {
                parsedEntries = TimeEntryICalendarParser.getTimeEntries(
                        icalendarFile, project, dateRange);
                statusLabel.setText(I18nSupport.getStringWithFormat(
                            "common.action.import.message.parsesuccessful",
                            new Object[]{parsedEntries.size()}));
            } catch (Exception e) {
                // On failure the exception message is shown in the status line, and the list stays
                // empty.
                statusLabel.setText(I18nSupport.getStringWithFormat(
                            "common.action.import.message.parsefailed", new Object[]{e.getMessage()}));
            }
        } else {
            statusLabel.setText(" ");
        }
    }

    @Override
    protected boolean isInputValid() {
        File icalendarFile = getSelectedFile();
        Project project = projectPicker.getProject();
        return icalendarFile != null && project != null;
    }

    @Override
    protected void doInputAction() {
        File icalendarFile = getSelectedFile();
        try {
            // A failed backup is logged but does not stop the import.
            Repository.getInstance().backup();
        } catch (Exception e) {
            logger.error("Failed to create a backup before importing timesheet from " +
                        icalendarFile.getAbsolutePath(), e);
        }
        Project project = projectPicker.getProject();
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        
        // add time entries into the existing hierarchy
        for (TimeEntry te: parsedEntries) {
            Task tsk = te.getTask();
            Task dbTask = project.getTask(tsk.getUuid());
            if (dbTask == null) {
                // add task
                dbTask = new Task();
                dbTask.copyFrom(tsk);
                dbTask.setCreator(Repository.getInstance().getPerson());
                dao.getTaskDAO().addTask(project, dbTask);
            }

            // check if this entry is an update or new
            TimeEntry dbTimeEntry = dbTask.getTimeEntry(te.getUuid());
            if (dbTimeEntry != null) {
                // update existing time entry
                dbTimeEntry.copyFrom(te);
                dao.getTimeEntryDAO().persist(dbTimeEntry);
            } else {
                // add time entry
                te.setCreator(Repository.getInstance().getPerson());
                dao.getTimeEntryDAO().addTimeEntry(dbTask, te);
            }
        }
        // Also writes the import folder remembered by the browse button.
        AppSettings.getInstance().save();
    }
}
