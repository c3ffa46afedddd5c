/*
 * Shows the trips of one project in a filterable table, with a filter bar above it and a button
 * bar with totals below. loadProject binds the table to a project and restores the filters saved
 * in Settings. It then refreshes the buttons, the totals and which filters apply to the project's
 * business. Changing any filter runs applyFilters, which merges the four criteria into one table
 * filter and saves them back to Settings. Table model, column and selection events keep the totals
 * label and button states current, and the buttons pass the selected rows to shared actions looked
 * up in ActionManager.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AllFilter;
import com.branolio.common.filter.Filter;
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
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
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

public class TripListPanel extends JPanel {

  private JButton newButton;
  private JButton copyButton;
  private JButton moveButton;
  private JButton editButton;
  private JButton deleteButton;
  /**
   * Created first in initTable, before the filter and button panels that read it and register
   * listeners on it.
   */
  private TripTable2 table;
  private JLabel totalLabel;

  /**
   * Set only by loadProject. The new button passes it to the new-trip action, so it is null until
   * a project is loaded.
   */
  private Project project;

  private DateRangeChooser dateRangeFilter;

  private SearchField searchField;
  /**
   * Shared search options. applyFilters chooses a query filter by which option is selected, and
   * the option's key string is what gets saved as the search type.
   */
  private static final SearchField.SearchItem descriptionAttribute = new SearchField.SearchItem(I18nSupport.getString("trip.description"),
      "description");
  private static final SearchField.SearchItem tagsAttribute = new SearchField.SearchItem(I18nSupport.getString("trip.tags"), "tags");
  private static final SearchField.SearchItem rateAttribute = new SearchField.SearchItem(I18nSupport.getString("trip.rate"), "rate");
  private static final SearchField.SearchItem invoiceAttribute = new SearchField.SearchItem(I18nSupport.getString("invoice"), "invoice");

  private JLabel billingLabel;
  private ChoiceLinkPanel billingFilter;
  private JLabel invoicedLabel;
  private ChoiceLinkPanel serviceFilter;

  /**
   * Only builds the widgets; no project data is loaded until loadProject is called.
   */
  public TripListPanel() {
    initTable();
  }

  public void loadProject(Project project) {
    this.project = project;
    this.table.load(project);
    // Adds a listener, on each call, to the model the table holds after loading. It recomputes the
    // totals whenever that model reports a change.
    this.table.getModel().addTableModelListener(new TableModelListener() {

      public void tableChanged(TableModelEvent e) {
        updateTotals();
      }
    });

    // Set saved filter values
    String searchType = Settings.getInstance().getString(PreferenceKeys.projectTripSearchType);
    // The saved values are cast to the types applyFilters stores: the search type as a key String,
    // and the date range and both filters as objects.
    DateRange dateRange = (DateRange) Settings.getInstance().getObject(PreferenceKeys.projectTripDaterange);
    Filter billingFilterValue = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterProjectTripBillingStatus);
    Filter serviceFilterValue = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterProjectTripItemStatus);

    this.dateRangeFilter.setSelectedRange(dateRange);
    this.searchField.selectByKey(searchType);
    this.billingFilter.setSelectedObject(billingFilterValue);
    this.serviceFilter.setSelectedObject(serviceFilterValue);

    updateButtonStates();
    updateTotals();
    // Runs after the saved search option is restored, so a saved rate or invoice option falls back
    // to description when billing is off for the client's business.
    updateFilterVisibility(project.getClient().getBusiness());
  }

  public void refresh() {
    table.dispose();
  }

  private void initTable() {
    table = new TripTable2();
    table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_EDIT));
    // Only column additions and removals trigger a recount of the totals; moves, margin changes
    // and column selection changes are ignored.
    table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

      public void columnSelectionChanged(ListSelectionEvent e) {
      }

      public void columnMoved(TableColumnModelEvent e) {
      }

      public void columnMarginChanged(ChangeEvent e) {
      }

      public void columnRemoved(TableColumnModelEvent e) {
        updateTotals();
      }

      public void columnAdded(TableColumnModelEvent e) {
        updateTotals();
      }
    });
    // Any change to the row selection re-evaluates which buttons apply to the selected trips.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        updateButtonStates();
      }
    });
    JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
    scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, StripedTable.BORDER_COLOR));

    setOpaque(true);
    setBackground(Color.WHITE);
    // A single column whose rows are the filter bar, the table taking the remaining height, a 6dlu
    // gap and the button bar.
    setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
    CellConstraints cc = new CellConstraints();
    add(createFilterPanel(), cc.xy(1, 1));
    add(scrollPane, cc.xy(1, 2));
    add(createButtonPanel(), cc.xy(1, 4));
  }

  private JComponent createButtonPanel() {

    final JPanel panel = new JPanel();
    panel.setOpaque(false);

    // On Mac OS X the bar is set up to drag the window. The dragger is created on the first mouse
    // move, and the listener then removes itself, so it is installed only once.
    if (SystemUtils.IS_OS_MAC_OSX) {
      // Set window draggability
      panel.addMouseMotionListener(new MouseMotionAdapter() {

        @Override
        public void mouseMoved(MouseEvent e) {
          new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), panel);
          panel.removeMouseMotionListener(this);
        }
      });
    }

    newButton = new JButton(I18nSupport.getString("common.action.new"));
    // The new button ignores the selection: it passes the current project to the new-trip action
    // and calls it directly.
    newButton.addActionListener(new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        BaseAction action = ActionManager.getInstance().getAction(ActionKeys.TRIP_NEW);
        action.setArguments(new Object[] { project });
        action.actionPerformed(e);
      }
    });
    copyButton = new JButton(I18nSupport.getString("common.action.copy"));
    // Copy, edit, move and delete are connected to the shared actions through the table's
    // createRowValueAction rather than called directly.
    copyButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_COPY)));
    // These client properties style the five buttons as one segmented group, with first, three
    // middle and last matching the order they are laid out.
    copyButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    copyButton.putClientProperty("JButton.segmentPosition", "middle");
    copyButton.putClientProperty("JComponent.sizeVariant", "small");
    copyButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton button) {
        return 0;
      }
    });
    newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    newButton.putClientProperty("JButton.segmentPosition", "first");
    newButton.putClientProperty("JComponent.sizeVariant", "small");
    newButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton button) {
        return 0;
      }
    });
    editButton = new JButton(I18nSupport.getString("common.action.edit"));
    editButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_EDIT)));
    editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    editButton.putClientProperty("JButton.segmentPosition", "middle");
    editButton.putClientProperty("JComponent.sizeVariant", "small");
    editButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton button) {
        return 0;
      }
    });
    moveButton = new JButton(I18nSupport.getString("common.action.move"));
    moveButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_MOVE)));
    moveButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    moveButton.putClientProperty("JButton.segmentPosition", "middle");
    moveButton.putClientProperty("JComponent.sizeVariant", "small");
    moveButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton button) {
        return 0;
      }
    });
    deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TRIP_DELETE)));
    deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    deleteButton.putClientProperty("JButton.segmentPosition", "last");
    deleteButton.putClientProperty("JComponent.sizeVariant", "small");
    deleteButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton button) {
        return 0;
      }
    });
    // Called here, after all five buttons exist, because it sets the enabled state of each of
    // them.
    updateButtonStates();

    totalLabel = BottomBarPanel.createSmallLabel();
    // totalLabel is created just above because updateTotals writes into it.
    updateTotals();

    // Column 6 stretches, which pushes the totals label to the right edge of the bar.
    panel.setLayout(new FormLayout("left:pref, left:pref, left:pref, left:pref, left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
    CellConstraints cc = new CellConstraints();
    panel.add(newButton, cc.xy(1, 1));
    panel.add(copyButton, cc.xy(2, 1));
    panel.add(editButton, cc.xy(3, 1));
    panel.add(moveButton, cc.xy(4, 1));
    panel.add(deleteButton, cc.xy(5, 1));
    panel.add(totalLabel, cc.xy(7, 1));
    return panel;
  }

  private JPanel createFilterPanel() {

    // The choice panels show each filter by its own label.
    ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {

      public String format(Object obj) {
        return ((Filter) obj).getLabel();
      }
    };

    // One listener is shared by the date range chooser and both choice panels, so a change to any
    // of them re-runs the full filter.
    PropertyChangeListener listener = new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent evt) {
        applyFilters();
      }
    };

    // Daterange Chooser
    dateRangeFilter = new DateRangeChooser();
    dateRangeFilter.setName("dateRangePicker.filter");
    dateRangeFilter.setRanges(Arrays.asList(DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
        DateRange.THIS_YEAR, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR));
    dateRangeFilter.addPropertyChangeListener("dateRange", listener);

    // Billing filter
    billingLabel = new JLabel(I18nSupport.getStringWithColon("trip.billing"));
    billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.TRIP_BILLABLE_FILTER, FilterRegistry.TRIP_NOT_BILLABLE_FILTER),
        labelFormatter);
    billingFilter.setName("billing.filter");
    // Both choice panels start at Filter.ANY until loadProject restores the saved values.
    billingFilter.setSelectedObject(Filter.ANY);
    billingFilter.addPropertyChangeListener("object", listener);

    // Service filter
    invoicedLabel = new JLabel(I18nSupport.getStringWithColon("trip.invoicedstatus.invoiced"));
    serviceFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.TRIP_INVOICED_FILTER, FilterRegistry.TRIP_NOT_INVOICED_FILTER),
        labelFormatter);
    serviceFilter.setName("service.filter");
    serviceFilter.setSelectedObject(Filter.ANY);
    serviceFilter.addPropertyChangeListener("object", listener);

    // Search field
    searchField = new SearchField();
    searchField.setName("searchField.filter");
    searchField.setColumns(25);
    searchField.setOptions(Arrays.asList(descriptionAttribute, tagsAttribute, rateAttribute, invoiceAttribute));
    // Typing does not filter by itself; applyFilters runs when the search field fires an action
    // event.
    searchField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        applyFilters();
      }
    });

    // Panel
    JPanel panel = StripedTable.createFiltersPanel();
    panel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(0, 1, 0, 1, StripedTable.BORDER_COLOR),
        BorderFactory.createEmptyBorder(0, 5, 0, 5)));
    // Thirteen columns in which labels and widgets alternate with 4dlu gaps. The stretching column
    // before the last pushes the search field to the right.
    panel.setLayout(
        new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref",
            "center:19dlu:grow"));
    panel.add(new JLabel(I18nSupport.getStringWithColon("trip.date")), new CellConstraints(1, 1));
    panel.add(dateRangeFilter, new CellConstraints(3, 1));
    panel.add(billingLabel, new CellConstraints(5, 1));
    panel.add(billingFilter, new CellConstraints(7, 1));
    panel.add(invoicedLabel, new CellConstraints(9, 1));
    panel.add(serviceFilter, new CellConstraints(11, 1));
    panel.add(searchField, new CellConstraints(13, 1));
    ComponentUtils.setSizeVariant(panel, "small");
    return panel;
  }

  /**
   * The billing and invoiced filters and their labels are shown only when billing is enabled for
   * the business. Without billing, the search options shrink to description and tags.
   */
  private void updateFilterVisibility(Business business) {
    billingFilter.setVisible(business.isBillingEnabled());
    billingLabel.setVisible(business.isBillingEnabled());
    serviceFilter.setVisible(business.isBillingEnabled());
    invoicedLabel.setVisible(business.isBillingEnabled());

    SearchField.SearchItem option = searchField.getSelectedOption();
    if (business.isBillingEnabled()) {
      searchField.setOptions(Arrays.asList(descriptionAttribute, tagsAttribute, rateAttribute, invoiceAttribute));
    } else {
      searchField.setOptions(Arrays.asList(descriptionAttribute, tagsAttribute));
      // Example: a saved rate selection on a business without billing falls back to description,
      // since rate is no longer offered.
      if (option.getKey().equals(invoiceAttribute.getKey()) || option.getKey().equals(rateAttribute.getKey())) {
        option = descriptionAttribute;
      }
    }
    searchField.setSelectedOption(option);
  }

  /**
   * All four criteria are combined through AllFilter. The date and query filters are shared
   * instances from FilterRegistry, and their arguments are overwritten on every call.
   */
  private void applyFilters() {
    Filter b = (Filter) billingFilter.getSelectedObject();
    Filter s = (Filter) serviceFilter.getSelectedObject();
    Filter d = FilterRegistry.TRIP_DATE_FILTER;
    d.setArgs(new Object[] { dateRangeFilter.getSelectedRange() });
    // Description is the fallback query filter when the selected option matches none of the four
    // items.
    Filter q = FilterRegistry.TRIP_DESCRIPTION_FILTER;

    SearchField.SearchItem selectedOption = searchField.getSelectedOption();
    if (selectedOption.equals(descriptionAttribute)) {
      q = FilterRegistry.TRIP_DESCRIPTION_FILTER;
    } else if (selectedOption.equals(tagsAttribute)) {
      q = FilterRegistry.TRIP_TAGS_FILTER;
    } else if (selectedOption.equals(rateAttribute)) {
      q = FilterRegistry.TRIP_RATE_FILTER;
    } else if (selectedOption.equals(invoiceAttribute)) {
      q = FilterRegistry.TRIP_INVOICE_FILTER;
    }
    // The search text goes to whichever query filter was chosen, and an empty text is passed on as
    // it is.
    q.setArgs(new Object[] { searchField.getText() });

    table.setTableFilter(new AllFilter(Arrays.asList(b, s, d, q)));

    // Saving after applying lets loadProject restore the same state next time: both filter
    // objects, the search option's key and the date range.
    Settings.getInstance().setValue(PreferenceKeys.filterProjectTripBillingStatus, b);
    Settings.getInstance().setValue(PreferenceKeys.filterProjectTripItemStatus, s);
    Settings.getInstance().setValue(PreferenceKeys.projectTripSearchType, selectedOption.getKey());
    Settings.getInstance().setValue(PreferenceKeys.projectTripDaterange, dateRangeFilter.getSelectedRange());
  }

  /**
   * Appends a part for distance, duration and money, each preceded by a space, only when
   * table.matchesFilter accepts that part's key. If none is accepted, the label is set to an empty
   * string.
   */
  private void updateTotals() {
    StringBuffer buf = new StringBuffer();

    if (table.matchesFilter("trip.distance")) {
      DistanceTotal total = table.getTotals();
      buf.append(" ");
      buf.append(I18nSupport.getStringWithColon("trip.distance") + " " + total);
    }
    if (table.matchesFilter("trip.duration")) {
      Duration total = table.getTotalDuration();
      buf.append(" ");
      // The duration is shown as a clock value built from whole seconds; getStandardSeconds drops
      // any leftover milliseconds.
      buf.append(I18nSupport.getStringWithColon("trip.duration") + " " + DurationFormat.formatClock(total.getStandardSeconds(), false));
    }
    if (table.matchesFilter("trip.total")) {
      MoneyBag total = table.getTotalMoney();
      buf.append(" ");
      buf.append(I18nSupport.getStringWithColon("trip.total") + " " + total);
    }

    totalLabel.setText(buf.toString());
  }

  /**
   * Example: one selected uninvoiced trip enables every button. Two uninvoiced trips enable move
   * and delete but not copy or edit. Any invoiced trip in the selection disables edit, move and
   * delete, while copy still needs exactly one row. With nothing selected, only new stays enabled.
   */
  private void updateButtonStates() {
    List<Trip> trips = table.getRowValues(table.getSelectedRows());
    boolean areEditable = !Trip.hasInvoiced(trips);

    newButton.setEnabled(true);
    copyButton.setEnabled(trips.size() == 1);
    editButton.setEnabled(areEditable && trips.size() == 1);
    moveButton.setEnabled(areEditable && !trips.isEmpty());
    deleteButton.setEnabled(areEditable && !trips.isEmpty());
  }
}
