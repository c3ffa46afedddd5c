/*
 * Shows one project's trips in a filterable table, with a filter bar above it and, below it, a
 * toolbar with an add button and a running summary. setProject must follow construction: it binds
 * the table to the project, restores the last saved filter choices from settings, and hides the
 * billing controls when the client's business has billing turned off. A change in the date range,
 * either choice panel or the search field runs applyFilters. applyFilters combines all four into
 * one AND filter on the table and saves the choices back to settings. Table model, column and
 * multi-row selection changes rebuild the summary text.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SearchField.SearchItem;
import com.branolio.common.swing.SolidBorder;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.RunMode;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

import org.apache.commons.lang.SystemUtils;

public class TripPanel extends JPanel {
   private JButton addButton;
   private TripTable2 table;
   private JLabel summaryLabel;
   private Project project;
   private DateRangeSelector dateRangePicker;
   private SearchField searchField;
   /**
    * Search targets for the search field. Each pairs a label with a key; the key is saved in
    * settings as the search type, and applyFilters maps each target to a registry filter.
    */
   private static final SearchItem creatorColumn;
   private static final SearchItem descriptionColumn;
   private static final SearchItem tagsColumn;
   private static final SearchItem rateColumn;
   private static final SearchItem invoiceColumn;
   private JLabel billingLabel;
   private ChoiceLinkPanel billingFilter;
   private JLabel invoicedLabel;
   private ChoiceLinkPanel serviceFilter;

   /**
    * Description and tags are always offered. Rate and invoice are added only with billing, and
    * creator only outside standalone mode; for example, billing off in standalone mode gives just
    * description and tags.
    */
   private static List<SearchItem> filterColumns(boolean billingEnabled, RunMode applicationMode) {
      List items = new ArrayList();
      items.add(descriptionColumn);
      items.add(tagsColumn);
      if (billingEnabled) {
         items.add(rateColumn);
         items.add(invoiceColumn);
      }

      if (!applicationMode.equals(RunMode.STANDALONE)) {
         items.add(creatorColumn);
      }

      return items;
   }

   public TripPanel() {
      this.initComponents();
   }

   public void setProject(Project project) {
      this.project = project;
      this.table.setProject(project);
      // The summary listener is added to the model the table holds after setProject, so summary
      // updates follow that model.
      this.table.getModel().addTableModelListener(new EdtTableModelListener() {
         public void onTableModelChanged(TableModelEvent tableModelEvent) {
            TripPanel.this.updateSummary();
         }
      });
      // Each setting is cast to the type its control expects; the saved search key selects the
      // search target whose key matches.
      String columnName = AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectTripSearchType);
      DateRange dateRange = (DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTripDateRange);
      Filter2 billingFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTripBillingStatusFilter);
      Filter2 serviceFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTripItemStatusFilter);
      this.dateRangePicker.setDateRange(dateRange);
      this.searchField.setSelectedKey(columnName);
      this.billingFilter.setValue(billingFilterValue);
      this.serviceFilter.setValue(serviceFilterValue);
      this.updateSummary();
      // Visibility of the billing controls follows the business of the project's client.
      this.updateForBusiness(project.getClient().getBusiness());
   }

   public void refresh() {
      this.table.releaseListeners();
   }

   private void initComponents() {
      this.table = new TripTable2();
      // The project field is read when the action runs, not when it is created, so the new trip
      // goes to whatever project setProject last set.
      this.table.setNewAction(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            BaseAction tripNewAction = ActionManager.getInstance().getAction(ActionIds.TRIP_NEW);
            tripNewAction.setArguments(new Object[]{TripPanel.this.project});
            tripNewAction.actionPerformed(e);
         }
      });
      this.table.setEditAction(ActionManager.getInstance().getAction(ActionIds.TRIP_EDIT));
      // updateSummary includes each total only when table.matchesFilter accepts its key, so adding
      // or removing a column reruns it; moves, margin changes and column selection do not.
      this.table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
         public void columnAdded(TableColumnModelEvent e) {
            TripPanel.this.updateSummary();
         }

         public void columnRemoved(TableColumnModelEvent e) {
            TripPanel.this.updateSummary();
         }

         public void columnMoved(TableColumnModelEvent e) {
         }

         public void columnMarginChanged(ChangeEvent e) {
         }

         public void columnSelectionChanged(ListSelectionEvent e) {
         }
      });
      this.table.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(this.table) {
         protected void onMultiRowSelectionChanged(ListSelectionEvent selectionEvent) {
            TripPanel.this.updateSummary();
         }
      });
      JScrollPane scrollPane = StripedTable.createStripedScrollPane(this.table);
      scrollPane.setBorder(new SolidBorder(1, 1, 1, 1));
      this.setOpaque(false);
      // Rows: filter bar, table growing to fill the space, a 6dlu gap, then the toolbar.
      this.setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
      CellConstraints cc = new CellConstraints();
      this.add(this.createFilterPanel(), cc.xy(1, 1));
      this.add(scrollPane, cc.xy(1, 2));
      this.add(this.createToolbar(), cc.xy(1, 4));
   }

   private JComponent createToolbar() {
      final JComponent toolbar = SwingUtils.createToolBar();
      if (SystemUtils.IS_OS_MAC_OSX) {
         // attach the window dragger lazily, on the first mouse move over the toolbar
         toolbar.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
               // The listener removes itself after the first move, so only one dragger is created,
               // for the frame found under DialogKeys.dialogKey.
               new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), toolbar);
               toolbar.removeMouseMotionListener(this);
            }
         });
      }

      // Same behaviour as the table's new action: the shared new-trip action runs with the current
      // project as its argument.
      this.addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16), new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            BaseAction tripNewAction = ActionManager.getInstance().getAction(ActionIds.TRIP_NEW);
            tripNewAction.setArguments(new Object[]{TripPanel.this.project});
            tripNewAction.actionPerformed(e);
         }
      });
      // updateSummary writes to this label, so the label must exist before the first summary
      // update; it is created here, after the table and the filter panel.
      this.summaryLabel = BottomBarPanel.createSmallLabel();
      this.updateSummary();
      toolbar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
      CellConstraints cc = new CellConstraints();
      toolbar.add(this.addButton, cc.xy(1, 1));
      toolbar.add(this.summaryLabel, cc.xy(3, 1));
      return toolbar;
   }

   private JPanel createFilterPanel() {
      // Values in both choice panels are Filter2 objects, labelled by their own getLabel.
      ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
         public String format(Object value) {
            return ((Filter2) value).getLabel();
         }
      };
      final PropertyChangeListener filterListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            TripPanel.this.applyFilters();
         }
      };
      this.dateRangePicker = new DateRangeSelector();
      this.dateRangePicker.setName("dateRangePicker.filter");
      // Offers all dates, then current periods, then previous periods, with null entries between
      // the groups.
      this.dateRangePicker.setRanges(Arrays.asList(DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR, null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR));
      this.dateRangePicker.addPropertyChangeListener("dateRange", filterListener);
      this.billingLabel = new JLabel(I18nSupport.getStringWithColon("trip.billing"));
      // Both choice panels start at Filter2.ANY until setProject restores the saved choice.
      this.billingFilter = new ChoiceLinkPanel(Arrays.asList((Object[]) (new Filter2[]{Filter2.ANY, FilterRegistry.billableTripFilter, FilterRegistry.tripNonBillableFilter})), labelFormatter);
      this.billingFilter.setName("billing.filter");
      // Each initial value is set before its listener is added, so building the panel does not run
      // applyFilters.
      this.billingFilter.setValue(Filter2.ANY);
      this.billingFilter.addPropertyChangeListener("object", filterListener);
      this.invoicedLabel = new JLabel(I18nSupport.getStringWithColon("trip.invoicedstatus.invoiced"));
      this.serviceFilter = new ChoiceLinkPanel(Arrays.asList((Object[]) (new Filter2[]{Filter2.ANY, FilterRegistry.invoicedTripFilter, FilterRegistry.tripUninvoicedFilter})), labelFormatter);
      this.serviceFilter.setName("service.filter");
      this.serviceFilter.setValue(Filter2.ANY);
      this.serviceFilter.addPropertyChangeListener("object", filterListener);
      this.searchField = new SearchField();
      this.searchField.setName("searchField.filter");
      this.searchField.setColumns(25);
      this.searchField.setDefaultItem(descriptionColumn);
      // Starts with billing targets included; setProject narrows the list through
      // updateForBusiness.
      this.searchField.setItems(filterColumns(true, (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
      this.searchField.addSearchListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            TripPanel.this.applyFilters();
         }
      });
      JPanel panel = new JPanel();
      panel.setOpaque(true);
      panel.setBorder(BorderFactory.createCompoundBorder(new SolidBorder(0, 1, 0, 1), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
      // Components sit in the odd columns 1 to 13 with 4dlu gaps, and the growing gap before
      // column 13 pushes the search field to the right edge.
      panel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
      panel.add(new JLabel(I18nSupport.getStringWithColon("trip.date")), new CellConstraints(1, 1));
      panel.add(this.dateRangePicker, new CellConstraints(3, 1));
      panel.add(this.billingLabel, new CellConstraints(5, 1));
      panel.add(this.billingFilter, new CellConstraints(7, 1));
      panel.add(this.invoicedLabel, new CellConstraints(9, 1));
      panel.add(this.serviceFilter, new CellConstraints(11, 1));
      panel.add(this.searchField, new CellConstraints(13, 1));
      ComponentUtils.setSizeVariant(panel, "small");
      return panel;
   }

   private void updateForBusiness(Business business) {
      // Hiding the billing controls does not reset them: applyFilters still puts their current
      // values into the AND filter.
      this.billingFilter.setVisible(business.isBillingEnabled());
      this.billingLabel.setVisible(business.isBillingEnabled());
      this.serviceFilter.setVisible(business.isBillingEnabled());
      this.invoicedLabel.setVisible(business.isBillingEnabled());
      this.searchField.setItems(filterColumns(business.isBillingEnabled(), (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
   }

   private void applyFilters() {
      Filter2 billable = (Filter2) this.billingFilter.getValue();
      Filter2 invoiced = (Filter2) this.serviceFilter.getValue();
      // These registry filters are shared static objects whose values are set in place here, so
      // they keep this panel's last values.
      Filter2 dateRangeFilter = FilterRegistry.tripStartDateFilter;
      dateRangeFilter.setValues(new Object[]{this.dateRangePicker.getDateRange()});
      // Description search is the default when the selected item matches none of the five targets.
      Filter2 searchFilter = FilterRegistry.tripDescriptionFilter;
      SearchItem column = this.searchField.getSelectedItem();
      if (column.equals(descriptionColumn)) {
         searchFilter = FilterRegistry.tripDescriptionFilter;
      } else if (column.equals(creatorColumn)) {
         searchFilter = FilterRegistry.tripCreatorFilter;
      } else if (column.equals(tagsColumn)) {
         searchFilter = FilterRegistry.tripTagFilter;
      } else if (column.equals(rateColumn)) {
         searchFilter = FilterRegistry.tripRateFilter;
      } else if (column.equals(invoiceColumn)) {
         searchFilter = FilterRegistry.tripInvoiceNumberSearch;
      }

      searchFilter.setValues(new Object[]{this.searchField.getText()});
      // A trip is shown only when all four filters accept it: billing status, invoiced status,
      // start date in range, and search text.
      this.table.setTableFilter(new AndFilter(Arrays.asList(billable, invoiced, dateRangeFilter, searchFilter)));
      // Saved after every filter change, so setProject restores the same choices next time.
      AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTripBillingStatusFilter, billable);
      AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTripItemStatusFilter, invoiced);
      AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTripSearchType, column.getKey());
      AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTripDateRange, this.dateRangePicker.getDateRange());
   }

   /**
    * Builds text such as the trip count followed by distance, duration and money totals. Each
    * total is added only when its key passes table.matchesFilter, and the parts are joined by a
    * comma and two spaces.
    */
   private void updateSummary() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(I18nSupport.getStringWithColon("trips") + " " + this.table.getTotalRowsCount());
      // Totals are computed over the same row values that the count reports.
      List trips = this.table.getTotalRowsValues();
      CompositeDistance totalDistance;
      Duration totalDuration;
      if (this.table.matchesFilter("trip.distance")) {
         totalDistance = Trip.getDistance(trips);
         buffer.append(",  ");
         buffer.append(I18nSupport.getStringWithColon("trip.distance") + " " + totalDistance);
      }

      if (this.table.matchesFilter("trip.duration")) {
         totalDuration = Trip.getDuration(trips);
         buffer.append(",  ");
         // The summed duration is passed as whole seconds to the clock formatter.
         buffer.append(I18nSupport.getStringWithColon("trip.duration") + " " + TimeFormats.formatClockDefault(totalDuration.getSeconds()));
      }

      if (this.table.matchesFilter("trip.total")) {
         MoneyBag totals = Trip.getTotal(trips);
         buffer.append(",  ");
         buffer.append(I18nSupport.getStringWithColon("trip.total") + " " + totals);
      }

      this.summaryLabel.setText(buffer.toString());
   }

   static {
      // Labels are resolved once when the class loads, so a later language change does not relabel
      // these items.
      creatorColumn = new SearchItem(I18nSupport.getString("trip.creator"), "creator");
      descriptionColumn = new SearchItem(I18nSupport.getString("trip.description"), "description");
      tagsColumn = new SearchItem(I18nSupport.getString("trip.tags"), "tags");
      rateColumn = new SearchItem(I18nSupport.getString("trip.rate"), "rate");
      invoiceColumn = new SearchItem(I18nSupport.getString("invoice"), "invoice");
   }
}
