// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The calendar fields typed into a date field. The format decides which fields are used; parsing
 * text sets the fields it finds, field by field when the text is incomplete. getDate combines the
 * set fields with the base date, or gives null while a used field is still unset.
 */
public class DefaultDateModel {

	private DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
	private final List<Character> letters = new ArrayList<>();
	private final Map<Integer, Integer> values = new HashMap<>();
	private Date base = new Date();

	public DefaultDateModel() {
		setDateFormat(format);
	}

	public void setDateFormat(DateFormat format) {
		this.format = format;
		letters.clear();
		String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "";
		boolean quoted = false;
		char last = 0;
		for (char ch : pattern.toCharArray()) {
			if (ch == '\'')
				quoted = !quoted;
			else if (!quoted && Character.isLetter(ch) && ch != last && field(ch) >= 0)
				letters.add(ch);
			last = quoted ? 0 : ch;
		}
	}

	/** True when the format shows the field. */
	public boolean isUsed(int field) {
		for (char ch : letters)
			if (field(ch) == field)
				return true;
		return false;
	}

	public boolean isSet(int field) {
		return values.containsKey(field);
	}

	public void set(int field, int value) {
		values.put(field, value);
	}

	public void clear() {
		values.clear();
	}

	/** The date whose fields stay where the format shows none. */
	public void setBaseDate(Date date) {
		base = date != null ? date : new Date();
	}

	/** Sets the fields read from the text; false when it holds nothing that fits the format. */
	public boolean parse(String text) {
		clear();
		text = text.trim();
		ParsePosition pos = new ParsePosition(0);
		Date whole = text.isEmpty() ? null : format.parse(text, pos);
		if (whole != null && pos.getIndex() == text.length()) {
			Calendar c = Calendar.getInstance();
			c.setTime(whole);
			for (char ch : letters)
				set(field(ch), c.get(field(ch)));
			return true;
		}
		// Incomplete text: numbers and words fill the format's fields in order.
		List<String> tokens = new ArrayList<>();
		for (String t : text.split("[^\\p{L}\\p{N}]+|(?<=\\p{N})(?=\\p{L})|(?<=\\p{L})(?=\\p{N})"))
			if (!t.isEmpty())
				tokens.add(t);
		int i = 0;
		for (char ch : letters) {
			if (i >= tokens.size())
				break;
			Integer value = value(ch, tokens.get(i));
			if (value == null)
				continue;
			set(field(ch), value);
			i++;
		}
		return i > 0 && i == tokens.size();
	}

	public Date getDate() {
		for (char ch : letters)
			if (!isSet(field(ch)) && field(ch) != Calendar.DAY_OF_WEEK)
				return null;
		Calendar c = Calendar.getInstance();
		c.setTime(base);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (isUsed(Calendar.HOUR) || isUsed(Calendar.HOUR_OF_DAY)) {
			if (isSet(Calendar.HOUR_OF_DAY))
				c.set(Calendar.HOUR_OF_DAY, values.get(Calendar.HOUR_OF_DAY));
			else
				c.set(Calendar.HOUR_OF_DAY, values.get(Calendar.HOUR) % 12 + (isSet(Calendar.AM_PM) ? 12 * values.get(Calendar.AM_PM) : 0));
		}
		for (Map.Entry<Integer, Integer> e : values.entrySet())
			if (e.getKey() != Calendar.HOUR && e.getKey() != Calendar.HOUR_OF_DAY && e.getKey() != Calendar.AM_PM && e.getKey() != Calendar.DAY_OF_WEEK)
				c.set(e.getKey(), e.getValue());
		return c.getTime();
	}

	private Integer value(char letter, String token) {
		int field = field(letter);
		Locale locale = Locale.getDefault();
		DateFormatSymbols symbols = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).getDateFormatSymbols() : new DateFormatSymbols(locale);
		if (Character.isDigit(token.charAt(0))) {
			int n = Integer.parseInt(token.length() > 9 ? token.substring(0, 9) : token);
			switch (field) {
			case Calendar.MONTH: return n - 1;
			case Calendar.YEAR: return token.length() <= 2 ? 2000 + n : n;
			case Calendar.AM_PM: case Calendar.DAY_OF_WEEK: return null;
			case Calendar.HOUR: return n % 12;
			default: return n;
			}
		}
		String[][] names = field == Calendar.MONTH ? new String[][] { symbols.getMonths(), symbols.getShortMonths() }
				: field == Calendar.AM_PM ? new String[][] { symbols.getAmPmStrings() }
				: field == Calendar.DAY_OF_WEEK ? new String[][] { symbols.getWeekdays(), symbols.getShortWeekdays() } : new String[0][];
		for (String[] list : names)
			for (int k = 0; k < list.length; k++)
				if (!list[k].isEmpty() && list[k].toLowerCase(locale).startsWith(token.toLowerCase(locale)))
					return k;
		return null;
	}

	private static int field(char letter) {
		switch (letter) {
		case 'y': case 'u': return Calendar.YEAR;
		case 'M': case 'L': return Calendar.MONTH;
		case 'd': return Calendar.DATE;
		case 'E': return Calendar.DAY_OF_WEEK;
		case 'H': case 'k': return Calendar.HOUR_OF_DAY;
		case 'h': case 'K': return Calendar.HOUR;
		case 'm': return Calendar.MINUTE;
		case 'a': return Calendar.AM_PM;
		default: return -1;
		}
	}
}
