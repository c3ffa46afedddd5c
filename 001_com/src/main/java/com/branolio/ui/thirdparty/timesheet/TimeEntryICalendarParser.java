/*
 * Turns the events of an iCalendar file into time entries for one project, working on a copy of
 * that project's tree. getTimeEntries builds the copy, expands each event into the occurrences
 * that start inside the timeframe, and keeps those that shouldImport accepts when checked against
 * the real business. createExternalId supplies the key that every lookup shares. Each kept
 * occurrence is matched by that key to a task and an entry of the copy, and is then added or
 * merged.
 */
package com.branolio.ui.thirdparty.timesheet;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Categories;
import biweekly.property.ExceptionDates;
import biweekly.property.RecurrenceId;
import biweekly.property.RecurrenceRule;
import biweekly.util.Duration;
import biweekly.util.com.google.ical.compat.javautil.DateIterator;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.io.File;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeEntryICalendarParser {

	private static Logger logger = LoggerFactory.getLogger(TimeEntryICalendarParser.class.getName());

	public static List<TimeEntry> getTimeEntries(File icsFile, Project project, DateRange timeframe)
			throws Exception {
		// Copy everything to a separate tree
		Business copyBusiness = new Business();
		// The client, project, tasks and entries are rebuilt under a new Business, and every task
		// or entry added or merged below goes into this copy.
		Client copyClientData = project.getClient();
		Client copyClient = new Client();
		copyClient.copyFrom(copyClientData);
		copyBusiness.addClient(copyClient);
		Project copyProject = new Project();
		copyProject.copyFrom(project);
		copyClient.addProject(copyProject);
		for (Task task : project.getTasks()) {
			Task copyTask = new Task();
			copyTask.copyFrom(task);
			copyProject.addTask(copyTask);
			for (TimeEntry timeEntry : task.getTimeEntries()) {
				TimeEntry copyTimeEntry = new TimeEntry();
				copyTimeEntry.copyFrom(timeEntry);
				copyTask.addTimeEntry(copyTimeEntry);
			}
		}
		ICalendar ical = Biweekly.parse(icsFile).first();
		List<VEvent> events = new ArrayList<>();
		for (VEvent event : ical.getEvents()) {
			// Recurring events come back as one VEvent per occurrence, each with its own
			// RECURRENCE-ID and so its own external id.
			List<VEvent> occurrences = getEventOccurrences(event, timeframe);
			for (VEvent occurrence : occurrences) {
				// The check uses the original project's business, not the copy, so an entry
				// elsewhere in that business with the same id can block the import.
				if (shouldImport(project, occurrence)) {
					events.add(occurrence);
				}
			}
		}
		Set<TimeEntry> importedTimeEntries = new HashSet<>();
		for (VEvent event : events) {
			// A task is reused if it already holds this id, or failing that if its name equals the
			// summary. Otherwise a new task named after the summary is added, and later events
			// with the same summary land on it.
			Task task = findTaskForEvent(copyProject, event);
			if (task == null) {
				task = convertEventToTask(copyProject, event);
				copyProject.addTask(task);
			}
			TimeEntry timeEntry = task.getTimeEntryByExternalId(createExternalId(event));
			if (timeEntry == null) {
				timeEntry = convertEventToTimeEntry(task, event);
				task.addTimeEntry(timeEntry);
			} else {
				// If the time entry already exists we want to keep it's unique id and its
				// billing status
				TimeEntry convertedEvent = convertEventToTimeEntry(task, event);
				convertedEvent.setUuid(timeEntry.getUuid());
				convertedEvent.setBillable(timeEntry.isBillable());
				timeEntry.copyFrom(convertedEvent);
			}
			importedTimeEntries.add(timeEntry);
		}
		return new ArrayList<>(importedTimeEntries);
	}

	/**
	 * An id found nowhere in the business is always imported. An existing entry blocks import when
	 * it is invoiced, lies in another project, or was created later than the event. It also blocks
	 * import when it was updated at or after the event's last change: updated 10:00 against
	 * LAST-MODIFIED 10:00 gives false, and 10:01 gives true.
	 */
	private static boolean shouldImport(Project project, VEvent event) {
		Business business = project.getClient().getBusiness();
		TimeEntry existingTimeEntry = findTimeEntryByExternalId(business, createExternalId(event));
		if (existingTimeEntry != null) {
			if (existingTimeEntry.isInvoiced()) {
				return false;
			}
			if (existingTimeEntry.getTask().getProject().getUuid().compareTo(project.getUuid()) != 0) {
				return false;
			}
			// The conversion is only used to get the event's created and updated times with the
			// same fallbacks as a real import, and the result is discarded.
			TimeEntry convertedEvent = convertEventToTimeEntry(existingTimeEntry.getTask(), event);
			if (convertedEvent.getCreated().before(existingTimeEntry.getCreated())) {
				return false;
			}
			if (existingTimeEntry.getUpdated() != null && convertedEvent.getUpdated() == null) {
				return false;
			}
			if (existingTimeEntry.getUpdated() != null && convertedEvent.getUpdated() != null
					&& !existingTimeEntry.getUpdated().before(convertedEvent.getUpdated())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The task's name comes from SUMMARY and its start from DTSTART. Its creation time is CREATED,
	 * else DTSTAMP, else the current time.
	 */
	public static Task convertEventToTask(Project project, VEvent event) {
		String taskName = event.getSummary().getValue();

		Task task = Task.createDefaultTask(project);
		task.setName(taskName);

		Date now = new Date();
		Date created = now;
		if (event.getDateTimeStamp() != null) {
			created = event.getDateTimeStamp().getValue();
		}
		if (event.getCreated() != null) {
			created = event.getCreated().getValue();
			task.setCreated(created);
		} else {
			task.setCreated(created);
		}

		Date start = event.getDateStart().getValue();
		task.setStartDate(start);

		return task;
	}

	/**
	 * created falls back from CREATED to DTSTAMP to now, and updated falls back from LAST-MODIFIED
	 * to DTSTAMP to now. Tags are the values of every CATEGORIES property in order.
	 */
	public static TimeEntry convertEventToTimeEntry(Task task, VEvent event) {
		TimeEntry timeEntry = TimeEntry.createDefaultTimeEntry(task);

		timeEntry.setExternalId(createExternalId(event));

		// Creation and modification dates
		Date now = new Date();
		Date created = now;
		if (event.getDateTimeStamp() != null) {
			created = event.getDateTimeStamp().getValue();
		}
		if (event.getCreated() != null) {
			timeEntry.setCreated(event.getCreated().getValue());
		} else {
			timeEntry.setCreated(created);
		}
		if (event.getLastModified() != null) {
			timeEntry.setUpdated(event.getLastModified().getValue());
		} else {
			timeEntry.setUpdated(created);
		}

		// Tags
		List<String> tags = new ArrayList<>();
		for (Categories category : event.getCategories()) {
			tags.addAll(category.getValues());
		}
		timeEntry.setTags(Tags.valueOf(tags));

		// Description
		if (event.getDescription() != null) {
			timeEntry.setDescription(event.getDescription().getValue());
		} else {
			timeEntry.setDescription("");
		}

		timeEntry.setDate(event.getDateStart().getValue());

		// DTEND takes precedence over DURATION: 09:00 to 10:30 gives 5400 seconds, and PT45M gives
		// 2700. With neither, the elapsed time stays as createDefaultTimeEntry left it.
		Date start = event.getDateStart().getValue();
		if (event.getDateEnd() != null) {
			Date end = event.getDateEnd().getValue();
			Instant startInstant = start.toInstant();
			Instant endInstant = end.toInstant();
			int elapsedTime = (int) ChronoUnit.SECONDS.between(startInstant, endInstant);
			timeEntry.setElapsedTime(elapsedTime);
		} else if (event.getDuration() != null) {
			Duration duration = event.getDuration().getValue();
			int seconds = (int) (duration.toMillis() / 1000);
			timeEntry.setElapsedTime(seconds);
		} else {
			logger.warn("Event " + event.getUid().getValue() + " doesn't have a duration");
		}
		return timeEntry;
	}

	/**
	 * The id is the UID, plus, for an occurrence, "#" and its RECURRENCE-ID as a UTC ISO date-time
	 * ending in Z. Occurrences of one series therefore differ, and the id does not depend on the
	 * local zone.
	 */
	public static String createExternalId(VEvent event) {
		String id = "icalendar:" + event.getUid().getValue();
		if (event.getRecurrenceId() != null) {
			Date dateId = event.getRecurrenceId().getValue();
			id += "#" + DateTimeFormatter.ISO_DATE_TIME.format(ZonedDateTime.ofInstant(dateId.toInstant(),
					ZoneOffset.UTC));
		}
		return id;
	}

	/**
	 * A non-recurring event is returned as the same object when timeframe contains its DTSTART. A
	 * recurring one yields new VEvents built from its RRULE.
	 */
	public static List<VEvent> getEventOccurrences(VEvent event, DateRange timeframe) {
		List<VEvent> ret = new ArrayList<>();
		if (event.getRecurrenceRule() != null) {
			// A missing timeframe start means the series start, and a missing stop means now, so
			// an open-ended rule is expanded only up to the present.
			Date start = timeframe.getStartDate();
			if (start == null) {
				start = event.getDateStart().getValue();
			}
			Date end = timeframe.getStopDate();
			if (end == null) {
				end = new Date();
			}

			DateRange dateRange = DateRange.createDateRange(start, end);
			// List.contains uses Date.equals, so an EXDATE drops only an occurrence whose start
			// matches it to the millisecond.
			List<Date> exceptionDates = new ArrayList<>();
			for (ExceptionDates dates : event.getExceptionDates()) {
				for (Date date : dates.getValues()) {
					exceptionDates.add(date);
				}
			}
			RecurrenceRule rule = event.getRecurrenceRule();
			// Both iterators use the default time zone; an event without DTEND (one with DURATION)
			// has no end iterator. The nth start is paired with the nth end.
			DateIterator startDates = rule.getDateIterator(event.getDateStart().getValue(),
					TimeZone.getDefault());
			DateIterator endDates = event.getDateEnd() == null ? null
					: rule.getDateIterator(event.getDateEnd().getValue(), TimeZone.getDefault());
			// The loop ends when either iterator runs out or at the first start after the range
			// stop, which keeps unbounded rules finite.
			while (startDates.hasNext() && (endDates == null || endDates.hasNext())) {
				Date occurrenceStartDate = startDates.next();
				Date occurrenceEndDate = endDates == null ? null : endDates.next();
				if (occurrenceStartDate.before(dateRange.getStartDate())) {
					continue;
				} else if (occurrenceStartDate.after(dateRange.getStopDate())) {
					break;
				} else if (dateRange.contains(occurrenceStartDate)) {
					if (!exceptionDates.contains(occurrenceStartDate)) {
						// The occurrence copies the series' properties, DURATION included, but
						// gets its own DTSTART, DTEND and RECURRENCE-ID.
						VEvent occurrence = new VEvent();
						occurrence.setUid(event.getUid());
						occurrence.setCreated(event.getCreated());
						occurrence.setDateTimeStamp(event.getDateTimeStamp());
						occurrence.setLastModified(event.getLastModified());
						for (Categories categories : event.getCategories()) {
							occurrence.addCategories(categories);
						}
						occurrence.setSummary(event.getSummary());
						occurrence.setDescription(event.getDescription());
						occurrence.setDuration(event.getDuration());
						occurrence.setDateStart(occurrenceStartDate);
						if (occurrenceEndDate != null) {
							occurrence.setDateEnd(occurrenceEndDate);
						}
						occurrence.setRecurrenceId(new RecurrenceId(occurrenceStartDate));
						ret.add(occurrence);
					}
				}
			}
		} else {
			boolean containsStart = timeframe.contains(event.getDateStart().getValue());
			if (containsStart) {
				ret.add(event);
			}
		}
		return ret;
	}

	/**
	 * Returns the first matching entry in client, project and task order, or null.
	 */
	private static TimeEntry findTimeEntryByExternalId(Business business, String externalId) {
		for (Client client : business.getClients()) {
			for (Project project : client.getProjects()) {
				for (Task task : project.getTasks()) {
					TimeEntry timeEntry = task.getTimeEntryByExternalId(externalId);
					if (timeEntry != null) {
						return timeEntry;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The external id is matched first, so an entry stays with its task after a rename. The name
	 * match is exact and case-sensitive.
	 */
	private static Task findTaskForEvent(Project project, VEvent event) {
		String externalId = createExternalId(event);
		for (Task task : project.getTasks()) {
			if (task.getTimeEntryByExternalId(externalId) != null) {
				return task;
			}
		}

		String summary = event.getSummary().getValue();
		for (Task task : project.getTasks()) {
			// If no external id, try to find by matching task name and summary
			if (task.getName().equals(summary)) {
				return task;
			}
		}
		return null;
	}

}
