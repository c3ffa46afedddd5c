/*
 * Imports time entries from CSV exports of other time trackers. Each TimeEntryCSVFormat holds a
 * separator, a quote character and one FreeMarker template per field, and calculate renders a
 * template against the header row and one record, which templates reach through column(...).
 * detectFormat tries candidates on the header and first record and keeps the first whose templates
 * render and whose date and duration parse. getTimeEntries then runs the chosen format over every
 * record and attaches the entries to a fresh Client, Project and Task hierarchy. Date and time
 * templates must print in the yyyy-MM-dd and HH:mm:ss:SSS forms that calculate configures, because
 * parseDate reads exactly that pair.
 */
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support for generic CSV files representing time entries. Since multiple programs can export time
 * entries to CSV files this class provides generic operations. Each supported program is described
 * by a {@link TimeEntryCSVFormat}.
 */
public class TimeEntryCSVParser {

    private static Logger logger = LoggerFactory.getLogger(TimeEntryCSVParser.class.getName());

    /**
     * Returns the first candidate, in list order, for which every template renders and the date,
     * start and duration parse on the file's first data row. It returns null when no candidate
     * does or the file cannot be read. Later rows are only read by getTimeEntries, and the order
     * of the list decides between formats that both fit.
     */
    public static TimeEntryCSVFormat detectFormat(File file, List<TimeEntryCSVFormat> candidates) {
        try {
            StringBuffer buffer = new StringBuffer();

            // Only two lines are read, the header and the first record, and they are joined with a
            // line break so the CsvReader below sees two rows.
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            buffer.append(raf.readLine());
            buffer.append(System.getProperty("line.separator"));
            buffer.append(raf.readLine());
            raf.close();

            for (TimeEntryCSVFormat candidate : candidates) {
                try {
                    char sep = candidate.getSeparator();
                    char quo = candidate.getDelimiter();

                    // A new reader is built for each candidate, because each candidate may use its
                    // own separator and quote character.
                    CsvReader reader =
                            new CsvReader(new StringReader(buffer.toString()), sep, quo, true, true);

                    String[] columns = reader.readNext();
                    String[] record = reader.readNext();

                    // The client, project, task, description and tags results are thrown away.
                    // They are rendered only so that any template that fails on this record throws
                    // and rejects the candidate.
                    calculate(candidate.getClient(), columns, record);
                    calculate(candidate.getProject(), columns, record);
                    calculate(candidate.getTask(), columns, record);

                    String date = calculate(candidate.getDate(), columns, record);
                    String start = calculate(candidate.getStart(), columns, record);
                    String time = calculate(candidate.getTime(), columns, record);

                    calculate(candidate.getDescription(), columns, record);
                    calculate(candidate.getTags(), columns, record);

                    // This is the same concatenation as in getTimeEntries: the rendered date, a
                    // space and the rendered start must form yyyy-MM-dd HH:mm:ss:SSS, or parse
                    // throws and the next candidate is tried.
                    parseDate(date + " " + start);
                    parseElapsedSeconds(time);
                    return candidate;
                } catch (Exception e) {
                    logger.debug(
                            "The format " + candidate.getName() + " doesn't work with " + file);
                }
            }
            return null;
        } catch (Exception e) {
            logger.warn("Failed to read file " + file + " to detect time format " + "automatically.",
                    e);
            return null;
        }
    }

    /**
     * Reads the whole file as UTF-8 and returns one TimeEntry per record, in file order, with the
     * first row used as the header the templates look up. Any rendering or parse error aborts the
     * import with that exception, and the reader is still closed.
     */
    public static List<TimeEntry> getTimeEntries(File file, TimeEntryCSVFormat format)
            throws Exception {
        char sep = format.getSeparator();
        char quo = format.getDelimiter();

        CsvReader reader = new CsvReader(new InputStreamReader(new FileInputStream(file), "UTF-8"),
                sep, quo, true, true);
        String[] columns = reader.readNext();

        // The Business starts empty, so names are matched only against this file's own records.
        // Two records with the same client, project and task names share one Task, which is
        // created the first time those names appear.
        Business business = new Business();
        List<TimeEntry> imported = new ArrayList<>();
        try {
            // The loop ends only when readNext throws EOFException after the last record. That
            // exception is the normal exit, and the list built so far is returned.
            while (true) {
                String[] record = reader.readNext();

                String clientName = calculate(format.getClient(), columns, record);
                String projectName = calculate(format.getProject(), columns, record);
                String taskName = calculate(format.getTask(), columns, record);

                String date = calculate(format.getDate(), columns, record);
                String start = calculate(format.getStart(), columns, record);
                String time = calculate(format.getTime(), columns, record);
                String description = calculate(format.getDescription(), columns, record);
                String tags = calculate(format.getTags(), columns, record);

                Client client = null;
                // The loop has no break, so the last equal name would win. This method never adds
                // two clients, projects or tasks with the same name to one parent, so at most one
                // can match.
                for (Client c : business.getClients()) {
                    if (c.getName().equals(clientName)) {
                        client = c;
                    }
                }
                if (client == null) {
                    client = new Client();
                    client.setName(clientName);
                    business.addClient(client);
                }

                Project project = null;
                for (Project p : client.getProjects()) {
                    if (p.getName().equals(projectName)) {
                        project = p;
                    }
                }
                if (project == null) {
                    project = new Project();
                    project.setName(projectName);
                    client.addProject(project);
                }

                Task task = null;
                for (Task t : project.getTasks()) {
                    if (t.getName().equals(taskName)) {
                        task = t;
                    }
                }
                if (task == null) {
                    task = new Task();
                    task.setName(taskName);
                    project.addTask(task);
                }

                TimeEntry entry = new TimeEntry();
                // This is the same date plus start string that detectFormat tested on the first
                // record.
                entry.setDate(parseDate(date + " " + start));
                entry.setElapsedTime(parseElapsedSeconds(time));
                entry.setDescription(description);
                entry.setTags(new Tags(tags));
                task.addTimeEntry(entry);
                imported.add(entry);
            }
        } catch (EOFException ex) {
            // end of file
        } finally {
            reader.close();
        }
        return imported;
    }

