package com.branolio.common.fileformat;

import com.branolio.common.money.MoneyBag;

import java.util.Locale;

/**
 * Bean model for a MoneyBag that shows the bag's text in the given locale.
 */
class MoneyBagModel extends NullSafeBeanModel
{
	public MoneyBagModel(MoneyBag object, Locale locale, MoneyObjectWrapper objectWrapper)
	{
		super(object, locale, objectWrapper);
		
		// Use the localized text of the bag as the null text
		if (object != null)
			nullText = object.toString(locale);
	}
}
