/*
 * Exposes a JFreeChart time period to FreeMarker templates as a scalar whose text is the period's
 * toString. Java code can get the period itself back through getAsRegularTimePeriod.
 */
package com.branolio.common.freemarker;

import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import org.jfree.data.time.RegularTimePeriod;

public abstract class TemplateRegularTimePeriodModel implements TemplateScalarModel {

	protected RegularTimePeriod	period;
	
	public TemplateRegularTimePeriodModel(RegularTimePeriod period) {
        // A null period is rejected here, so getAsString and toString can rely on period being
        // set.
        if (period == null) {
            throw new IllegalArgumentException("period == null");
        }

        this.period = period;
    }

    public String toString() {
    	return this.period.toString();
    }

  	public String getAsString() throws TemplateModelException {
        return this.period.toString();
    }

    public RegularTimePeriod getAsRegularTimePeriod() throws TemplateModelException {
    	return this.period;
    }

}
