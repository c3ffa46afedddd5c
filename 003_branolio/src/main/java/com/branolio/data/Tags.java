/*
 * Holds a list of tag strings that compares by content, ignoring order and duplicates, and prints
 * back as a comma-separated line.
 */
package com.branolio.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Tags {
	
	private List<String> tags;
	
	public Tags() {
		this(new ArrayList<String>());
	}
	
	public Tags(List<String> tags) {
		this.tags = tags;
	}
	
	public Tags(String tagsLine) {
		// Empty tokens are dropped, so "b,,a" gives [b, a], sorted to [a, b] and printed as "a,b";
		// the list from Arrays.asList is fixed-size.
		this.tags = Arrays.asList(StringUtils.split(tagsLine, ','));
		Collections.sort(this.tags);
	}
	
	public List<String> getTags() {
		return new ArrayList<String>(tags);
	}
	
	public boolean contains(String tag) {
		// A null or empty tag counts as present in every Tags.
		if (tag == null || tag.equals("")) return true;
		return tags.contains(tag);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Tags) {
			Tags t = (Tags) obj;
			Set<String> thisTags = new HashSet<String>(this.tags);
			Set<String> otherTags = new HashSet<String>(t.getTags());
			return thisTags.equals(otherTags);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return new HashSet<String>(this.tags).hashCode();
	}
	
	@Override
	public String toString() {
		return StringUtils.join(tags, ',');
	}

}
