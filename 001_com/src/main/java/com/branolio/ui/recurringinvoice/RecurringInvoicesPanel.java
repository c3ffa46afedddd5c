/*
 * Main view listing recurring invoices in a striped table. A status filter and a search field sit
 * above it, and a toolbar with an add button and a row count sits below. The constructor builds
 * the table and layout. init then restores the saved filter settings, loads the business's data
 * through the combined filter and wires the filter listeners. Each filter change builds an AND of
 * the status filter and the chosen search filter, applies it to the table and saves the choices to
 * the settings.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.action.ActionManager;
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
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.FilterMenuPanel;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.config.AppSettings;
import com.branolio.data.Business;
import com.branolio.ui.View;
import com.branolio.ui.DialogKeys;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

public class RecurringInvoicesPanel extends JPanel implements View {

	protected RecurringInvoiceTable table = new RecurringInvoiceTable();
	protected JButton addButton;
	private JLabel countLabel;
	private FilterMenuPanel statusSelector;
	private SearchField searchSelector;

	/**
	 * Built once per class with localized labels. createTableFilter tells the search mode apart by
	 * comparing against nameOption.
	 */
	private final static SearchField.SearchItem clientOption = new SearchField.SearchItem(
			I18nSupport.getString("client"), "client");
	private final static SearchField.SearchItem nameOption = new SearchField.SearchItem(
			I18nSupport.getString("recurringinvoice.name"), "name");

	public RecurringInvoicesPanel() {
		// The table's own new, edit and delete commands use the same action ids as the menu and
		// toolbar.
		table.setNewAction(ActionManager.getInstance().createAction(
				ActionIds.RECURRINGINVOICE_NEW));
		table.setEditAction(ActionManager.getInstance().createAction(
				ActionIds.RECURRINGINVOICE_EDIT));
		table.setDeleteAction(ActionManager.getInstance().createAction(
				ActionIds.RECURRINGINVOICE_DELETE));
		// Column add and remove events refresh the count label. updateCountLabel needs countLabel,
		// which createToolbar creates later in this constructor.
		table.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {
					@Override
					public void columnSelectionChanged(ListSelectionEvent e) {
						// ignore
					}

					@Override
					public void columnMoved(TableColumnModelEvent e) {
						// ignore
					}

					@Override
					public void columnMarginChanged(ChangeEvent e) {
						// ignore
					}

					@Override
					public void columnRemoved(TableColumnModelEvent e) {
						updateCountLabel();
					}

					@Override
					public void columnAdded(TableColumnModelEvent e) {
						updateCountLabel();

					}
				});
		// The count is also refreshed when a multi-row selection changes.
		table.getSelectionModel().addListSelectionListener(
				new MultiRowSelectionListener(table) {
					@Override
					protected void onMultiRowSelectionChanged(ListSelectionEvent e) {
						updateCountLabel();
					}
				});

		JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
		scrollPane.setBorder(new SolidBorder(1, 0, 1, 0));
		setOpaque(false);
		// Rows are the filter bar, the table taking the spare height, a gap, the toolbar and a
		// bottom margin. The filter bar and table span all three columns, while the toolbar sits
		// inside the side margins.
		setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu",
				"fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
		CellConstraints cc = new CellConstraints();
		add(createFilterPanel(), cc.xyw(1, 1, 3));
		add(scrollPane, cc.xyw(1, 2, 3));
		add(createToolbar(), cc.xy(2, 4));
	}

	private JComponent createToolbar() {
		final JComponent toolBar = SwingUtils.createToolBar();

		// On macOS the toolbar also serves as a window drag area. The dragger is attached on the
		// first mouse move over the toolbar, and the listener then removes itself, so only one
		// dragger is created.
		if (SystemUtils.IS_OS_MAC_OSX) {
			toolBar.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					new WindowDragger(WindowManager.getInstance().findFrame(
							DialogKeys.dialogKey), toolBar);
					toolBar.removeMouseMotionListener(this);
				}
			});
		}
		addButton = SwingUtils.createToolButton(null, new PaddedIcon(
				MacIcons.PLUS, 20, 16), ActionManager.getInstance()
				.createAction(ActionIds.RECURRINGINVOICE_NEW));
		// This is the first point where countLabel exists, so updateCountLabel can run from here
		// on.
		countLabel = BottomBarPanel.createSmallLabel();
		updateCountLabel();

		toolBar.setLayout(new FormLayout(
				"left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		toolBar.add(addButton, cc.xy(1, 1));
		toolBar.add(countLabel, cc.xy(3, 1));
		return toolBar;
	}

	@Override
	public void requestFocus() {
		table.requestFocus();
	}
	
	@Override
	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * Unloads the table's data.
	 */
	@Override
	public void dispose() {
		table.unloadData();
	}

	/**
	 * Status choices are any, active, pending and finished, starting at any, and the search field
	 * offers client or name. The constructor calls this before init, and init overwrites both with
	 * the saved settings.
	 */
	private JPanel createFilterPanel() {
		// Selector
		List<Filter2> filters = Arrays.asList(Filter2.ANY,
				FilterRegistry.recurringInvoiceActiveFilter,
				FilterRegistry.recurringInvoicePendingFilter,
				FilterRegistry.recurringInvoiceFinishedFilter);
		statusSelector = new FilterMenuPanel(filters);
		statusSelector.setFilter(Filter2.ANY);

		searchSelector = new SearchField();
		searchSelector.setItems(Arrays.asList(clientOption, nameOption));

		JPanel filterPanel = new JPanel();
		filterPanel.setOpaque(true);
		filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		filterPanel.setLayout(new FormLayout(
				"left:pref, 4dlu, left:pref, 4dlu:grow, left:pref",
				"center:19dlu:grow"));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.status")),
				new CellConstraints(1, 1));
		filterPanel.add(statusSelector, new CellConstraints(3, 1));
		filterPanel.add(searchSelector, new CellConstraints(5, 1));
		ComponentUtils.setSizeVariant(filterPanel, "small");

		return filterPanel;
	}

	/**
	 * Settings are restored before loadData so the first load already uses them. They are also
	 * restored before the property and search listeners are added, so restoring does not trigger
	 * applyFilters and write the same values back.
	 */
	@Override
	public void init(Business business) {
		statusSelector.setFilter((Filter2) com.branolio.common.settings.AppSettings.getInstance().getRawValue(
				AppSettings.recurringInvoiceStatusFilter));
		searchSelector.setSelectedKey(com.branolio.common.settings.AppSettings.getInstance()
				.getString(AppSettings.recurringInvoiceSearchType));
		searchSelector.setText(com.branolio.common.settings.AppSettings.getInstance().getString(
				AppSettings.recurringInvoiceSearchText));

		table.loadData(business, createTableFilter());
		// Any table model change refreshes the count label.
		table.getModel().addTableModelListener(new EdtTableModelListener() {
			@Override
			public void onTableModelChanged(TableModelEvent e) {
				updateCountLabel();
			}
		});
		updateCountLabel();

		PropertyChangeListener filterPropertyListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				applyFilters();
			}
		};
		statusSelector.addPropertyChangeListener("filter",
				filterPropertyListener);

		searchSelector.addSearchListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyFilters();
			}
		});
	}

	/**
	 * Filters the table first, then saves the status filter, search key and search text under the
	 * keys that init reads them from.
	 */
	private void applyFilters() {
		table.setTableFilter(createTableFilter());
		com.branolio.common.settings.AppSettings.getInstance().setValue(
				AppSettings.recurringInvoiceStatusFilter,
				statusSelector.getFilter());
		com.branolio.common.settings.AppSettings.getInstance().setValue(
				AppSettings.recurringInvoiceSearchType,
				searchSelector.getSelectedItem().getKey());
		com.branolio.common.settings.AppSettings.getInstance().setValue(
				AppSettings.recurringInvoiceSearchText, searchSelector.getText());
	}

	/**
	 * Client search is the default, and name search is used only when nameOption is selected. For
	 * example, name mode with text "abc" gives an AND of the current status filter and the name
	 * filter set to "abc".
	 */
	private Filter2 createTableFilter() {
		Filter2 stateFilter = statusSelector.getFilter();
		Filter2 searchFilter = FilterRegistry.recurringInvoiceClientFilter;
		if (searchSelector.getSelectedItem().equals(nameOption)) {
			searchFilter = FilterRegistry.recurringInvoiceNameFilter;
		}
		// setValues changes the filter object held by FilterRegistry itself, so the search text is
		// shared with any other user of that filter.
		searchFilter.setValues(new Object[] { searchSelector.getText() });

		List<Filter2> filters = new ArrayList<Filter2>();
		filters.add(stateFilter);
		filters.add(searchFilter);
		return new AndFilter(filters);
	}

	/**
	 * Shows the colon-suffixed localized title, a space and the count from getTotalRowsCount. For
	 * example, with 12 rows the text ends in " 12".
	 */
	private void updateCountLabel() {
		StringBuffer codeText = new StringBuffer();
		codeText.append(I18nSupport.getStringWithColon("recurringinvoices") + " "
				+ table.getTotalRowsCount());
		countLabel.setText(codeText.toString());
	}

}
