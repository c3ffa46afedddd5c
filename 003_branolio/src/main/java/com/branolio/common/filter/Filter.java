package com.branolio.common.filter;

import com.branolio.common.I18nSupport;

import java.util.List;

/**
 * The 3.1 name of the filter: a Filter2 whose arguments are its values.
 */
public abstract class Filter extends Filter2 {

	public static Filter ANY = new Filter(new Integer(1),"common.filter.any"){
		@Override
		public boolean matches(Object x) {
			return true;
		}
	};

	public static Filter NONE = new Filter(new Integer(0),"common.filter.none"){
		@Override
		public boolean matches(Object x) {
			return false;
		}
	};

	private Integer code;

	private String labelKey;

	/**
	 * Filter constructor
	 * @param id an integer value representing an id, used to persist the filter
	 * @param labelKey a value used to retrieve a human readable descriptor for the filter, from properties files
	 */
	public Filter(Integer id, String labelKey) {
		super(id, labelKey);
		this.code = id;
		this.labelKey = labelKey;
	}

	/**
	 * Sets the arguments for the filter. <strong>Suggestion</strong>
	 * Implementations are encouraged to implement a strong typed <code>setArgs(Object[] args)</code>
	 * method, calling this method from within the implementation 
	 * @param args
	 */
	public void setArgs(Object[] args){
		setValues(args);
	}
	
	/**
	 * Gets the arguments for the filter
	 */
	public List<Object> getArgs(){
		return getValues();
	}

	/**
	 * Checks if an input object matches the filter condition
	 * @param x the argument to be checked against the filter
	 * @return <code>true</code> if the {@code x} argument matches the condition defined by the filter criteria
	 */
	public abstract boolean matches(Object x);

	/**
	 * Returns the string representation for the filter
	 */
	@Override
	public String toString(){
		return code.toString();
	}
	
	public String getLabel() {
		return I18nSupport.getString(labelKey);
	}

	public Integer getCode() {
		return code;
	}
}
