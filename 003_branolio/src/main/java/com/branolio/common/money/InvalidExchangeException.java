/*
 * Checked exception thrown when no rate links the two currencies.
 */
package com.branolio.common.money;

public class InvalidExchangeException
		extends Exception
{
	public InvalidExchangeException()
	{}

	public InvalidExchangeException(String message)
	{
		super(message);
	}
}
