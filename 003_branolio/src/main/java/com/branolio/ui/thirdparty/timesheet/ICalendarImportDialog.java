/*
 * A modal dialog that imports time entries from an iCalendar file into a chosen project, limited
 * to a selected date range. Choosing a file or changing the range reparses the file through
 * TimeEntryICalendarParser into timeEntries, and the preview label shows either the entry count or
 * a failure message. Changing the project resets the range to the project's own period. On
 * confirm, doInputAction backs up the repository and then merges the parsed entries into the
 * project by task and entry UUID, adding what is missing and overwriting what already exists.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.util.FileFormats;
import com.branolio.util.SystemUtilities;
import com.branolio.util.widgets.DateRangeChooser;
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

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICalendarImportDialog extends BaseDialog {
    private static Logger logger = LoggerFactory.getLogger(ICalendarImportDialog.class.getName());    
    
    private UndoableTextField fileField;
    private JButton browseButton;
    private ProjectLinkLabel projectSelector;
    private DateRangeChooser dateRangeSelector;
    private JLabel previewLabel;
    /**
     * Holds the entries from the latest parse. It is replaced by a fresh empty list before each
     * parse, so a failed parse or a missing file or project leaves nothing to import.
     */
    private List<TimeEntry> timeEntries;
    
    public ICalendarImportDialog(JFrame parent, Project project) {
        super(parent, I18nSupport.getString("timeentry.timesheet.action.import.icalendar"), true);
        okButton.setText(I18nSupport.getString("common.action.import"));
        // This relies on createContentPanel having already run during the superclass constructor,
        // because projectSelector and browseButton are only assigned there.
        projectSelector.setProject(project);
        
        // Launch the file chooser right away
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                browseButton.doClick();                
            }
        });
    }
    
    @Override
    protected JComponent createContentPanel() {
        JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.icalendar.file"));
        fileField = new UndoableTextField(50);
        fileField.setEditable(false);
        browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser starts in the last import folder stored in settings, unless a file
                // is already chosen, in which case it starts in that file's folder.
                File initialDir = Settings.getInstance().getFile(com.branolio.settings.PreferenceKeys.icalendarImportDir);
                File selectedFile = getSelectedFile();
                if (selectedFile != null) {
                    initialDir = selectedFile.getParentFile();
                }
                
                // The iCalendar format is the only filter offered to the chooser.
                List filters = new ArrayList<>();
                filters.add(FileFormats.ICS_FORMAT);
                
                File file = FileChooser.getOpenFile(ICalendarImportDialog.this, I18nSupport.getString("common.action.import.locatefile"), I18nSupport.getString("common.action.done"), initialDir, filters);
                // When the chooser returns null, the field, the stored folder and the preview all
                // stay as they were.
                if (file != null) {
                    fileField.setText(file.getAbsolutePath());
                    // Remembers the folder for the next import, then reparses using the new file.
                    Settings.getInstance().setValue(com.branolio.settings.PreferenceKeys.icalendarImportDir,
                            file.getParentFile().getAbsolutePath());
                    updatePreview();
                }
            }
        });
        
        JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        helpLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    SystemUtilities.openHelpFile("timeentries.html#timeentries-icalendar-import");
                } catch (Exception ex) {
                    // A help page that cannot be opened is only logged and does not interrupt the
                    // dialog.
                    logger.warn("Can't open help for iCalendar import", ex);
                }
            }
        });
        
        // The path field column grows with the dialog, while the button and the help link keep
        // their preferred size with 5px gaps between them.
        JPanel fileChooserPanel = new JPanel(new FormLayout("pref:grow, 5px, pref, 5px, pref", "center:pref:grow"));
        fileChooserPanel.add(fileField, new CellConstraints(1, 1));
        fileChooserPanel.add(browseButton, new CellConstraints(3, 1));
        fileChooserPanel.add(helpLink, new CellConstraints(5, 1));
        
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.icalendar.project"));
        projectSelector = new ProjectLinkLabel();
        
        JLabel periodLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.icalendar.period"));
        
        // This listener is shared by the range chooser, so every change of the selected range
        // reparses the file and the preview count follows the range.
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updatePreview();                
            }
        };
        dateRangeSelector = new DateRangeChooser();
        dateRangeSelector.setRanges(Arrays.asList(DateRange.ALL_DATES,
                null,
                DateRange.TODAY,
                DateRange.THIS_WEEK,
                DateRange.THIS_MONTH,
                DateRange.THIS_YEAR,
                DateRange.YESTERDAY,
                DateRange.LAST_WEEK,
                DateRange.LAST_MONTH,
                DateRange.LAST_YEAR));
        dateRangeSelector.addPropertyChangeListener("dateRange", listener);
        projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // select the project's period: from the start of its start day
                // to its finished date if it is finished, otherwise to its due date
                Project p = projectSelector.getProject();
                // The start is moved back to midnight of its day. For example, a project started
                // at 14:30 gets a range from 00:00 that day, so entries earlier that day are still
                // included.
                Date firstDay = new DateTime(p.getStartDate()).toDateMidnight().toDate();
                // The end date is used as stored and is not moved to the end of its day.
                Date lastDay = p.isFinished() ? p.getFinishedDate() : p.getDueDate();
                dateRangeSelector.setSelectedRange(DateRange.createDateRange(firstDay, lastDay));
            }
        });        
        
        // A single space gives the label its text height before any preview exists.
        previewLabel = new JLabel(" ");
        
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
        descriptionArea.setText(I18nSupport.getString("timeentry.timesheet.action.import.preview.description"));
        descriptionArea.setColumns(20);
        descriptionArea.setRows(2);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(projectSelector, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(periodLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(dateRangeSelector, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(fileLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(fileChooserPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        // Row 3 is left unused, which leaves a gap between the file row and the preview.
        panel.add(previewLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        // The glue in row 5 spans both columns with a vertical weight of 1, so it absorbs extra
        // height and pushes the description to the bottom.
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
        panel.add(descriptionArea, new GridBagConstraints(1, 6, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        
        return panel;
    }
    
    /**
     * Returns null for an empty or whitespace-only field. Otherwise it returns a File for the
     * untrimmed text.
     */
    private File getSelectedFile() {
        File result = null;
        if (fileField.getText().trim().length() != 0) {
            result = new File(fileField.getText());
        }
        return result;
    }
    
    /**
     * Reparses from scratch on every call. If there are 12 parsed entries, the label shows the
     * parse-successful message formatted with 12.
     */
    private void updatePreview() {
        File file = getSelectedFile();
        Project project = projectSelector.getProject();
        DateRange range = dateRangeSelector.getSelectedRange();
        
        timeEntries = new ArrayList<TimeEntry>();
        
        boolean isValid = file != null && project != null;
        if (isValid) {
            try {
                timeEntries = TimeEntryICalendarParser.getTimeEntries(file, project, range);
                previewLabel.setText(I18nSupport.getStringWithFormat("timeentry.timesheet.action.import.icalendar.message.parsesuccessful", new Object[]{timeEntries.size()}));
            } catch (Exception e) {
                previewLabel.setText(I18nSupport.getString("timeentry.timesheet.action.import.icalendar.message.parsefailed"));
            }
        }
        else {
            previewLabel.setText(" ");
        }
    }    
    
    @Override
    protected boolean isInputValid() {
        File file = getSelectedFile();
        Project project = projectSelector.getProject();
        return file != null && project != null;
    }

    @Override
    protected void doInputAction() {
        File file = getSelectedFile();

        // backup the repository before modifying it
        try {
            Repository.getInstance().backup();
        } catch (Exception e) {
            logger.error("Failed to create a backup before importing timesheet from " + file.getAbsolutePath(), e);
        }

        Project project = projectSelector.getProject();
        DAOAccess access = Repository.getInstance().getDAOAccess();
        // Each parsed entry is matched to a task in the target project by the UUID of its parsed
        // task. A task that is not found is created as a copy of the parsed one and added to the
        // project.
        for (TimeEntry entry : timeEntries) {
            Task importedTask = entry.getTask();
            Task task = project.getTask(importedTask.getUuid());
            if (task == null) {
                task = new Task();
                task.copyFrom(importedTask);
                access.getTaskDAO().addTask(project, task);
            }
            TimeEntry importedEntry = entry;
            // An entry whose UUID already exists in the task is overwritten in place and
            // persisted, so importing the same file again updates entries instead of duplicating
            // them. Otherwise the parsed entry object itself is added.
            TimeEntry existingEntry = task.getTimeEntry(importedEntry.getUuid());
            if (existingEntry != null) {
                existingEntry.copyFrom(importedEntry);
                access.getTimeEntryDAO().persist(existingEntry);
            } else {
                access.getTimeEntryDAO().addTimeEntry(task, importedEntry);
            }
        }
        // Persists the settings, including the import folder stored by the browse action.
        Settings.getInstance().save();
    }

}
