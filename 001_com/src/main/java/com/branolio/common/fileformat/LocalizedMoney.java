/*
 * Wraps a Money for FreeMarker so that its text is the locale-specific toString; a null Money
 * keeps the base class's nullText.
 */
package com.branolio.common.fileformat;

import com.branolio.common.money.Money;

import java.util.Locale;

class LocalizedMoney extends NullSafeBeanModel
{
	public LocalizedMoney(Money object, Locale locale,
			MoneyObjectWrapper moneyObjectWrapper)
	{
		super(object, locale, moneyObjectWrapper);

		if (object != null)
		{
			nullText = object.toString(locale);
		}
	}
}
