/*
 * Swing panel that lists a business's trips in a table, with a filter bar above it and action
 * buttons plus running totals below. The constructor builds widgets and layout, while setBusiness
 * restores saved filter choices from Settings, loads the table through the combined filter and
 * only then attaches the filter listeners. After that, each filter change goes through
 * applyFilters, which rebuilds the table filter and writes the choices back to Settings. Selection
 * changes drive button states, and model or column changes refresh the summary. release undoes the
 * listener registrations made by setBusiness.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.SearchField.SearchItem;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AllFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.SearchList;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BusinessView;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.branolio.util.widgets.FilterMenuButton;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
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

import org.apache.commons.lang.SystemUtils;
import org.joda.time.Duration;

public class TripPanel extends JPanel implements BusinessView {

	/**
	 * Its selection feeds updateButtonStates, and its totals and visible columns feed
	 * updateSummary.
	 */
	protected TripTable table = new TripTable();

	protected JButton exportButton;
	protected JButton newButton;
	protected JButton copyButton;
	protected JButton moveButton;
	protected JButton tagsButton;	
	protected JButton editButton;
	protected JButton deleteButton;
	
	/**
	 * Holds the text built by updateSummary.
	 */
	private JLabel summaryLabel;

	/**
	 * Menu button of saved filter configurations; each change to its "filters" property is written
	 * to Settings and saved at once.
	 */
	private FilterMenuButton filterPanel;
	private DateRangeChooser dateRangeFilter;
	private ChoiceLinkPanel clientFilter;
	private ChoiceLinkPanel projectFilter;
	private JLabel billingLabel;
	private ChoiceLinkPanel billingFilter;
	private JLabel invoicedLabel;
	private ChoiceLinkPanel serviceFilter;
	private SearchField searchField;		
	
	/**
	 * Registered in setBusiness and removed in release; it keeps the billing-related filters in
	 * step with the business billing flag.
	 */
	private BusinessDAOListener businessListener;
	
	/**
	 * Search options whose keys are stored in Settings as the search type; buildTableFilter maps
	 * each of them, by equals, to its own FilterRegistry filter.
	 */
	private static final SearchItem descriptionOption = new SearchField.SearchItem(I18nSupport.getString("trip.description"),   "description");
	private static final SearchItem tagsOption = new SearchField.SearchItem(I18nSupport.getString("trip.tags"),   "tags");
	private static final SearchItem rateOption = new SearchField.SearchItem(I18nSupport.getString("trip.rate"),   "rate");
	private static final SearchItem invoiceOption = new SearchField.SearchItem(I18nSupport.getString("invoice"),   "invoice");
	private static final SearchItem projectOption = new SearchField.SearchItem(I18nSupport.getString("client") + ";" + I18nSupport.getString("project"),   "project");
	
	/**
	 * Builds widgets, listeners and layout but loads no trips; the table is filled only by
	 * setBusiness.
	 */
	public TripPanel() {
		table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_EDIT));
		table.setDeleteAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_DELETE));
		// Only column additions and removals matter here, because updateSummary shows a total only
		// for columns the table currently contains.
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
			}
			
			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}
			
			@Override
			public void columnMarginChanged(ChangeEvent e) {
			}
			
			@Override
			public void columnRemoved(TableColumnModelEvent e) {
				updateSummary();
			}
			
			@Override
			public void columnAdded(TableColumnModelEvent e) {
				updateSummary();
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateButtonStates();
			}
		});
		// Acts only when the billing filter's visibility disagrees with the business billing flag,
		// so other business changes leave the filters untouched.
		businessListener = new BusinessDAOListener() {
			@Override
			public void businessChanged(BusinessDAOEvent ev) {
				if (billingFilter.isVisible() != ev.getBusiness().isBillingEnabled()) {
					updateBillingVisibility(ev.getBusiness());
				}
			}
		};
		
		JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);	
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, StripedTable.BORDER_COLOR));
	
        setOpaque(true);
        setBackground(Color.WHITE);
		// The filter bar and the table span all three columns, and the table row grows. The button
		// bar sits in column 2 between two 4dlu margins, below a 6dlu gap.
		setLayout(new FormLayout(
				"4dlu, fill:pref:grow, 4dlu",
				"fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));		
		CellConstraints cc = new CellConstraints();
		add(createFilterPanel(),        cc.xyw(1, 1,3));
		add(scrollPane,                 cc.xyw(1, 2,3));
		add(createButtonBar(),          cc.xy(2, 4));
	}
	
	/**
	 * Builds the New/Copy/Edit/Move/Delete segment group, the separate Tags and Export buttons and
	 * the summary label, then lays them out in a single row.
	 */
	private JComponent createButtonBar() {
		JPanel buttonBar = new JPanel();
		buttonBar.setOpaque(false);
		// On macOS, the first mouse movement over the bar creates a WindowDragger for the
		// secondary toolbar frame and this bar. The listener then removes itself, so this happens
		// only once.
		if (SystemUtils.IS_OS_MAC_OSX) {
			buttonBar.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), buttonBar);
					buttonBar.removeMouseMotionListener(this);
				}
			});		
		}
		
		/* NEW */
		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Chooses the date for the new trip: now if the selected range contains now, else
				// the range start, else its stop, else now. For example, a range lying wholly in
				// the past with a start date yields that start date.
				DateRange dateRange = dateRangeFilter.getSelectedRange();
				Date date = new Date();
			    if (dateRange.contains(new Date())) {
					date = new Date();
				} else if (dateRange.getStartDate() != null) {
					date = dateRange.getStartDate();
				} else if (dateRange.getStopDate() != null) {
					date = dateRange.getStopDate();
				}			
				// The template trip starts at a distance of 0 in the business default distance
				// unit.
				Distance distance = new Distance(Long.valueOf(0), Repository.getInstance().getData().getDefaultDistanceUnit());
				Trip trip = new Trip(date, "", date, "", distance, "", Boolean.valueOf(false), null);
				BaseAction action = ActionManager.getInstance().getAction(ActionKeys.TRIP_NEW);
				// The template is set as the argument of the shared TRIP_NEW action just before
				// the action is invoked.
				action.setArguments(new Object[]{trip});
				action.actionPerformed(e);
			}
		});
		// New is the first segment, Copy, Edit and Move are middle segments and Delete is the
		// last. Tags and Export each stand alone as "only".
		newButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		newButton.putClientProperty("JButton.segmentPosition", "first");
		newButton.putClientProperty("JComponent.sizeVariant", "small");		
		newButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});
		
		/* COPY */
		copyButton = new JButton(I18nSupport.getString("common.action.copy"));		
		// Copy, Edit, Tags, Move and Delete all go through table.createRowValueAction with their
		// own action key.
		copyButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_COPY)));		
		copyButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		copyButton.putClientProperty("JButton.segmentPosition", "middle");
		copyButton.putClientProperty("JComponent.sizeVariant", "small");		
		copyButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});		
				
		/* EDIT */
		editButton = new JButton(I18nSupport.getString("common.action.edit"));	
		editButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_EDIT)));		
		editButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		editButton.putClientProperty("JButton.segmentPosition", "middle");
		editButton.putClientProperty("JComponent.sizeVariant", "small");		
		editButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});

		/* TAGS */
		tagsButton = new JButton(I18nSupport.getString("expense.tags"));		
		tagsButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_EDIT_TAGS)));		
		tagsButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		tagsButton.putClientProperty("JButton.segmentPosition", "only");
		tagsButton.putClientProperty("JComponent.sizeVariant", "small");		
		tagsButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});		
		
		/* MOVE */
		moveButton = new JButton(I18nSupport.getString("common.action.move"));		
		moveButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_MOVE)));		
		moveButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		moveButton.putClientProperty("JButton.segmentPosition", "middle");
		moveButton.putClientProperty("JComponent.sizeVariant", "small");		
		moveButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});
		
		/* DELETE */
		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));		
		deleteButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_DELETE)));		
		deleteButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		deleteButton.putClientProperty("JButton.segmentPosition", "last");
		deleteButton.putClientProperty("JComponent.sizeVariant", "small");		
		deleteButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});			
		
		exportButton = new JButton(I18nSupport.getString("table.action.export"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The export action is fetched with the table as its argument and invoked with a
				// null event.
				ActionManager.getInstance().getAction(ActionKeys.TRIPS_EXPORT, new Object[]{table}).actionPerformed(null);
			}
		});
		exportButton.putClientProperty("JButton.buttonType", 
				"segmentedTextured");
		exportButton.putClientProperty("JButton.segmentPosition", "only");
		exportButton.putClientProperty("JComponent.sizeVariant", "small");		
		exportButton.setUI(new TexturedButtonUI() {
			public int getFocusPainting(AbstractButton button) {
				return 0;
			}
		});		
		
		summaryLabel = BottomBarPanel.createSmallLabel();
		// Both updates dereference every button and summaryLabel, so they must run after all of
		// them are created.
		updateButtonStates();
		updateSummary();
		
		// Columns 1 to 5 hold the segment group with no gaps, 7 holds Tags and 9 holds Export.
		// Column 10 is a growing gap that pushes the summary in column 11 to the right edge.
		buttonBar.setLayout(new FormLayout(
				"left:pref, left:pref, left:pref, left:pref, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, right:pref",
				"center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		buttonBar.add(newButton, cc.xy(1, 1));
		buttonBar.add(copyButton, cc.xy(2, 1));
		buttonBar.add(editButton, cc.xy(3, 1));
		buttonBar.add(moveButton, cc.xy(4, 1));
		buttonBar.add(deleteButton, cc.xy(5, 1));
		
		buttonBar.add(tagsButton, cc.xy(7, 1));

		buttonBar.add(exportButton, 			new CellConstraints(9,1));
	    buttonBar.add(summaryLabel,        		cc.xy           (11, 1));
		return buttonBar;
	}

	
	@Override
	public void requestFocus() {
		// Focus is passed to the table rather than kept by the panel.
		table.requestFocus();
	}
	

	/**
	 * @see com.branolio.ui.BusinessView#getComponent()
	 */
	@Override
	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * @see com.branolio.ui.BusinessView#release()
	 */
	@Override
	public void release() {
		// Counterpart of setBusiness, which registered businessListener with the business DAO.
		table.unbindListeners();
		Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
	}
	
	/**
	 * Vytvori filtracny panel.
	 * 
	 * @return filtracny panel.
	 */
	private JPanel createFilterPanel() {
		/* Client filter */
		ChoiceLinkPanel.LabelFormatter lbf = new ChoiceLinkPanel.LabelFormatter() {
			@Override
			public String format(Object value) {
				// Every choice in these panels is a Filter, so each label comes from
				// Filter.getLabel.
				return ((Filter)value).getLabel();
			}
		};		
		// Each choice panel starts at Filter.ANY; setBusiness later replaces that with the saved
		// selection.
		clientFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.tripClientActiveFilter, FilterRegistry.tripClientNotActiveFilter), lbf);
		clientFilter.setName("client.filter");
		clientFilter.setSelectedObject(Filter.ANY);
		
		/* Project filter */	
		projectFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.tripProjectFinishedFilter, FilterRegistry.tripProjectActiveFilter), lbf);
		projectFilter.setName("project.filter");
		projectFilter.setSelectedObject(Filter.ANY);

		/* Billing filter */
		billingLabel = new JLabel(I18nSupport.getStringWithColon("trip.billing"));		
		billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.tripBillableFilter, FilterRegistry.tripNonBillableFilter), lbf);
		billingFilter.setName("billing.filter");
		billingFilter.setSelectedObject(Filter.ANY);

		/* Invoiced filter */
		invoicedLabel = new JLabel(I18nSupport.getStringWithColon("trip.invoicedstatus.invoiced"));			
		serviceFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.tripInvoicedFilter, FilterRegistry.tripNotInvoicedFilter), lbf);
		serviceFilter.setName("service.filter");
		serviceFilter.setSelectedObject(Filter.ANY);

		/* DateRange filter */
		dateRangeFilter = new DateRangeChooser();
		dateRangeFilter.setName("dateRangePicker.filter");
		dateRangeFilter.setRanges(Arrays.asList(
				DateRange.ALL_DATES,
				null,
				DateRange.TODAY,
				DateRange.THIS_WEEK,
				DateRange.THIS_MONTH,
				DateRange.THIS_YEAR,
				DateRange.YESTERDAY,
				DateRange.LAST_WEEK,
				DateRange.LAST_MONTH,
				DateRange.LAST_YEAR));
		
		searchField = new SearchField();
		searchField.setName("searchField.filter");
		searchField.setColumns(25);
		searchField.setOptions(Arrays.asList(descriptionOption, tagsOption, rateOption, invoiceOption, projectOption));
		// The menu button receives every filter widget. It is kept in the field this.filterPanel,
		// which the local variable of the same name below shadows.
		filterPanel = new FilterMenuButton(new ArrayList<JPanel>(Arrays.<JPanel>asList(clientFilter, projectFilter, billingFilter, serviceFilter, searchField, dateRangeFilter)));
		// On each change, a new SearchList built from the button's filter store is set under
		// tripFilterConfigurations, and Settings are saved at once.
		filterPanel.addPropertyChangeListener("filters", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				SearchList filters = filterPanel.getFilterStore();
				Settings.getInstance().setValue(PreferenceKeys.tripFilterConfigurations, new SearchList(filters));
				Settings.getInstance().save();
			}
		});
		
		// This local panel is the bar that gets returned, while this.filterPanel is the menu
		// button placed in its last column.
		JPanel filterPanel = StripedTable.createFiltersPanel();	
		filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		// Odd columns hold labels and widgets and even columns are 4dlu gaps. The gap at column 20
		// grows, pushing the search field and the menu button to the right.
		filterPanel.setLayout(new FormLayout(
				"left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref",                // columns
				"center:19dlu:grow")); // rows
		CellConstraints cc = new CellConstraints();
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("client")),   cc.xy(1, 1));
		filterPanel.add(clientFilter,                                     	    cc.xy(3, 1));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("project")),  cc.xy(5, 1));
		filterPanel.add(projectFilter,                                          cc.xy(7, 1));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("trip.date")),      cc.xy(9, 1));
		filterPanel.add(dateRangeFilter,                                        cc.xy(11, 1));
		filterPanel.add(billingLabel,                                           cc.xy(13, 1));
		filterPanel.add(billingFilter,                                          cc.xy(15, 1));
		filterPanel.add(invoicedLabel,                                          cc.xy(17, 1));
		filterPanel.add(serviceFilter,                                          cc.xy(19, 1));		
        filterPanel.add(searchField,                                 		    cc.xy(21, 1));
        filterPanel.add(this.filterPanel,                                 		    cc.xy(23, 1));
		ComponentUtils.setSizeVariant(filterPanel, "small");

		return filterPanel;
	}
	
	/**
	 * @see com.branolio.ui.BusinessView#setBusiness(com.branolio.data.Business)
	 */
	@Override
	public void setBusiness(Business business) {
		// Saved choices are restored before the filter listeners are attached at the end of this
		// method, so restoring them calls neither applyFilters nor the Settings writes it
		// performs.
		dateRangeFilter.setSelectedRange((DateRange)Settings.getInstance().getObject(PreferenceKeys.tripDaterange));
		searchField.selectByKey(Settings.getInstance().getString(PreferenceKeys.tripSearchType));
		searchField.setText(Settings.getInstance().getString(PreferenceKeys.tripSearchText));
		clientFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTripClientStatus));
		projectFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTripProjectStatus));
		billingFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTripBillingStatus));
		serviceFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTripServiceStatus));
		filterPanel.setFilterStore(Settings.getInstance().getSearchList(PreferenceKeys.tripFilterConfigurations));
		// Paired with the removal in release.
		Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessListener);
	
		// Runs before the table is loaded, so that with billing off the billing and invoiced
		// filters are already reset to ANY when buildTableFilter reads them.
		updateBillingVisibility(business);
		
		table.loadBusiness(business, buildTableFilter());
		// Attached after loadBusiness, to whichever model the table holds at that point.
		table.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				updateSummary();
			}
		});		
		updateSummary();

		// One listener serves the four choice panels through "object" and the date chooser through
		// "dateRange"; the search field applies filters on its action event instead.
		PropertyChangeListener l = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				applyFilters();
			}
		};
		clientFilter.addPropertyChangeListener("object", l);
		projectFilter.addPropertyChangeListener("object", l);
		billingFilter.addPropertyChangeListener("object", l);
		serviceFilter.addPropertyChangeListener("object", l);
		dateRangeFilter.addPropertyChangeListener("dateRange", l);
		searchField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyFilters();
			}
		});
	}
	
	/**
	 * Shows or hides the billing and invoiced filters according to the business billing flag. With
	 * billing off, both are reset to ANY, and the rate and invoice search options are dropped. For
	 * example, billing off while searching by rate leaves description, tags and project as
	 * options, with description selected.
	 */
	private void updateBillingVisibility(Business business) {
		/* Aktualizace bilingu */
		if (!business.isBillingEnabled()) {
			billingFilter.setSelectedObject(Filter.ANY);
		}		
		billingFilter.setVisible(business.isBillingEnabled());
		billingLabel.setVisible(business.isBillingEnabled());
		
		/* Aktualizace faktur */
		if (!business.isBillingEnabled()) {
			serviceFilter.setSelectedObject(Filter.ANY);
		}			
		serviceFilter.setVisible(business.isBillingEnabled());
		invoicedLabel.setVisible(business.isBillingEnabled());
		
		// The current option is read before setOptions replaces the list, so it can be reselected
		// afterwards.
		SearchItem searchOption = searchField.getSelectedOption(); 
		if (business.isBillingEnabled()) {			
			searchField.setOptions(Arrays.asList(descriptionOption, tagsOption, rateOption, invoiceOption, projectOption));
		} else {
			searchField.setOptions(Arrays.asList(descriptionOption, tagsOption, projectOption));			
			// Compared by key. A hidden rate or invoice option falls back to description, so the
			// selection always names an offered option.
			if (searchOption.getKey().equals(invoiceOption.getKey()) || searchOption.getKey().equals(rateOption.getKey())) {
				searchOption = descriptionOption;				
			}			
		}		
		searchField.setSelectedOption(searchOption);
	}
	
	/**
	 * Aplikacia zvolenych filtrov.
	 */
	private void applyFilters() {
		// The table filter is rebuilt first, then every current choice is set in Settings; unlike
		// the configuration listener, this method does not call save.
		table.setTableFilter(buildTableFilter());		

		Settings.getInstance().setValue(PreferenceKeys.filterTripClientStatus, clientFilter.getSelectedObject());
		Settings.getInstance().setValue(PreferenceKeys.filterTripProjectStatus, projectFilter.getSelectedObject());
		Settings.getInstance().setValue(PreferenceKeys.filterTripBillingStatus, billingFilter.getSelectedObject());
		Settings.getInstance().setValue(PreferenceKeys.filterTripServiceStatus, serviceFilter.getSelectedObject());
		Settings.getInstance().setValue(PreferenceKeys.tripSearchType, searchField.getSelectedOption().getKey());
		Settings.getInstance().setValue(PreferenceKeys.tripSearchText, searchField.getText());
		Settings.getInstance().setValue(PreferenceKeys.tripDaterange, dateRangeFilter.getSelectedRange());
	}
	
	/**
	 * Collects the four choice filters, the date range filter and one search filter chosen by the
	 * search option into a single AllFilter.
	 */
	private Filter buildTableFilter() {
		Filter clientFilterItem = (Filter)clientFilter.getSelectedObject();
		Filter projectFilterItem = (Filter)projectFilter.getSelectedObject();
		Filter billingFilterItem = (Filter)billingFilter.getSelectedObject();
		Filter serviceFilterItem = (Filter)serviceFilter.getSelectedObject();
		// setArgs is called on the shared FilterRegistry instance itself, so each call re-targets
		// that same object to the currently selected range.
		Filter dateRangeFilterItem = FilterRegistry.tripDateRangeFilter;
		dateRangeFilterItem.setArgs(new Object[]{dateRangeFilter.getSelectedRange()});
		
		// Description stays the default if the selected option equals none of the five.
		Filter searchFieldFilterItem = FilterRegistry.tripDescriptionFilter;
		
		SearchItem searchOption = searchField.getSelectedOption();
		        
        if (searchOption.equals(descriptionOption)) {
        	searchFieldFilterItem = FilterRegistry.tripDescriptionFilter;
        } else if (searchOption.equals(tagsOption)) {
            searchFieldFilterItem = FilterRegistry.tripTagsFilter;
        } else if (searchOption.equals(rateOption)) {
            searchFieldFilterItem = FilterRegistry.tripRateFilter;
        } else if (searchOption.equals(invoiceOption)) {
        	searchFieldFilterItem = FilterRegistry.tripInvoiceFilter;
        } else if (searchOption.equals(projectOption)) {
        	searchFieldFilterItem = FilterRegistry.tripClientProjectFilter;
        }
        
        // The raw search text is the only argument of whichever search filter was chosen.
        searchFieldFilterItem.setArgs(new Object[]{searchField.getText()});
        
		return new AllFilter(Arrays.asList(clientFilterItem, projectFilterItem, billingFilterItem, serviceFilterItem, dateRangeFilterItem, searchFieldFilterItem));
	}
	
	/**
	 * Aktualizuje sumaricky riadok.
	 */
	private void updateSummary() {
		// Adds a part only for each of the distance, duration and total columns that the table
		// currently contains, and each part is preceded by a space. For example, with only the
		// distance column present, the text is a space, the colon-suffixed label, a space and the
		// total distance.
		StringBuffer buf = new StringBuffer();
	    if (table.containsItem("trip.distance")) {
	        DistanceTotal totalDistance = table.getTotalDistance();
	        buf.append(" ");
	        buf.append(I18nSupport.getStringWithColon("trip.distance") + " " + totalDistance);
	    }
	    if (table.containsItem("trip.duration")) {
	    	Duration totalDuration = table.getTotalDuration();
	        buf.append(" ");
	        // getStandardSeconds drops leftover milliseconds, so 5,400,500 ms is formatted from
	        // 5,400 seconds.
	        buf.append(I18nSupport.getStringWithColon("trip.duration") + " " + DurationFormat.formatClock(totalDuration.getStandardSeconds(), false));
	    }
	    if (table.containsItem("trip.total")) {
	    	MoneyBag totalMoney = table.getTotalMoney();
	        buf.append(" ");
	        buf.append(I18nSupport.getStringWithColon("trip.total") + " " + totalMoney);
	    } 
	    summaryLabel.setText(buf.toString());
	}
	
	/**
	 * Aktualizuje aktivovanost buttonov.
	 */
	private void updateButtonStates() {
		// New is always enabled. Copy and Edit need exactly one selected row, while Tags, Move and
		// Delete need at least one. Edit, Move and Delete are also disabled when Trip.hasInvoiced
		// is true for the selection. For example, two selected rows for which it is false enable
		// Move, Delete and Tags but not Copy or Edit.
		List<Trip> rows = table.getRowValues(table.getSelectedRows());
		boolean isEditable = !Trip.hasInvoiced(rows);
		newButton.setEnabled(true);
		copyButton.setEnabled(rows.size() == 1);
		editButton.setEnabled(isEditable && rows.size() == 1);
		moveButton.setEnabled(isEditable && !rows.isEmpty());
		deleteButton.setEnabled(isEditable && !rows.isEmpty());
		tagsButton.setEnabled(!rows.isEmpty());
	}
}