    /**
     * Expects exactly the output of calculate's formats: yyyy-MM-dd from ?date, a space, then
     * HH:mm:ss:SSS from ?time. A new SimpleDateFormat is made per call because that class is not
     * thread-safe.
     */
    private static Date parseDate(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").parse(date);
    }

    /**
     * Turns a colon-separated hours, minutes and seconds value into whole seconds. Each part may
     * be a decimal, missing trailing parts count as zero, and parts after the third are ignored.
     * For example "1:30" gives 3600 + 1800 = 5400, "1.5" alone also gives 5400, and "00:00:75"
     * gives 75. Each addition is truncated to a long by the compound assignment. An empty or
     * non-numeric part throws NumberFormatException, which detectFormat treats as a rejected
     * format.
     */
    private static long parseElapsedSeconds(String time) {
        String[] times = time.split(":");

        long seconds = 0;

        if (times.length >= 1) {
            double hours = Double.parseDouble(times[0]);
            seconds += (hours * 3600);
        }

        if (times.length >= 2) {
            double minutes = Double.parseDouble(times[1]);
            seconds += (minutes * 60);
        }

        if (times.length >= 3) {
            seconds += Double.parseDouble(times[2]);
        }
        return seconds;
    }

    /**
     * Renders one template against one CSV row and returns the text. The template sees a single
     * variable, column, backed by a ColumnLookupMethod over the header and this record, and
     * templates call it with a header name such as column("Job"). A template with no
     * interpolation, such as "Task", comes back as that literal text, and an empty template comes
     * back as the empty string.
     */
    public static String calculate(String template, String[] columns, String[] record)
            throws Exception {
        Map<String, Object> root = new HashMap<>();
        root.put("column", new ColumnLookupMethod(columns, record));

        Configuration cfg = new Configuration();
        // These settings decide how ?date and ?time results are printed: dates as yyyy-MM-dd and
        // times as HH:mm:ss:SSS, which together are what parseDate reads. The patterns inside
        // ?date(...) and ?time(...) in each format only say how the source cell is read.
        cfg.setTimeFormat("HH:mm:ss:SSS");
        cfg.setDateFormat("yyyy-MM-dd");

        StringWriter writer = new StringWriter();
        new Template("", new StringReader(template), cfg).process(root, writer);
        return writer.toString();
    }

