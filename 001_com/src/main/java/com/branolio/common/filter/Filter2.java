/*
 * Base class for value filters, each with an integer id and a label key that getLabel resolves
 * through I18nSupport; subclasses supply matches. ANY, with id 1, accepts everything and NONE,
 * with id 0, rejects everything.
 */
package com.branolio.common.filter;

import com.branolio.common.I18nSupport;

import java.util.Arrays;
import java.util.List;

public abstract class Filter2 {

	public static Filter2 ANY = new Filter2(1, "common.filter.any") { //$NON-NLS-1$

		public boolean matches(Object value) {
			return true;
		}

	};

	public static Filter2 NONE = new Filter2(0, "common.filter.none") { //$NON-NLS-1$

		public boolean matches(Object value) {
			return false;
		}

	};

	private Integer id;

	private String labelKey;

	private List<Object> values;

	public Filter2(Integer id, String labelKey) {
		this.id = id;
		this.labelKey = labelKey;
	}

	/**
	 * Arrays.asList wraps the given array, so the list is fixed-size and writes through to the
	 * array.
	 */
	public void setValues(Object[] values) {
		this.values = Arrays.asList(values);
	}

	public List<Object> getValues() {
		return values;
	}

	public abstract boolean matches(Object value);

	public String toString() {
		// Prints the id alone, e.g. "1" for ANY.
		return id.toString();
	}

	public String getLabel() {
		return I18nSupport.getString(labelKey);
	}

	public Integer getId() {
		return id;
	}

}
