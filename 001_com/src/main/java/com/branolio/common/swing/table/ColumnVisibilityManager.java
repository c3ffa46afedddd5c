/*
 * Manages which columns of a JTable are shown and in what order. It keeps every column, shown or
 * not, in the list `columns` in user order, while the table's column model holds only the shown
 * ones. Showing a column adds it back to the model and moves it to the slot implied by its place
 * in `columns`. Hiding removes it from the model, except that the last shown column is never
 * removed. The header popup, the selection dialog and JSON load/save all work through these
 * methods. Listeners keep `columns` in step when the model adds or moves columns, and each change
 * notifies registered ChangeListeners.
 */
package com.branolio.common.swing.table;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnVisibilityManager {
	static Logger log = LoggerFactory.getLogger(ColumnVisibilityManager.class.getName());

	private JTable table;
	/**
	 * Every known column in user order; the view order is this list filtered to the columns now in
	 * the column model. refreshColumns and rebuildColumns rebuild it from the view; showing and
	 * hiding never remove entries.
	 */
	private List<TableColumn> columns;
	private MouseListener headerMouseListener;
	private PropertyChangeListener modelListener;
	private PropertyChangeListener widthListener;
	private TableColumnModelListener columnModelListener;
	private List<Action> extraActions;
	/**
	 * Ids that get no popup item or dialog box; restoreDefaults hides them again.
	 * setHiddenColumnIds replaces this with the caller's own list object, so later changes made
	 * here also change that list.
	 */
	private List<String> hiddenColumnIds;

	public ColumnVisibilityManager(JTable table) {
		this(table, new ArrayList<Action>());
	}

	public ColumnVisibilityManager(JTable table, List<Action> extraActions) {
		this.table = table;
		this.extraActions = extraActions;
		this.hiddenColumnIds = new ArrayList<String>();

		// refreshColumns registers columnModelListener and widthListener, and those are created in
		// installListeners, so installListeners has to run first.
		installListeners();
		refreshColumns();
	}

	public JTable getTable() {
		return table;
	}

	public List<TableColumn> getColumns() {
		return columns;
	}

	/**
	 * Detaches this manager: it removes the header, table and column-model listeners, rebuilds
	 * `columns` from the current view, removes the width listener from each of those columns, and
	 * unregisters every change listener. Nothing is reinstalled here.
	 */
	public void rebuildColumns() {
		// uninstall the listeners from the table and its columns
		table.getTableHeader().removeMouseListener(headerMouseListener);
		table.removePropertyChangeListener(modelListener);
		table.getColumnModel().removeColumnModelListener(columnModelListener);

		int columnCount = table.getColumnCount();
		columns = new ArrayList<TableColumn>(columnCount);

		for (int i = 0; i < columnCount; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			columns.add(column);
			column.removePropertyChangeListener(widthListener);
		}

		Object[] list = listeners.getListenerList();
		// The listener array holds pairs of listener class and listener, so the loop steps by two
		// and reads the listener at i + 1.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ChangeListener.class) {
				removeChangeListener((ChangeListener) list[i + 1]);
			}
		}
	}

	/**
	 * Installs the header popup listener and the table model listener, and creates the column width and column model
	 * listeners.
	 */
	private void installListeners() {
		// Each listener is created only once and then reused, so a repeated call registers the
		// same instance again rather than a new one. Only the header and table listeners are
		// attached here; refreshColumns attaches the other two.
		if (headerMouseListener == null) {
			headerMouseListener = new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					handlePopupTrigger(e);
				}

				// Both press and release are checked because Swing platforms differ in which of
				// the two reports isPopupTrigger.
				public void mousePressed(MouseEvent e) {
					handlePopupTrigger(e);
				}

				private void handlePopupTrigger(MouseEvent e) {
					if (e.isPopupTrigger()) {
						JTableHeader header = (JTableHeader) e.getComponent();

						// columnAtPoint gives -1 past the last column, and then the popup leaves
						// out the single-column autosize item.
						int column = header.columnAtPoint(e.getPoint());
						createPopupMenu(column).show(header, e.getX(), e.getY());
					}
				}
			};
		}
		table.getTableHeader().addMouseListener(headerMouseListener);

		if (modelListener == null) {
			modelListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					if ("model".equals(e.getPropertyName())) {
						// A new model brings new TableColumns only when the table builds its
						// columns from the model, so only then are `columns` and the defaults
						// rebuilt.
						if (table.getAutoCreateColumnsFromModel()) {
							refreshColumns();
						}
					}
				}
			};
		}
		table.addPropertyChangeListener(modelListener);

		if (widthListener == null) {
			widthListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					if ("preferredWidth".equals(e.getPropertyName())
							&& e.getSource() instanceof TableColumn) {
						TableColumn column = (TableColumn) e.getSource();
						// Fires only when the width really changed, comparing the boxed old value
						// with the new one.
						if (!e.getOldValue().equals(column.getPreferredWidth())) {
							fireStateChanged();
						}
					}
				}
			};
		}

		if (columnModelListener == null) {
			columnModelListener = new TableColumnModelListener() {
				public void columnMarginChanged(ChangeEvent e) {
				}

				// Columns the table adds on its own are appended to the end of `columns` and get
				// the width listener. Columns re-added through addTableColumn are not seen here,
				// because that method detaches this listener first.
				public void columnAdded(TableColumnModelEvent e) {
					TableColumn column = table.getColumnModel().getColumn(e.getToIndex());
					if (!columns.contains(column)) {
						columns.add(column);
						column.addPropertyChangeListener(widthListener);
					}
					fireStateChanged();
				}

				public void columnRemoved(TableColumnModelEvent e) {
					fireStateChanged();
				}

				// Mirrors a header drag in `columns` by placing the moved column right after the
				// shown column now to its left, so hidden columns keep their slots. Example: with
				// `columns` A, B (hidden), C, D and view A, C, D, dragging D to view index 1
				// removes D and puts it after A, giving A, D, B, C.
				public void columnMoved(TableColumnModelEvent ev) {
					if (ev.getFromIndex() == ev.getToIndex()) {
						return;
					}

					// move the column found at "toIndex" (the index in the column 
					// model) after the column found at "toIndex - 1".
					int toIndex = ev.getToIndex();

					// remove the moved column
					TableColumn column = table.getColumnModel().getColumn(toIndex);
					columns.remove(column);

					// insert the column in its new position.
					if (toIndex == 0) {
						columns.add(0, column);
					} else {
						int insertBeforeIndex = toIndex - 1;
						TableColumn insertBeforeColumn = table.getColumnModel().getColumn(insertBeforeIndex);

						int realInsertBeforeIndex = columns.indexOf(insertBeforeColumn);
						columns.add(realInsertBeforeIndex + 1, column);
					}

					fireStateChanged();
				}

				public void columnSelectionChanged(ListSelectionEvent e) {
				}
			};
		}
	}

	private JPopupMenu createPopupMenu(final int columnIndex) {
		// When only one column is shown, its item is disabled below so the user cannot uncheck the
		// last column.
		int visibleColumnCount = table.getColumnCount();
		JPopupMenu result = new JPopupMenu();

		if (columnIndex > -1) {
			result.add(new AbstractAction(I18nSupport.getString("table.action.autosize")) {
				public void actionPerformed(ActionEvent e) {
					autosizeColumn(table, columnIndex);
				}
			});
		}
		result.add(new AbstractAction(I18nSupport.getString("table.action.autosize_all")) {
			public void actionPerformed(ActionEvent e) {
				autosizeAllColumns(table);
			}
		});

		result.add(new AbstractAction(I18nSupport.getString("table.action.reset_to_default")) {
			public void actionPerformed(ActionEvent e) {
				restoreDefaults();
			}
		});
		result.addSeparator();

		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			final TableColumn column = (TableColumn) iter.next();
			if (hiddenColumnIds.contains(column.getIdentifier())) {
				continue;
			}

			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(column.getHeaderValue().toString());
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// By the time the action runs the item has already toggled, so a selected item
					// means the user has just checked it.
					if (((JMenuItem) e.getSource()).isSelected()) {
						addTableColumn(column);
					} else {
						removeTableColumn(column);
					}
				}
			});
			menuItem.setSelected(isInColumnModel(column));
			result.add(menuItem);

			if (visibleColumnCount == 1 && isInColumnModel(column)) {
				menuItem.setEnabled(false);
			}
		}

		result.addSeparator();
		result.add(new AbstractAction(I18nSupport.getString("table.action.select_columns")) {
			public void actionPerformed(ActionEvent e) {
				Window window = SwingUtils.findWindow(table);
				ColumnSelectionDialog dialog = new ColumnSelectionDialog(window, ColumnVisibilityManager.this);
				dialog.pack();
				dialog.setLocationRelativeTo(window);
				dialog.setVisible(true);
			}
		});

		// Caller-supplied actions are appended after their own separator, in list order.
		if (!extraActions.isEmpty()) {
			result.addSeparator();
			for (Iterator<Action> iter = extraActions.iterator(); iter.hasNext();) {
				result.add(iter.next());
			}
		}
		return result;
	}

	/**
	 * Resizes all columns to fit the header and cell contents. 
	 */
	public static void autosizeAllColumns(JTable table) {
		TableColumnModel colModel = table.getColumnModel();
		// Works by view index, so only shown columns are resized.
		for (int i = colModel.getColumnCount() - 1; i >= 0; i--) {
			autosizeColumn(table, i);
		}
	}

	/**
	 * Autosets the width of the specified column so that all cells in the column and the column header fit.
	 */
	@SuppressWarnings("unchecked")
	public static void autosizeColumn(JTable table, int columnIndex) {
		// The width starts as the header's preferred width plus one font size. With rows, it grows
		// to the widest rendered cell plus 5; with no rows, a sample value of the column class is
		// rendered instead. The intercell spacing is then added. Example: a 60-pixel header at
		// font size 12 gives 72, a 90-pixel cell raises it to 95, and a spacing of 1 gives 96.
		TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);

		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		Component comp = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false,
				-1, columnIndex);
		int fontS = comp.getFont().getSize();
		int width = (int) comp.getPreferredSize().getWidth() + fontS;

		if (table.getRowCount() != 0) { // if we have data, find the widest row

			for (int r = table.getRowCount() - 1; r >= 0; r--) {
				TableCellRenderer cellRenderer = table.getCellRenderer(r, columnIndex);
				comp = cellRenderer.getTableCellRendererComponent(table, table.getValueAt(r, columnIndex), false,
						false, r, columnIndex);

				int extra = 5;

				width = Math.max(width, (int) comp.getPreferredSize().getWidth() + extra);
			}
		} else { // else, find the column class default width
			try {
				// Known classes get a fixed sample value; any other class is built with its
				// no-argument constructor. Any exception, including a null class or a missing
				// constructor, is swallowed, and the header-based width is kept.
				Class cls = table.getColumnClass(columnIndex);
				Object newInstance = null;
				if (cls.equals(Boolean.class)) {
					newInstance = Boolean.TRUE;
				} else if (cls.equals(Integer.class)) {
					newInstance = Integer.valueOf(0);
				} else if (cls.equals(Long.class)) {
					newInstance = Long.valueOf(0L);
				} else if (cls.equals(Double.class)) {
					newInstance = Double.valueOf(0.0);
				} else if (cls.equals(BigDecimal.class)) {
					newInstance = BigDecimal.valueOf(0L);
				} else if (cls.equals(Date.class)) {
					newInstance = new Date(88, 11, 30);
				} else if (cls.equals(DateCopy.class)) {
					newInstance = DateCopy.copyOf(new Date(88, 11, 30, 23, 59, 59));
				} else if (cls.equals(Money.class)) {
					newInstance = Money.valueOf(new BigDecimal("99999.99"));
				} else if (cls.equals(MoneyBag.class)) {
					newInstance = new MoneyBag(Money.valueOf(new BigDecimal("99999.99")));
				} else if (cls.equals(Distance.class)) {
					newInstance = new Distance(999L);
				} else if (cls.equals(CompositeDistance.class)) {
					newInstance = new CompositeDistance(new Distance(999L));
				} else {
					newInstance = cls.newInstance();
				}

				TableCellRenderer cellRenderer = table.getCellRenderer(0, columnIndex);
				comp = cellRenderer.getTableCellRendererComponent(table, newInstance, false, false, 0, columnIndex);
				int maxWidth = (int) comp.getPreferredSize().getWidth();

				// A rendered sample narrower than 5 pixels is treated as 125 pixels wide.
				if (maxWidth < 5) {
					maxWidth = 125;
				}
				width = Math.max(width, maxWidth + 5);
			} catch (Exception e) {
			}
		}

		tableColumn.setPreferredWidth(width + table.getIntercellSpacing().width);
	}

	public static void stretchColumnToViewport(JTable table, int columnIndex) {
		fillViewportWidth(table, table.getColumnModel().getColumn(columnIndex));
	}

	/**
	 * Resizes one column so that the preferred widths of all shown columns add up to the table's
	 * preferred viewport width less one vertical scroll bar. Example: viewport 800, columns
	 * totalling 700 and a 17-pixel bar make the column 83 pixels wider. A negative change shrinks
	 * the column, and TableColumn clamps the result to its minimum width.
	 */
	public static void fillViewportWidth(JTable table, TableColumn stretchableColumn) {
		TableColumnModel colModel = table.getColumnModel();
		int sum = 0;
		for (int i = colModel.getColumnCount() - 1; i >= 0; i--) {
			sum += colModel.getColumn(i).getPreferredWidth();
		}

		// Some look and feels have no ScrollBar.width entry; in that case the width of a fresh
		// vertical scroll bar is used.
		Integer swidth = (Integer) UIManager.get("ScrollBar.width");
		if (swidth == null) {
			swidth = (int) new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().getWidth();
		}

		int viewportWidth = table.getPreferredScrollableViewportSize().width;
		stretchableColumn.setPreferredWidth(stretchableColumn.getPreferredWidth() + viewportWidth - sum - swidth);
	}

	/*************************
	 * Column Hide/Show
	 *************************/

	public void refreshColumns() {
		// Removing the listener before adding it keeps it registered only once when this is called
		// repeatedly.
		table.getColumnModel().removeColumnModelListener(columnModelListener);
		table.getColumnModel().addColumnModelListener(columnModelListener);

		int columnCount = table.getColumnCount();
		columns = new ArrayList<TableColumn>(columnCount);

		for (int i = 0; i < columnCount; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			columns.add(column);
			column.addPropertyChangeListener(widthListener);
		}

		// Rebuilding `columns` from the current view loses hidden columns, so the defaults are
		// reapplied to show the model's columns again.
		restoreDefaults();
	}

	/**
	 * Each id that is not yet in hiddenColumnIds is added to it and its column is removed from
	 * view. Ids already in the list are skipped, so a duplicate is added only once.
	 */
	public void showColumnIds(List<String> shownColumnIds) {
		for (Iterator iter = shownColumnIds.iterator(); iter.hasNext();) {
			String columnId = (String) iter.next();
			if (hiddenColumnIds.contains(columnId)) {
				continue;
			}

			hiddenColumnIds.add(columnId);
			hideColumn(columnId);
		}
	}

	/**
	 * Only removes listed ids from hiddenColumnIds; the column model is not touched, so such a
	 * column stays out of view until it is shown.
	 */
	public void hideColumnIds(List<String> columnIds) {
		for (Iterator<String> iter = columnIds.iterator(); iter.hasNext();) {
			String columnId = iter.next();
			if (!hiddenColumnIds.contains(columnId)) {
				continue;
			}

			hiddenColumnIds.remove(columnId);
		}
	}

	public void setHiddenColumnIds(List<String> columnIds) {
		hiddenColumnIds = columnIds;
		for (Iterator<String> iter = columnIds.iterator(); iter.hasNext();) {
			String columnId = iter.next();
			hideColumn(columnId);
		}
	}

	public List<String> getHiddenColumnIds() {
		return hiddenColumnIds;
	}

	public boolean isHidden(TableColumn column) {
		return hiddenColumnIds.contains(column.getIdentifier());
	}

	/**
	 * With true, the ids leave hiddenColumnIds, and if none of them is visible they are shown,
	 * except those the FilteredTableModel hides by default. Example: ids a and b are both hidden
	 * and b is hidden by default, so only a is shown. With false, the ids go to showColumnIds.
	 */
	public void setColumnsShown(String columnIds[], boolean isShownByDefault) {
		if (isShownByDefault) {
			hideColumnIds(Arrays.asList(columnIds));

			boolean areAllColumnsHidden = true;
			for (String columnId : columnIds) {
				if (isVisible(columnId)) {
					areAllColumnsHidden = false;
				}
			}

			if (areAllColumnsHidden) {
				List columnIdList = new ArrayList();
				columnIdList.addAll(Arrays.asList(columnIds));

				TableModel tableModel = table.getModel();
				if (tableModel instanceof FilteredTableModel) {
					String[] hiddenByDefaultColumnIds = ((FilteredTableModel) tableModel).getHiddenByDefaultColumnIds();
					columnIdList.removeAll(Arrays.asList(hiddenByDefaultColumnIds));
				}

				showColumns(columnIdList.toArray());
			}
		} else {
			showColumnIds(Arrays.asList(columnIds));
		}
	}

	/**
	 * Order matters: autosizing runs first and covers only the columns then shown. Every model
	 * column is then shown, the default-hidden and excluded ids are hidden, and the model's
	 * maximum-width column is stretched to the viewport. Tables without a FilteredTableModel are
	 * only autosized.
	 */
	public void restoreDefaults() {
		autosizeAllColumns(table);

		TableModel tableModel = table.getModel();
		if (tableModel instanceof FilteredTableModel) {
			FilteredTableModel objectTableModel = (FilteredTableModel) tableModel;

			for (int i = 0; i < objectTableModel.getColumnCount(); i++) {
				showColumn(objectTableModel.getColumnId(i));
			}

			hideColumns(objectTableModel.getHiddenByDefaultColumnIds());

			for (Iterator<String> iter = hiddenColumnIds.iterator(); iter.hasNext();) {
				hideColumn((Object) iter.next());
			}

			TableColumn column = findColumn(objectTableModel.getMaximumWidthColumnId());
			if (column != null) {
				fillViewportWidth(table, column);
			}
		}
	}

	public void hideColumns(Object[] columnIds) {
		for (Object columnId : columnIds) {
			hideColumn(columnId);
		}
	}

	/**
	 * Searches only the columns now in the view, so an unknown or already hidden id does nothing.
	 * It stops at the first match.
	 */
	public void hideColumn(Object columnId) {
		if (columnId == null) {
			return;
		}

		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			if (columnId.equals(column.getIdentifier())) {
				removeTableColumn(column);
				break;
			}
		}
	}

	/**
	 * The listener is detached around the removal so that columnRemoved does not fire a second
	 * event; this method fires once itself. The column stays in `columns`, so it can be shown
	 * again.
	 */
	public void removeTableColumn(TableColumn column) {
		if (table.getColumnCount() == 1) { // we cannot hide all columns!
			return;
		}

		table.getColumnModel().removeColumnModelListener(columnModelListener);
		table.getColumnModel().removeColumn(column);
		table.getColumnModel().addColumnModelListener(columnModelListener);
		fireStateChanged();
	}

	/**
	 * Matches the TableModel index, not the view index, and shows the first such column in
	 * `columns`.
	 */
	public void showColumnByModelIndex(int columnIndex) {
		for (TableColumn column : columns) {
			if (column.getModelIndex() == columnIndex) {
				addTableColumn(column);
				break;
			}
		}
	}

	public void showColumns(Object[] columnIds) {
		for (Object columnId : columnIds) {
			showColumn(columnId);
		}
	}

	public void showColumn(Object columnId) {
		TableColumn column = findColumn(columnId);
		if (column == null) {
			return;
		}

		addTableColumn(column);
	}

	/**
	 * The column is appended to the model and then moved from the last view slot to the slot
	 * derived from `columns`. Example: with `columns` A, B, C, D and view A, D, showing C first
	 * gives A, D, C; visibleIndexOf(C) counts A and C and returns 1, so the move gives A, C, D.
	 */
	private void addTableColumn(TableColumn column) {
		if (isInColumnModel(column)) {
			return;
		}

		table.getColumnModel().removeColumnModelListener(columnModelListener);
		table.getColumnModel().addColumn(column);

		int modelIndex = table.getColumnCount() - 1;
		int viewIndex = visibleIndexOf(column);
		table.getColumnModel().moveColumn(modelIndex, viewIndex);

		table.getColumnModel().addColumnModelListener(columnModelListener);
		fireStateChanged();
	}

	public boolean isVisible(Object columnId) {
		TableColumn column = findColumn(columnId);
		if (column != null) {
			return isInColumnModel(column);
		}
		return false;
	}

	/**
	 * getColumnIndex throws when the identifier is not in the model, and the catch turns that into
	 * false. The match is by identifier, so any column with an equal identifier counts.
	 */
	private boolean isInColumnModel(TableColumn column) {
		try {
			table.getColumnModel().getColumnIndex(column.getIdentifier());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Searches `columns`, so hidden columns are found too. Each column's identifier must be
	 * non-null; a null id matches nothing.
	 */
	private TableColumn findColumn(Object columnId) {
		for (TableColumn column : columns) {
			if (column.getIdentifier().equals(columnId)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * returns the zero-based index of a visible column in the view. 
	 */
	private int visibleIndexOf(TableColumn column) {
		// Counts the shown columns up to and including the given one in `columns` order, which
		// gives its view index when it is in the model. A column that is not in `columns` gets the
		// count of all shown columns minus one.
		int visibleIndex = -1;
		for (int i = 0; i < columns.size(); i++) {
			TableColumn nextColumn = columns.get(i);
			if (isInColumnModel(nextColumn)) {
				visibleIndex++;
			}

			if (nextColumn.equals(column)) {
				break;
			}
		}

		return visibleIndex;
	}

	/**
	 * Moves the specified column to a new index position in the column list and, if the column is visible, to the
	 * matching position in the view.
	 * <p>To be used when the program loads persisted column settings and modifies the order.
	 */
	@SuppressWarnings("unchecked")
	private void moveColumn(TableColumn column, int targetIndex) {
		// targetIndex must not be negative; otherwise add throws, and loadSettings logs the
		// error and goes on. An index past the end places the column last.
		if (columns.indexOf(column) == targetIndex) {
			return;
		}

		// move the column in the internal list
		columns.remove(column);
		columns.add(Math.min(targetIndex, columns.size()), column);

		// A hidden column is only reordered in `columns` and takes up that slot when it is next
		// shown.
		if (isInColumnModel(column)) {
			// calculate the respective view indexes and move the column there

			int fromIndex = table.getColumnModel().getColumnIndex(column.getIdentifier());
			int toIndex = visibleIndexOf(column);

			table.getColumnModel().removeColumnModelListener(columnModelListener);
			table.getColumnModel().moveColumn(fromIndex, toIndex);
			table.getColumnModel().addColumnModelListener(columnModelListener);
		}
	}

	/**
	 * Loads the column settings stored in the specified JSON array.
	 */
	@SuppressWarnings("unchecked")
	public void loadSettings(String jsonArrayText) {
		// Entries are applied in array order. saveSettings writes them in `columns` order with
		// their own positions, so replaying them moves column i to slot i and never disturbs slots
		// 0 to i-1, which restores the saved order.
		if (jsonArrayText.length() == 0) {
			return;
		}

		try {
			JSONArray array = (JSONArray) (new JSONParser().parse(jsonArrayText));
			for (int i = 0; i < array.size(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				try {
					// The id is compared as a String, so a column whose identifier is not a String
					// is reported as missing.
					Object columnId = object.get("id").toString();

					TableColumn column = findColumn(columnId);
					if (column == null) {
						log.warn("Column '" + columnId + "' doesn't exist. It may have been renamed or removed.");
						continue;
					}

					if (object.get("width") != null) {
						int preferredWidth = Integer.parseInt(object.get("width").toString());
						// Sets both the current and the preferred width, so the loaded width is
						// used even before the table lays out again.
						column.setWidth(preferredWidth);
						column.setPreferredWidth(preferredWidth);
					}
					// Visibility is set before the index, so moveColumn also moves a column that
					// was just shown.
					if (object.get("visible") != null) {
						boolean visible = Boolean.parseBoolean(object.get("visible").toString());
						if (visible) {
							showColumn(columnId);
						} else {
							hideColumn(columnId);
						}
					}
					if (object.get("index") != null) {
						int index = Integer.parseInt(object.get("index").toString());
						moveColumn(column, index);
					}

				} catch (Exception ex3) {
					// A bad entry is logged and skipped, and the remaining entries are still
					// applied.
					log.warn("Failed to load settings for column " + object.get("id"), ex3);
				}
			}
		} catch (Exception ex) {
			log.warn("Failed to load column settings from " + jsonArrayText, ex);
		}
	}

	/**
	 * Saves the current column settings to a JSON array.
	 */
	@SuppressWarnings("unchecked")
	public String saveSettings() {
		// Writes every column in `columns`, including hidden and excluded ones, with its list
		// position as index and its presence in the column model as visible.
		JSONArray array = new JSONArray();
		for (TableColumn column : columns) {
			JSONObject object = new JSONObject();
			object.put("id", column.getIdentifier());
			object.put("width", column.getPreferredWidth());
			object.put("index", columns.indexOf(column));
			object.put("visible", isInColumnModel(column));

			array.add(object);
		}
		return JSONValue.toJSONString(array);
	}

	/*************************
	 * ChangeListener management
	 **************************/

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	/**
	 * One ChangeEvent is created lazily and reused for every call. Listeners are called from the
	 * end of the list, so the most recently added one runs first.
	 */
	protected void fireStateChanged() {
		Object[] list = listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) list[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	protected transient ChangeEvent changeEvent = null;
	protected EventListenerList listeners = new EventListenerList();
}
