package com.branolio.data;

/**
 * A journal operation type.
 */
public enum JournalOperation
{
	/**
	 * Reordering these constants changes their ordinal values and natural ordering.
	 */
	CREATE, UPDATE, DELETE
}
