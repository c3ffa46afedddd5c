/*
 * Shows projects in a ProjectTable, with a filter bar above it and a new/edit/delete button bar
 * with a totals line below it. The constructor builds the components and links table selection to
 * the ProjectDetailPanel. It then registers a business-DAO listener, restores the last filter
 * choices from Settings and applies them. Any change in the billing, status, date-range or search
 * controls runs applyFilters. That method combines the four controls into one AndFilter on the
 * table and writes the choices back to Settings. The totals text follows table-model events and
 * column add or remove events, and the button states follow row selection. dispose unregisters the
 * DAO listener and the table's listeners.
 */
package com.branolio.ui.clients;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.bric.plaf.TexturedButtonUI;
import com.branolio.action.ActionKeys;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.SearchList;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.project.ProjectDetailPanel;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.branolio.util.widgets.FilterMenuButton;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ProjectsPanel extends JPanel {

	private ProjectTable projectTable;

	protected JButton newButton;

	protected JButton editButton;

	protected JButton deleteButton;
	private JLabel totalsLabel;

	private FilterMenuButton filterPanel;

	private JLabel billingLabel;

	private ChoiceLinkPanel billingFilter;

	private ChoiceLinkPanel statusFilter;

	private DateRangeChooser dateRangeFilter;

	private SearchField searchField;

	/**
	 * Kept as a field so dispose can remove the same instance from the business DAO.
	 */
	private BusinessDAOListener businessListener;

	/**
	 * These six options are offered by the search field. applyFilters compares the selected option
	 * against these instances to pick a search filter, and projectSearchType stores their key
	 * strings.
	 */
	private static final SearchField.SearchItem nameKey = new SearchField.SearchItem(
			I18nSupport.getString("project.name"), "name");

	private static final SearchField.SearchItem numberKey = new SearchField.SearchItem(
			I18nSupport.getString("project.number"), "number");

	private static final SearchField.SearchItem referenceKey = new SearchField.SearchItem(
			I18nSupport.getString("project.reference"), "reference");

	private static final SearchField.SearchItem descriptionKey = new SearchField.SearchItem(
			I18nSupport.getString("project.description"), "description");

	private static final SearchField.SearchItem tagsKey = new SearchField.SearchItem(
			I18nSupport.getString("project.tags"), "tags");

	private static final SearchField.SearchItem notesKey = new SearchField.SearchItem(
			I18nSupport.getString("project.notes"), "notes");

	/**
	 * Receives the project selected in the table, or a refresh call when there is none.
	 */
	private ProjectDetailPanel controller;

	private JLabel clientLabel;

	public ProjectsPanel(ProjectDetailPanel controller) {
		super();
		this.controller = controller;
		// buildTable must run first: it creates the table and every filter control that the rest
		// of the constructor touches.
		buildTable();

		projectTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Intermediate events during a selection drag are skipped. When
						// getSelectedRowValue returns null, the controller is refreshed instead of
						// being given a project.
						if (!e.getValueIsAdjusting()) {
							Project project = (Project) ProjectsPanel.this.projectTable
									.getSelectedRowValue();
							if (project != null) {
								ProjectsPanel.this.controller
										.setProject(project);
							} else {
								ProjectsPanel.this.controller.refresh();
							}
						}
					}
				});

		businessListener = new BusinessDAOListener() {

			public void businessChanged(BusinessDAOEvent event) {
				// Acts only when the billing control's visibility disagrees with the business's
				// billing flag.
				if (billingFilter.isVisible() != event.getBusiness()
						.isBillingEnabled()) {
					updateBillingVisibility(event.getBusiness());
				}
			}

		};
		Repository.getInstance().getDAOAccess().getBusinessDAO()
				.addBusinessDAOListener(businessListener);

		/*
		 * Restore the stored filter state
		 */
		String type = Settings.getInstance().getString(
				PreferenceKeys.projectSearchType);
		Filter billing = (Filter) Settings.getInstance().getObject(
				PreferenceKeys.filterProjectBilling);
		Filter status = (Filter) Settings.getInstance().getObject(
				PreferenceKeys.filterProjectStatus);
		DateRange startDate = (DateRange) Settings.getInstance().getObject(
				PreferenceKeys.projectStartdaterange);
		// The stored choices are pushed into the controls, and applyFilters at the end makes the
		// table match them whether or not these setters notify listeners.
		searchField.setSelectedKey(type);
		billingFilter.setSelectedObject(billing);
		statusFilter.setSelectedObject(status);
		dateRangeFilter.setSelectedRange(startDate);

		filterPanel.setFilterStore(Settings.getInstance().getDimension(
				PreferenceKeys.projectFilterConfigurations));
		// Runs before the first applyFilters, so a stored billing choice is reset to ANY when
		// billing is disabled.
		updateBillingVisibility(Repository.getInstance().getData());

		applyFilters();
	}

	private void updateBillingVisibility(Business model) {
		if (!model.isBillingEnabled()) {
			// Resetting to ANY before hiding means a hidden billing control cannot keep narrowing
			// the table.
			billingFilter.setSelectedObject(Filter.ANY);
		}
		billingFilter.setVisible(model.isBillingEnabled());
		billingLabel.setVisible(model.isBillingEnabled());
	}

	/**
	 * Passes the clients to the table, then titles the panel. With exactly one client the title
	 * uses that client's name; an empty or multi-client list uses the "all clients" text.
	 */
	public void filterByClients(List<Client> clients) {
		projectTable.setClients(clients);
		String client = I18nSupport.getString("client.all");
		if (clients.size() == 1) {
			client = clients.get(0).getName();
		}
		clientLabel.setText(I18nSupport.getStringWithFormat(
				"projects.selectedclient", new Object[] { client }));
	}

	/**
	 * Until this runs, the business DAO holds the listener and, through it, this panel.
	 */
	public void dispose() {
		projectTable.removeListeners();
		Repository.getInstance().getDAOAccess().getBusinessDAO()
				.removeBusinessDAOListener(businessListener);
	}

	private void buildTable() {
		projectTable = new ProjectTable();

		/*
		 * Setup actions
		 */
		projectTable.setEditAction(ActionManager.getInstance().getAction(
				ActionKeys.PROJECT_EDIT));
		projectTable.setDeleteAction(ActionManager.getInstance().getAction(
				ActionKeys.PROJECT_DELETE));

		/*
		 * Setup model listeners
		 */
		projectTable.getModel().addTableModelListener(
				new TableModelListener() {

					// Any table-model change recomputes the totals line.
					public void tableChanged(TableModelEvent e) {
						updateTotals();
					}

				});

		/*
		 * Setup column model listeners
		 */
		projectTable.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {

					public void columnSelectionChanged(ListSelectionEvent e) {
						// Not interested.
					}

					public void columnMoved(TableColumnModelEvent e) {
						// Not interested.
					}

					public void columnMarginChanged(ChangeEvent e) {
						// Not interested.
					}

					// Totals are built only from visible columns, so adding or removing a column
					// rebuilds them. The other column events are ignored.
					public void columnRemoved(TableColumnModelEvent e) {
						updateTotals();
					}

					public void columnAdded(TableColumnModelEvent e) {
						updateTotals();
					}

				});

		/*
		 * Setup table listeners
		 */
		projectTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					// This is a second selection listener, separate from the one in the
					// constructor, and it only updates the button states.
					public void valueChanged(ListSelectionEvent e) {
						updateButtonStates();
					}

				});

		setOpaque(true);
		setBackground(Color.WHITE);

		clientLabel = new JLabel();
		clientLabel.setFont(clientLabel.getFont().deriveFont(Font.BOLD));
		clientLabel.setForeground(Color.DARK_GRAY);

		JScrollPane scrollPane = StripedTable.createStripedScrollPane(projectTable);
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
				StripedTable.BORDER_COLOR));

		// Rows are the client title, a gap, the filter bar, the table (which takes the extra
		// height), a gap, and the button bar.
		FormLayout layout = new FormLayout("min:grow",
				"fill:pref, 6dlu, fill:pref, fill:pref:grow, 6dlu, fill:pref");
		CellConstraints c = new CellConstraints();

		setLayout(layout);

		add(clientLabel, c.xy(1, 1));
		add(createFilterPanel(), c.xy(1, 3));
		add(scrollPane, c.xy(1, 4));
		add(createButtonPanel(), c.xy(1, 6));
	}

	private JComponent createButtonPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);

		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(ActionManager.getInstance().getAction(
				ActionKeys.PROJECT_NEW));
		newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		newButton.putClientProperty("JButton.segmentPosition", "first");
		newButton.putClientProperty("JComponent.sizeVariant", "small");
		// The button UI is overridden so getFocusPainting returns 0. The edit and delete buttons
		// below do the same.
		newButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton b) {
				return 0;
			}
		});

		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		// Edit and delete go through the table's createRowValueAction, while New uses its action
		// directly.
		editButton.addActionListener(projectTable.createRowValueAction(ActionManager
				.getInstance().getAction(ActionKeys.PROJECT_EDIT)));
		editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		editButton.putClientProperty("JButton.segmentPosition", "middle");
		editButton.putClientProperty("JComponent.sizeVariant", "small");
		editButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton b) {
				return 0;
			}
		});

		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.addActionListener(projectTable.createRowValueAction(ActionManager
				.getInstance().getAction(ActionKeys.PROJECT_DELETE)));
		deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		deleteButton.putClientProperty("JButton.segmentPosition", "last");
		deleteButton.putClientProperty("JComponent.sizeVariant", "small");
		deleteButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton b) {
				return 0;
			}
		});

		// The label and buttons must exist before updateButtonStates and updateTotals run here. At
		// this point the label has no parent yet, so updateTotals skips its visibility step.
		totalsLabel = BottomBarPanel.createSmallLabel();

		updateButtonStates();
		updateTotals();

		// The three segmented buttons sit in adjacent columns, and a growing gap pushes the totals
		// to the right edge.
		panel.setLayout(new FormLayout(
				"left:pref, left:pref, left:pref, 4dlu:grow, right:pref",
				"center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		panel.add(newButton, cc.xy(1, 1));
		panel.add(editButton, cc.xy(2, 1));
		panel.add(deleteButton, cc.xy(3, 1));
		panel.add(totalsLabel, cc.xy(5, 1));

		return panel;
	}

	public void requestFocus() {
		projectTable.requestFocus();
	}

	private JPanel createFilterPanel() {
		ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
			// Every choice offered to the two link panels, including Filter.ANY, is cast to
			// Filter2 for its label.
			public String format(Object object) {
				return ((Filter2) object).getLabel();
			}
		};

		PropertyChangeListener filterListener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent e) {
				applyFilters();
			}
		};

		// Kept as a field so updateBillingVisibility can hide the label together with the billing
		// control.
		billingLabel = new JLabel(I18nSupport.getStringWithColon("project.billing"));
		billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY,
				FilterRegistry.projectBillableFilter, FilterRegistry.uninvoicedBillableProjectFilter),
				labelFormatter);
		billingFilter.setName("billing.filter");
		billingFilter.setSelectedObject(Filter.ANY);
		billingFilter.addPropertyChangeListener("object",
				filterListener);

		statusFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY,
				FilterRegistry.activeProjectFilter,
				FilterRegistry.projectSuspendedFilter, FilterRegistry.projectCancelledFilter,
				FilterRegistry.projectFinishedFilter), labelFormatter);
		statusFilter.setName("status.filter");
		statusFilter.setSelectedObject(Filter.ANY);
		statusFilter.addPropertyChangeListener("object",
				filterListener);

		dateRangeFilter = new DateRangeChooser();
		dateRangeFilter.setName("startDateRangePicker.filter");
		dateRangeFilter.setRanges(Arrays.asList(DateRange.ALL_DATES, null,
				DateRange.THIS_MONTH, DateRange.THIS_YEAR,
				DateRange.LAST_MONTH, DateRange.LAST_YEAR));
		dateRangeFilter.addPropertyChangeListener(
				"dateRange", filterListener);

		searchField = new SearchField();
		searchField.setName("searchField.filter");
		searchField.setColumns(25);
		searchField.setOptions(Arrays.asList(nameKey, numberKey, referenceKey,
				descriptionKey, tagsKey, notesKey));
		searchField.addSearchListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyFilters();
			}
		});

		// The filter menu button receives the four filter controls. Each change to its "filters"
		// property copies its store into Settings and saves immediately.
		filterPanel = new FilterMenuButton(new ArrayList<JComponent>(Arrays.asList(
				billingFilter, dateRangeFilter, statusFilter, searchField)));
		filterPanel.addPropertyChangeListener("filters",
				new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent evt) {
						SearchList store = filterPanel
								.getFilterStore();
						Settings.getInstance()
								.setValue(
										PreferenceKeys.projectFilterConfigurations,
										new SearchList(store));
						Settings.getInstance().save();
					}
				});

		JPanel panel = StripedTable.createFiltersPanel();

		// Each filter is a label and control pair separated by 4dlu gaps. A growing gap pushes the
		// search field and the filter menu button to the right.
		panel
				.setLayout(new FormLayout(
						"left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, "
								+ "4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref",
						"center:19dlu:grow"));

		panel.add(new JLabel(I18nSupport.getStringWithColon("project.startdate")),
				new CellConstraints(1, 1));
		panel.add(dateRangeFilter, new CellConstraints(3, 1));

		panel.add(new JLabel(I18nSupport.getStringWithColon("project.status")),
				new CellConstraints(5, 1));
		panel.add(statusFilter, new CellConstraints(7, 1));

		panel.add(billingLabel, new CellConstraints(9, 1));
		panel.add(billingFilter, new CellConstraints(11, 1));

		panel.add(searchField, new CellConstraints(13, 1));
		panel.add(filterPanel, new CellConstraints(15, 1));

		ComponentUtils.setSizeVariant(panel, "small");

		return panel;
	}

	private void applyFilters() {

		// These locals shadow the fields of the same names and hold the selected Filter2 values.
		Filter2 billingFilter = (Filter2) this.billingFilter
				.getSelectedObject();

		Filter2 statusFilter = (Filter2) this.statusFilter
				.getSelectedObject();

		// The description filter is the default when the selected option matches none of the six
		// keys.
		Filter2 searchFilter = FilterRegistry.projectDescriptionFilter;
		SearchField.SearchItem key = searchField.getSelectedOption();
		if (key.equals(nameKey)) {
			searchFilter = FilterRegistry.projectNameSearch;
		} else if (key.equals(numberKey)) {
			searchFilter = FilterRegistry.projectNumberSearch;
		} else if (key.equals(referenceKey)) {
			searchFilter = FilterRegistry.projectReferenceFilter;
		} else if (key.equals(descriptionKey)) {
			searchFilter = FilterRegistry.projectDescriptionFilter;
		} else if (key.equals(tagsKey)) {
			searchFilter = FilterRegistry.projectTagFilter;
		} else if (key.equals(notesKey)) {
			searchFilter = FilterRegistry.projectNotesFilter;
		}
		// The registry filters are shared objects whose values are replaced in place. They keep
		// the latest search text and date range between calls.
		searchFilter.setValues(new Object[] { searchField.getText() });

		Filter2 date = FilterRegistry.projectStartDateFilter;
		date.setValues(new Object[] { dateRangeFilter.getSelectedRange() });

		// A project is shown only if all four filters accept it.
		projectTable.setTableFilter(new AndFilter(Arrays.asList(statusFilter,
				date, billingFilter, searchFilter)));

		/*
		 * Remember the current filter state
		 */
		Settings.getInstance().setValue(PreferenceKeys.filterProjectBilling,
				billingFilter);
		Settings.getInstance().setValue(PreferenceKeys.filterProjectStatus,
				statusFilter);
		Settings.getInstance().setValue(PreferenceKeys.projectSearchType,
				key.getKey());
		Settings.getInstance().setValue(
				PreferenceKeys.projectStartdaterange,
				dateRangeFilter.getSelectedRange());
	}

	public void selectProject(Project project) {
		// A null project leaves the current selection unchanged.
		if (project != null) {
			projectTable.setSelectedValue(project);
		}
	}

	public Project getSelectedProject() {
		return (Project) projectTable.getSelectedRowValue();
	}

	/**
	 * Appends one " label: total" part for each totals column that is visible. For example, with
	 * only project.totaltime visible, the text is a space, that label with its colon, a space and
	 * the duration. With no such column visible, the text is empty.
	 */
	private void updateTotals() {
		StringBuffer text = new StringBuffer();

		if (projectTable
				.isColumnVisible("project.totaltime")) {
			String total = projectTable.getTotalDuration();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.totaltime")
							+ " " + total);
		}

		if (projectTable
				.isColumnVisible("project.totaldistance")) {
			DistanceTotal total = projectTable.getTotalElapsed();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.totaldistance")
							+ " " + total);
		}

		if (projectTable
				.isColumnVisible("project.totalexpenses")) {
			MoneyBag total = projectTable.getTotalAmount();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.totalexpenses")
							+ " " + total);
		}

		if (projectTable
				.isColumnVisible("project.billabletotal")) {
			MoneyBag total = projectTable.getTotalExpenses();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.billabletotal")
							+ " " + total);
		}

		if (projectTable
				.isColumnVisible("project.billedtotal")) {
			MoneyBag total = projectTable.getTotalBilled();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.billedtotal")
							+ " " + total);
		}

		if (projectTable.isColumnVisible("project.total")) {
			MoneyBag total = projectTable.getTotalUnbilled();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.total") + " "
							+ total);
		}

		if (projectTable.isColumnVisible("project.profit")) {
			MoneyBag total = projectTable.getTotalProfit();
			text.append(" ").append(
					I18nSupport.getStringWithColon("project.profit") + " "
							+ total);
		}

		totalsLabel.setText(text.toString());
		// The parent is the button panel, which is shown only while the totals text is non-empty.
		if (totalsLabel.getParent() != null) {
			totalsLabel.getParent().setVisible(text.length() != 0);
		}
	}

	private void updateButtonStates() {
		// Edit needs exactly one selected project, Delete needs at least one, and New is always
		// enabled.
		List<Project> projects = (List<Project>) projectTable
				.getRowValues(projectTable.getSelectedRows());
		newButton.setEnabled(true);
		editButton.setEnabled(projects.size() == 1);
		deleteButton.setEnabled(!projects.isEmpty());
	}

}
