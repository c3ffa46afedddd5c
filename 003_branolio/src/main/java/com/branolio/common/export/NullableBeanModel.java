/*
 * FreeMarker bean model that keeps the wrapped object for bean access but renders as the text in
 * nullString whenever it is used as a string.
 */
package com.branolio.common.export;

import freemarker.ext.beans.BeanModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.Locale;

/**
 * Displays the wrapped object as {@link #nullString}, "null" by default.
 */
@SuppressWarnings("unchecked")
class NullableBeanModel extends BeanModel implements TemplateScalarModel {

    /**
     * Protected so that subclasses can supply different text.
     */
    protected String nullString = "null";
    
    /**
     * The locale argument is not stored; only the object and the wrapper reach BeanModel.
     */
    public NullableBeanModel(Object object, Locale loc, MoneyObjectWrapper ow) {
        super(object, ow);
    }

    @Override
    public String toString() {
        return nullString;
    }

    public String getAsString() throws TemplateModelException {
        return nullString;
    }

}
