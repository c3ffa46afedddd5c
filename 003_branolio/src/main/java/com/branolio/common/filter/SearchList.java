/*
 * Keeps a list of saved searches stored as their text forms joined with commas. parse finds each
 * {name:...} block by reluctant matching, keeps the blocks SavedSearch.parse accepts, skips the
 * rest, and returns an empty list on any exception.
 */
package com.branolio.common.filter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchList extends ArrayList<SavedSearch> {

	public SearchList(){
		super();
	}
	
	public SearchList(SearchList list){
		super(list);
	}
	
	@Override
	public String toString(){
		StringBuffer retString = new StringBuffer();
		for (SavedSearch s:this){
			retString.append(s + ",");
		}
		return retString.toString();
	}
	public static SearchList parse(String input){
		Matcher matcher = Pattern.compile("\\{name:.*?,filters:\\{.*?\\},searchTypes:\\{.*?\\},parameters:\\{.*?\\}\\}").matcher(input);
		try{
			SearchList savedSearches = new SearchList();
			while (matcher.find()){
				SavedSearch saved = SavedSearch.parse(matcher.group());
				if (saved != null) savedSearches.add(saved);
			}
			return savedSearches;	
		}catch (Exception e) {
			return new SearchList();
		}
	}
}
