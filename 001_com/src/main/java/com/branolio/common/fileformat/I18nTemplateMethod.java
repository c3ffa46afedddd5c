/*
 * Template method that converts its first argument with toString, uses it as a key for
 * I18nSupport.getString and returns the result to the template.
 */
package com.branolio.common.fileformat;

import com.branolio.common.I18nSupport;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

class I18nTemplateMethod implements TemplateMethodModel {

    @Override
    public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
        return I18nSupport.getString(arguments.get(0).toString());
    }
}
