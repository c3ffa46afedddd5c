/*
 * FreeMarker object wrapper that turns Money and MoneyBag values into text renderer models bound
 * to the locale of the template being processed, and leaves every other object to the default
 * wrapping.
 */
package com.branolio.common.export;

import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import freemarker.core.Environment;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.Locale;

class MoneyObjectWrapper extends DefaultObjectWrapper {

    @Override
    public TemplateModel wrap(Object obj) throws TemplateModelException {
        if (obj instanceof Money) {
            Money m = (Money) obj;
            // Has to run while a template is being processed on this thread, because the locale
            // comes from that thread's current environment.
            Locale loc = Environment.getCurrentEnvironment().getLocale();
            return new MoneyTextRenderer(m, loc, this);
        } else if (obj instanceof MoneyBag) {
            MoneyBag mb = (MoneyBag) obj;
            Locale loc = Environment.getCurrentEnvironment().getLocale();
            return new MoneyBagTextRenderer(mb, loc, this);
        }
        return super.wrap(obj);
    }

}
