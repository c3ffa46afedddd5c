/*
 * Filters files by extension for both Swing file choosers and java.io listings, as it implements
 * both FileFilter types. The constructor splits a semicolon-separated list into extensions and
 * shows them in the description, while name keeps the bare description text.
 */
package com.branolio.common.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {
	private List<String> extensions = new ArrayList<String>();
	private String description;
	private String name;
	private String defaultExtension;

	public ExtensionFileFilter(String extensions, String description, String defaultExtension) {
		this.description = description;
		this.name = description;
		this.defaultExtension = defaultExtension;
		StringTokenizer exttok = new StringTokenizer(extensions, ";");
		while (exttok.hasMoreElements()) {
			this.extensions.add(exttok.nextElement().toString());
		}
		// Example: "jpg;png" with "Images" gives the description "Images (jpg;png)"; an empty list
		// leaves the description unchanged.
		if(!this.extensions.isEmpty()) this.description += " (" + StringUtils.join(this.extensions, ';') + ")";
	}

	/**
	 * Without a default extension; getDefaultExtension then gives null.
	 */
	public ExtensionFileFilter(String extensions, String description) {
		this(extensions, description, null);
	}

	public final String getPrimaryExtension() {
		// Needs at least one extension; returns the first token of the constructor's list.
		return extensions.get(0);
	}
	
	public final String getDefaultExtension() {
		return defaultExtension;
	}

	@Override
	public final String getDescription() {
		return description;
	}
	
	public final String getName() {
		return name;
	}

	/**
	 * Directories always pass so a chooser can navigate. The file name is lowercased and must end
	 * with a dot plus an extension, so "a.jpg" matches "jpg" but "ajpg" does not. Null is
	 * rejected.
	 */
	public final boolean accept(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				return true;
			}
			for (String extension : extensions) {
				if (file.getName().toLowerCase().endsWith("." + extension)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
