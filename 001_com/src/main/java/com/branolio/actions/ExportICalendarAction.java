/*
 * Exports a project's tasks and time entries as an iCalendar file. actionPerformed takes the
 * project from the first argument and builds a suggested file name from a FreeMarker pattern
 * stored in the settings. It then asks for a save location, starting in the last export folder,
 * and writes the chosen folder back to the settings. exportTo builds the calendar with
 * buildCalendar, which turns each task into a VTODO via toTodo and each of that task's time
 * entries into a VEVENT via toEvent, and writes it with biweekly. Any failure during export is
 * shown in an error dialog.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.component.VTodo;
import biweekly.property.DateDue;
import biweekly.property.DateStart;
import biweekly.property.Status;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.util.FileTypes;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportICalendarAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(ExportICalendarAction.class);

    public ExportICalendarAction() {
        super(I18nSupport.getStringWithEllipsis("project.action.export.icalendar"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JFrame parent;
        Project project;
        String fileName;
        File exportFile, exportDir;
        List fileFilters;

        if (arguments == null || arguments.length <= 0 || arguments[0] == null)
            return;

        project = (Project) arguments[0];
        arguments = null;

        parent = WindowManager.getInstance().getActiveFrame();

        // Two AppSettings classes are in use: the common settings singleton reads and saves
        // values, while the config class only supplies the setting keys.
        exportDir = AppSettings.getInstance()
                .getFileValue(com.branolio.config.AppSettings.icalendarExportDir);

        fileFilters = new ArrayList<>();
        fileFilters.add(FileTypes.icsType);

        fileName = AppSettings.getInstance().getString(
                com.branolio.config.AppSettings.icalendarExportFilePattern);
        fileName = fileNameFor(fileName, project);

        exportFile = FileChooser.getSaveAsFile(parent, I18nSupport.getString("project.action.export.icalendar"),
                I18nSupport.getString("common.action.export"), exportDir, fileName, fileFilters);

        // A null result ends the action before any setting is changed or any file is written.
        if (exportFile == null)
            return;

        // The folder is stored and saved before the export runs, so it is kept even if writing
        // then fails.
        exportDir = exportFile.getParentFile();
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.icalendarExportDir,
                exportDir.getAbsolutePath());
        AppSettings.getInstance().save();

        // Any exception from building or writing the calendar is shown to the user with its
        // message instead of being propagated.
        try {
            exportTo(project, exportFile);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent,
                    I18nSupport.getStringWithFormat("common.message.error", e.getMessage()),
                    I18nSupport.getString("project.action.export.icalendar"), JOptionPane.ERROR_MESSAGE);
        }

    }

    private static void exportTo(Project project, File exportFile) throws Exception {
        ICalendar ical;

        ical = buildCalendar(project);
        // biweekly writes every calendar in the array to the one file; here the array holds only
        // this project's calendar.
        Biweekly.write(new ICalendar[] { ical }).go(exportFile);
    }

    public static ICalendar buildCalendar(Project project) {
        ICalendar ical;

        ical = new ICalendar();
        // The same fixed product identifier is written into every exported calendar.
        ical.setProductId("-//Example Software//Example App 4.0-beta4//EN");

        for (Task t : project.getTasks()) {
            ical.addTodo(toTodo(t));
            for (TimeEntry e : t.getTimeEntries())
                ical.addEvent(toEvent(e));
        }

        return ical;
    }

    /**
     * Renders the pattern as a FreeMarker template whose only variables are "client" and
     * "project". If parsing or rendering throws, it logs a warning and falls back to client name,
     * a dash, project name and ".ics", so client A with project B gives A-B.ics.
     */
    private static String fileNameFor(String pattern, Project project) {
        try {
            Map rootMap;
            StringWriter writer;

            rootMap = new HashMap();
            rootMap.put("client", project.getClient());
            rootMap.put("project", project);

            writer = new StringWriter();
            new Template("name", new StringReader(pattern), new Configuration()).process(rootMap, writer);

            return writer.getBuffer().toString();
        } catch (Exception e) {
            log.warn(
                    "Failed to use the '"
                            + pattern
                            + "' pattern to generate the iCalendar file name. Using the default naming pattern.",
                    e);
            return project.getClient().getName() + "-" + project.getName() + ".ics";
        }
    }

    /**
     * Maps a task to a VTODO. The task's UUID becomes the UID, and its update time is used as both
     * last-modified and timestamp. The category name and all tags become categories when present.
     * Start and due are written as date-only values because of the false time flag. The COMPLETED
     * status is set only for completed tasks; other tasks get no status.
     */
    public static VTodo toTodo(Task t) {
        VTodo todo;

        todo = new VTodo();
        todo.setUid(t.getUuid().toString());
        todo.setCreated(t.getCreated());
        todo.setLastModified(t.getUpdated());
        todo.setDateTimeStamp(t.getUpdated());
        todo.setSummary(t.getName());

        if (t.getCategory() != null)
            todo.addCategories(t.getCategory().getName());

        if (!(t.getTags().getTags().isEmpty()))
            todo.addCategories(t.getTags().getTags());

        todo.setDescription(t.getDescription());
        todo.setDateStart(new DateStart(t.getStartDate(), false));
        todo.setDateDue(new DateDue(t.getDueDate(), false));
        todo.setCompleted(t.getCompletedDate());

        if (t.isCompleted())
            todo.setStatus(Status.completed());

        return todo;
    }

    /**
     * Maps a time entry to a VEVENT whose UID is the entry's UUID and whose summary is its task's
     * name. RELATED-TO holds the task's UUID, which matches the UID that toTodo gives that task's
     * VTODO. Start and end keep their time of day.
     */
    public static VEvent toEvent(TimeEntry e) {
        VEvent event;

        event = new VEvent();
        event.setUid(e.getUuid().toString());
        event.setCreated(e.getCreated());
        event.setLastModified(e.getUpdated());
        event.setDateTimeStamp(e.getUpdated());
        event.addRelatedTo(e.getTask().getUuid().toString());
        event.setSummary(e.getTask().getName());
        event.setDescription(e.getDescription());

        if (!(e.getTags().getTags().isEmpty()))
            event.addCategories(e.getTags().getTags());

        event.setDateStart(e.getDate());
        event.setDateEnd(e.getEndDate());

        return event;
    }
}
