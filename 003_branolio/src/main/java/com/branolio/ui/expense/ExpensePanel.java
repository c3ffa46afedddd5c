/*
 * Builds a panel with a filter row (date range, billing, invoiced status and text search) above a
 * striped expense table, and a button bar with the running totals below it. setProject must be
 * called after construction: it binds the table to a project, restores the last filter choices
 * from Settings and hides the billing controls when the project's business has billing turned off.
 * Every filter change runs applyFilters, which puts the combined filter on the table and saves the
 * choices back to Settings. Table selection changes drive updateButtonStates, and table model or
 * column changes drive updateTotals.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.SearchField.SearchItem;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AllFilter;
import com.branolio.common.filter.Filter;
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
import com.branolio.data.Expense;
import com.branolio.data.Project;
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

/**
 * Panel that lists and filters the expenses of a project.
 */
public class ExpensePanel extends JPanel {

	private JButton newButton;
	private JButton copyButton;
	private JButton moveButton;
	
	private JButton deleteButton;
	private JButton editButton;
	private ExpenseTable2 table;
	private JLabel totalLabel;
	private Project project;
	private DateRangeChooser dateRangeFilter;
	
	private SearchField searchField;
	private static final SearchItem categoryOption = new SearchItem(I18nSupport.getString("expense.category"),"category");
	private static final SearchItem descriptionOption = new SearchItem(I18nSupport.getString("expense.description"),"description");
	private static final SearchItem referenceOption = new SearchItem(I18nSupport.getString("expense.reference"),"reference");
	private static final SearchItem tagsOption = new SearchItem(I18nSupport.getString("expense.tags"), "tags");
	private static final SearchItem invoiceOption = new SearchItem(I18nSupport.getString("invoice"),"invoice");
	
	private JLabel billingLabel;
	private ChoiceLinkPanel billingChooser;
	
	private JLabel invoicedLabel;
	private ChoiceLinkPanel serviceFilter;
	
	public ExpensePanel() {
		initLayout();
	}
	
