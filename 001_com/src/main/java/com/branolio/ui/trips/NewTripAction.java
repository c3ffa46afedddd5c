/*
 * Opens the new-trip dialog with a project and a draft trip taken from what the main window shows.
 * The project comes from the dashboard view. The draft's start and end are set from the date range
 * the active section has saved. Project or Trip arguments passed to the action replace these
 * defaults before the dialog is built.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Action implementation that creates a new trip by calling up "New trip" dialog.
 * 
 */
public class NewTripAction extends BaseAction {

	public NewTripAction() {
		super(I18nSupport.getString("trip.action.new"));

		// R is both the menu mnemonic and, with the platform's menu shortcut modifier, the
		// keyboard accelerator.
		putValue(MNEMONIC_KEY, KeyEvent.VK_R);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()));
	}

	@Override
	public void perform() {
		Project project = findSelectedProject();
		Trip trip = newTripForView(project);

		// Project is specified (passed) - it will take precedence over others.
		for (int i = 0; arguments != null && i < arguments.length; i++) {
			// When several arguments share a type, the last one wins.
			Object argument = arguments[i];
			if (argument instanceof Project)
				project = (Project) argument;
			else if (argument instanceof Trip)
				trip = (Trip) argument;
		}
		// Clearing the arguments limits them to this invocation, so a later perform without
		// arguments falls back to the window's defaults.
		arguments = null;

		JFrame frame = WindowManager.getInstance().getActiveFrame();
		NewTripDialog dlg = new NewTripDialog(frame, project, trip);
		dlg.pack();
		dlg.setLocationRelativeTo(frame);
		dlg.setVisible(true);
	}

	/**
	 * Returns a project only when the main window is the active frame and its dashboard section is
	 * showing; otherwise null.
	 */
	private static Project findSelectedProject() {
		MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey)
				&& mainFrame.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {

			Project project = mainFrame.getCurrentView().getProject();
			return project;
		}
		return null;
	}

	/**
	 * The section picks which saved range sets the date: dashboard uses projectTripDateRange,
	 * trips uses tripDateRange. Any other section, or an inactive main window, yields null. Start
	 * and end get the same instant.
	 */
	private static Trip newTripForView(Project project) {
		MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		if (!WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey)) {
			return null;
		}

		if (mainFrame.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			DateRange dateRange = (DateRange) AppSettings.getInstance().getRawValue(
					com.branolio.config.AppSettings.projectTripDateRange);
			Date date = chooseDate(dateRange);

			Trip trip = Trip.createDefaultTrip(project);
			trip.setStartTime(date);
			trip.setEndTime(date);
			return trip;
		}
		if (mainFrame.getCurrentSection().equals(ViewType.TRIPS_TYPE)) {
			DateRange dateRange = (DateRange) AppSettings.getInstance().getRawValue(
					com.branolio.config.AppSettings.tripDateRange);
			Date date = chooseDate(dateRange);

			Trip trip = Trip.createDefaultTrip(project);
			trip.setStartTime(date);
			trip.setEndTime(date);
			return trip;
		}

		return null;
	}

	/**
	 * Uses now if the range contains it; otherwise the range start, then the range stop, then now.
	 * For example, a past range with a start date gives that start.
	 */
	private static Date chooseDate(DateRange dateRange) {
		Date date = new Date();
		if (dateRange.contains(new Date())) {
			date = new Date();
		} else if (dateRange.getStartDate() != null) {
			date = dateRange.getStartDate();
		} else if (dateRange.getStopDate() != null) {
			date = dateRange.getStopDate();
		}
		return date;
	}}
