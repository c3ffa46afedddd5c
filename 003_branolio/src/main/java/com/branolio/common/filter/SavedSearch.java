/*
 * Holds a named search as three maps keyed by field name (filter, search type and parameter text)
 * and converts it to and from a brace-delimited text form. toString writes the name and each map,
 * storing each filter as its id. parse reads that form back and resolves the ids through
 * FilterRegistry.findById. main prints one such round trip.
 */
package com.branolio.common.filter;

import com.branolio.data.DateRange;
import com.branolio.util.FilterRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Saved search with parsing and encoding.
 * TODO this isnt really JavaBeans compliant, only the Getters ! 
 **/
public class SavedSearch {

	private String name;

	private Map<String, Filter2> filters;

	private Map<String, String> searchTypes;

	private Map<String, String> parameters;

	public SavedSearch() {
		this("Default", new HashMap<String, Filter2>(), new HashMap<String, String>(),new HashMap<String, String>());
	}

	public SavedSearch(String name, Map<String, Filter2> filters,Map<String, String> searchTypes, Map<String, String> parameters) {
		super();
		this.name = name;
		this.filters = filters;
		this.searchTypes = searchTypes;
		this.parameters = parameters;
	}
	
	public String getName() {
		return name;
	}
	
	public Filter2 getFilter(String fieldName){
		return filters.get(fieldName);
	}

	public String getSearchType(String fieldName){
		return searchTypes.get(fieldName);
	}

	public String getParameter(String fieldName){
		return parameters.get(fieldName);
	}

	public static SavedSearch parse(String input){
		// The groups are greedy, so each section extends to the last matching delimiter in the
		// input; a string that does not match the whole form yields null.
		Matcher matcher = Pattern.compile("\\{name:(.*),filters:\\{(.*)\\},searchTypes:\\{(.*)\\},parameters:\\{(.*)\\}\\}").matcher(input);
		try{
			String name;
			Map<String, Filter2> filters;
			Map<String, String> searchTypes;
			Map<String, String> parameters;
			if (!matcher.matches()) return null;
			name = matcher.group(1);
			filters = new HashMap<String, Filter2>();
			// Tokens are split on both comma and colon and taken in pairs, so a:1,b:5, maps a to
			// filter 1 and b to filter 5. Empty tokens are dropped, and keys must not contain
			// either character.
			String fields[] = StringUtils.split(matcher.group(2), ",:"); 
			for (int i=0;i<fields.length/2;i++) {
				filters.put(fields[i*2],FilterRegistry.findById(Integer.parseInt(fields[i*2+1])));
			}
			searchTypes = new HashMap<String, String>();
			fields = StringUtils.split(matcher.group(3), ",:"); 
			for (int i=0;i<fields.length/2;i++) {
				searchTypes.put(fields[i*2],fields[i*2+1]);
			}
			parameters = new HashMap<String, String>();			
			// protect the commas inside date range values while splitting
			fields = StringUtils.splitPreserveAllTokens(matcher.group(4).replace(",start","#start").replace(",stop", "#stop"), ",:"); 
			for (int i=0;i<fields.length/2;i++) {
				parameters.put(fields[i*2],fields[i*2+1].replace("#start",",start").replace("#stop",",stop"));
			}
			return new SavedSearch(name, filters, searchTypes,parameters);	
		}catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public String toString(){
		StringBuffer string = new StringBuffer();
		string.append("{");
		string.append("name:" + name + ",");
		string.append("filters:{");
		// Each entry is followed by a comma, which parse tolerates, and HashMap iteration gives
		// the entries in no fixed order.
		for (String key:filters.keySet()){
			string.append(key + ":" + filters.get(key).getId() + ",");
		}
		string.append("},");
		
		string.append("searchTypes:{");
		for (String key:searchTypes.keySet()){
			string.append(key + ":" + searchTypes.get(key) + ",");
		}
		string.append("},");
		
		string.append("parameters:{");
		for (String key:parameters.keySet()){
			string.append(key + ":" + parameters.get(key) + ",");
		}
		string.append("}");
		string.append("}");
		return string.toString();
	}
	
	public static void main(String[] args) {
		Map<String, Filter2> filters = new HashMap<String, Filter2>();
		filters.put("a", Filter.ANY);
		filters.put("b", FilterRegistry.activeProjectFilter);
		filters.put("c", FilterRegistry.projectFinishedFilter);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("a",DateRange.TODAY.toString());
		SavedSearch saved = new SavedSearch("ana",filters,new HashMap<String, String>(), parameters);
		System.out.println(saved.toString());
		System.out.println(parse(saved.toString()));
	}

}
