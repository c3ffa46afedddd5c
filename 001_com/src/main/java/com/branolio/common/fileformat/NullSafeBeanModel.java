/*
 * Bean model that is also a scalar. The wrapped object stays reachable through bean access, while
 * printing the model itself yields nullText, which is "null" unless changed.
 */
package com.branolio.common.fileformat;

import freemarker.ext.beans.BeanModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.Locale;

class NullSafeBeanModel extends BeanModel implements TemplateScalarModel {
	protected String nullText = "null";

	public NullSafeBeanModel(Object object, Locale locale, MoneyObjectWrapper wrapper) {
		super(object, wrapper);
	}

	@Override
	public String toString() {
		return nullText;
	}

	@Override
	public String getAsString() throws TemplateModelException {
		return nullText;
	}
}