    /**
     * Order matters because detectFormat returns the first candidate that works. iTimesheet comes
     * before iTimesheet3, so a duration such as "2h15" fails the plain iTimesheet parse and falls
     * through to iTimesheet3.
     */
    public static List<TimeEntryCSVFormat> getDefaultFormats() {
        List<TimeEntryCSVFormat> formats = new ArrayList<>();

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

    /**
     * The single Clocked In cell, in d/M/yy hh:mm a form, is read twice, once for the date and
     * once for the time of day. The Job column fills two fields, and "Task" is fixed text.
     */
    public static TimeEntryCSVFormat createHoursTrackerFormat() {
        return new TimeEntryCSVFormat("HoursTracker", ',', '"',
                "${column(\"Job\")}",
                "${column(\"Job\")}",
                "Task",
                "${column(\"Clocked In\")?date(\"d/M/yy hh:mm a\")}",
                "${column(\"Clocked In\")?time(\"d/M/yy hh:mm a\")}",
                "${column(\"Duration\")}",
                "${column(\"Comment\")}",
                "");
    }

    /**
     * With no start column, a fixed 08:00 is rendered as the start. The Minutes value gets a "00:"
     * prefix so that parseElapsedSeconds reads it as minutes: "00:90" gives 0 + 90 × 60 = 5400
     * seconds.
     */
    public static TimeEntryCSVFormat createFreckleFormat() {
        return new TimeEntryCSVFormat("Freckle", ',', '"',
                "${column(\"Client/Project\")}",
                "${column(\"Client/Project\")}",
                "Task",
                "${column(\"Date\")?date(\"yyyy-MM-dd\")}",
                "${\"08:00\"?time(\"hh:mm\")}",
                "00:${column(\"Minutes\")}",
                "${column(\"Description\")}",
                "");
    }

    /**
     * Separate Date and TimeIn cells are parsed with their own patterns, and ActualTime is passed
     * through unchanged as the duration.
     */
    public static TimeEntryCSVFormat createBizTrackITFormat() {
        return new TimeEntryCSVFormat("BizTrackIT", ',', '"',
                "${column(\"ClientName\")}",
                "${column(\"ProjectName\")}",
                "${column(\"Description\")}",
                "${column(\"Date\")?date(\"M/dd/yyyy\")}",
                "${column(\"TimeIn\")?time(\"hh:mm:ss\")}",
                "${column(\"ActualTime\")}",
                "${column(\"Notes\")}",
                "");
    }

    /**
     * Uses ';' as the separator. A duration written with an h, such as "2h15", becomes "2:15",
     * which gives 2 × 3600 + 15 × 60 = 8100 seconds.
     */
    public static TimeEntryCSVFormat createiTimesheet3Format() {
        return new TimeEntryCSVFormat("iTimesheet3", ';', '"',
                "${column(\"Client\")}",
                "${column(\"Project\")}",
                "${column(\"Task\")}",
                "${column(\"Date\")?date(\"yyyy-MM-dd\")}",
                "${column(\"Start\")?time(\"hh:mm\")}",
                "${column(\"Duration\")?replace(\"h\", \":\")}",
                "${column(\"Comment\")}",
                "");
    }

    /**
     * Has the same columns as iTimesheet3, but the duration is passed through unchanged, so it
     * must already be a number or colon-separated.
     */
    public static TimeEntryCSVFormat createiTimesheetFormat() {
        return new TimeEntryCSVFormat("iTimesheet", ';', '"',
                "${column(\"Client\")}",
                "${column(\"Project\")}",
                "${column(\"Task\")}",
                "${column(\"Date\")?date(\"yyyy-MM-dd\")}",
                "${column(\"Start\")?time(\"HH:mm\")}",
                "${column(\"Duration\")}",
                "${column(\"Comment\")}",
                "");
    }

    /**
     * The Start time cell supplies both the date and the time of day. This is the only default
     * format with a non-empty tags template, which reads the Tags column.
     */
    public static TimeEntryCSVFormat createTogglFormat() {
        return new TimeEntryCSVFormat("Toggl", ',', '"',
                "${column(\"Client\")}",
                "${column(\"Project\")}",
                "Task",
                "${column(\"Start time\")?date(\"MM/dd/yyyy\")}",
                "${column(\"Start time\")?time(\"MM/dd/yyyy hh:mm a\")}",
                "${column(\"Duration\")}",
                "${column(\"Description\")}",
                "${column(\"Tags\")}");
    }

    /**
     * The Start cell, in yyyy-MM-dd HH:mm form, supplies both the date and the start time.
     */
    public static TimeEntryCSVFormat createTimeLoggerFormat() {
        return new TimeEntryCSVFormat("TimeLogger (CostmoSoft)", ',', '"',
                "${column(\"Client\")}",
                "${column(\"Category\")}",
                "${column(\"Job\")}",
                "${column(\"Start\")?date(\"yyyy-MM-dd HH:mm\")}",
                "${column(\"Start\")?time(\"yyyy-MM-dd HH:mm\")}",
                "${column(\"Elapsed Time\")}",
                "${column(\"Description\")}",
                "");
    }

    /**
     * Durations are given in seconds, so the "00:00:" prefix puts the number in the seconds place:
     * "00:00:75" gives 75. The two empty templates render as empty strings.
     */
    public static TimeEntryCSVFormat createTimeTrackerFormat() {
        return new TimeEntryCSVFormat("Time Tracker (Brightwood)", ',', '"',
                "${column(\"Project\")}",
                "${column(\"Project\")}",
                "${column(\"Task\")}",
                "${column(\"Date\")?date(\"yyyy-MM-dd\")}",
                "${column(\"Start time\")?time(\"HH:mm\")}",
                "00:00:${column(\"Duration (seconds)\")}",
                "",
                "");
    }
}
