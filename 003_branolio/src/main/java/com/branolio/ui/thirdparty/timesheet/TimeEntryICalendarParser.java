/*
 * Imports iCalendar events as time entries for one project, filtered by a date range.
 * getTimeEntries builds a working copy of the project's client, tasks and entries, expands each
 * event into dated occurrences with getEventOccurrences, and keeps those that shouldImport
 * accepts. Each kept occurrence becomes a TimeEntry under a task that is found or created in the
 * copy. Events and stored entries are tied together by createExternalId, so importing the same
 * file again updates matching entries instead of adding new ones. It also skips entries that are
 * invoiced, that belong to another project, or that are not newer than the stored ones.
 */
package com.branolio.ui.thirdparty.timesheet;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Categories;
import biweekly.property.ExceptionDates;
import biweekly.property.RecurrenceId;
import biweekly.property.RecurrenceRule;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.google.ical.compat.javautil.DateIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeEntryICalendarParser {

    private static Logger logger = LoggerFactory.getLogger(TimeEntryICalendarParser.class.getName());

    /**
     * Executes the import of ICalendar events into the specific project. The import will be
     * filtered by the dates specified in the range.
     * 
     * @param file An iCalendar file.
     * @param project The project that provides information about a previous import.
     * @param range Dates used to filter the import.
     * @return A List of TimeEntries to create or update.
     */
    public static List<TimeEntry> getTimeEntries(File file, Project project, DateRange range)
            throws Exception {
        // create in memory hierarchy to be able to use methods
        Business business = new Business();

        // The project's client, the project, each task and each time entry are copied into a new
        // Business. Every task and entry created or updated below is attached to these copies, not
        // to the objects passed in, and only this one project of the client is copied.
        Client clientSlice = project.getClient();
        Client clientClone = new Client();
        clientClone.copyFrom(clientSlice);
        business.addClient(clientClone);

        Project projectSlice = project;
        Project projectClone = new Project();
        projectClone.copyFrom(projectSlice);
        clientClone.addProject(projectClone);

        for (Task taskSlice : projectSlice.getTasks()) {
            Task taskClone = new Task();
            taskClone.copyFrom(taskSlice);
            projectClone.addTask(taskClone);

            for (TimeEntry entrySlice : taskSlice.getTimeEntries()) {
                TimeEntry entryClone = new TimeEntry();
                entryClone.copyFrom(entrySlice);
                taskClone.addTimeEntry(entryClone);
            }
        }

        // parse the file and extract events
        ICalendar ical = Biweekly.parse(file).first();

        // Occurrences are checked against the caller's project, whose business holds every stored
        // entry, so an external id already used in another project is also found.
        List<VEvent> events = new ArrayList<>();
        for (VEvent original : ical.getEvents()) {
            for (VEvent occurrence : getEventOccurrences(original, range)) {
                if (shouldImport(project, occurrence)) {
                    events.add(occurrence);
                }
            }
        }

        // convert the events to time entries and tasks
        Set<TimeEntry> entries = new HashSet<>();
        // A task that already holds an entry with this external id is preferred, then a task whose
        // name equals the summary. Otherwise a new task is made from the event and added to the
        // copy, so later events with the same summary join it.
        for (VEvent event : events) {
            Task task = findTaskForEvent(projectClone, event);
            if (task == null) {
                task = convertEventToTask(projectClone, event);
                projectClone.addTask(task);
            }

            TimeEntry entry = task.getTimeEntryByExternalId(createExternalId(event));
            if (entry == null) {
                entry = convertEventToTimeEntry(event);
                task.addTimeEntry(entry);
            } else {
                // The existing entry is overwritten field by field from a freshly converted entry,
                // with its uuid carried over so the stored entry keeps its identity.
                TimeEntry clone = convertEventToTimeEntry(event);
                clone.setUuid(entry.getUuid()); // do not change
                entry.copyFrom(clone);
            }
            // Entries go into a set, so an entry reached by more than one event is returned once.
            entries.add(entry);
        }

        // return a list of imported entries
        return new ArrayList<>(entries);
    }

    /**
     * Accepts an event whose external id is unknown anywhere in the business. A known id is
     * accepted only when all of these hold: its entry is not invoiced, it belongs to this project
     * (compared by uuid), it was not created after the event, and it has no update time or one
     * earlier than the event's. For example, a stored entry updated at 10:00 is left alone for an
     * event with LAST-MODIFIED 10:00 and replaced for one at 10:05.
     */
    private static boolean shouldImport(Project project, VEvent event) {
        TimeEntry existing =
                findTimeEntryByExternalId(project.getClient().getBusiness(), createExternalId(event));
        if (existing != null) {
            if (existing.isInvoiced()) {
                // invoiced time entries should never be imported again
                return false;
            }

            if (existing.getTask().getProject().getUuid().compareTo(project.getUuid()) != 0) {
                // the external id already exists for another project
                return false;
            }
            
            // the stored time entry is same or more recent than the event?
            TimeEntry external = convertEventToTimeEntry(event);
            if (external.getCreated().before(existing.getCreated())){
                return false;
            }
            if (existing.getUpdated() != null && external.getUpdated() == null) {
                return false;
            }
            if (existing.getUpdated() != null
                    && external.getUpdated() != null
                    && !existing.getUpdated().before(external.getUpdated())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a task named after the event summary but does not add it; getTimeEntries adds it to
     * the project. Its creation time is CREATED, else DTSTAMP, else now, and its start date is
     * DTSTART.
     */
    public static Task convertEventToTask(Project project, VEvent event) {
        String summary = event.getSummary().getValue();

        Task task = Task.createDefaultTask(project);
        task.setName(summary);

        Date now = new Date();

        if (event.getDateTimeStamp() != null) {
            now = event.getDateTimeStamp().getValue();
        }

        if (event.getCreated() != null) {
            task.setCreated(event.getCreated().getValue());
        } else {
            task.setCreated(now);
        }

        task.setStartDate(event.getDateStart().getValue());
        return task;
    }

    /**
     * Converts one event or occurrence into a TimeEntry that is not attached to any task. Created
     * falls back from CREATED to DTSTAMP to now, and updated falls back from LAST-MODIFIED to
     * DTSTAMP to now. Elapsed time is in whole seconds: DTSTART 09:00 to DTEND 10:30 gives 5400,
     * and a DURATION of PT1H30M gives 5,400,000 ms / 1000 = 5400. With neither, only a warning is
     * logged and the entry keeps the elapsed time of a new TimeEntry.
     */
    public static TimeEntry convertEventToTimeEntry(VEvent event) {
        TimeEntry entry = new TimeEntry();
        entry.setExternalId(createExternalId(event));

        Date now = new java.util.Date();

        if (event.getDateTimeStamp() != null) {
            now = event.getDateTimeStamp().getValue();
        }

        if (event.getCreated() != null) {
            entry.setCreated(event.getCreated().getValue());
        } else {
            entry.setCreated(now);
        }

        if (event.getLastModified() != null) {
            entry.setUpdated(event.getLastModified().getValue());
        } else {
            entry.setUpdated(now);
        }

        // Wrap categories as tags
        List<String> tags = new ArrayList<>();
        // Every value of every CATEGORIES property becomes one tag.
        for (Categories categories : event.getCategories()) {
            tags.addAll(categories.getValues());
        }
        entry.setTags(new Tags(tags));

        // Set Description
        if (event.getDescription() != null) {
            entry.setDescription(event.getDescription().getValue());
        } else {
            entry.setDescription("");
        }

        // Calculate date and elapsed time
        entry.setDate(event.getDateStart().getValue());

        DateTime from = new DateTime(event.getDateStart().getValue());
        // DTEND takes precedence over DURATION when both are present.
        if (event.getDateEnd() != null) {
            DateTime to = new DateTime(event.getDateEnd().getValue());
            long elapsedTime = Seconds.secondsBetween(from, to).getSeconds();
            entry.setElapsedTime(elapsedTime);
        } else if (event.getDuration() != null) {
            long elapsedTime = event.getDuration().getValue().toMillis() / 1000;
            entry.setElapsedTime(elapsedTime);
        } else {
            logger.warn("Event " + event.getUid().getValue() + " doesn't have a duration");
        }

        return entry;
    }
    
    /**
     * Builds the key that ties an event to a stored entry. A plain event gives "icalendar:" plus
     * its UID. An event with a RECURRENCE-ID, which every occurrence from getEventOccurrences has,
     * also gets "#" and that instant printed as an ISO date-time in UTC. Each occurrence of a
     * series therefore maps to its own entry, and the key does not depend on the zone the instant
     * was read in.
     */
    public static String createExternalId(VEvent event) {
        String uid = event.getUid().getValue();
        
        if(event.getRecurrenceId() != null){
            Date original = event.getRecurrenceId().getValue();
            String recurrence = ISODateTimeFormat.dateTime().print(new DateTime(original,DateTimeZone.UTC));
            return "icalendar:" + uid + "#" + recurrence;
        }

        return "icalendar:" + uid;
    }

    /**
     * A non-recurring event is returned as is when range contains its DTSTART. A recurring event
     * is expanded from range start, or DTSTART, to range stop, or now. Each occurrence keeps the
     * length between DTSTART and DTEND, or the event's DURATION when there is no DTEND.
     */
    public static List<VEvent> getEventOccurrences(VEvent event, DateRange range) {
        List<VEvent> occurrences = new ArrayList<>();

        boolean recurrent = (event.getRecurrenceRule() != null);
        if (recurrent) {
            // Without a range start, expansion begins at DTSTART. Without a range stop, it ends at
            // the current time, which also bounds rules that repeat forever, because the loop
            // below ends only on its break or when the iterator runs out.
            Date dateFrom = range.getStartDate();
            if (dateFrom == null) {
                dateFrom = event.getDateStart().getValue();
            }

            Date dateTo = range.getStopDate();
            if (dateTo == null) {
                dateTo = new Date();
            }

            DateRange from2forever = new DateRange(-1, dateFrom, dateTo);

            List<Date> exceptions = new ArrayList<>();
            // Values from all EXDATE properties are gathered. An occurrence is skipped only when
            // its start equals one of them to the millisecond.
            for (ExceptionDates exception : event.getExceptionDates()) {
                for (Date value : exception.getValues()) {
                    exceptions.add(value);
                }
            }

            RecurrenceRule rrule = event.getRecurrenceRule();
            // The iterator starts at DTSTART, and the break below treats the starts it yields as
            // ascending.
            DateIterator i1 = rrule.getDateIterator(event.getDateStart().getValue());
            // This is the length in milliseconds, or null without DTEND. DTSTART 09:00 with DTEND
            // 10:30 gives 5,400,000, so an occurrence starting at 09:00 on a later day ends at
            // 10:30 that day.
            Long length = (event.getDateEnd() == null) ? null
                    : event.getDateEnd().getValue().getTime() - event.getDateStart().getValue().getTime();

            // Each end is its own start plus the original event's length.
            while (i1.hasNext()) {
                Date start = i1.next();

                if (start.before(from2forever.getStartDate())) {
                    // ignore this event and continue
                } else {
                    if (start.after(from2forever.getStopDate())) {
                        // stop if you are too much into the future to be imported
                        break;
                    }

                    if (from2forever.contains(start) && !exceptions.contains(start)) {
                        // The copy carries the UID, timestamps, categories, summary, description
                        // and duration, but no RRULE. Its RECURRENCE-ID is set to its own start,
                        // which gives it a distinct external id.
                        VEvent clone = new VEvent();
                        clone.setUid(event.getUid());
                        clone.setCreated(event.getCreated());
                        clone.setDateTimeStamp(event.getDateTimeStamp());
                        clone.setLastModified(event.getLastModified());
                        for (Categories categories : event.getCategories()) {
                            clone.addCategories(categories);
                        }
                        clone.setSummary(event.getSummary());
                        clone.setDescription(event.getDescription());
                        clone.setDuration(event.getDuration());
                        clone.setDateStart(start);
                        if (length != null) {
                            clone.setDateEnd(new Date(start.getTime() + length));
                        }
                        clone.setRecurrenceId(new RecurrenceId(start));
                        occurrences.add(clone);
                    }
                }
            }
        } else {
            // A non-repeating event is returned as the same object, not as a copy.
            if (range.contains(event.getDateStart().getValue())) {
                occurrences.add(event);
            }
        }

        return occurrences;
    }
    
    /**
     * Walks every client, project and task of the business and returns the first entry with the
     * id, or null.
     */
    private static TimeEntry findTimeEntryByExternalId(Business business, String externalId){
        for(Client client : business.getClients()){
            for(Project project : client.getProjects()){
                for(Task task : project.getTasks()){
                    TimeEntry match = task.getTimeEntryByExternalId(externalId);
                    if(match != null){
                        return match;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when neither search matches, and getTimeEntries then creates the task.
     */
    private static Task findTaskForEvent(Project project, VEvent event) {
        String externalId = createExternalId(event);

        // find the matching task by externalId
        for (Task task : project.getTasks()) {
            TimeEntry match = task.getTimeEntryByExternalId(externalId);
            if (match != null) {
                return task;
            }
        }

        // if not found, find by name alone
        String summary = event.getSummary().getValue();
        for (Task task : project.getTasks()) {
            if (task.getName().equals(summary)) {
                return task;
            }
        }

        return null;
    }
}
