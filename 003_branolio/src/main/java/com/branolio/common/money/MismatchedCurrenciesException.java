/*
 * Checked exception Money.add and subtract throw on differing currencies or null.
 */
package com.branolio.common.money;

public class MismatchedCurrenciesException
		extends Exception
{
	public MismatchedCurrenciesException()
	{}

	public MismatchedCurrenciesException(String message)
	{
		super(message);
	}
}
