/*
 * Object wrapper that turns Money and MoneyBag values into locale-aware template models, using the
 * locale of the FreeMarker environment currently processing; any other object gets
 * DefaultObjectWrapper's normal wrapping.
 */
package com.branolio.common.fileformat;

import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import freemarker.core.Environment;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.Locale;

class MoneyObjectWrapper extends DefaultObjectWrapper
{
	@Override
	public TemplateModel wrap(Object object) throws TemplateModelException 
	{
		if (object instanceof Money)
		{
			Money money = (Money)object;
			
			// Get the current locale of the Freemarker environment
			Locale locale = Environment.getCurrentEnvironment().getLocale();
			
			return new LocalizedMoney(money, locale, this);
		}
		else if (object instanceof MoneyBag)
		{
			MoneyBag moneyBag = (MoneyBag)object;
			
			// The locale is looked up at wrap time, so wrapping must happen while a template is
			// running on this thread.
			Locale locale = Environment.getCurrentEnvironment().getLocale();
			
			return new MoneyBagModel(moneyBag, locale, this);
		}
    	else
    		return super.wrap(object);
	}
}
