/*
 * Displays time entries in a striped Swing table that can be bound to a business and filter, and
 * follows repository changes once bound. bind builds the table model, shows billing columns only
 * for billing-enabled businesses, restores saved column and sort settings, and registers one
 * listener with five DAOs. unbind removes the column manager and those DAO registrations, and bind
 * calls it first so rebinding does not stack listeners. Per-type renderers turn cell values into
 * text, and rows for invoiced entries are painted gray.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.Interval;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table that displays {@link TimeEntry} entities.
 *
 * @see TimeEntryTableModel
 * @see TimeEntryPopupMenu
 */
class TimeEntryTable extends StripedTable {

	/**
	 * Stays null until the first bind, and the total getters return zero values while it is null.
	 */
	private TimeEntryTableModel model;
	private TimeEntryTableListener listener;

	private TableColumnManager columns;

	/**
	 * Creates a new table.
	 */
	public TimeEntryTable() {
		// The preferred viewport width is the saved window width minus 20, truncated to an int: a
		// width of 1024.0 gives 1004. The height is fixed at 100.
		int size = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth() - 20;
		this.setPreferredScrollableViewportSize(new Dimension(size, 100));
		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		registerRenderers7();
		registerPopupMenu();
	}

	/**
	 * Null cells show "N/A", except Boolean and Invoice cells, which show empty text.
	 */
	private void registerRenderers7() {
		this.setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Client) value).getName());
			}
		});

		this.setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Project) value).getName());
			}
		});

		this.setDefaultRenderer(Task.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Task) value).getName());
			}
		});

		this.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "" : yesNo(((Boolean) value).booleanValue()));
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			private String yesNo(boolean value) {
				return value ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});

		this.setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Tags) value).toString());
			}
		});

		this.setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				// The elapsed time is divided by 1000 with integer division before clock
				// formatting, so 5400999 becomes 5400.
				setText((value == null) ? "N/A" : DurationFormat.formatClock(((Interval) value).getElapsedTime() / 1000L, false));
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});

		this.setDefaultRenderer(BigDecimal.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : value.toString());
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});

		this.setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText((value == null) ? "" : ((Invoice) value).getNumber());
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
	}

	/**
	 * With exactly one row selected, the selection moves to the row under the pointer and the menu
	 * acts on that entry. With several rows selected, the menu acts on all of them. With no rows
	 * selected, no menu is shown.
	 */
	protected void showPopup(Component grid, int x, int y) {
		List<TimeEntry> timeEntries = getSelectedRowValues();
		if (timeEntries.size() == 1) {
			// select the row under the mouse
			int rowIndex = this.rowAtPoint(new Point(x, y));
			this.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);

			// the selected row may have no value
			TimeEntry timeEntry = (TimeEntry) getSelectedRowValue();
			if (timeEntry != null) {
				new TimeEntryPopupMenu(timeEntry).show(grid, x, y);
			}
		} else if (timeEntries.size() > 1) {
			new TimeEntryPopupMenu(timeEntries).show(grid, x, y);
		}
	}

	/*
	* Public API
	*/

	/**
	 * Binds interface components to data objects.
	 *
	 * @param business a business object that provides access to clients, projects, tasks and time entries.
	 * @param filter   a filter passed to the table model.
	 * @see #unbind()
	 */
	public void bind(Business business, Filter filter) {
		// Detaches any previous column manager and DAO listener, so calling bind again replaces
		// the old bindings rather than adding to them.
		unbind();

		model = new TimeEntryTableModel(business, filter);
		this.setModel(model);

		columns = new TableColumnManager(this);
		// Billing columns are visible only when the business has billing enabled. Defaults are
		// applied before the saved settings are loaded, so the stored layout overrides them.
		columns.showColumns(model.getBillingColumnIds(), business.isBillingEnabled().booleanValue());
		columns.resetToDefault();
		columns.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiTimesheetColumnsSettings));
		// Every column change writes the whole layout back to the same preference key it was
		// loaded from.
		columns.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				Settings.getInstance().setValue(PreferenceKeys.uiTimesheetColumnsSettings, columns.saveSettings());
			}
		});

		// A single listener instance is shared by all five DAOs, and unbind removes exactly this
		// instance from each of them.
		listener = new TimeEntryTableListener(this, model, columns);

		DAOAccess dao = Repository.getInstance().getDAOAccess();
		dao.getBusinessDAO().addBusinessDAOListener(listener);
		dao.getClientDAO().addClientDAOListener(listener);
		dao.getProjectDAO().addProjectDAOListener(listener);
		dao.getTaskDAO().addTaskDAOListener(listener);
		dao.getTimeEntryDAO().addTimeEntryDAOListener(listener);

		// The saved sort column and order are applied first, and later sort changes are stored
		// under the same two keys.
		TableSortSync.restoreSortState(this, PreferenceKeys.uiTimesheetSortingColumn, PreferenceKeys.uiTimesheetSortingOrder);
		TableSortSync.bindSortListener(this, PreferenceKeys.uiTimesheetSortingColumn, PreferenceKeys.uiTimesheetSortingOrder);
	}

	/**
	 * Detaches the time entry table from all data sources.
	 *
	 * @see #bind(Business, Filter)
	 */
	public void unbind() {
		// Both checks make unbind a no-op before the first bind and on repeated calls.
		if (columns != null) {
			columns.uninstall();
			columns = null;
		}

		if (listener != null) {
			DAOAccess dao = Repository.getInstance().getDAOAccess();
			dao.getBusinessDAO().removeBusinessDAOListener(listener);
			dao.getClientDAO().removeClientDAOListener(listener);
			dao.getProjectDAO().removeProjectDAOListener(listener);
			dao.getTaskDAO().removeTaskDAOListener(listener);
			dao.getTimeEntryDAO().removeTimeEntryDAOListener(listener);
			listener = null;
		}
	}

	/**
	 * Reports whether the given column is currently visible, and returns false while the table is
	 * unbound.
	 */
	public boolean contains(Object columnId) {
		if (columns != null) {
			return columns.isColumnVisible(columnId);
		} else {
			return false;
		}
	}

	public String getTotalTime() {
		if (model != null) {
			return model.getTotalTimeText();
		} else {
			return DurationFormat.formatClock(0L, false);
		}
	}

	/**
	 * While the table is unbound, returns the decimal form of zero time.
	 */
	public BigDecimal getTotalHours() {
		if (model != null) {
			return model.getTotalDecimalTime();
		} else {
			return TimeEntry.getTimeAsDecimal(0L, false, false);
		}
	}

	protected Color getRowColor(int rowIndex, Color defaultColor) {
		// An index of -1 keeps the default color instead of looking up a row value.
		if (rowIndex == -1) {
			return defaultColor;
		}

		// Assumes every row value is a TimeEntry, and invoiced entries are shown in gray.
		if (((TimeEntry) getRowValue(rowIndex)).isInvoiced()) {
			return Color.GRAY;
		} else {
			return defaultColor;
		}
	}
}
