/*
 * Table of people that shows booleans as localized Yes/No, shows roles as localized names and
 * greys out the rows of inactive people. loadPeople installs a fresh PersonTableModel, swaps the
 * DAO listener that keeps it in sync, sizes the columns and sorts by the first column. The static
 * getLicensedUserCount reads the seat count from the stored serial number, and EditPersonDialog's
 * seat check also uses it.
 */
package com.branolio.ui.invitation;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.repository.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonTable extends StripedTable {
	private static Logger logger = LoggerFactory.getLogger(PersonTable.class.getName());

	private static final Color INACTIVE_COLOR = Color.GRAY;

	private PersonTableModel model;
	private PersonSyncListener personListener;

	public PersonTable() {
		super();
		setPreferredScrollableViewportSize(new Dimension(640, 480));
		initRenderers();
	}

	private void initRenderers() {
		DefaultTableCellRenderer booleanCellRenderer = new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// Null shows as empty text; any other value is cast to Boolean and shown as
				// localized Yes or No.
				setText((value != null) ? booleanText((Boolean) value) : "");
				setHorizontalAlignment(JLabel.CENTER);
			}

			private String booleanText(boolean booleanValue) {
				return (booleanValue) ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}

		};
		setDefaultRenderer(Boolean.class, booleanCellRenderer);

		DefaultTableCellRenderer roleCellRenderer = new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				if (value == null) {
					setText("");
				} else {
					// Each of the four known roles maps to its localized label, and null gives
					// empty text.
					PersonRole role = (PersonRole) value;
					if (role.equals(PersonRole.ADMIN)) {
						setText(I18nSupport.getString("person.role.admin"));
					} else if (role.equals(PersonRole.MANAGER)) {
						setText(I18nSupport.getString("person.role.manager"));
					} else if (role.equals(PersonRole.COWORKER)) {
						setText(I18nSupport.getString("person.role.coworker"));
					} else if (role.equals(PersonRole.INDIVIDUAL)) {
						setText(I18nSupport.getString("person.role.individual"));
					}
				}
				setHorizontalAlignment(JLabel.LEADING);
			}

		};
		setDefaultRenderer(PersonRole.class, roleCellRenderer);
	}

	/**
	 * Each call builds a new model and registers a new DAO listener, replacing the previous one.
	 * unregisterListener removes the current one.
	 */
	public void loadPeople(List<Person> people) {
		model = new PersonTableModel(people);
		setModel(model);

		// register listener to receive model updates
		unregisterListener();
		// The old listener is removed just before this, so each table has at most one
		// PersonSyncListener registered with the DAO.
		personListener = new PersonSyncListener(this, model);
		Repository.getInstance().getDAOAccess().getPersonDAO().addPersonDAOListener(personListener);

		new ColumnVisibilityManager(this);
		// Columns are first sized to their content, then column 0 is stretched to fill the rest of
		// the viewport.
		ColumnVisibilityManager.autosizeAllColumns(this);
		ColumnVisibilityManager.stretchColumnToViewport(this, 0);

		// The table starts sorted ascending by column 0.
		getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey[] { new RowSorter.SortKey(0, SortOrder.ASCENDING) }));
	}

	/**
	 * Does nothing when no listener is registered. The field is nulled after removal, so a second
	 * call is a no-op.
	 */
	public void unregisterListener() {
		if (personListener != null) {
			Repository.getInstance().getDAOAccess().getPersonDAO().removePersonDAOListener(personListener);
			personListener = null;
		}
	}

	/**
	 * Falls back to 1 seat when no license is read or parsing throws. Example: a null license
	 * gives 1, and a license with 10 seats gives 10.
	 */
	public static int getLicensedUserCount() {
		String serialNumber = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
		try {
			License license = LicenseParser.readLicense(serialNumber);
			if (license == null) {
				return 1;
			} else {
				return license.getSeats();
			}
		} catch (Exception e) {
			logger.warn("Can't find number of licensed users.", e);
			return 1;
		}
	}

	@Override
	protected Color getRowColor(int row, Color unselectedRowColor) {
		Color rowColor = unselectedRowColor;
		// Row -1 means there is no row, so the passed colour is kept unchanged.
		if (row != -1) {
			Person person = (Person) getRowValue(row);
			if (!person.getActive()) {
				rowColor = INACTIVE_COLOR;
			}
		}
		return rowColor;
	}

}
