package com.branolio.converter;

import com.branolio.common.settings.convert.Converter2;
import com.branolio.common.filter.SearchList;

/**
 * Implementation of Converter2 for SearchList objects
 */
public class SearchListConverter implements Converter2 {

	/**
	 * Formats a SearchList value as its string representation
	 */
	@Override
	public String format(Object obj) {
		return obj.toString();
	}

	/**
	 * Parses a SearchList value from its string representation
	 */
	@Override
	public Object parse(String obj) {
		return SearchList.parse(obj);
	}

}
