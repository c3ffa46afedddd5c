package com.branolio.common.filter;

/**
 * A filter that matches on the text typed into a search field. The text is the last String among
 * the filter's values, or "" when there is none.
 */
public abstract class AbstractSearchFilter extends Filter2 {

	public AbstractSearchFilter(Integer id) {
		super(id, "String");
	}

	public String getSearchString() {
		String text = "";
		if (getValues() != null) {
			for (Object value : getValues()) {
				if (value instanceof String) {
					text = (String) value;
				}
			}
		}
		return text;
	}

	public String getText() {
		return getSearchString();
	}

	public String getSearchText() {
		return getSearchString();
	}

	public String getPattern() {
		return getSearchString();
	}
}
