/*
 * Builds a time and money report over the clients that HibernateUtil.getClients returns for the
 * chosen projects, filter and date range. The constructor walks client, project, item and time
 * entry once, grouping entries by a yyyyMMdd day key and collecting the days that have activity.
 * getReportDates, getReportWeeks, getReportMonths and getReportYears all derive their ranges from
 * that shared set of days. Money and elapsed-time totals are not stored; each call sums them over
 * the clients, delegating to the Client methods with or without a DateRange.
 */
package com.branolio.data;

import com.branolio.common.money.MoneyBag;
import com.branolio.dao.hibernate.HibernateUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectReport {
	private List<Client> clients;
	private Date start;
	private Date end;
	private Map<Project, Map<String, Long>> projectTimeMap;
	/**
	 * Time entries grouped by yyyyMMdd day string across all clients and projects; getTimeEntries
	 * reads from it.
	 */
	private Map<String, List<TimeEntry>> timeEntriesMap;
	/**
	 * Days with activity, each truncated to the start of the day; because this is a HashSet, the
	 * range lists built from it come in no fixed order.
	 */
	private Set<Date> days;
	
	/**
	 * Reduces the projects to their ids; a null or empty list passes null, not an empty id list,
	 * to HibernateUtil.getClients.
	 */
	public static ProjectReport getProjectReport(List<Project> projects, com.branolio.common.A.C filter, DateRange dateRange) {
		List projectsIds = null;
		if(projects != null && projects.size() > 0) {
			projectsIds = new ArrayList();
			for(int i = 0; i < projects.size(); i++) projectsIds.add(projects.get(i).getId());
		}
		List clients = HibernateUtil.getClients(projectsIds, filter, dateRange);
		return new ProjectReport(clients, dateRange);
	}
	
	private ProjectReport(List<Client> clients, DateRange dateRange) {
		this.clients = clients;
		this.start = dateRange.getStartDate();
		this.end = dateRange.getStopDate();
		
		projectTimeMap = new HashMap<Project, Map<String, Long>>(); //Project -> Date -> Time
		timeEntriesMap = new HashMap<String, List<TimeEntry>>(); //Date -> List(TimeEntry)
		days = new HashSet<Date>();
		for(Client client : clients) {
			for(Project project : client.getProjects()) {
				Map<String, Long> timeMap = projectTimeMap.get(project);
				if(timeMap == null) {
					timeMap = new HashMap<String, Long>();
					projectTimeMap.put(project, timeMap);
				}
				for(Item item : project.getItems()) {
					for(TimeEntry te : item.getTimeEntries()) {
						Long time = te.getElapsedTime();
						Date timeDate = te.getDate();
						
						// Entries from the same calendar day in the default time zone share this
						// key, whatever their time of day.
						String dateKey = new SimpleDateFormat("yyyyMMdd").format(timeDate);
						
						// Accumulates per project and day: entries of 30 and 45 on one day key
						// leave 75 in timeMap.
						Long addedTime = timeMap.get((String)dateKey);
						if(addedTime == null) {
							addedTime = time;
						} else {
							addedTime = new Long(time.longValue() + addedTime.longValue());
						}
						timeMap.put((String)dateKey, addedTime);
						
						List<TimeEntry> entries = timeEntriesMap.get(dateKey);
						if(entries == null) {
							entries = new ArrayList<TimeEntry>();
							timeEntriesMap.put(dateKey, entries);
						}
						entries.add(te);
						
						try {
							// Parsing the key back gives the start of that day, so days holds one
							// Date per calendar day; if parsing fails, the entry's own timestamp
							// is added instead.
							timeDate = new SimpleDateFormat("yyyyMMdd").parse(dateKey);
						} catch(Exception e) {}
						days.add(timeDate);
					}
					item.getDate();
					try {
						// Item dates count as report days only inside dateRange, whereas
						// time-entry days above are added without that check; any exception here
						// just leaves the item's day out.
						String dateKey = new SimpleDateFormat("yyyyMMdd").format(item.getDate());
						Date timeDate = new SimpleDateFormat("yyyyMMdd").parse(dateKey);
						if(dateRange.contains(timeDate)) {
							days.add(timeDate);
						}
					} catch(Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Only the day of dateRange's start date is looked up, so a longer range still yields just
	 * that day's entries. A hit returns the list held in timeEntriesMap itself; a miss or any
	 * exception gives a new empty list.
	 */
	public List<TimeEntry> getTimeEntries(DateRange dateRange) {
		try {
			Date startDate = dateRange.getStartDate();
			String dateKey = new SimpleDateFormat("yyyyMMdd").format(startDate);
			
			List<TimeEntry> timeEntries = (List<TimeEntry>)timeEntriesMap.get(dateKey);
			if(timeEntries != null) {
				return timeEntries;
			} else {
				return new ArrayList<TimeEntry>();
			}
		} catch (Exception e) { return new ArrayList<TimeEntry>(); }
	}
	
	public List<Client> getClients() {
		return clients;
	}
	
	public Date getStartDate() {
		return start;
	}
	
	public Date getEndDate() {
		return end;
	}
	
	/**
	 * Recomputed on each call by adding every client's MoneyBag into a fresh one.
	 */
	public MoneyBag getAmount() {
		MoneyBag amount = new MoneyBag();
		for(Client client : clients) {
			amount.add(client.getAmount());
		}
		return amount;
	}
	
	public MoneyBag getAmount(DateRange dateRange) {
		MoneyBag amount = new MoneyBag();
		for(Client client : clients) {
			amount.add(client.getAmount(dateRange));
		}
		return amount;
	}
	
	public MoneyBag getTotalCost() {
		MoneyBag amount = new MoneyBag();
		for(Client client : clients) {
			amount.add(client.getTotalCost());
		}
		return amount;
	}
	
	public MoneyBag getTotalCost(DateRange dateRange) {
		MoneyBag amount = new MoneyBag();
		for(Client client : clients) {
			amount.add(client.getTotalCost(dateRange));
		}
		return amount;
	}
	
	public MoneyBag getProfit() {
		MoneyBag amount = new MoneyBag();
		for(Client client : clients) {
			amount.add(client.getProfit());
		}
		return amount;
	}
	
	public MoneyBag getProfit(DateRange dateRange) {
		MoneyBag amount = new MoneyBag();
		for(Client client : clients) {
			amount.add(client.getProfit(dateRange));
		}
		return amount;
	}
	
	public Long getElapsedTime() {
		long time = 0;
		for(Client client : clients) {
			time = time + client.getElapsedTime();
		}
		return new Long(time);
	}
	
	public String getElapsedTimeAsHour() {
		return com.branolio.common.B.B.A(getElapsedTime().longValue(), false);
	}
	
	public BigDecimal getElapsedTimeAsDecimal() {
		return TimeEntry.getTimeAsDecimal(getElapsedTime().longValue());
	}
	
	public Long getElapsedTime(DateRange dateRange) {
		long time = 0;
		for(Client client : clients) {
			time = time + client.getElapsedTime(dateRange);
		}
		return new Long(time);
	}
	
	public BigDecimal getElapsedTimeAsDecimal(DateRange dateRange) {
		return TimeEntry.getTimeAsDecimal(getElapsedTime(dateRange).longValue());
	}
	
	public String getElapsedTimeAsHour(DateRange dateRange) {
		return com.branolio.common.B.B.A(getElapsedTime(dateRange).longValue(), false);
	}
	
	public List<DateRange> getReportDates() {
		List<DateRange> dateRanges = new ArrayList<DateRange>();
		for(Iterator<Date> it = days.iterator(); it.hasNext();) {
			dateRanges.add(DateRange.createDateRange((Date)it.next()));
		}
		return dateRanges;
	}
	
	/**
	 * Ranges come out in the iteration order of days, which the HashSet does not fix.
	 */
	public List<DateRange> getReportWeeks() {
		List<DateRange> dateRanges = new ArrayList<DateRange>();
		Set<String> createWeeks = new HashSet<String>();
		for(Iterator<Date> it = days.iterator(); it.hasNext();) {
			Date next = (Date)it.next();
			// The key of the week's first day makes sure each week range is built only once, however many
			// days fall in it.
			String weekKey = new SimpleDateFormat("yyyyMMdd").format(createWeekDateRange(next).getStartDate());
			if(!createWeeks.contains(weekKey)) {
				DateRange nextDateRange = createWeekDateRange(next); 
				dateRanges.add(nextDateRange);
				createWeeks.add(weekKey);
			}
		}
		return dateRanges;
	}
	
	public List<DateRange> getReportMonths() {
		List<DateRange> dateRanges = new ArrayList<DateRange>();
		Set<String> createMonths = new HashSet<String>();
		for(Iterator<Date> it = days.iterator(); it.hasNext();) {
			Date next = (Date)it.next();
			// The yyyyMM key lets several days of one month share a single range; days in two
			// different months give two ranges.
			String monthKey = new SimpleDateFormat("yyyyMM").format(next);
			if(!createMonths.contains(monthKey)) {
				DateRange nextDateRange = createMonthDateRange(next); 
				dateRanges.add(nextDateRange);
				createMonths.add(monthKey);
			}
		}
		return dateRanges;
	}
	
	public List<DateRange> getReportYears() {
		List<DateRange> dateRanges = new ArrayList<DateRange>();
		Set<String> createYears = new HashSet<String>();
		for(Iterator<Date> it = days.iterator(); it.hasNext();) {
			Date next = (Date)it.next();
			String yearKey = new SimpleDateFormat("yyyy").format(next);
			if(!createYears.contains(yearKey)) {
				DateRange nextDateRange = createYearDateRange(next); 
				dateRanges.add(nextDateRange);
				createYears.add(yearKey);
			}
		}
		return dateRanges;
	}

	/**
	 * The week starts on the default locale's first day of the week containing date. Adding a week
	 * and subtracting one millisecond makes the end the last instant before the next week's start,
	 * so consecutive weeks never overlap.
	 */
	private DateRange createWeekDateRange(Date date) {
		Calendar cStart = Calendar.getInstance();  
		cStart.setTime(date);
		cStart.set(Calendar.DAY_OF_WEEK, cStart.getFirstDayOfWeek());
		cStart.clear(Calendar.HOUR);
		cStart.clear(Calendar.MINUTE);
		cStart.clear(Calendar.SECOND);
		cStart.clear(Calendar.MILLISECOND);
		Date start = cStart.getTime();
		
		cStart.add(Calendar.WEEK_OF_YEAR, 1);
		cStart.add(Calendar.MILLISECOND, -1);
		
		Date end = cStart.getTime();
		return new DateRange(0, start, end);
	}

	private DateRange createMonthDateRange(Date date) {
		Calendar c = Calendar.getInstance();  
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.clear(Calendar.HOUR);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
		Date start = c.getTime();
		
		// Calendar.add accounts for month length, so the end falls on the last day of that month
		// whether it has 28 or 31 days.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.MILLISECOND, -1);
		
		Date end = c.getTime();
		return new DateRange(0, start, end);
	}

	private DateRange createYearDateRange(Date date) {
		Calendar c = Calendar.getInstance();  
		c.setTime(date);
		// Starts at January 1 of the date's year; the end is one year later minus one millisecond,
		// the last instant of December 31.
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.clear(Calendar.HOUR);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
		Date start = c.getTime();
		
		c.add(Calendar.YEAR, 1);
		c.add(Calendar.MILLISECOND, -1);
		
		Date end = c.getTime();
		return new DateRange(0, start, end);
	}
	
	/**
	 * Splits total items into the fewest lines holding at most maxNumberPerColumn each, then
	 * returns the even share per line, rounded up. For 32 and 20, ceil(1.6) gives 2 lines and
	 * ceil(16.0) gives 16. A total of 0 gives 0 lines, 0/0 is NaN, and the int cast turns that
	 * into 0.
	 */
	public static int getNumberOfColumns(double total, double maxNumberPerColumn) {
		int numberOfLines = (int)Math.ceil(total/maxNumberPerColumn);
		return (int)Math.ceil(total/numberOfLines);
	}
	
	/**
	 * Prints 16, the result traced for 32 and 20.
	 */
	public static void main(String[] args) {
	    System.out.println(getNumberOfColumns(32, 20));
	}
	
}
