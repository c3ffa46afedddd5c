package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.export.CsvReader;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeEntryCSVParser {

	private static Logger LOG = LoggerFactory.getLogger(TimeEntryCSVParser.class.getName());

	/**
	 * Automatically detects the format of a given CSV file according to
	 * a given list of formats and returns the compatible format or null
	 * if none of them work.
	 * 
	 * @param file the Time Entry CSV File to check.
	 * @param formats the list of potential compatible formats.
	 * @return the compatible format for the given CSV file.
	 */
	public static TimeEntryCSVFormat detectFormat(File file, List<TimeEntryCSVFormat> formats) {
		try {
			// Read only the first 2 lines for checking if the format is compatible (if there is actually something to read)
			StringBuffer buffer = new StringBuffer();
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			buffer.append(raf.readLine());
			buffer.append(System.getProperty("line.separator"));
			buffer.append(raf.readLine());
			raf.close();
			
			// Check if the first lines of the file are compatible with any of the given formats
			for (TimeEntryCSVFormat format : formats) {
				try {
					char s = format.getSeparator();
					char d = format.getDelimiter();
					// Only take the two first lines to check for compatibility
					CsvReader reader = new CsvReader(new StringReader(buffer.toString()), s, d, true, true);
	
					// Read the columns of the first line
					String[] columns = reader.readRecord();
					// Read the values of the second line
					String[] values = reader.readRecord();
					
					// Read all the fields of the line for verifying the format compatibility
					String client = calculate(format.getClient(), columns, values);
					String project = calculate(format.getProject(), columns, values);
					String service = calculate(format.getService(), columns, values);
					String billable = calculate(format.getBillable(), columns, values);
					String date = calculate(format.getDate(), columns, values);
					String time = calculate(format.getStart(), columns, values);
					String elapsedTime = calculate(format.getTime(), columns, values);
					String text = calculate(format.getDescription(), columns, values);
					String tags = calculate(format.getTags(), columns, values);
					
					// Boolean.parseBoolean never throws (anything but "true", ignoring case, gives
					// false), so only the date, start and duration checks can reject a format
					// here.
					Boolean.parseBoolean(billable);
					// Joining with a space must give parseDateTime's "yyyy-MM-dd HH:mm:ss:SSS"
					// pattern, which relies on the date and time formats set in calculate.
					parseDateTime(date+" "+time);
					parseElapsedTime(elapsedTime);
					
					// The first compatible format wins, so the order of the given list decides
					// between formats that accept the same file.
					return format;
				}
				catch (Exception be) {
					// The given file is not compatible with that format
					LOG.debug("The format "+format.getName()+" doesn't work with "+file);
				}
			}
		}
		catch (Exception e) {
			// the file could not be read
			LOG.warn("Failed to read file "+file+" to detect time format automatically.", e);
		}
		// Null both when no format matches and when the file cannot be read.
		return null;
	}
	
	/**
	 * Returns all the time entries in a given file formatted according to the given format.
	 * 
	 * @param file the Time Entry CSV file to read.
	 * @param format the format of the CSV file.
	 * @return a list with all the time entries in that file.
	 * @throws Exception if something goes wrong while reading the file.
	 */
	public static List<TimeEntry> getTimeEntries(File file, TimeEntryCSVFormat format) throws Exception {
		char s = format.getSeparator();
		char d = format.getDelimiter();

		// Read the columns of the first line
		CsvReader reader = new CsvReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), s, d, true, true);
		// The first line is the header; every later row is resolved against these column names.
		String[] columns = reader.readRecord();
		
		// Generate the business tree structure
		Business business = new Business();
		// A fresh Business per call, so clients, projects and services are matched by name only
		// within this file. Each entry is attached to the tree and also returned in a flat list.
		List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
		
		try {
			// Iterate by all the rest of the values
			while (true) {
				// Read the values of the next line
				String[] values = reader.readRecord();
				
				// Read all the fields of the line
				String clientName = calculate(format.getClient(), columns, values);
				String projectName = calculate(format.getProject(), columns, values);
				String serviceName = calculate(format.getService(), columns, values);
				String billableString = calculate(format.getBillable(), columns, values);
				String dateString = calculate(format.getDate(), columns, values);
				String timeString = calculate(format.getStart(), columns, values);
				String elapsedTimeString = calculate(format.getTime(), columns, values);
				String text = calculate(format.getDescription(), columns, values);
				String tags = calculate(format.getTags(), columns, values);
				
				// Add to the tree the values for that line
				Client client = null;
				// There is no break, so the last match wins, but a name never appears twice
				// because a client is added only when none matches.
				for (Client elem : business.getClients()) {
					if (elem.getName().equals(clientName)) {
						client = elem;
					}
				}
				if (client == null) {
					client = new Client();
					client.setName(clientName);
					business.addClient(client);
				}
				
				Project project = null;
				for (Project elem : client.getProjects()) {
					if (elem.getName().equals(projectName)) {
						project = elem;
					}
				}
				if (project == null) {
					project = new Project();
					project.setName(projectName);
					client.addProject(project);
				}
				
				Task service = null;
				boolean billable = Boolean.parseBoolean(billableString);
				for (Task elem : project.getTasks()) {
					// Billable is part of the key, so one service name with both billable values
					// gives two tasks.
					if (elem.getName().equals(serviceName) && elem.isBillable() == billable) {
						service = elem;
					}
				}
				if (service == null) {
					service = Task.createDefaultTask(project);
					service.setName(serviceName);
					service.setBillable(billable);
					project.addTask(service);
				}
				
				TimeEntry timeEntry = new TimeEntry();
				// dateString is "yyyy-MM-dd" and timeString is "HH:mm:ss:SSS" because of the
				// Configuration in calculate.
				timeEntry.setDate(parseDateTime(dateString+" "+timeString));
				timeEntry.setElapsedTime((int) parseElapsedTime(elapsedTimeString));
				timeEntry.setDescription(text);
				timeEntry.setTags(Tags.valueOf(tags));
				
				service.addTimeEntry(timeEntry);
				
				timeEntries.add(timeEntry);
			}
		}
		catch (EOFException eofe) {
			// The end of the file marks the end of the entries
		}
		finally {
			reader.close();
		}
		
		// Reached only when the loop ended by EOFException; any other exception propagates to the
		// caller.
		return timeEntries;
	}
	
	private static Date parseDateTime(String dateTime) throws Exception {
		// A new SimpleDateFormat per call, because instances are not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		return dateFormat.parse(dateTime);
	}
	
	/**
	 * Returns seconds from "h", "h:m" or "h:m:s", where each part may be fractional. For example
	 * "1:30:15" gives 3600 + 1800 + 15 = 5415. An empty string makes parseDouble throw
	 * NumberFormatException.
	 */
	private static long parseElapsedTime(String time) {
		String[] parts = time.split(":");
		long elapsedTime = 0;
		if (parts.length >= 1) {
			// The compound assignment casts each running sum to long, so fractions are truncated.
			// "0:0:1.9" gives 1, while "0.5" gives 1800.
			elapsedTime += Double.parseDouble(parts[0]) * 3600;
		}
		if (parts.length >= 2) {
			elapsedTime += Double.parseDouble(parts[1]) * 60;
		}
		if (parts.length >= 3) {
			elapsedTime += Double.parseDouble(parts[2]);
		}
		return elapsedTime;
	}
	
	/**
	 * Processes the given expression with the FreeMarker engine.
	 */
	public static String calculate(String expression, String[] header, String[] columns) throws Exception {
		Map<String, Object> root = new HashMap<String, Object>();
		// Expressions read the current row only through the "column" variable.
		root.put("column", new ColumnLookupMethod(header, columns));
		
		Configuration cfg = new Configuration();
        // These output formats must stay in step with the pattern in parseDateTime, since
        // detection and import join the date and start outputs with a space.
        cfg.setTimeFormat("HH:mm:ss:SSS");
        cfg.setDateFormat("yyyy-MM-dd");
        
        // Create the template with the given expression
        StringWriter out = new StringWriter();
        // An expression without interpolations is output unchanged, as with "Service" or "false".
        // An empty expression gives "".
        Template template = new Template("", new StringReader(expression), cfg);
        template.process(root, out);
        
        return out.toString();
	}
	
	/**
	 * detectFormat returns the first match, so the order of this list matters.
	 */
	public static List<TimeEntryCSVFormat> getDefaultFormats() {
		List<TimeEntryCSVFormat> formats = new ArrayList<TimeEntryCSVFormat>();
		formats.add(createBizTrackITFormat());
		formats.add(createFreckleFormat());
		formats.add(createHoursTrackerFormat());
		formats.add(createiTimesheetFormat());
		formats.add(createiTimesheet3Format());
		formats.add(createTimeLoggerFormat());
		formats.add(createTimeTrackerFormat());
		formats.add(createTogglFormat());
		return formats;
	}
	
	// Formats
	
	public static TimeEntryCSVFormat createHoursTrackerFormat() {
		String name = "HoursTracker";
		char s = ',';
		char d = '"';
		
		// This format has a single "Job" column, so it is used for both the client and the
		// project.
		String client = "${column(\"Job\")}";
		String project = "${column(\"Job\")}";
		String service = "Service";
		String billable = "false";
		String date = "${column(\"Clocked In\")?date(\"d/M/yy hh:mm a\")}";
		String start = "${column(\"Clocked In\")?time(\"d/M/yy hh:mm a\")}";
		String time = "${column(\"Duration\")}";
		String description = "${column(\"Comment\")}";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createFreckleFormat() {
		String name = "Freckle";
		char s = ',';
		char d = '"';
		
		String client = "${column(\"Client/Project\")}";
		String project = "${column(\"Client/Project\")}";
		String service = "Service";
		String billable = "${column(\"Billable\")?matches(\"yes\")?string}";
		String date = "${column(\"Date\")?date(\"yyyy-MM-dd\")}";
		// There is no start column, so every entry starts at 08:00.
		String start = "${\"08:00\"?time(\"hh:mm\")}";
		// The "00:" prefix makes parseElapsedTime read the value as minutes; "00:90" gives 5400
		// seconds.
		String time = "00:${column(\"Minutes\")}";
		String description = "${column(\"Description\")}";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createBizTrackITFormat() {
		String name = "BizTrackIT";
		char s = ',';
		char d = '"';
		
		String client = "${column(\"ClientName\")}";
		String project = "${column(\"ProjectName\")}";
		String service = "${column(\"Description\")}";
		String billable = "${column(\"Billable\")}";
		String date = "${column(\"Date\")?date(\"M/dd/yyyy\")}";
		String start = "${column(\"TimeIn\")?time(\"hh:mm:ss\")}";
		String time = "${column(\"ActualTime\")}";
		String description = "${column(\"Notes\")}";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createiTimesheet3Format() {
		String name = "iTimesheet3";
		char s = ';';
		char d = '"';
		
		String client = "${column(\"Client\")}";
		String project = "${column(\"Project\")}";
		String service = "${column(\"Task\")}";
		// ?matches must match the whole value, so only exactly "Y" yields "true".
		String billable = "${column(\"Chargeable\")?matches(\"Y\")?string}";
		String date = "${column(\"Date\")?date(\"yyyy-MM-dd\")}";
		String start = "${column(\"Start\")?time(\"hh:mm\")}";
		// Turns "1h30" into "1:30", which parseElapsedTime reads as 5400 seconds.
		String time = "${column(\"Duration\")?replace(\"h\", \":\")}";
		String description = "${column(\"Comment\")}";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createiTimesheetFormat() {
		String name = "iTimesheet";
		char s = ';';
		char d = '"';
		
		String client = "${column(\"Client\")}";
		String project = "${column(\"Project\")}";
		String service = "${column(\"Task\")}";
		String billable = "${column(\"Chargeable\")}";
		String date = "${column(\"Date\")?date(\"yyyy-MM-dd\")}";
		String start = "${column(\"Start\")?time(\"HH:mm\")}";
		String time = "${column(\"Duration\")}";
		String description = "${column(\"Comment\")}";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createTogglFormat() {
		String name = "Toggl";
		char s = ',';
		char d = '"';
		
		String client = "${column(\"Client\")}";
		String project = "${column(\"Project\")}";
		String service = "Service";
		String billable = "${column(\"Billable\")?matches(\"Yes\")?string}";
		String date = "${column(\"Start time\")?date(\"MM/dd/yyyy\")}";
		String start = "${column(\"Start time\")?time(\"MM/dd/yyyy hh:mm a\")}";
		String time = "${column(\"Duration\")}";
		String description = "${column(\"Description\")}";
		String tags = "${column(\"Tags\")}";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createTimeLoggerFormat() {
		String name = "TimeLogger (CostmoSoft)";
		char s = ',';
		char d = '"';
		
		String client = "${column(\"Client\")}"; // or category?
		String project = "${column(\"Category\")}";
		String service = "${column(\"Job\")}";
		String billable = "false";
		String date = "${column(\"Start\")?date(\"yyyy-MM-dd HH:mm\")}";
		String start = "${column(\"Start\")?time(\"yyyy-MM-dd HH:mm\")}";
		String time = "${column(\"Elapsed Time\")}";
		String description = "${column(\"Description\")}";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}
	
	public static TimeEntryCSVFormat createTimeTrackerFormat() {
		String name = "Time Tracker (VonderHaar)";
		char s = ',';
		char d = '"';
		
		String client = "${column(\"Project\")}";
		String project = "${column(\"Project\")}";
		String service = "${column(\"Task\")}";
		String billable = "false";
		String date = "${column(\"Date\")?date(\"yyyy-MM-dd\")}";
		String start = "${column(\"Start time\")?time(\"HH:mm\")}";
		// The seconds go into the third part, so "00:00:125" gives 125.
		String time = "00:00:${column(\"Duration (seconds)\")}";
		String description = "";
		String tags = "";
		
		return new TimeEntryCSVFormat(name, s, d, client, project, service, billable, date, start, time, description, tags);
	}

}
