/*
 * Configures the CSV branch of the timesheet import. It names the settings for the import
 * directory and the saved formats, declares eight target fields, supplies one built-in CSVFormat
 * per supported time-tracking tool, and turns parsed rows into TimeEntry objects. Each format
 * pairs a field name from getFields with a template that builds that field's text from the source
 * file's columns. Field names must therefore match across getFields, the mappings and the keys
 * read in getRecords. getRecords runs CSVImporter with the fields and the chosen format, then
 * creates any missing client, project and task before attaching each new entry.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFieldMapping;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.common.csvimport.FieldType;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile;
import com.branolio.ui.thirdparty.ImportRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WizardPageLocateCSVFile extends AbstractWizardPageLocateCSVFile {

  
  /**
   * {@inheritDoc}
   */
  @Override
  protected Setting getImportCSVFormatsSetting() {
    return AppSettings.timesheetImportFormats;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Setting getImportDirSetting() {
    return AppSettings.timesheetImportDir;
  }
  
  /**
   * Returns the description
   * 
   * @return A string with a description of this page of the wizard
   */
  public static String getDescription() {
    return I18nSupport.getString("common.action.import.locatefile");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<CSVField> getFields() {
    // Keys here are the names used by every CSVFieldMapping and by getRecords. The boolean marks a
    // field as required and the number is the text length limit, so description (4000) and tags
    // (255) are the only optional fields.
    List <CSVField> fields = new ArrayList<CSVField> ();
    fields.add (CSVField.text ("client", true, 255));
    fields.add (CSVField.text ("project", true, 255));
    fields.add (CSVField.text ("task", true, 255));
    fields.add (CSVField.date ("timeentry.date", true));
    fields.add (CSVField.time ("timeentry.start", true));
    fields.add (CSVField.duration ("timeentry.time", true));
    fields.add (CSVField.text ("timeentry.description", false, 4000));
    fields.add (CSVField.text ("timeentry.tags", false, 255));
    return fields;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected List<CSVFormat> getDefaultFormats() {
    // A fresh list is built on each call, holding one format per create method below in the order
    // shown.
    List <CSVFormat> formats = new ArrayList<CSVFormat> ();
    formats.add (createBizTrackITFormat());
    formats.add (createFreckleFormat());
    formats.add (createHoursTrackerFormat());
    formats.add (createiTimesheetFormat());
    formats.add (createiTimesheet3Format());
    formats.add (createTimeLoggerFormat());
    formats.add (createTimeTrackerFormat());
    formats.add (createTogglFormat());
    return formats;
  }
  
  /**
   * {@inheritDoc}
   * 
   * @return <code>List&lt;{@link TimeEntry}&gt;</code>
   * @throws IOException 
   */
  @SuppressWarnings("unchecked")
  @Override
  protected List getRecords(File file, CSVFormat format) throws IOException {
    List <TimeEntry> timeentries = new ArrayList<TimeEntry> ();
    // Each row is a map from the field names of getFields to text already built by the format's
    // templates, read here as strings.
    List <Map> records = (List) CSVImporter.importRows (file, getFields(), format);
    for (Map record : records) {
      // extract information
      String client = (String) record.get("client");
      String project = (String) record.get("project");
      String task = (String) record.get("task");
      String date = (String) record.get("timeentry.date");
      String time = (String) record.get("timeentry.start");
      String elapsed = (String) record.get("timeentry.time");
      String description = (String) record.get("timeentry.description");
      String tags = (String) record.get("timeentry.tags");

      // create time entry (if necessary also client/project/task) and save it
      ImportRepository repository = new ImportRepository();
      Task taskobject = repository.createTaskIfMissing(repository.createProjectIfMissing(repository.createClientIfMissing(client),
          project), task);
      // Date and start time are joined as date, "T", time before parsing, so both templates must
      // yield text that FieldType.parseDateTime accepts in that combined form.
      Date day = FieldType.parseDateTime (date + "T" + time);
      // The elapsed text is the PT duration string built by the format's template; it is stored as
      // a whole number of seconds.
      int seconds = FieldType.parseDurationSeconds(elapsed);
      TimeEntry timeEntry = new TimeEntry();
      timeEntry.setDate(day);
      timeEntry.setElapsedTime(seconds);
      timeEntry.setDescription(description);
      timeEntry.setTags(Tags.valueOf(tags));
      timeEntry.setCreated(new Date());
      // The creation time is the moment of import and the creator is the repository's current
      // person; neither comes from the file.
      timeEntry.setCreator(Repository.getInstance().getPerson());
      // The entry is both attached to its task and returned, so the list handed back holds the
      // same objects that hang off the tasks.
      taskobject.addTimeEntry(timeEntry);
      
      timeentries.add(timeEntry);
    }
    return timeentries;
  }

  /**
	 * Builds the format for HoursTracker
	 * 
	 * @return CSVFormat object configured for HoursTracker
	 */
	public static CSVFormat createHoursTrackerFormat() {
		// Client and project both come from the Job column, and the task is the literal text Task
		// because it has no ${} around it. Date and start are both cut from the single Clocked In
		// timestamp. Duration is in decimal hours and is turned into seconds: 1.5 gives 1.5 * 3600
		// = 5400, so the result is PT5400S.
		return new CSVFormat(
		    "HoursTracker", 
		    ',', 
		    '"', 
		    Arrays.asList(
	          new CSVFieldMapping("client", "${column(\"Job\")}"),
	          new CSVFieldMapping("project", "${column(\"Job\")}"),
	          new CSVFieldMapping("task", "Task"),
	          new CSVFieldMapping("timeentry.date", "${column(\"Clocked In\")?date(\"d/M/yy hh:mm a\")}"),
	          new CSVFieldMapping("timeentry.start", "${column(\"Clocked In\")?time(\"d/M/yy hh:mm a\")}"),
	          new CSVFieldMapping("timeentry.time", "PT${(column(\"Duration\")?number * 3600)?c}S"),
	          new CSVFieldMapping("timeentry.description", "${column(\"Comment\")}"),
	          new CSVFieldMapping("timeentry.tags", "")
	      )
		);
	}

	/**
	 * Builds the format for Freckle
	 * 
	 * @return CSVFormat object configured for Freckle
	 */
	public static CSVFormat createFreckleFormat() {
		// There is no start column, so every entry starts at a fixed 08:00. Minutes becomes a
		// minute duration, so 90 gives PT90M. Client and project share the Client/Project column,
		// and the task is the literal Task.
		return new CSVFormat(
      "Freckle", 
      ',', 
      '"', 
      Arrays.asList(
          new CSVFieldMapping("client", "${column(\"Client/Project\")}"),
          new CSVFieldMapping("project", "${column(\"Client/Project\")}"),
          new CSVFieldMapping("task", "Task"),
          new CSVFieldMapping("timeentry.date", "${column(\"Date\")?date(\"yyyy-MM-dd\")}"),
          new CSVFieldMapping("timeentry.start", "${\"08:00\"?time(\"hh:mm\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"Minutes\")}M"),
          new CSVFieldMapping("timeentry.description", "${column(\"Description\")}"),
          new CSVFieldMapping("timeentry.tags", "")
      )
	  );
	}
	
	/**
   * Builds the format for Toggl
   * 
   * @return CSVFormat object configured for Toggl
   */
	public static CSVFormat createTogglFormat() {
		// With the f flag, each replace changes only the first remaining colon, so a Duration of
		// 01:30:15 becomes 01H30:15, then 01H30M15, then PT01H30M15S. Date and start are read from
		// the same Start time column with different patterns. Among the built-in formats, this is
		// the only one that takes tags from the file.
		return new CSVFormat(
      "Toggl", 
      ',', 
      '"', 
      Arrays.asList(
          new CSVFieldMapping("client", "${column(\"Client\")}"),
          new CSVFieldMapping("project", "${column(\"Project\")}"),
          new CSVFieldMapping("task", "Task"),
          new CSVFieldMapping("timeentry.date", "${column(\"Start time\")?date(\"MM/dd/yyyy\")}"),
          new CSVFieldMapping("timeentry.start", "${column(\"Start time\")?time(\"MM/dd/yyyy hh:mm a\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"Duration\")?replace(\":\", \"H\", \"f\")?replace(\":\", \"M\", \"f\")}S"),
          new CSVFieldMapping("timeentry.description", "${column(\"Description\")}"),
          new CSVFieldMapping("timeentry.tags", "${column(\"Tags\")}")
      )
		);
	}
	
	/**
   * Builds the format for BizTrackIT
   * 
   * @return CSVFormat object configured for BizTrackIT
   */
	public static CSVFormat createBizTrackITFormat() {
		// Uses the same hh:mm:ss to H, M, S conversion as Toggl, here on ActualTime. The task name
		// comes from the Description column and the entry description from Notes.
		return new CSVFormat(
		    "BizTrackIT", 
		    ',', 
		    '"', 
		    Arrays.asList(
          new CSVFieldMapping("client", "${column(\"ClientName\")}"),
          new CSVFieldMapping("project", "${column(\"ProjectName\")}"),
          new CSVFieldMapping("task", "${column(\"Description\")}"),
          new CSVFieldMapping("timeentry.date", "${column(\"Date\")?date(\"M/dd/yyyy\")}"),
          new CSVFieldMapping("timeentry.start", "${column(\"TimeIn\")?time(\"hh:mm:ss\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"ActualTime\")?replace(\":\", \"H\", \"f\")?replace(\":\", \"M\", \"f\")}S"),
          new CSVFieldMapping("timeentry.description", "${column(\"Notes\")}"),
          new CSVFieldMapping("timeentry.tags", "")
      )
		);
	}
	
	/**
   * Builds the format for iTimesheet3
   * 
   * @return CSVFormat object configured for iTimesheet3
   */
	public static CSVFormat createiTimesheet3Format() {
		// Lowercase h is replaced with H and M is appended, so a Duration such as 1h30 becomes
		// PT1H30M. The start pattern is hh:mm here rather than iTimesheet's HH:mm.
		return new CSVFormat(
		    "iTimesheet3", 
		    ',', 
		    '"', 
		    Arrays.asList(
          new CSVFieldMapping("client", "${column(\"Client\")}"),
          new CSVFieldMapping("project", "${column(\"Project\")}"),
          new CSVFieldMapping("task", "${column(\"Task\")}"),
          new CSVFieldMapping("timeentry.date", "${column(\"Date\")?date(\"yyyy-MM-dd\")}"),
          new CSVFieldMapping("timeentry.start", "${column(\"Start\")?time(\"hh:mm\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"Duration\")?replace(\"h\", \"H\")}M"),
          new CSVFieldMapping("timeentry.description", "${column(\"Comment\")}"),
          new CSVFieldMapping("timeentry.tags", "")
      )
		);
	}
	
	/**
	 * Builds the format for iTimesheet
	 * 
	 * @return CSVFormat object configured for iTimesheet
	 */
	public static CSVFormat createiTimesheetFormat() {
		// This is the only built-in format split on semicolons. A Duration of 1:30 becomes 1H30
		// and then PT1H30M.
		return new CSVFormat(
		    "iTimesheet", 
		    ';', 
		    '"', 
		    Arrays.asList(
          new CSVFieldMapping("client", "${column(\"Client\")}"),
          new CSVFieldMapping("project", "${column(\"Project\")}"),
          new CSVFieldMapping("task", "${column(\"Task\")}"),
          new CSVFieldMapping("timeentry.date", "${column(\"Date\")?date(\"yyyy-MM-dd\")}"),
          new CSVFieldMapping("timeentry.start", "${column(\"Start\")?time(\"HH:mm\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"Duration\")?replace(\":\", \"H\")}M"),
          new CSVFieldMapping("timeentry.description", "${column(\"Comment\")}"),
          new CSVFieldMapping("timeentry.tags", "")
      )
		);
	}
	
	/**
   * Builds the format for TimeLogger
   * 
   * @return CSVFormat object configured for TimeLogger
   */
  public static CSVFormat createTimeLoggerFormat() {
    // Date and start are both taken from the Start column's combined date-time value. Elapsed Time
    // in h:mm becomes PT, hours, H, minutes, M, as in iTimesheet.
    return new CSVFormat(
        "TimeLogger (CostmoSoft)", 
        ',', 
        '"', 
        Arrays.asList(
          new CSVFieldMapping("client", "${column(\"Client\")}"),
          new CSVFieldMapping("project", "${column(\"Category\")}"),
          new CSVFieldMapping("task", "${column(\"Job\")}"),
          new CSVFieldMapping("timeentry.date", "${column(\"Start\")?date(\"yyyy-MM-dd HH:mm\")}"),
          new CSVFieldMapping("timeentry.start", "${column(\"Start\")?time(\"yyyy-MM-dd HH:mm\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"Elapsed Time\")?replace(\":\", \"H\")}M"),
          new CSVFieldMapping("timeentry.description", "${column(\"Description\")}"),
          new CSVFieldMapping("timeentry.tags", "")
      )
    );
  }
  
  /**
   * Builds the format for TimeTracker
   * 
   * @return CSVFormat object configured for TimeTracker
   */
  public static CSVFormat createTimeTrackerFormat() {
    // Duration is already a count of seconds and is only wrapped as PT, number, S. Project fills
    // both client and project, and the description is left empty.
    return new CSVFormat(
        "Time Tracker (VonderHaar)", 
        ',', 
        '"', 
        Arrays.asList(
          new CSVFieldMapping("client", "${column(\"Project\")}"),
          new CSVFieldMapping("project", "${column(\"Project\")}"),
          new CSVFieldMapping("task", "${column(\"Task\")}"),
          new CSVFieldMapping("timeentry.date", "${column(\"Date\")?date(\"yyyy-MM-dd\")}"),
          new CSVFieldMapping("timeentry.start", "${column(\"Start time\")?time(\"HH:mm\")}"),
          new CSVFieldMapping("timeentry.time", "PT${column(\"Duration (seconds)\")}S"),
          new CSVFieldMapping("timeentry.description", ""),
          new CSVFieldMapping("timeentry.tags", "")
      )
    );
  }
	
}
