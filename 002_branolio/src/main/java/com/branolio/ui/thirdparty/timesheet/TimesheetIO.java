package com.branolio.ui.thirdparty.timesheet;

import com.branolio.data.Client;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A program whose timesheet export files can be read: its name, the filter for its files and the
 * reader that turns a file into clients with their projects, tasks and time entries.
 */
public abstract class TimesheetIO {

	/** The sources offered by WizardPageLocateFile, in the order of their saved index. */
	public static final TimesheetIO[] VALUES = { new TimesheetIOiTimeSheet(), new TimesheetIOiTimeSheet3() };

	private final String name;

	protected TimesheetIO(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract FileFilter getFileFilter();

	public abstract List<Client> read(File file) throws Exception;
}
