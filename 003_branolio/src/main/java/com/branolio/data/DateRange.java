/*
 * A date interval with optional open ends, plus named preset ranges identified by an int id (0 for
 * custom ranges, 1 to 10 for the presets). createDateRange builds custom ranges and widens their
 * bounds to whole days. contains and isOverlapping read the bounds through getStartDate and
 * getStopDate, so subclasses can compute the bounds lazily. toString writes
 * "[id=..,start=..,stop=..]" with yyyyMMdd dates, valueOf parses that form back, and getI18N turns
 * a range into display text.
 */
package com.branolio.data;

import com.branolio.common.I18nSupport;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateRange {
	
	protected Date start;
	protected Date stop;
	/**
	 * 0 means a custom range, and 1 to 10 are the presets in order from TODAY to
	 * LAST_FINANCIAL_YEAR; valueOf and getI18N switch on this value.
	 */
	protected int id;
	protected boolean isSingleDate;
	/**
	 * Defaults to the moment of construction; the financial-year presets read it to place their
	 * year boundary.
	 */
	protected Date financialYearStartDate = new Date();
	/**
	 * Both bounds are null, so contains accepts any non-null date and isOverlapping reports true
	 * against any range.
	 */
	public static DateRange ALL_DATES = new DateRange(0, null, null);
	public static DateRange TODAY = new TodayRange();
	public static DateRange YESTERDAY = new YesterdayRange();
	public static DateRange THIS_WEEK = new ThisWeekRange();
	public static DateRange LAST_WEEK = new LastWeekRange();
	public static DateRange THIS_MONTH = new ThisMonthRange();
	public static DateRange LAST_MONTH = new LastMonthRange();
	public static DateRange THIS_YEAR = new ThisYearRange();
	public static DateRange LAST_YEAR = new LastYearRange();
	public static DateRange THIS_FINANCIAL_YEAR = new ThisFinancialYearRange();
	public static DateRange LAST_FINANCIAL_YEAR = new LastFinancialYearRange();
	
	public DateRange(int _id, Date _start, Date _stop) {
		id = _id;
		start = _start;
		stop = _stop;
	}
	
	/**
	 * Expands the given moment to its whole day by taking midnight, adding one day and stepping
	 * back one millisecond: a time of 14:30 gives a start of 00:00:00.000 and a stop of
	 * 23:59:59.999 on the same day. This is the only path that sets isSingleDate.
	 */
	public DateRange(int _id, Date date) {
		id = _id;
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		start = now.getTime();
		now.add(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.MILLISECOND, -1);
		stop = now.getTime(); 
		isSingleDate = true;
	}
	
	public void setFinancialYearStartDate(Date financialYearStartDate) {
		this.financialYearStartDate = financialYearStartDate;
	}
	
	public Date getFinancialYearStartDate() {
		return financialYearStartDate;
	}
	
	/**
	 * Normalizes each non-null bound: start moves to midnight of its day and stop to the last
	 * millisecond of its day, so a range chosen as two calendar days covers both days in full. A
	 * null bound stays open.
	 */
	public static DateRange createDateRange(Date start, Date stop) {
		DateRange range = new DateRange(0, start, stop);
		if (start != null) {
			Calendar now = Calendar.getInstance();
			now.setTime(start);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			range.start = now.getTime();
		}
		if (stop != null) {
			Calendar now = Calendar.getInstance();
			now.setTime(stop);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			now.add(Calendar.DAY_OF_MONTH, 1);
			now.add(Calendar.MILLISECOND, -1);
			range.stop = now.getTime(); 
		}
		return range;
	}	
	
	/**
	 * Returns the shared TODAY preset when the date is today, which keeps id 1 and the "today"
	 * label. Otherwise the single-date constructor already fills whole-day bounds, and the
	 * recomputation below yields the same values.
	 */
	public static DateRange createDateRange(Date date) {
		if (isToday(date)) {
			return DateRange.TODAY;
		}
		DateRange range = new DateRange(0, date);
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		range.start = now.getTime();
		now.add(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.MILLISECOND, -1);
		range.stop = now.getTime(); 
		return range;
	}
	
	/**
	 * Compares yyyyMMdd keys in the default time zone, so any time within today's calendar day
	 * matches.
	 */
	private static boolean isToday(Date date) {
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		String today = format.format(new Date());
		String givenDate = format.format(date);
		return today.equals(givenDate);
	}
	
	public Date getStartDate() {
		return start;
	}
	
	public Date getStopDate() {
		return stop;
	}
	
	public boolean isSingleDate() {
		return isSingleDate;
	}
	
	/**
	 * Both bounds are inclusive, and a null bound does not restrict its side. A null date is never
	 * contained.
	 */
	public boolean contains(Date date) {
		if (date == null) {
			return false;
		}
		boolean contains = true;
		contains = contains && ((getStartDate() == null) ? true : !date.before(getStartDate()));
		contains = contains && ((getStopDate() == null) ? true : !date.after(getStopDate()));
		return contains;
	}
	
	/**
	 * The half-open cases compare inclusively. When both ranges have two bounds, the check uses
	 * strict before/after, so two bounded ranges that only touch at one instant are reported as
	 * not overlapping.
	 */
	public boolean isOverlapping(DateRange range) {
		boolean overlapping = false;
		// A range with both bounds open overlaps every range, whether or not it is ALL_DATES.
		if (range.getStartDate() == null && range.getStopDate() == null) {
			overlapping = true;
		} else {
			if (range.getStartDate() != null && range.getStopDate() == null) {
				if (getStopDate() == null) {
					overlapping = true;
				} else if (!getStopDate().before(range.getStartDate())) {
					overlapping = true;
				}
			} else if (range.getStartDate() == null && range.getStopDate() != null) {
				if (getStartDate() == null) {
					overlapping = true;
				} else if (!getStartDate().after(range.getStopDate())) {
					overlapping = true;
				}
			} else if (getStartDate() == null && getStopDate() == null) {
				overlapping = true;
			} else {
				if (getStartDate() != null && getStopDate() == null) {
					if (!getStartDate().after(range.getStopDate())) {
						overlapping = true;
					}
				} else if (getStartDate() == null && getStopDate() != null) {
					if (!getStopDate().before(range.getStartDate())) {
						overlapping = true;
					}
				} else {
					overlapping = getStartDate().before(range.getStopDate()) && getStopDate().after(range.getStartDate());
				}
			}
		}
		return overlapping;
	}
	
	private static DateFormat format = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Parses the toString form. Any mismatch or parse error falls back to ALL_DATES, and so does
	 * an id outside 0 to 10.
	 */
	public static DateRange valueOf(String s) {
		Pattern pattern = Pattern.compile("\\[id=(.*),start=(.*),stop=(.*)\\]");
		Matcher matcher = pattern.matcher(s);
		try {
			if (matcher.matches()) {
				int groupCount = matcher.groupCount();
				if (groupCount == 3) {
					int id = Integer.parseInt(matcher.group(1));
					switch (id) {
					// Custom range: empty start or stop text means an open bound. Equal start and
					// stop produce a single-day range (TODAY when that day is today), so
					// isSingleDate survives the round trip, because toString writes a single day's
					// start and stop as the same yyyyMMdd key.
					case 0:
						Date dateStart = null;
						String startString = matcher.group(2);
						if (!startString.equals("")) {
							dateStart = format.parse(startString);
						}
						Date dateStop = null;
						String stopString = matcher.group(3);
						if (!stopString.equals("")) {
							dateStop = format.parse(stopString);
						}
						if (dateStart != null && dateStop != null && dateStart.equals(dateStop)) {
							return createDateRange(dateStart);
						}
						return createDateRange(dateStart, dateStop);
					case 1:
						return DateRange.TODAY;
					case 2:
						return DateRange.YESTERDAY;
					case 3:
						return DateRange.THIS_WEEK;
					case 4:
						return DateRange.LAST_WEEK;
					case 5:
						return DateRange.THIS_MONTH;
					case 6:
						return DateRange.LAST_MONTH;
					case 7:
						return DateRange.THIS_YEAR;
					case 8:
						return DateRange.LAST_YEAR;
					case 9:
						return DateRange.THIS_FINANCIAL_YEAR;
					case 10:
						return DateRange.LAST_FINANCIAL_YEAR;
					default:
						return DateRange.ALL_DATES;
					}
				}
			}
		} catch (Exception ex) {
			return DateRange.ALL_DATES;
		}
		return DateRange.ALL_DATES;
	}
	
	/**
	 * default comes first in the switch but only handles ids other than 1 to 10. For custom
	 * ranges, the text depends on which bounds are open, and a single day is formatted in
	 * MessageFormat's short date style.
	 */
	public static String getI18N(DateRange range) {
		switch (range.id) {
		default:
			if (range.start == null && range.stop == null) {
				return I18nSupport.getString("date.all_dates");
			} 
			if (range.start == null) {
				return I18nSupport.getStringWithFormat("date.untildate", new Object[] { range.stop });
			}
			if (range.stop == null) {
				return I18nSupport.getStringWithFormat("date.afterdate", new Object[] { range.start });
			}
			if (range.isSingleDate()) {
				return MessageFormat.format("{0, date, short}", new Object[] { range.start });
			}
			return I18nSupport.getStringWithFormat("date.betweendates", new Object[] { range.start, range.stop });
		case 1:
			return I18nSupport.getString("date.today");
		case 2:
			return I18nSupport.getString("date.yesterday");
		case 3:
			return I18nSupport.getString("date.this_week");
		case 4:
			return I18nSupport.getString("date.last_week");
		case 5:
			return I18nSupport.getString("date.this_month");
		case 6:
			return I18nSupport.getString("date.last_month");
		case 7:
			return I18nSupport.getString("date.this_year");
		case 8:
			return I18nSupport.getString("date.last_year");
		case 9:
			return I18nSupport.getString("date.this_financial_year");
		case 10:
			return I18nSupport.getString("date.last_financial_year");
		}
	}
	
	@Override
	public String toString() {
		String startString = "";
		if (start != null) {
			startString = format.format(start);
		}
		String stopString = "";
		if (stop != null) {
			stopString = format.format(stop);
		}
		// The empty string stands for an open bound, which is what valueOf expects.
		return "[id=" + id + ",start=" + startString + ",stop=" + stopString + "]";
	}
}
