/*
 * Keeps an ordered list of report configurations and writes it as their bracketed forms joined by
 * commas. valueOf finds each bracketed entry in the text and parses it on its own, so the output
 * of toString can be read back.
 */
package com.branolio.data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectReportConfigurationList {
	private List<ProjectReportConfiguration> configurations;
	
	public ProjectReportConfigurationList() {
		configurations = new ArrayList<ProjectReportConfiguration>();
	}
	
	public ProjectReportConfigurationList(List<ProjectReportConfiguration> configurations) {
		this.configurations = new ArrayList<ProjectReportConfiguration>(configurations);
	}

	public void add(ProjectReportConfiguration configuration){
		configurations.add(configuration);
	}
	
	/**
	 * ProjectReportConfiguration does not override equals, so only the same instance is removed.
	 */
	public void remove(ProjectReportConfiguration configuration){
		configurations.remove(configuration);
	}
	
	/**
	 * Returns a copy, so callers cannot change the stored list through it.
	 */
	public List<ProjectReportConfiguration> getConfigurations() {
		return new ArrayList<ProjectReportConfiguration>(configurations);
	}
	
	public static ProjectReportConfigurationList valueOf(String str){
		// The lazy pattern ends each match at the first ']' after "template=", so
		// "[name=a,...,template=x],[name=b,...,template=y]" yields two entries.
		Pattern p = Pattern.compile("\\[name=.*?template=.*?\\]");
		Matcher m = p.matcher(str);
		
		try {
			List<ProjectReportConfiguration> cfgs = new ArrayList<ProjectReportConfiguration>();
			while(m.find()){
				ProjectReportConfiguration cfg = ProjectReportConfiguration.valueOf(m.group());
				// An entry that fails to parse is skipped, and the rest of the list is kept.
				if(cfg!=null) cfgs.add(cfg);
			}
			return new ProjectReportConfigurationList(cfgs);
		} catch (Exception e) {
		}
		
		return new ProjectReportConfigurationList();
	}

	@Override
	public String toString() {
		// Writes each entry except the last with a trailing comma, then the last one alone; an
		// empty list gives "".
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<configurations.size()-1;i++)
			buffer.append(configurations.get(i)+",");
		if(configurations.size()>0)
			buffer.append(configurations.get(configurations.size()-1));
			
		return buffer.toString();
	}
}
