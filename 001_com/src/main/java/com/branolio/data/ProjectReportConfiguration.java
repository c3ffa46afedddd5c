/*
 * Holds one named project report setup (a date range, three filters and a template file) and
 * converts it to and from one bracketed text form. toString writes the layout that valueOf's
 * pattern reads back: each filter is written as its A() value and rebuilt from an integer through
 * O.A.
 */
package com.branolio.data;

import com.branolio.common.A.C;
import com.branolio.common.A.F;
import com.branolio.util.O;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectReportConfiguration {
	private String name;
	private DateRange dateRange;
	private C typeFilter;
	private C billingFilter;
	private C statusFilter;
	private File template;

	public ProjectReportConfiguration(String name, DateRange dateRange, C typeFilter, C billingFilter, C statusFilter, File template) {
		this.name = name;
		this.dateRange = dateRange;
		this.typeFilter = typeFilter;
		this.statusFilter = statusFilter;
		this.billingFilter = billingFilter;
		this.template = template;
	}

	public String getName() {
		return name;
	}

	public DateRange getDateType() {
		return dateRange;
	}

	public C getTypeFilter() {
		return typeFilter;
	}

	public C getStatusFilter() {
		return statusFilter;
	}

	public C getBillingFilter() {
		return billingFilter;
	}
	
	/**
	 * Builds a new F on each call from the three stored filters, passed in type, status, billing
	 * order.
	 */
	public C getFilter(){
		return new F(typeFilter, statusFilter, billingFilter);
	}

	public void setTemplate(File template) {
		this.template = template;
	}

	public File getTemplate() {
		return template;
	}

	/**
	 * Returns null when the text does not match or any part fails to parse, such as a non-integer
	 * filter. For example, "[name=Q1,range=R,type=1,status=2,billing=3,template=t.xml]" gives name
	 * "Q1", filters from 1, 2 and 3, and template file "t.xml".
	 */
	public static ProjectReportConfiguration valueOf(String str) {
		Pattern p = Pattern.compile("\\[name=(.*),range=(.*),type=(.*),status=(.*),billing=(.*),template=(.*)\\]");
		Matcher m = p.matcher(str);
		try {
			if(m.matches() && m.groupCount()==6){
				String name = m.group(1);
				DateRange dr = DateRange.valueOf(m.group(2));
				C type = O.A(Integer.valueOf(m.group(3)));
				C status = O.A(Integer.valueOf(m.group(4)));
				C billing = O.A(Integer.valueOf(m.group(5)));
				File template = new File(m.group(6));
				// The constructor takes billing before status, so the parsed values are passed in
				// that order.
				return new ProjectReportConfiguration(name, dr, type, billing, status, template);
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public String toString() {
		return "[name="+name+",range="+dateRange+",type="+typeFilter.A()+",status="+statusFilter.A()+",billing="+billingFilter.A()+",template="+template+"]";
	}
	
	
}