	/**
	 * Until this runs, project is null, so the New button passes a null project to its action.
	 */
	public void setProject(Project project) {
		this.project = project;
		this.table.setProject(project);
		// The totals follow every model change, so filtering or editing rows refreshes the label.
		this.table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateTotals();
			}
		});
		
		// The casts assume Settings holds a DateRange and Filter objects under these keys; a
		// stored value of any other type fails here with a ClassCastException.
		String searchByKey = Settings.getInstance().getString(PreferenceKeys.projectExpenseSearchType);
		DateRange dateRange = (DateRange)Settings.getInstance().getObject(PreferenceKeys.projectExpenseDaterange);
		Filter billingFilter = (Filter)Settings.getInstance().getObject(PreferenceKeys.projectExpenseBilling);
		Filter serviceFlt = (Filter)Settings.getInstance().getObject(PreferenceKeys.projectExpenseItemStatus);
		
		// The restored values go into the same components whose listeners were attached in
		// createFilterPanel.
		this.dateRangeFilter.setSelectedRange(dateRange);
		this.searchField.selectByKey(searchByKey);
		this.billingChooser.setSelectedObject(billingFilter);
		this.serviceFilter.setSelectedObject(serviceFlt);
		
		// Recomputed for the new project's rows, since the selection and totals from construction
		// time no longer apply.
		updateButtonStates();
		updateTotals();
		
		// Billing visibility comes from the business of the project's client, not from the project
		// itself.
		updateBillingVisibility(project.getClient().getBusiness());
	}
	
	/**
	 * Only detaches the table's listeners; no rows are reloaded here.
	 */
	public void refresh() {
		table.removeListeners();
	}
	
	/**
	 * The table is created first because createButtonBar uses it to wire the row actions and calls
	 * updateTotals and updateButtonStates, which read it.
	 */
	private void initLayout() {
		
		// Double-clicking or similar edit gestures in the table go to the same shared EXPENSE_EDIT
		// action as the Edit button.
		table = new ExpenseTable2();
		table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_EDIT));
		// Only adding or removing columns matters, because updateTotals shows a total only for the
		// amount and total columns that are currently shown.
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
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				updateButtonStates();
				
			}
		});
		
		JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, StripedTable.BORDER_COLOR));
		
		setOpaque(true);
		setBackground(Color.WHITE);
		// One growing column; the rows are filters, the table (which takes the spare height), a
		// 6dlu gap and the button bar, so row 3 stays empty.
		setLayout(new FormLayout("min:grow","pref, fill:pref:grow, 6dlu, pref"));
		
		CellConstraints cc = new CellConstraints();
		add(createFilterPanel(), cc.xy(1,1));
		add(scrollPane, cc.xy(1, 2));
		add(createButtonBar(), cc.xy(1, 4));
	}
	
	private JComponent createButtonBar() {
		// Create button bar.
		final JPanel buttonBar = new JPanel();
		buttonBar.setOpaque(false);
		
		// Allow mouse dragging on the button bar to move the window.
		if (SystemUtils.IS_OS_MAC_OSX) {
			buttonBar.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					// The dragger is made on the first mouse move and the listener then removes
					// itself, so exactly one WindowDragger is created, and the frame is looked up
					// at that moment rather than when the panel is built.
					new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), buttonBar);
					buttonBar.removeMouseMotionListener(this);
				}
			});
		}
		
		
		
		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton .addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				// The project is set as the argument just before each call, so the shared New
				// action always works on this panel's current project.
				BaseAction newExpenseAction = ActionManager.getInstance().getAction(ActionKeys.EXPENSE_NEW);
				newExpenseAction.setArguments(new Object[]{project});
				newExpenseAction.actionPerformed(e);
			}
		});
		
		// The "first", "middle" and "last" segment positions make the five buttons draw as one
		// segmented group under the Mac look and feel.
		newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		newButton.putClientProperty("JButton.segmentPosition", "first");
		newButton.putClientProperty("JComponent.sizeVariant", "small");
		newButton.setUI(new TexturedButtonUI() {
				public int getFocusPainting(AbstractButton button) {
					return 0;
				}
			});
		
		copyButton = new JButton(I18nSupport.getString("common.action.copy"));
		// Copy, edit, move and delete are routed through the table, which wraps each shared action
		// from ActionManager rather than calling it directly.
		copyButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_COPY)));
		copyButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        copyButton.putClientProperty("JButton.segmentPosition", "middle");
        copyButton.putClientProperty("JComponent.sizeVariant", "small");
        copyButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton button) {
                return 0;
            }
        });
		
		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_EDIT)));
		editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        editButton.putClientProperty("JButton.segmentPosition", "middle");
        editButton.putClientProperty("JComponent.sizeVariant", "small");
        editButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton button) {
                return 0;
            }
        });
		
		moveButton = new JButton(I18nSupport.getString("common.action.move"));
		moveButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_MOVE)));
		moveButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        moveButton.putClientProperty("JButton.segmentPosition", "middle");
        moveButton.putClientProperty("JComponent.sizeVariant", "small");
        moveButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton button) {
                return 0;
            }
        });
		
		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_DELETE)));
		
		
		
		deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
        deleteButton.putClientProperty("JComponent.sizeVariant", "small");
        deleteButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton button) {
                return 0;
            }
        });
		
        // Runs once all five buttons exist; with no row selected, only New is enabled, because
        // every other rule needs at least one selected row.
        updateButtonStates();
		
		// The label must exist before updateTotals, which writes to it.
		totalLabel = BottomBarPanel.createSmallLabel();
		updateTotals();
		
		// Columns 1 to 5 hold the buttons, and the growing column 6 pushes the total label to the
		// right edge in column 7.
		buttonBar.setLayout(new FormLayout("left:pref, left:pref, left:pref, left:pref, left:pref, 4dlu:grow, " + "right:pref", "center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		buttonBar.add(newButton, cc.xy(1,  1));
		buttonBar.add(copyButton, cc.xy(2, 1));
		buttonBar.add(editButton, cc.xy(3, 1));
		buttonBar.add(moveButton, cc.xy(4, 1));
		buttonBar.add(deleteButton, cc.xy(5, 1));
		buttonBar.add(totalLabel, cc.xy(7, 1));
		
		return buttonBar;
	}
	
	private JPanel createFilterPanel() {
		
		// Create a formatter to extract the labels of various filter objects for
		// use in the filter choosers.
		ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
			public String format(Object object) {
				Filter filter = (Filter)object;
				return filter.getLabel();
			}
		};
		
		// Create a listener to reapply the filters to the expense table when
		// a filter is changed.
		PropertyChangeListener filterListener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				applyFilters();
			}
		};
		
		dateRangeFilter = new DateRangeChooser();
		dateRangeFilter.setName("dateRangePicker.filter");
		// Ranges are shown in the order given, and the panel reacts only to the "dateRange"
		// property.
		dateRangeFilter.setRanges(Arrays.asList(
				DateRange.ALL_DATES, null,
				DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
				DateRange.THIS_YEAR, 
				DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR));
		dateRangeFilter.addPropertyChangeListener("dateRange", filterListener);
		
		billingLabel = new JLabel(I18nSupport.getStringWithColon("expense.billing"));
        
		// Billing choices are "any", billable only and non-billable only, starting at Filter.ANY
		// until setProject restores the saved one.
		billingChooser = new ChoiceLinkPanel(Arrays.<Object>asList(
				Filter.ANY, FilterRegistry.expenseBillableFilter,
				FilterRegistry.expenseNonBillableFilter), labelFormatter);
				
		billingChooser.setName("billing.filter");
		billingChooser.setSelectedObject(Filter.ANY);
		billingChooser.addPropertyChangeListener("object", filterListener);
		
		invoicedLabel = new JLabel(I18nSupport.getStringWithColon("expense.invoicedstatus.invoiced"));
		// Invoiced-status choices follow the same pattern as billing, with Filter.ANY as the
		// default.
		serviceFilter = new ChoiceLinkPanel(Arrays.<Object>asList(Filter.ANY, FilterRegistry.expenseInvoicedFilter, FilterRegistry.expenseNotInvoicedFilter), labelFormatter);
		serviceFilter.setName("service.filter");
        serviceFilter.setSelectedObject(Filter.ANY);
        serviceFilter.addPropertyChangeListener("object", filterListener);
		
		searchField = new SearchField();
		searchField.setName("searchField.filter");
		searchField.setColumns(25);
		searchField.setOptions(Arrays.asList(categoryOption, descriptionOption, referenceOption, tagsOption, invoiceOption));
		// The search is reapplied only when the field fires an action event, not on each
		// keystroke.
		searchField.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				applyFilters();
				
			}
		});
		
		// Add the previous filters to the panel.
		JPanel filterPanel = StripedTable.createFiltersPanel();
		filterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, StripedTable.BORDER_COLOR), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		
		// Labels and choosers sit in odd columns with 4dlu gaps between them, and the growing
		// column 12 pushes the search field to the right in column 13.
		filterPanel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
		
		CellConstraints cc = new CellConstraints();
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("expense.date")), cc.xy(1, 1));
        filterPanel.add(dateRangeFilter, cc.xy(3, 1));
        filterPanel.add(billingLabel, cc.xy(5, 1));
        filterPanel.add(billingChooser, cc.xy(7, 1));
        filterPanel.add(invoicedLabel, cc.xy(9, 1));
        filterPanel.add(serviceFilter, cc.xy(11, 1));
        filterPanel.add(searchField, cc.xy(13, 1));
        
       
        ComponentUtils.setSizeVariant(filterPanel, "small");
        
        return filterPanel;
	}
	
	/**
	 * All four billing controls are shown or hidden together. When billing is off, the invoice
	 * search option is dropped; for example, if "invoice" was selected, the selection falls back
	 * to "description" so the field never points at a missing option.
	 */
	private void updateBillingVisibility(Business business) {
        billingChooser.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
        
        SearchItem selectedOption = searchField.getSelectedOption();
        if (business.isBillingEnabled()) {
            searchField.setOptions(
                Arrays.asList(
                    categoryOption, descriptionOption,
                    referenceOption, tagsOption, invoiceOption));
        } else {
            searchField.setOptions(
                Arrays.asList(
                    categoryOption, descriptionOption,
                    referenceOption, tagsOption));
            // Options are compared by key, so a restored option that is a different SearchItem
            // object with the same key is still caught.
            if (selectedOption.getKey().equals(invoiceOption.getKey())) {
                selectedOption = descriptionOption;
            }
        }
        searchField.setSelectedOption(selectedOption);
    }
	
	/**
     * Applies the selected filters to the expense table.
     */
    private void applyFilters() {
        // The registry filter is one shared object, and each call overwrites its arguments with
        // the current date range.
        Filter dateFilter = FilterRegistry.expenseInPeriodFilter;
        dateFilter.setArgs(new Object[] {
            dateRangeFilter.getSelectedRange() });
        
        // Starts as the description filter, so an option matching none of the five falls back to a
        // description search.
        Filter searchFilter = FilterRegistry.expenseDescriptionFilter;
        SearchField.SearchItem option = searchField.getSelectedOption();
        if (option.equals(descriptionOption)) {
            searchFilter = FilterRegistry.expenseDescriptionFilter;
        } else if (option.equals(referenceOption)) {
            searchFilter = FilterRegistry.expenseReferenceFilter;
        } else if (option.equals(categoryOption)) {
            searchFilter = FilterRegistry.expenseCategoryFilter;
        } else if (option.equals(tagsOption)) {
            searchFilter = FilterRegistry.expenseTagsFilter;
        } else if (option.equals(invoiceOption)) {
            searchFilter = FilterRegistry.expenseInvoiceFilter;
        }
        // The raw search text is the only argument passed to whichever search filter was chosen.
        searchFilter.setArgs(new Object[] { searchField.getText() });
        
        Filter billingFilter = (Filter)billingChooser.getSelectedObject();
        
        Filter serviceFilterFilter = (Filter)serviceFilter.getSelectedObject();
        
       
        // The four filters are combined in one AllFilter; a chooser left at Filter.ANY is passed
        // as-is.
        AllFilter allFilter = new AllFilter(Arrays.asList(
            dateFilter, billingFilter, serviceFilterFilter, searchFilter));
        table.setTableFilter(allFilter);
        
       
        // The choices are saved after each change, so the next setProject call restores exactly
        // what was last applied.
        Settings.getInstance().setValue(
        	PreferenceKeys.projectExpenseSearchType, option.getKey());
        Settings.getInstance().setValue(PreferenceKeys.projectExpenseDaterange,
            dateRangeFilter.getSelectedRange());
        Settings.getInstance().setValue(
        	PreferenceKeys.projectExpenseBilling, billingFilter);
        Settings.getInstance().setValue(
        	PreferenceKeys.projectExpenseItemStatus, serviceFilterFilter);
    }
    
    
    /**
     * Updates the monetary totals for the current rows.
     */
	private void updateTotals() {
		// Each shown part starts with a space. For example, with only the amount column visible,
		// the label reads " Amount: " followed by the amount total, and with neither column
		// visible it is empty.
		StringBuffer totalText = new StringBuffer();
		if (table.isColumnShown("expense.amount")) {
			MoneyBag amount = table.getTotalAmount();
			totalText.append(" ");
            totalText.append(I18nSupport.getStringWithColon("expense.amount") + " " + amount);
		}
		if (table.isColumnShown("expense.total")) {
            MoneyBag billableAmount = table.getTotalBillable();
            totalText.append(" ");
            totalText.append(I18nSupport.getStringWithColon("expense.total") + " " + billableAmount);
		}
		totalLabel.setText(totalText.toString());
	}
	
	/**
     * Updates the button states, based on the current selection in the
     * expense table.
     */
    private void updateButtonStates() {
        // The rules are based on the selected rows' values. For example, with two uninvoiced rows
        // selected, Copy and Edit are off and Move and Delete are on. If one selected row is
        // invoiced, Edit, Move and Delete are all off, while Copy still works for a single
        // selected row.
        List selected = table.getRowValues(table.getSelectedRows());
        
        boolean enabled = !Expense.hasInvoiced(selected);
        
        newButton.setEnabled(true);
        copyButton.setEnabled(selected.size() == 1);
        editButton.setEnabled(enabled && selected.size() == 1);
        moveButton.setEnabled(enabled && !selected.isEmpty());
        deleteButton.setEnabled(enabled && !selected.isEmpty());
    }
	
	
}
