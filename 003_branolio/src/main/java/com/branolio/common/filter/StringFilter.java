/*
 * Base for filters whose condition uses one string argument, taken from the filter's args.
 */
package com.branolio.common.filter;

public abstract class StringFilter extends Filter {

	public StringFilter(Integer code) {
		super(code,"String");
	}

	/**
	 * Keeps the last String among the args and returns an empty string when args are null or hold
	 * no String.
	 */
	protected String getStringArg() {
		String retValue = "";
		if (getArgs() != null) {
			for (Object arg:getArgs()) {
				if (arg instanceof String) {
					retValue = (String) arg;
				}
			}
		}
		return retValue;
	}
	
}
