/*
 * Holds a collection of string tags read from, or joined back into, a comma-separated form, with
 * equality that ignores order and repetition.
 */
package com.branolio.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Tags {
	
	private String[] tags;
	private static Tags EMPTY = new Tags(new String[0]);

	public static Tags valueOf(String s) {
		if (s == null || s.isEmpty())
			return EMPTY;
		
		// StringUtils.split treats adjacent commas as one separator, so "b,,a" gives [b, a], which
		// the sort turns into [a, b].
		String[] tags = StringUtils.split(s, ',');
		Arrays.sort(tags);		
		return new Tags(tags);
	}

	public static Tags valueOf(List<String> list) {
		if (list == null || list.isEmpty())
			return EMPTY;
	
		return new Tags(list.toArray(new String[list.size()]));
	}

	private Tags(String[] tags) {
		this.tags = tags;
	}

	public List<String> getTags() {
		return Arrays.asList(tags);
	}
	
	public boolean contains(String s) {
		// A null or empty query counts as matched; otherwise every comma-separated part of the
		// query must be among the tags.
		if (s == null || s.equals(""))
			return true;
		
		return Arrays.asList(tags).containsAll(Arrays.asList(StringUtils.split(s, ',')));
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Tags) {
			Tags otherTags = (Tags)o;
			// Comparing as sets makes [a, b] parsed from a string equal to [b, a] from a list,
			// which valueOf(List) leaves unsorted.
			return new HashSet<String>(Arrays.asList(tags)).equals(new HashSet<String>(otherTags.getTags()));
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return new HashSet<String>(Arrays.asList(tags)).hashCode();
	}
	
	@Override
	public String toString() {
		return StringUtils.join(tags, ',');
	}
}
