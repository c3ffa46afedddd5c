package com.branolio.common.filter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The saved search templates of one view, as one setting value. toString writes each template
 * followed by a comma, and parse reads that text back.
 */
public class FilterConfiguration extends ArrayList<SearchTemplate> {

	public FilterConfiguration() {
		super();
	}

	public FilterConfiguration(FilterConfiguration configuration) {
		super(configuration);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (SearchTemplate template : this) {
			buffer.append(template + ",");
		}
		return buffer.toString();
	}

	/**
	 * Templates that fail to parse are skipped.
	 */
	public static FilterConfiguration parse(String input) {
		FilterConfiguration configuration = new FilterConfiguration();
		Matcher matcher = Pattern.compile("\\{name:.*?,filters:\\{.*?\\},searchTypes:\\{.*?\\},parameters:\\{.*?\\}\\}").matcher(input);
		while (matcher.find()) {
			SearchTemplate template = SearchTemplate.parse(matcher.group());
			if (template != null) {
				configuration.add(template);
			}
		}
		return configuration;
	}
}
