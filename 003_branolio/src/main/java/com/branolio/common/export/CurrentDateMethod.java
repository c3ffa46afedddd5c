package com.branolio.common.export;

import freemarker.template.SimpleDate;
import freemarker.template.TemplateDateModel;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.Date;
import java.util.List;

/**
 * Gives the template the date and time at which it is called.
 */
class CurrentDateMethod implements TemplateMethodModelEx {

    @Override
    public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
        return new SimpleDate(new Date(), TemplateDateModel.DATETIME);
    }

}
