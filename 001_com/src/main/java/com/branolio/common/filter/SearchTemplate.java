/*
 * Holds a named set of per-field filters, per-field search types and named string parameters, and
 * converts it to and from a compact text form. toString writes the braces-and-colons form and
 * parse reads it back, recreating each filter from its id through FilterRegistry. main round-trips
 * a sample template through both methods.
 */
package com.branolio.common.filter;

import com.branolio.data.DateRange;
import com.branolio.util.FilterRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SearchTemplate {

	private String name;

	private Map<String, Filter2> filters;

	private Map<String, String> searchTypes;

	private Map<String, String> parameters;

	public SearchTemplate() {
		this("Default", new HashMap<String, Filter2>(), new HashMap<String, String>(),
				new HashMap<String, String>());
	}

	public SearchTemplate(String name, Map<String, Filter2> filters,
			Map<String, String> searchTypes, Map<String, String> parameters) {
		this.name = name;
		this.filters = filters;
		this.searchTypes = searchTypes;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public Filter2 getFilter(String field) {
		return filters.get(field);
	}

	public String getSearchType(String field) {
		return searchTypes.get(field);
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * Returns null when the text does not match the pattern or when anything throws, such as a
	 * non-numeric filter id. Each section is split on both ',' and ':' and read in key/value
	 * pairs, so names and values must not contain either character. For example, "a:1,b:0," gives
	 * [a, 1, b, 0], mapping a to findById(1) and b to findById(0); the trailing comma written by
	 * toString produces no token because split drops empty ones.
	 */
	public static SearchTemplate parse(String data) {

		Pattern pattern = Pattern
				.compile("\\{name:(.*),filters:\\{(.*)\\},searchTypes:\\{(.*)\\},parameters:\\{(.*)\\}\\}"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(data);

		try {

			if (!matcher.matches())
				return null;

			String name = matcher.group(1);

			Map<String, Filter2> filters = new HashMap<String, Filter2>();
			String[] temp = StringUtils.split(matcher.group(2), ",:"); //$NON-NLS-1$
			for (int i = 0; i < temp.length / 2; i++)
				filters.put(temp[2 * i], FilterRegistry.findById(Integer.parseInt(temp[2 * i + 1])));

			Map<String, String> searchTypes = new HashMap<String, String>();
			temp = StringUtils.split(matcher.group(3), ",:"); //$NON-NLS-1$
			for (int i = 0; i < temp.length / 2; i++)
				searchTypes.put(temp[2 * i], temp[2 * i + 1]);

			Map<String, String> parameters = new HashMap<String, String>();
			// Commas in ",start" and ",stop" are turned into '#' before the split and restored
			// afterwards, so such values survive. splitPreserveAllTokens keeps empty values paired
			// with their keys, and the trailing empty token falls off through length / 2. For
			// example, "k:v,start=1," becomes [k, v#start=1, ""] and yields k mapped to
			// "v,start=1".
			temp = StringUtils.splitPreserveAllTokens(
					matcher.group(4).replace(",start", "#start").replace(",stop", "#stop"), ",:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (int i = 0; i < temp.length / 2; i++)
				parameters.put(temp[2 * i],
						temp[2 * i + 1].replace("#start", ",start").replace("#stop", ",stop")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

			return new SearchTemplate(name, filters, searchTypes, parameters);

		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Writes a comma after every entry, including the last, in the maps' iteration order. Every
	 * filter entry must be non-null because getId is called on it.
	 */
	public String toString() {

		StringBuffer buffer = new StringBuffer();

		buffer.append("{"); //$NON-NLS-1$
		buffer.append("name:" + name + ","); //$NON-NLS-1$ //$NON-NLS-2$

		buffer.append("filters:{"); //$NON-NLS-1$
		for (String key : filters.keySet())
			buffer.append(key + ":" + filters.get(key).getId() + ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.append("},"); //$NON-NLS-1$

		buffer.append("searchTypes:{"); //$NON-NLS-1$
		for (String key : searchTypes.keySet())
			buffer.append(key + ":" + searchTypes.get(key) + ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.append("},"); //$NON-NLS-1$

		buffer.append("parameters:{"); //$NON-NLS-1$
		for (String key : parameters.keySet())
			buffer.append(key + ":" + parameters.get(key) + ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.append("}"); //$NON-NLS-1$

		buffer.append("}"); //$NON-NLS-1$

		return buffer.toString();

	}

	public static void main(String[] args) {

		Map<String, Filter2> filters = new HashMap<String, Filter2>();
		filters.put("a", Filter2.ANY); //$NON-NLS-1$
		filters.put("b", FilterRegistry.activeProjectFilter); //$NON-NLS-1$
		filters.put("c", FilterRegistry.finishedProjectFilter); //$NON-NLS-1$

		Map<String, String> searchTypes = new HashMap<String, String>();
		searchTypes.put("a", DateRange.TODAY.toString()); //$NON-NLS-1$

		// The map named searchTypes is passed as the parameters argument and an empty map as the
		// search types, so the DateRange value prints in the parameters section.
		SearchTemplate template = new SearchTemplate("ana", filters, new HashMap<String, String>(), //$NON-NLS-1$
				searchTypes);
		System.out.println(template.toString());

		System.out.println(SearchTemplate.parse(template.toString()));

	}

}
