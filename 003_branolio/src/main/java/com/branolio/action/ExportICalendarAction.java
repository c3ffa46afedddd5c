/*
 * Exports one project to an iCalendar file with the biweekly library. actionPerformed takes the
 * Project from arguments and asks for a target through a save dialog that starts in the last used
 * export folder. It stores the chosen folder in Settings, then hands off to writeICalendar.
 * createCalendar builds the calendar from the project's tasks through createTodo and createEvent,
 * which are public and static so they work without an action instance.
 */
package com.branolio.action;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.component.VTodo;
import biweekly.property.DateDue;
import biweekly.property.DateStart;
import biweekly.property.Status;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.FileFormats;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ExportICalendarAction extends BaseAction {

	public ExportICalendarAction() {
		super(I18nSupport.getStringWithEllipsis("project.action.export.icalendar"));
	}

	public void actionPerformed(ActionEvent e) {
		Project project = null;
		if (arguments != null && arguments.length > 0 && arguments[0] != null) {
			project = (Project) arguments[0];
			arguments = null;
			JFrame frame = WindowManager.getInstance().getCurrentFrame();
			File currentFolder = Settings.getInstance().getFile(PreferenceKeys.icalendarExportDir);
			List<FileFilter> acceptedFormats = new ArrayList<FileFilter>();
			acceptedFormats.add(FileFormats.ICS_FORMAT);
			// The suggested name joins client and project names, e.g. client "Acme" and project
			// "Site" give "Acme-Site.ics".
			String fileName = project.getClient().getName() + "-" + project.getName() + ".ics";
			File exportFile = FileChooser.getSaveAsFile(frame, I18nSupport.getString("project.action.export.icalendar"),
					I18nSupport.getString("common.action.export"), currentFolder, fileName, acceptedFormats);
			if (exportFile != null) {
				File folder = exportFile.getParentFile();
				// The folder is saved before writing, so it is remembered even when the write
				// fails.
				Settings.getInstance().setValue(PreferenceKeys.icalendarExportDir, folder.getAbsolutePath());
				Settings.getInstance().save();
				try {
					writeICalendar(project, exportFile);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(frame,
							I18nSupport.getStringWithFormat("common.message.error", new Object[] { ex.getMessage() }),
							I18nSupport.getString("project.action.export.icalendar"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private static void writeICalendar(Project project, File file) throws Exception {
		Biweekly.write(createCalendar(project)).go(file);
	}

	public static ICalendar createCalendar(Project project) {
		ICalendar calendar = new ICalendar();
		calendar.setProductId("-//Worklog Labs//Worklog 3.1.2//EN");
		for (Task task : project.getTasks()) {
			calendar.addTodo(createTodo(task));
			for (TimeEntry timeEntry : task.getTimeEntries()) {
				calendar.addEvent(createEvent(timeEntry));
			}
		}
		return calendar;
	}

	public static VTodo createTodo(Task task) {
		VTodo todo = new VTodo();
		todo.setUid(task.getUuid().toString());
		todo.setCreated(task.getCreated());
		todo.setLastModified(task.getUpdated());
		todo.setDateTimeStamp(task.getUpdated());
		todo.setSummary(task.getName());
		// The category name and the tags both become categories; the tags are added only when the
		// list is non-empty.
		if (task.getCategory() != null) {
			todo.addCategories(task.getCategory().getName());
		}
		if (!task.getTags().getTags().isEmpty()) {
			todo.addCategories(task.getTags().getTags());
		}
		todo.setDescription(task.getDescription());
		// The false flag makes start and due plain dates without a time of day, unlike the event
		// times below.
		todo.setDateStart(new DateStart(task.getStartDate(), false));
		todo.setDateDue(new DateDue(task.getDueDate(), false));
		todo.setCompleted(task.getCompletedDate());
		// Only completed tasks get a status; the others have none.
		if (task.isCompleted()) {
			todo.setStatus(Status.completed());
		}
		return todo;
	}

	public static VEvent createEvent(TimeEntry timeEntry) {
		VEvent event = new VEvent();
		event.setUid(timeEntry.getUuid().toString());
		event.setCreated(timeEntry.getCreated());
		event.setLastModified(timeEntry.getUpdated());
		event.setDateTimeStamp(timeEntry.getUpdated());
		event.addRelatedTo(timeEntry.getTask().getUuid().toString());
		event.setSummary(timeEntry.getTask().getName());
		event.setDescription(timeEntry.getDescription());
		if (!timeEntry.getTags().getTags().isEmpty()) {
			event.addCategories(timeEntry.getTags().getTags());
		}
		event.setDateStart(timeEntry.getDate());
		event.setDateEnd(timeEntry.getEndDate());
		return event;
	}

}
